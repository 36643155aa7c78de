/*
 * Maps a severity to a new handler: INFO shows a toast, WARNING asks through a dialog before
 * uploading, and ERROR uploads directly; null or any other value yields null.
 */
package com.torbedor.report.report;

import com.torbedor.report.Severity;

public class ReportListenerFactory {

    public static ReportListener createListener(final Severity severity) {

        if (severity == null) {
            return null;
        }

        if (severity == Severity.INFO) {
            return new ToastReportListener();
        } else if (severity == Severity.WARNING) {
            return new ErrorDialogUploader();
        } else if (severity == Severity.ERROR) {
            return new ReportUploader();
        } else {
            return null;
        }

    }

}
