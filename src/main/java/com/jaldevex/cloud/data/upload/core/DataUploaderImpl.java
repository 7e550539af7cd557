package com.jaldevex.cloud.data.upload.core;

/**
 * What WiSeCloudManager.createDataUploader returns; no caller uses a member of it.
 */
public class DataUploaderImpl implements DataUploader {
}
