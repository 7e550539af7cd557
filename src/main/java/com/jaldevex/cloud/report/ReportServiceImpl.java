package com.jaldevex.cloud.report;

/**
 * The ReportService WiSeCloudManager.createReportService returns; no caller uses a member of it.
 */
public class ReportServiceImpl implements ReportService {
}
