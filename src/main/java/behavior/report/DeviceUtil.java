package behavior.report;

import android.content.Context;

import com.torbedor.iReader.Platform.Collection.behavior.repair.ReportDataUtil;

/**
 * The device facts the user-center events carry; they are read as the report data does
 * (ReportDataUtil).
 */
public class DeviceUtil {

    private static Context sContext;

    /** Keeps the application context for later reads. */
    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    private static Context context(Context context) {
        return context != null ? context : sContext;
    }

    public static String getPackageName(Context context) {
        return ReportDataUtil.getPackageName(context(context));
    }

    public static String getDeviceId(Context context) {
        return ReportDataUtil.getDeviceId(context(context));
    }

    /** The SIM's serial number, or "" when it may not or can't be read. */
    public static String getSimNumber(Context context) {
        String sim = ReportDataUtil.getSimSerialNumber2(context(context));
        return sim == null ? "" : sim;
    }

    /** The operator: "0" mobile, "1" unicom, "3" telecom, "2" unknown (or the raw code). */
    public static String getSimType(Context context) {
        return ReportDataUtil.getOperatorType(context(context));
    }

    /** "longxshort" in pixels. */
    public static String getScreenSize(Context context) {
        return ReportDataUtil.getResolution(context(context));
    }
}
