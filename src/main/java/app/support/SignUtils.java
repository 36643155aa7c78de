/*
 * Signs HTTP requests and decorates URLs with login and device parameters. Login details given to
 * setLoginInfo are kept in static fields and folded into extraParams, which appendExtraParams
 * later adds to URLs, so setLoginInfo must run before URLs get those parameters, and reset removes
 * them. signParams writes timestamp and sign entries into a parameter map, while
 * buildSignHeadersRsa and buildSignHeadersSha256 return header maps signed over a body MD5, sorted
 * parameters, the path or full URL, and a timestamp.
 */
package app.support;

import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.Security;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.identity.account.config.ZYPlatformUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import support.ContextProvider;

/**
 * 带签名的http业务请求工具类
 */

public class SignUtils {
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_SIGN = "sign";
    public static String extraParams;// 额外加入的参数，sid,usr,rgt,p1

    public static String eid;
    public static String sid;
    public static String userName;
    public static String rights;

    /**
     * Created once by ensureP1Token and left untouched by reset.
     */
    public static String p1Token;

    public static String getAccountToken() {
        return Account.getInstance().getUserId();
    }

    /**
     * 签名
     */
    public static void signParams(Map<String, String> params) {
        // The timestamp is put into the map before sorting so the signature covers it, and the
        // sign entry is added afterwards so it is not part of its own input; the caller's map is
        // changed in place.
        params.put(KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        String sortedParamStr = Util.getSortedParamStr(params);
        String sign = Security.hash(sortedParamStr);
        params.put(KEY_SIGN, sign);
    }

    /**
     * 把query参数附加到URL后面，参数值做URL编码
     */
    public static String appendQuery(String url, Map<String, String> params) {
        // A null map returns the URL unchanged. The first separator is ? when the URL has none
        // yet, otherwise &. Values are encoded with the single-argument URLEncoder.encode, keys
        // are not encoded, and entries with an empty key or value are not written.
        if (params == null) {
            return url;
        }
        if (params.size() > 0) {
            StringBuilder sb = new StringBuilder(url);
            boolean first = !url.contains("?");
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                if (first) {
                    sb.append("?");
                    first = false;
                } else {
                    sb.append("&");
                }
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                sb.append(key).append("=").append(URLEncoder.encode(value));
            }
            return sb.toString();
        }
        return url;
    }

    public static void reset() {
        SignUtils.extraParams = null;
        // extraParams becomes null, which turns appendExtraParams into a no-op, while the other
        // login fields become empty strings; p1Token is kept.
        SignUtils.eid = "";
        SignUtils.sid = "";
        SignUtils.userName = "";
        SignUtils.rights = "";
    }


    public static void ensureP1Token() {
        // Only the in-memory field is checked; when it is null or empty a token is made from the
        // current milliseconds followed by RandomStrings.create(6) and saved under SP_P1.
        if (TextUtils.isEmpty(p1Token)) {
            p1Token = System.currentTimeMillis() + RandomStrings.create(6);
            SPHelper.getInstance().setString("SP_P1", p1Token);
        }
    }

    /**
     * 使用RSA签名
     */
    public static Map<String, String> buildSignHeadersRsa(String url, byte[] body, Map<String, String> paramsMap, boolean needBodyEmpty) {

        Uri uri = Uri.parse(url);

        String pathKey = uri.getPath();
        Map<String, String> uriParam = parseUriParams(uri);
        String timestamp = String.valueOf(System.currentTimeMillis());

        StringBuilder sb = new StringBuilder();


        String bodyMd5Str;
        // With needBodyEmpty the MD5 of a zero-length array is used, so the body passed in is
        // ignored.
        if (needBodyEmpty) {
            bodyMd5Str = MD5.getMD5(new byte[]{});
        } else {
            bodyMd5Str = MD5.getMD5(body);
        }

        if (!TextUtils.isEmpty(bodyMd5Str)) {
            sb.append(bodyMd5Str);
            sb.append("&");
        }

        // URL query parameters go in first and paramsMap second, so paramsMap wins when both share
        // a key.
        Map<String, String> signObjectMap = new ArrayMap<String, String>();
        signObjectMap.putAll(uriParam);
        signObjectMap.putAll(paramsMap);

        String sortedParamStr = Util.getSortedParamStr(signObjectMap);
        if (!TextUtils.isEmpty(sortedParamStr)) {
            sb.append(sortedParamStr);
            sb.append("&");
        }

        if (!TextUtils.isEmpty(pathKey)) {
            sb.append(pathKey);
            sb.append("&");
        }
        // Each part is followed by & only when non-empty, so empty parts drop out; for body MD5 m,
        // params a=1, path /p and timestamp t the signed string is m&a=1&/p&t.
        sb.append(timestamp);
        String sign = Security.hash256(sb.toString());
        Map<String, String> headers = new ArrayMap<String, String>();
        headers.put("X-SIG-Sign", sign);
        headers.put("X-SIG-Alg", "RSA");
        headers.put("X-AppId", ZYPlatformUtil.getAPPId());
        headers.put("X-SIG-Timestamp", timestamp);
        return headers;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns the digest as hex
     * through Glide's helper; if SHA-256 is not available the result is an empty string.
     */
    public static String sha256Hex(String origin) {
        String result = "";
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(origin.getBytes());
            result = com.bumptech.glide.util.Util.sha256BytesToHex(sha256.digest());
        } catch (NoSuchAlgorithmException e) {
            LOG.e(e);
        }

        return result;
    }

    /**
     * Unlike the RSA variant, this signs the full URL rather than its path, does not merge URL
     * query parameters, sorts parameters through buildSortedParamStr and appends the secret
     * straight after the timestamp with no separator; the secret is never put in the headers.
     */
    public static Map<String, String> buildSignHeadersSha256(String url, byte[] body, Map<String, String> paramsMap, boolean needBodyEmpty) {
        StringBuilder sb = new StringBuilder();
        String appId = ZYPlatformUtil.getAPPId();
        String secretKey = ZYPlatformUtil.getSecret();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String bodyMd5Str;
        if (needBodyEmpty) {
            bodyMd5Str = MD5.getMD5(new byte[]{});
        } else {
            bodyMd5Str = MD5.getMD5(body);
        }

        if (!TextUtils.isEmpty(bodyMd5Str)) {
            sb.append(bodyMd5Str);
            sb.append("&");
        }


        // A null paramsMap is allowed here and simply leaves the parameter part out of the signed
        // string.
        if (paramsMap != null){
            String sortedParamStr = buildSortedParamStr(paramsMap);
            if (!TextUtils.isEmpty(sortedParamStr)) {
                sb.append(sortedParamStr);
                sb.append("&");
            }
        }

        if (!TextUtils.isEmpty(url)) {
            sb.append(url);
            sb.append("&");
        }

        sb.append(timestamp);
        sb.append(secretKey);


        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-SIG-Sign", sha256Hex(sb.toString()));
        headers.put("X-SIG-Alg", "SHA256");
        headers.put("X-AppId", appId);
        headers.put("X-SIG-Timestamp", timestamp);

        return headers;
    }

    /**
     * Keys are sorted in natural String order, empty keys and empty values are skipped, and
     * nothing is URL-encoded; for b=2, a=1 and c empty the result is a=1&b=2, with cnt keeping &
     * only between pairs.
     */
    public final static String buildSortedParamStr(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        List<String> ls = new ArrayList<String>();
        for (String key : params.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            ls.add(key);
        }
        Collections.sort(ls);
        int length = ls.size();
        int cnt = 0;

        for (int i = 0; i < length; i++) {
            String key = ls.get(i);
            String value = params.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            if (cnt != 0) {
                sb.append("&");
            } else {
                cnt = 1;
            }
            sb.append(key).append("=").append(value);
        }
        return sb.toString();
    }


    public static void setLoginInfo(String eid, String sid, String usr, String rgt) {
        SignUtils.eid = eid;
        SignUtils.sid = sid;
        SignUtils.userName = usr;
        SignUtils.rights = rgt;

        // zysid is used whenever sid is non-empty, zyeid only when there is no sid, and neither
        // otherwise; p1 is always the current account user id, so sid s, usr u, rgt r gives
        // zysid=s&usr=u&rgt=r&p1= followed by that id.
        if (!TextUtils.isEmpty(sid)) {
            extraParams = "zysid=" + sid + "&usr=" + usr + "&rgt=" + rgt + "&p1=" + getAccountToken();
        } else if (!TextUtils.isEmpty(eid)) {
            extraParams = "zyeid=" + eid + "&usr=" + usr + "&rgt=" + rgt + "&p1=" + getAccountToken();
        } else {
            extraParams = "usr=" + usr + "&rgt=" + rgt + "&p1=" + getAccountToken();
        }
    }

    /**
     * 为URL添加额外参数，已带 &p2= 或 &p3= 的URL不再添加
     */
    public static String appendExtraParams(String url) {
        if (TextUtils.isEmpty(extraParams)) {
            return url;
        }
        // A URL already carrying &p2= or &p3= after its first character counts as already
        // decorated and is returned as is.
        if (url.indexOf("&p2=") > 0 || url.indexOf("&p3=") > 0) {
            return url;
        }
        // The separator depends on whether the URL has a ? yet, and the device string from
        // DeviceInfor.getURL is appended after extraParams.
        if (url.indexOf('?') >= 0) {
            url += '&' + extraParams + '&' + DeviceInfor.getURL(ContextProvider.getContext());
        } else {
            url += '?' + extraParams + '&' + DeviceInfor.getURL(ContextProvider.getContext());
        }
        return url;
    }

    /**
     * Android's getQueryParameter returns the first decoded value, so a repeated key keeps only
     * its first value; names with a null value are skipped and a URI without a query gives an
     * empty map.
     */
    public static Map<String, String> parseUriParams(Uri uri) {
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
}
