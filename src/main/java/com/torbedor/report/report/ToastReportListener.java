/*
 * Handles informational reports by showing the packager's archive path in a toast; nothing is
 * uploaded.
 */
package com.torbedor.report.report;

import com.vellelor.cata.zyts.report2.ReportPackager;
import com.torbedor.iReader.app.APP;

public class ToastReportListener implements ReportListener {

    public ToastReportListener() {

    }

    @Override
    public void onReport(ReportPackager packager) {
        APP.showToast(packager.getArchivePath());
    }

}
