/*
 * Receives a built report packager and decides how to deliver it.
 */
package com.torbedor.report.report;

import com.vellelor.cata.zyts.report2.ReportPackager;

public interface ReportListener {

    void onReport(final ReportPackager packager);

}
