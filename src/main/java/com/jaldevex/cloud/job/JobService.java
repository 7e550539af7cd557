package com.jaldevex.cloud.job;

/**
 * Service handed out by WiSeCloudManager.createJobService; no caller uses a member of it yet.
 */
public interface JobService {
}
