package com.jaldevex.cloud.report;

/**
 * Service handed out by WiSeCloudManager.createReportService; no caller uses a member of it yet.
 */
public interface ReportService {
}
