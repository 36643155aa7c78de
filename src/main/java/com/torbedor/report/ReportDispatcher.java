/*
 * Gates and dispatches reports: each call is checked against a per-field daily limit stored in
 * SPHelperTemp. Off the caller's thread, the field's collector class is then built by reflection
 * and handed to a listener chosen by its severity. Open-book reports are also forwarded to
 * OpenBookUploader.
 */
package com.torbedor.report;

import com.vellelor.cata.zyts.report.OpenBookUploader;
import com.vellelor.cata.zyts.report2.ReportPackager;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.report.report.ReportField;
import com.torbedor.report.report.ReportListener;
import com.torbedor.report.report.ReportListenerFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Random;

public class ReportDispatcher {

    /**
     * Reports allowed per field per day; the fourth call for one field on the same date is
     * dropped.
     */
    private static final int MAX_DAILY_COUNT = 3;

    private static final String[] DOMAINS = {"http://domain01.reports-one.example/", "http://domain02.reports-one.example/", "http://domain01.reports-two.example/"};

    private static final String DAY_COUNT_KEY = "day_report_count";

    private static final String DAY_TIME_KEY = "day_report_time";

    private ReportDispatcher() {
        throw new AssertionError();
    }

    /**
     * Picks one DOMAINS entry uniformly at random, so uploads spread over the hosts.
     */
    public static String pickDomain() {
        Random random = new Random();
        int domainIndex = random.nextInt(DOMAINS.length);
        return DOMAINS[domainIndex];
    }

    /**
     * Synchronized so the stored counter's read, compare and increment cannot interleave between
     * callers. A null field or null params is ignored.
     */
    public synchronized static void submitReport(final ReportField field, final Map<String, String> params) {

        if (field == null) {
            return;
        }

        if (params == null) {
            return;
        }

        // Runs before the daily check, so open-book data reaches OpenBookUploader even when the
        // counter is full.
        if (field.getCode() == ReportField.OPEN_BOOK.getCode()) {
            OpenBookUploader.getInstance().submit(params);
        }

        // Keys carry the field name as a suffix, so each field keeps its own date and counter.
        String date = SPHelperTemp.getInstance().getString(DAY_TIME_KEY + "_" + field.getName(), "");
        if (DATE.compareYMD(DATE.getDateYMD(), date) != 0) {
            // 日期不相等
            SPHelperTemp.getInstance().setString(DAY_TIME_KEY + "_" + field.getName(), DATE.getDateYMD());
            SPHelperTemp.getInstance().setInt(DAY_COUNT_KEY + "_" + field.getName(), 0);
        }

        // Example: with a stored count of 2 the call passes, stores 3 and dispatches; the next
        // call that day reads 3 and returns.
        int dayCount = SPHelperTemp.getInstance().getInt(DAY_COUNT_KEY + "_" + field.getName(), 0);
        if (dayCount >= MAX_DAILY_COUNT) {
            // 当天上传超过上限
            return;
        }

        // Raised before the background work, so a report whose packaging later fails still uses up
        // a slot.
        SPHelperTemp.getInstance().setInt(DAY_COUNT_KEY + "_" + field.getName(), ++dayCount);

        ThreadPoolManager.execute2(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<? extends ReportPackager> packager = field.getCollector();
                    // The collector needs a public constructor taking (ReportField, Map), because
                    // getConstructor finds only public ones.
                    Constructor<? extends ReportPackager> constructor = packager.getConstructor(ReportField.class, Map.class);
                    ReportPackager reportHandler;
                    reportHandler = constructor.newInstance(field, params);
                    // A null listener, for an unknown or null severity, means the report is built
                    // but not delivered.
                    ReportListener reportListener = ReportListenerFactory.createListener(reportHandler.getSeverity());
                    if (reportListener != null) {
                        reportListener.onReport(reportHandler);
                    }
                } catch (NoSuchMethodException e) {
                    LOG.e("NoSuchMethodException", e);
                } catch (InstantiationException e) {
                    LOG.e("InstantiationException", e);
                } catch (IllegalAccessException e) {
                    LOG.e("IllegalAccessException", e);
                } catch (InvocationTargetException e) {
                    LOG.e("InvocationTargetException", e);
                } catch (Throwable e) {
                    LOG.e("Exception", e);
                }
            }
        });
    }

}
