/*
 * Gathers helpers for the login flow: signing headers, device-describing query parameters, short
 * random ids and checks for whether particular apps are installed. The query parameters come from
 * Device, DeviceInfor and ZYPlatformUtil and are produced two ways from the same sources, as a map
 * and as a joined query string. No state is kept beyond constants; each call reads device values
 * afresh.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.identity.account.config.ZYPlatformUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import support.ContextProvider;

public class LoginUtils {
    public static final String TAG = "ZYLogin";
    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Carries the algorithm name, the app id and a millisecond timestamp taken at call time; no
     * signature value is put in this map.
     */
    public static Map<String, String> buildSignHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-SIG-Alg", "SHA256");
        headers.put("X-AppId", ZYPlatformUtil.getAPPId());
        headers.put("X-SIG-Timestamp", String.valueOf(System.currentTimeMillis()));

        return headers;
    }

    public static Map<String, String> buildQueryParams(String token) {
        //pc=10&p1=xxxxxx&p2=&p3=&p4=&p5=&p7=&p9=&p16=&p21=&p22=&p24=&p25=

        Map<String, String> params = new HashMap<String, String>();

        params.put("pc", "10");
        // The token is URL-decoded as UTF-8; if that throws, the error is logged and the
        // single-argument decode, which uses the platform default encoding, is used instead.
        try {
            params.put("p1", URLDecoder.decode(token, CHARSET_UTF8));
        } catch (Exception e) {
            LOG.E(TAG, e.getMessage());
            params.put("p1", URLDecoder.decode(token));
        }

        // Fixed values are pc=10, p5=16 and p24=0; p7 and p31 hold MD5 digests of the device id
        // and Android id rather than the ids themselves, and p21 and p25 are turned into strings
        // with + "". Beyond the keys in the sample above, the map also carries p28, p29, p31, p33
        // and p34.
        params.put("p2", Device.getP2());
        params.put("p3", Device.APP_UPDATE_VERSION);
        params.put("p4", Device.p4);
        params.put("p5", "16");
        params.put("p7", MD5.md5(DeviceInfor.getDeviceId()));
        params.put("p9", DeviceInfor.getSimType());
        params.put("p16", Build.MODEL);
        params.put("p21", DeviceInfor.getNetAndApnType(ContextProvider.getContext()) + "");
        params.put("p22", DeviceInfor.mAndroidVersion);
        params.put("p24", "0");
        params.put("p25", DeviceInfor.getAppVersionCode(ContextProvider.getContext()) + "");
        params.put("p28", DeviceInfor.getOaid());
        params.put("p29", ZYPlatformUtil.getAPPId());
        params.put("p31", MD5.md5(DeviceInfor.getAndroidId()));
        params.put("p33", DeviceInfor.getP33());
        params.put("p34", DeviceInfor.getDeviceInfo());

        return params;
    }

    /**
     * Builds the same keys as buildQueryParams into one string with no URL-encoding of values, so
     * a value containing & or = changes how the string splits. When decoding fails, the token is
     * appended exactly as passed in rather than going through a second decode.
     */
    public static StringBuilder buildQueryString(String token) {
        //pc=10&p1=xxxxxx&p2=&p3=&p4=&p5=&p7=&p9=&p16=&p21=&p22=&p24=&p25=

        StringBuilder QueryParamSB = new StringBuilder();
        QueryParamSB.append("pc=10");
        try {
            token = URLDecoder.decode(token, CHARSET_UTF8);
        } catch (Exception e) {
            LOG.E(TAG, e.getMessage());
        }
        QueryParamSB.append("&p1=" + token);
        QueryParamSB.append("&p2=" + Device.getP2());
        QueryParamSB.append("&p3=" + Device.APP_UPDATE_VERSION);
        QueryParamSB.append("&p4=" + Device.p4);
        QueryParamSB.append("&p5=16");
        QueryParamSB.append("&p7=" + MD5.md5(DeviceInfor.getDeviceId()));
        QueryParamSB.append("&p9=" + DeviceInfor.getSimType());
        QueryParamSB.append("&p16=" + Build.MODEL);
        QueryParamSB.append("&p21=" + DeviceInfor.getNetAndApnType(ContextProvider.getContext()));
        QueryParamSB.append("&p22=" + DeviceInfor.mAndroidVersion);
        QueryParamSB.append("&p24=0");
        QueryParamSB.append("&p25=" + DeviceInfor.getAppVersionCode(ContextProvider.getContext()));
        QueryParamSB.append("&p28=" + DeviceInfor.getOaid());
        QueryParamSB.append("&p29=" + ZYPlatformUtil.getAPPId());
        QueryParamSB.append("&p31=" + MD5.md5(DeviceInfor.getAndroidId()));
        QueryParamSB.append("&p33=" + DeviceInfor.getP33());
        QueryParamSB.append("&p34=" + DeviceInfor.getDeviceInfo());

        return QueryParamSB;
    }

    /**
     * Removes the hyphens from a random UUID and keeps its first 8 hex characters; for example
     * 1b4e28ba-2fa1-... gives 1b4e28ba.
     */
    public static String randomId8() {
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 8);
    }

    /**
     * Synchronized on the class; asks PackageManager for the package with no extra flags and
     * throws NameNotFoundException when it is not installed.
     */
    public synchronized static PackageInfo getPackageInfo(Context context, String pkgname) throws
            PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(pkgname, 0);
    }

    /**
     * Same copying rules as SignUtils.parseUriParams: first decoded value per key, null values
     * skipped, an empty map when there is no query.
     */
    private Map<String, String> parseQueryParams(Uri uri) {
        Map<String, String> params = new HashMap<String, String>();
        Set<String> uriParamKey = uri.getQueryParameterNames();
        if (uriParamKey == null || uriParamKey.isEmpty()) {
            return params;
        }
        for (String key : uriParamKey) {
            String value = uri.getQueryParameter(key);
            if (value == null) {
                continue;
            }
            params.put(key, value);
        }
        return params;
    }

    /**
     * Scans the whole installed-package list for an exact package-name match; a null context or a
     * null list returns false.
     */
    public static boolean isQqInstalled(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                if (pInfo.get(i).packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same full-list scan as isQqInstalled, for a different package name.
     */
    public static boolean isWeiboInstalled(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                if (pInfo.get(i).packageName.equals("com.sina.weibo")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks the package up directly instead of scanning the installed list; NameNotFoundException
     * or any other exception is logged and reported as not installed.
     */
    public static boolean isWeChatInstalled(Context context) {
        if (context == null) {
            return false;
        }

        boolean installed = false;
        try {
            PackageInfo packageInfo = getPackageInfo(context, "com.tencent.mm");
            if (packageInfo != null) {
                installed = true;
            }
        } catch (Exception e) {
            LOG.E(TAG, e.getMessage());
            installed = false;
        }
        return installed;
    }
}
