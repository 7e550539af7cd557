package com.jaldevex.cloud.task;

/**
 * Service handed out by WiSeCloudManager.createTaskService; no caller uses a member of it yet.
 */
public interface TaskService {
}
