/*
 * Supplies a report package at error severity that adds no content of its own beyond the shared
 * parameters and info.json summary.
 */
package com.vellelor.cata.zyts.report2;

import com.torbedor.report.Severity;
import com.torbedor.report.report.ReportField;

import java.util.Map;

public class ErrorReport extends ReportPackager {

    public ErrorReport(ReportField field, Map<String, String> params) {
        super(field, params);
    }

    @Override
    public void prepareContent() {
    }

    @Override
    public Severity getSeverity() {
        return Severity.ERROR;
    }
}
