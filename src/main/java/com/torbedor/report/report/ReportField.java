/*
 * Enumerates the report kinds. Each one pairs a numeric code, a name used as the key suffix for
 * daily counters, a display label and the collector class built for each report.
 */
package com.torbedor.report.report;

import com.vellelor.cata.zyts.report.OpenBookReport;
import com.vellelor.cata.zyts.report2.ErrorReport;
import com.vellelor.cata.zyts.report2.ReportPackager;

public enum ReportField {

    DOWNLOAD_BOOK(1, "download_book", "下载书籍", ErrorReport.class),
    OPEN_BOOK(2, "openBook", "打开图书", OpenBookReport.class),
    SHARE(4, "share", "分享", ErrorReport.class);

    private final int mCode;

    private final String mName;

    private final String mValue;

    /**
     * Needs a public (ReportField, Map) constructor, because ReportDispatcher looks it up by
     * reflection.
     */
    private final Class<? extends ReportPackager> mCollector;

    ReportField(final int code, final String name, final String value, final Class<? extends ReportPackager> collector) {

        mCode = code;
        mName = name;
        mValue = value;
        mCollector = collector;

    }

    public int getCode() {
        return mCode;
    }

    public Class<? extends ReportPackager> getCollector() {
        return mCollector;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

}
