package com.jaldevex.cloud.data.upload.core;

/**
 * Returned by WiSeCloudManager.createDataUploader; no caller uses a member of it.
 */
public interface DataUploader {
}
