package com.jaldevex.cloud.job;

/**
 * The JobService WiSeCloudManager.createJobService returns; no caller uses a member of it.
 */
public class JobServiceImpl implements JobService {
}
