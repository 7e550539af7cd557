package com.jaldevex.cloud.task;

/**
 * The TaskService WiSeCloudManager.createTaskService returns; no caller uses a member of it.
 */
public class TaskServiceImpl implements TaskService {
}
