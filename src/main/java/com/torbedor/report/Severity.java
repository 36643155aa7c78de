package com.torbedor.report;

/**
 * How a packaged report is handled (ReportListenerFactory): INFO shows a toast, WARNING asks the
 * user before uploading, ERROR uploads at once.
 */
public enum Severity {
    INFO,
    WARNING,
    ERROR
}
