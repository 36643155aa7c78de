/*
 * Keeps the app's single account record (a UserProfile) in memory and mirrors it to several
 * stores: SPHelper keys, a CRC-checked backup file in the backup directory and, as read-only
 * fallbacks, older request preferences and legacy files. refreshAccount is the entry point: it
 * restores the stored access token, then loadAccount tries each store in turn and writes a
 * complete result back to the others. Update methods change userInfo and persist it; those
 * touching identity fields also rebuild the query fragments returned by getUrlParam and
 * getUrlParam2, and several wrap the change in AccountChangeNotifier before/after notifications.
 * Access tokens arrive as RSA-and-symmetric encrypted JSON, are checked against a device list, and
 * are kept under the "AT" key and AppStatsReporter slot 1. A separate file records the last login
 * and the phone numbers used.
 */
package com.torbedor.iReader.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vellelor.cata.zyts.telemetry.EidParseErrorEvent;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppStatsReporter;
import com.torbedor.iReader.app.DeviceIdHasher;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.account.SessionCleaner;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.CryptoUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.PublicKeyEncryptor;
import com.torbedor.iReader.tools.RsaUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide account holder; obtain it through getInstance, since the constructor is private.
 */
public class Account {

    public interface RequestCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Created lazily by getInstance under the Account.class lock, so every caller shares this one
     * object.
     */
    private static Account instance;

    /**
     * Starts true; refreshAccount overwrites it once, on its first run, with whether a complete
     * account was loaded, and the update, clear and logout paths set it afterwards.
     */
    private boolean loginSuccess = true;
    /**
     * Cleared by the first refreshAccount call so that later refreshes leave loginSuccess alone.
     */
    private boolean firstLoad = true;


    private static final String SIGN_SECRET = "SIGN_SECRET_PLACEHOLDER";
    public static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB";
    public static final String RSA_PUBLIC_KEY_ALT = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB";
    private static final long TIMEOUT_MS = 120 * 1000L;
    private static final int  VERSION = 1;
    private static final String BACKUP_DB_NAME = "ireader2.db";
    private static final String LG_DB_NAME = "ireaderlg.db";


    private static final int MAX_RETRY = 3;
    /**
     * Device fingerprints from the last decrypted access token; parseAccessToken replaces the list
     * on each parse that gets as far as decrypting.
     */
    private ArrayList<String> deviceList;

    /**
     * Label of the key tryDecodeZyeid tried last, and the last non-empty error message it caught;
     * loadFromSpHelper puts both into its eid parse-error report.
     */
    private String keyType;
    private String lastError;

    /**
     * JSON field names of the encoded record kept under "UserZy": saveToSpHelper writes them and
     * tryDecodeZyeid reads them back.
     */
    class ZyeidKeys {
        public static final String ZYEID_KEY = "zyeid";
        public static final String USER_KEY = "user";
    }

    /**
     * Layout of the last-login file, {"last":{"uid":..,"type":ordinal},"phones":[..]}, written by
     * saveLoginRecord and read through readLgCache.
     */
    class LastLoginKeys {
        public static final String LAST_KEY = "last";
        public static final String UID_KEY = "uid";
        public static final String PHONES_KEY = "phones";
        public static final String TYPE_KEY = "type";
    }

    /**
     * The current account; loadAccount replaces it whole, every other method mutates it in place.
     */
    private UserProfile userInfo = new UserProfile();
    /**
     * Full query fragment built by rebuildUrlParam; urlParam2 is the same fragment without the usr
     * parameter.
     */
    private String urlParam;
    private String urlParam2;
    /**
     * Receives nickname and avatar after restoreFromJson has applied new data.
     */
    private AccountValueCallback profileListener;

    private Account() {
    }

    /**
     * The null check and assignment run inside the class lock, so two threads racing on the first
     * call still get the same instance.
     */
    public static Account getInstance() {
        synchronized (Account.class) {
            if (instance == null) {
                instance = new Account();
            }
        }
        return instance;
    }

    /**
     * Third and last source tried by loadAccount: older request preferences, then a legacy id file
     * and a legacy text file, each overwriting fields the earlier step set.
     */
    private void loadFromRequestPrefs(Context ctx, UserProfile profile) {
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences("IREADER_USER_REQ_INFOR", APP.getPreferenceMode());
        profile.sessionId = sp.getString("USER_NAME", "");
        profile.BIND_PHONE_KEY = sp.getString("USER_TYPE", "");

        PreferenceManager.getDefaultSharedPreferences(ctx);
        // The user name always comes from the device id here, so the id file below is read only if
        // getDeviceId returned an empty string.
        profile.userName = getDeviceId(ctx);

        // A profile already complete from the preferences skips both legacy files.
        if (profile.isComplete()) {
            return;
        }

        String pathPrefKey = StorageUtil.getRootPath() + "RMS/" + "iReader_id.rms";
        // The legacy id file is used only when it is exactly 18 bytes: the first four bytes are
        // skipped and the remaining 14 become userName.
        if (profile.userName.length() == 0 && FILE.getSize(pathPrefKey) == 18) {
            byte[] btemp = new byte[18];
            boolean bRead = FILE.readData(pathPrefKey, 0, btemp.length, btemp, 0);
            if (bRead) {
                try {
                    profile.userName = new String(btemp, 4, 18 - 4, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }

        // Lines are scanned for tags: text between "<username>" and "</username>" (offset 10, the
        // tag's length) becomes sessionId, text between "<Rgt>" and "</Rgt>" (offset 5) becomes
        // BIND_PHONE_KEY. Later matches overwrite earlier ones, and a line holding the username
        // tag is not checked for Rgt.
        String oldVersionDbPath = PATH.getBackupDir() + "-1563768418.db";
        if (!FILE.isExist(oldVersionDbPath)) {
            return;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(oldVersionDbPath));
            String line;
            while ((line = br.readLine()) != null) {
                int begin = line.indexOf("<username>");
                int end = line.indexOf("</username>");
                if (begin >= 0 && end >= 0) {
                    profile.sessionId = line.substring(begin + 10, end);
                    continue;
                }

                begin = line.indexOf("<Rgt>");
                end = line.indexOf("</Rgt>");
                if (begin >= 0 && end >= 0) {
                    profile.BIND_PHONE_KEY = line.substring(begin + 5, end);
                }
            }
        } catch (Throwable e) {
            // Read errors are only logged; fields parsed before the error stay in the profile.
            LOG.E("ireader2", "loadFromExpireVersion file error");
        }

        // The reader is closed after the loop or after an exception, and a close failure is
        // ignored.
        if (br != null) {
            try {
                br.close();
            } catch (Throwable e1) {
            }
        }
    }

    /**
     * Second source tried by loadAccount; parses the file that saveToBackupFile writes.
     */
    private void loadFromBackupFile(Context ctx, UserProfile profile) {
        if (!StorageUtil.isStorageAvailable()) {
            return;
        }
        String path = PATH.getBackupDir() + BACKUP_DB_NAME;
        int fileSize = (int) (FILE.getSize(path));
        if (fileSize <= 2) {
            return;
        }
        // The buffer is two bytes shorter than the file and that length is passed to
        // FileLoadDataCRC; a negative result leaves the profile untouched.
        byte[] buf = new byte[fileSize - 2];
        try {
            if (Common.FileLoadDataCRC(path, buf, buf.length) < 0) {
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String strSign = null;
        try {
            strSign = new String(buf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        final String TARGET = "\r\n";
        // saveToBackupFile ends the UserID line with CRLF and adds ZyEid without one, so the split
        // gives 4 parts without a zyeid and 5 with it; fewer than 4 means the file is unusable.
        String[] strs = strSign.split(TARGET);
        if (strs.length < 4) {
            return;
        }
        profile.sessionId = strs[0].substring(strs[0].indexOf('=') + 1);
        profile.BIND_PHONE_KEY = strs[2].substring(strs[2].indexOf('=') + 1);
        // The stored UserID line (index 3) is not read; the current device id is used instead.
        profile.userName = getDeviceId(ctx);
        if (strs.length == 5) {  // 有 zyeid
            profile.openUid = strs[4].substring(strs[4].indexOf('=') + 1);
        }
    }

    /**
     * First source tried by loadAccount; reads the keys saveToSpHelper writes and decodes the
     * encoded zyeid record.
     */
    private void loadFromSpHelper(Context ctx, UserProfile profile) {
        // As in the other loaders, userName comes from getDeviceId, not from the "UserID" key that
        // saveToSpHelper writes.
        profile.userName = getDeviceId(ctx);
        profile.uid = SPHelper.getInstance().getString("UserKEN", "");
        profile.sessionId = SPHelper.getInstance().getString("UserName", "");
        profile.BIND_PHONE_KEY = SPHelper.getInstance().getString("UserType", "");
        profile.NICK_KEY = SPHelper.getInstance().getString("Nickname", "");
        profile.avatar = SPHelper.getInstance().getString("UserAvatar", "");
        profile.bindPhone = SPHelper.getInstance().getString("UserPhone", "");
        profile.bindWechat = SPHelper.getInstance().getString("UserWechat", "");
        profile.bindQQ = SPHelper.getInstance().getString("UserQQ", "");
        String k = SPHelper.getInstance().getString("Userk", "");
        // valid is true only while "Userk" is empty; saveToSpHelper sets "Userk" to "1" once a uid
        // is saved, and logout(true) clears it again.
        profile.valid = TextUtils.isEmpty(k);

        String data = SPHelper.getInstance().getString("UserZy", "");
        // Only the hashCode of this text is used, as the decode key; it is the same text as
        // RSA_PUBLIC_KEY.
        String rsaPub = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB";
        // RSA_PUB 解析失败、设备相关密钥解析成功时，重新保存
        if (!TextUtils.isEmpty(data)
                && !tryDecodeZyeid(profile, data, rsaPub, "RSA_PUB")
                && (tryDecodeZyeid(profile, data, DeviceInfor.getIMEI(), "getIMEI")
                    || tryDecodeZyeid(profile, data, DeviceIdHasher.hash(DeviceInfor.getAndroidId()), "androidId")
                    || tryDecodeZyeid(profile, data, DeviceIdHasher.hash(DeviceInfor.getOriginIMEI()), "imei")
                    || tryDecodeZyeid(profile, data, DeviceIdHasher.hash(DeviceInfor.getOaid()), "oaid")
                    || tryDecodeZyeid(profile, data, DeviceIdHasher.hash("ffffffffffffffffffffffff"), "ffff"))) {
            //解析eid失败，上报sls
            if (profile.openUid == null) {
                // Reached only when the record decoded with a device-derived key; because || stops
                // at the first success, keyType names that key. openUid is still null here when
                // the decoded record named a different user than sessionId.
                LOG.E("Account", "readAccountFromSP: 获取eid失败，上报sls");
                EidParseErrorEvent event = new EidParseErrorEvent();
                event.setCode(1);
                event.setTag(profile.sessionId);
                event.setType(!TextUtils.isEmpty(keyType) ? keyType : "类型解析获取为空");
                event.setMsg(!TextUtils.isEmpty(lastError) ? lastError : "异常信息获取为空");
                event.report(false);
            }
            // Runs whether or not the report was sent: it rewrites every SPHelper key from the
            // profile and re-encodes "UserZy" with saveToSpHelper's fixed integer.
            saveToSpHelper(profile);
        }
    }

    /**
     * Tries SPHelper, then the backup file, then the request preferences, stopping at the first
     * that makes the profile complete and copying it to the stores it did not come from. The same
     * profile object passes through all three loaders, so a field one loader set survives unless a
     * later one overwrites it. Returns true only for a complete profile.
     */
    private boolean loadAccount(Context ctx) {
        UserProfile profile = new UserProfile();
        loadFromSpHelper(ctx, profile);
        if (profile.isComplete()) {
            userInfo = profile;
            rebuildUrlParam();
            saveToBackupFile(profile);
            return true;
        }

        loadFromBackupFile(ctx, profile);
        if (profile.isComplete()) {
            userInfo = profile;
            rebuildUrlParam();
            saveToSpHelper(profile);
            return true;
        }

        loadFromRequestPrefs(ctx, profile);
        if (profile.isComplete()) {
            userInfo = profile;
            rebuildUrlParam();
            saveToSpHelper(profile);
            saveToBackupFile(profile);
            return true;
        }
        // Nothing was complete: the profile still becomes current and is saved, with a device id
        // (or the all-f fallback) and an empty sessionId, and the method reports false.
        if (StringUtil.isEmpty(profile.userName)) {
            profile.userName = getDeviceId(ctx);
            if (TextUtils.isEmpty(profile.userName)) {
                profile.userName = "ffffffffffffffffffffffff";
            }
        }
        if (StringUtil.isEmpty(profile.sessionId)) {
            profile.sessionId = "";
        }
        userInfo = profile;
        rebuildUrlParam();
        saveToSpHelper(profile);
        saveToBackupFile(profile);
        return false;
    }

    /**
     * Reads the last-login file written by saveLoginRecord; returns null when the file is empty or
     * missing (size 2 or less) or its text is not a JSON object.
     */
    private JSONObject readLgCache() {
        String filePath = PATH.getBackupDir() + LG_DB_NAME;
        int fileSize = (int) (FILE.getSize(filePath));
        if (fileSize <= 2) {
            return null;
        }
        byte[] buf = new byte[fileSize - 2];
        Common.FileLoadDataCRC(filePath, buf, buf.length);
        try {
            String strSign = new String(buf, "utf-8");
            return new JSONObject(strSign);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Currently only restores the access token; its result becomes the first flag refreshAccount
     * passes on.
     */
    private boolean restoreLoginToken(Context ctx) {
        return restoreAccessToken(ctx);
    }

    /**
     * Returns null when there is no file, no "last" object, or an empty uid; the type defaults to
     * 0 when "type" is missing.
     */
    private LastLoginRecord readLastLogin() {
        JSONObject jLg = readLgCache();
        if (jLg == null) {
            return null;
        }
        String uid = null;
        int type = 0;
        JSONObject jLast = jLg.optJSONObject(LastLoginKeys.LAST_KEY);
        if (jLast != null) {
            uid = jLast.optString(LastLoginKeys.UID_KEY);
            type = jLast.optInt(LastLoginKeys.TYPE_KEY);
        }
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return new LastLoginRecord(uid, type);
    }

    /**
     * Writes every profile field to its SPHelper key, overwriting previous values including with
     * null. A non-empty uid also marks the profile as no longer first-time (valid false). Always
     * returns true.
     */
    private boolean saveToSpHelper(UserProfile user) {
        if (!TextUtils.isEmpty(user.uid)) {
            SPHelper.getInstance().setString("Userk", "1");
            user.valid = false;
        }
        SPHelper.getInstance().setString("UserKEN", user.uid);
        SPHelper.getInstance().setString("UserName", user.sessionId);
        SPHelper.getInstance().setString("UserType", user.BIND_PHONE_KEY);
        SPHelper.getInstance().setString("UserID", user.userName);
        SPHelper.getInstance().setString("Nickname", user.NICK_KEY);
        SPHelper.getInstance().setString("UserAvatar", user.avatar);
        SPHelper.getInstance().setString("UserPhone", user.bindPhone);
        SPHelper.getInstance().setString("UserWechat", user.bindWechat);
        SPHelper.getInstance().setString("UserQQ", user.bindQQ);

        LOG.E("Account", "saveAccountToSP : eid: " + user.openUid);
        // The encoded record is written only for a non-null openUid, so an empty openUid still
        // writes one, while a null one leaves any earlier "UserZy" value in place.
        if (user.openUid != null) {
            try {
                JSONObject zyJson = new JSONObject();
                zyJson.put(ZyeidKeys.USER_KEY, user.sessionId);
                zyJson.put(ZyeidKeys.ZYEID_KEY, user.openUid);
                byte b[] = zyJson.toString().getBytes("utf-8");
                // DataEncode works on the byte array in place with a fixed integer key;
                // tryDecodeZyeid decodes with the hashCode of a key string instead.
                Common.DataEncode(b, b.length, 855025579);
                String zyeid = BASE64.encode(b);
                SPHelper.getInstance().setString("UserZy", zyeid);
            } catch (Throwable e) {
                LOG.e(e);
                LOG.E("Account", "saveAccountToSP : 加密eid异常，上报sls");
                // Code 0 marks an encode failure here; loadFromSpHelper reports decode failures
                // with code 1.
                EidParseErrorEvent que = new EidParseErrorEvent();
                que.setCode(0);
                que.setTag(user.sessionId);
                if (!TextUtils.isEmpty(e.getMessage())) {
                    que.setMsg(e.getMessage());
                }
                que.report(false);
            }
        }
        return true;
    }

    /**
     * Writes CRLF-separated lines in the order loadFromBackupFile expects, e.g.
     * "UserName=i123\r\nPassword=123456\r\nUserType=2\r\nUserID=abc\r\nZyEid=z9". Returns false
     * when storage is unavailable, encoding fails or saving throws.
     */
    private boolean saveToBackupFile(UserProfile profile) {
        if (!StorageUtil.isStorageAvailable()) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("UserName=" + profile.sessionId + "\r\n");
        sb.append("Password=123456\r\n");
        sb.append("UserType=" + profile.BIND_PHONE_KEY + "\r\n");
        sb.append("UserID=" + profile.userName + "\r\n");
        if (profile.openUid != null) {
            sb.append("ZyEid=" + profile.openUid);
        }

        String strSign = sb.toString();

        byte[] buf1 = null;
        try {
            buf1 = strSign.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            LOG.E("account", "getBytes error");
            return false;
        }
        final String path = PATH.getBackupDir() + BACKUP_DB_NAME;


        try {
            int bRet = Common.FileSaveDataCRC(path, buf1, buf1.length);
            if (bRet < 0) {
                // A failed save deletes the file, so loadFromBackupFile later sees size 0 and
                // skips it instead of parsing a partial file.
                FILE.delete(path);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Schedules the urlParam2 rebuild first, then builds urlParam from userInfo. For sessionId
     * "i123", type "2", device id "abc", no zyeid, valid true and no login this gives
     * "&usr=i123&rgt=2&p1=abc"; with a zyeid the fragment starts with "zyeid=..." instead of "&".
     */
    private void rebuildUrlParam() {
        rebuildUrlParam2();

        boolean isMember = isMember();
        // The 135 and 96 values are only initial StringBuilder capacities; the result is not
        // bounded by them.
        StringBuilder sb = new StringBuilder(isMember ? 135 : 96);

        if (hasZyeid()) {
            sb.append("zyeid=");
            sb.append(userInfo.openUid);
            sb.append("&usr=");
            sb.append(userInfo.sessionId);
            sb.append("&rgt=");
            sb.append(userInfo.BIND_PHONE_KEY);
            sb.append("&p1=");
            sb.append(userInfo.userName);
        } else {
            sb.append("&usr=");
            sb.append(userInfo.sessionId);
            sb.append("&rgt=");
            sb.append(userInfo.BIND_PHONE_KEY);
            sb.append("&p1=");
            sb.append(userInfo.userName);
        }

        // "ku" is added once the account is no longer first-time (valid false) or is logged in,
        // and "kt" carries the uid only when logged in.
        if (!userInfo.valid || isMember) {
            sb.append("&ku=");
            sb.append(userInfo.sessionId);
        }
        if (isMember) {
            sb.append("&kt=");
            sb.append(userInfo.uid);
        }

        urlParam = sb.toString();
    }

    /**
     * Builds the same fragment as rebuildUrlParam without "usr". The work runs in a task handed to
     * IreaderApplication.post, and the lambda reads userInfo when it runs, not when it is posted.
     */
    private void rebuildUrlParam2() {
        IreaderApplication.getInstance().post(() -> {
            boolean isMember = isMember();
            StringBuilder sb1 = new StringBuilder(isMember ? 135 : 96);

            if (hasZyeid()) {
                sb1.append("zyeid=");
                sb1.append(userInfo.openUid);
                sb1.append("&rgt=");
                sb1.append(userInfo.BIND_PHONE_KEY);
                sb1.append("&p1=");
                sb1.append(userInfo.userName);
            } else {
                sb1.append("&rgt=");
                sb1.append(userInfo.BIND_PHONE_KEY);
                sb1.append("&p1=");
                sb1.append(userInfo.userName);
            }

            if (!userInfo.valid || isMember) {
                sb1.append("&ku=");
                sb1.append(userInfo.sessionId);
            }
            if (isMember) {
                sb1.append("&kt=");
                sb1.append(userInfo.uid);
            }
            urlParam2 = sb1.toString();
            if (PluginRely.isDebuggable()) {
                LOG.E("sign_check", "updateUrlParam2, mUrlParam2: " + urlParam2);
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private String buildRequestId() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        Random random = new Random(System.currentTimeMillis());
        int r = Math.abs(random.nextInt()) % 1000000;
        return String.format("%02d%02d%02d%02d%02d%02d%06d", year % 100, month, day, hour, minute, second, r);
    }

    class AuthResponseKeys {
        static final String SESSION_ID_PARAM = "session_id";
        static final String RSA_PUBLIC_KEY_PARAM = "rsa_public_key";
        static final String DES_KEY_PARAM = "DesKey";
        static final String DATA_PARAM = "Data";
        static final String FLAG_PARAM = "flag";
        static final String DEVICE_LIST_PARAM = "device_list";
        static final int MD5_PREFIX_LENGTH = 10;
    }

    /**
     * Takes the token from the "AT" key, falling back to AppStatsReporter slot 1 and copying a
     * non-empty value back to "AT". Passing bInner true keeps parseAccessToken from saving it
     * again. Returns false only if something here throws, since parseAccessToken catches its own
     * errors.
     */
    private boolean restoreAccessToken(Context ctx) {
        try {
            String atVal = SPHelper.getInstance().getString("AT", "");
            if (StringUtil.isEmpty(atVal)) {
                // 本地没有 AT 时，尝试从备份中恢复
                if (AppStatsReporter.hasValue(1)) {
                    atVal = AppStatsReporter.getValue(1);
                    if (!StringUtil.isEmpty(atVal)) {
                        SPHelper.getInstance().setString("AT", atVal);
                    }
                }
            }
            parseAccessToken(atVal, true);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /** The device id of the app's context (the user-center events carry it). */
    public String getDeviceId() {
        return getDeviceId(APP.getAppContext());
    }

    /**
     * Returns the URL-encoded UTDevice id only after the privacy dialog has been agreed to; before
     * that, or when the lookup throws, it returns the fixed all-f string, so callers always get a
     * value.
     */
    private String getDeviceId(Context c) {
        String deviceId;
        if (PrivacyDialogHelper.isPrivacyAgreed()) {
            try {
                deviceId = UTDevice.getUtdid(c);
                deviceId = Util.urlEncode(deviceId);
            } catch (Exception e) {
                LOG.e("Could not get device id");
                deviceId = "ffffffffffffffffffffffff";
            }
        } else {
            deviceId = "ffffffffffffffffffffffff";
        }
        return deviceId;
    }

    /**
     * Base64-decodes the record, decodes it in place with key.hashCode(), and parses the JSON. It
     * returns true whenever parsing works, even if the stored user differs from sessionId, in
     * which case openUid is left as it was. A null key throws on hashCode, is caught, and gives
     * false.
     */
    private boolean tryDecodeZyeid(UserProfile profile, String zyeid, String key, String keyType) {
        this.keyType = keyType;
        try {
            byte b[] = BASE64.decode(zyeid);
            if (b != null) {
                Common.DataDecode(b, b.length, key.hashCode());
                String zjson = new String(b, "utf-8");
                LOG.E("Account", "tryDecodeZyeid: " + zjson);
                JSONObject jo = new JSONObject(zjson);
                String user = jo.optString(ZyeidKeys.USER_KEY);
                String zyVal = jo.optString(ZyeidKeys.ZYEID_KEY);
                // Only a record written for this sessionId may supply the zyeid, so a record left
                // by another account is not applied.
                if (user.equals(profile.sessionId)) {
                    profile.openUid = zyVal;
                }
                LOG.I("Account", "tryDecodeZyeid 解析成功 keyType = " + keyType + " , user = " + user + " , zyeid = " + zyVal);
                return true;
            }
        } catch (Throwable th) {
            // lastError keeps its previous value when the exception has no message.
            if (!TextUtils.isEmpty(th.getMessage())) {
                lastError = th.getMessage();
            }
            LOG.E("Account", "tryDecodeZyeid 解析失败 keyType = " + keyType);
        }
        return false;
    }

    /**
     * @return 可为空
     */
    public String getUserName() {
        return userInfo.sessionId;
    }

    /**
     * 添加账号状态切换监听
     *
     * @param callback 回调
     */
    public void addChangeCallback(IAccountChangeCallback callback) {
        AccountChangeNotifier.getInstance().addCallback(callback);
    }

    /**
     * Changes only the WeChat binding and saves it to SPHelper; the backup file and URL parameters
     * are not touched.
     */
    public void setUserToken(String wechat) {
        userInfo.bindWechat = wechat;
        saveToSpHelper(userInfo);
    }

    /**
     * Requests URL_USER_INFOR without a signature and returns the channel so the caller can keep
     * or cancel it. Event 5 carries the response body: code 200 logs out with force and then calls
     * onSuccess, any other code or unparsable JSON calls onFailure. Event 0 calls onFailure. An
     * empty body and all other events call neither.
     */
    public HttpChannel requestUserInfo(final RequestCallback callback) {
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object obj) {
                switch (what) {
                    case 5:
                        String strJson = (String) obj;
                        if (StringUtil.isEmpty(strJson)) {
                            return;
                        }
                        try {
                            JSONObject jo = new JSONObject(strJson);
                            int code = jo.optInt("code");
                            if (code == 200) {
                                logout(true);
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            e.printStackTrace();
                        }
                        break;
                    case 0:
                        if (callback != null) {
                            callback.onFailure();
                        }
                        break;
                }
            }
        });
        final String url = URL.appendURLParamNoSign(URL.URL_USER_INFOR);
        ch.request(url);
        return ch;
    }

    /**
     * Passes null as token data, so parseAccessToken returns at once and the stored access token
     * is left as it was.
     */
    public void updateAccount(UserProfile userInfo, String sessionId,
                              String userType, String nickName, String avatarUrl, String zyeid) {
        updateAccountInfo(userInfo, sessionId, userType, nickName, avatarUrl, null, zyeid);
    }

    /**
     * Notifies listeners before and after, with the old and new session ids, around changing the
     * session id and type, rebuilding URL parameters and saving to both stores.
     */
    public void updateUserName(String sessionId, String userType) {
        String oldUserName = userInfo.sessionId;
        AccountChangeNotifier.getInstance().notifyBeforeAccountChange(oldUserName, sessionId);
        userInfo.sessionId = sessionId;
        userInfo.BIND_PHONE_KEY = userType;
        rebuildUrlParam();
        saveToSpHelper(userInfo);
        saveToBackupFile(userInfo);
        AccountChangeNotifier.getInstance().notifyAfterAccountChange(oldUserName, sessionId);
    }

    /**
     * Keeps the current uid (getSessionKey) and passes no token data; the WeChat binding is set
     * first, so the save inside updateFullAccount stores it too.
     */
    public void updateAccountWithAvatar(String usertoken, String avatarUrl,
                                        String sessionId,
                                        String userType, String nickName, String bPhone, String zyeid,
                                        String bWechat) {
        userInfo.bindWechat = bWechat;
        updateFullAccount(usertoken, getSessionKey(), avatarUrl, sessionId, userType, nickName, null, bPhone, zyeid);
    }

    /**
     * Applies a full login result; listeners are notified before and after with the old and new
     * session ids. Token data is parsed before loginSuccess is recomputed, URL parameters rebuilt
     * and both stores saved, and SensorsTracker is told the new session id last.
     */
    public void updateFullAccount(String usertoken, String userKey, String avatarUrl,
                                  String sessionId,
                                  String userType, String nickName, String data, String bPhone,
                                  String zyeid) {
        String oldUserName = userInfo.sessionId;
        AccountChangeNotifier.getInstance().notifyBeforeAccountChange(oldUserName, sessionId);
        userInfo.uid = userKey;
        userInfo.sessionId = sessionId;
        userInfo.BIND_PHONE_KEY = userType;
        userInfo.NICK_KEY = nickName;
        userInfo.bindPhone = bPhone;
        userInfo.avatar = Util.convertAvatar(avatarUrl);
        parseAccessToken(data, false);
        // A null zyeid is stored as "", so hasZyeid becomes false but saveToSpHelper still writes
        // a "UserZy" record.
        if (zyeid == null) {
            userInfo.openUid = "";
        } else {
            userInfo.openUid = zyeid;
        }
        loginSuccess = isLoggedIn();
        rebuildUrlParam();
        saveToSpHelper(userInfo);
        saveToBackupFile(userInfo);
        AccountChangeNotifier.getInstance().notifyAfterAccountChange(oldUserName, sessionId);
        SensorsTracker.loginUser(sessionId);
    }


    /**
     * Same sequence as updateFullAccount, but the bindings come from src via copyBindings, and
     * that copy runs first so the explicit arguments win over anything it copies. The uid is not
     * set here.
     */
    public void updateAccountInfo(UserProfile src, String sessionId,
                                  String userType, String nickName, String avatarUrl, String data,
                                  String zyeid) {
        String oldUserName = userInfo.sessionId;
        AccountChangeNotifier.getInstance().notifyBeforeAccountChange(oldUserName, sessionId);
        userInfo.copyBindings(src);
        userInfo.sessionId = sessionId;
        userInfo.BIND_PHONE_KEY = userType;
        userInfo.NICK_KEY = nickName;
        userInfo.avatar = Util.convertAvatar(avatarUrl);
        if (zyeid == null) {
            userInfo.openUid = "";
        } else {
            userInfo.openUid = zyeid;
        }
        parseAccessToken(data, false);
        loginSuccess = isLoggedIn();
        rebuildUrlParam();
        saveToSpHelper(userInfo);
        saveToBackupFile(userInfo);
        AccountChangeNotifier.getInstance().notifyAfterAccountChange(oldUserName, sessionId);
    }


    public void prepare() {
    }

    /**
     * Returns early when both nickname and avatar equal the stored values; otherwise saves to both
     * stores without rebuilding URL parameters or notifying listeners.
     */
    public void updateAvatar(String nickName, String avatarUrl) {
        if (userInfo == null) {
            return;
        }
        if (StringUtil.isEqual(userInfo.NICK_KEY, nickName) &&
                StringUtil.isEqual(userInfo.avatar, avatarUrl)) {
            return;
        }
        userInfo.NICK_KEY = nickName;
        userInfo.avatar = Util.convertAvatar(avatarUrl);
        saveToSpHelper(userInfo);
        saveToBackupFile(userInfo);
    }

    /**
     * Changes only the QQ binding and saves it to SPHelper.
     */
    public void updateQq(String qq) {
        userInfo.bindQQ = qq;
        saveToSpHelper(userInfo);
    }

    public void removeChangeCallback(IAccountChangeCallback callback) {
        AccountChangeNotifier.getInstance().removeCallback(callback);
    }

    public String getSessionKey() {
        return userInfo.uid;
    }

    /**
     * Uses UserProfile.isComplete, the same test loadAccount applies to each source.
     */
    public boolean hasRealName() {
        return userInfo.isComplete();
    }

    /**
     * The account is complete (user name, session and type known), as hasRealName().
     */
    public boolean hasAccount() {
        return hasRealName();
    }

    /**
     * The device has its account name (the i-number) from the server.
     */
    public boolean isRegistered() {
        return !TextUtils.isEmpty(getUserName());
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    /**
     * 已登录
     */
    public boolean isMember() {
        return userInfo.isLoggedIn();
    }

    /**
     * Changes only the phone binding and saves it to SPHelper.
     */
    public void setToken(String phone) {
        userInfo.bindPhone = phone;
        saveToSpHelper(userInfo);
    }

    /**
     * Ends the login but keeps the session id: uid, loginSuccess and both copies of the access
     * token are cleared, and SessionCleaner runs. URL parameters are rebuilt and the switch-user
     * flag set before listeners hear the change from the old session id to "".
     */
    public void clearSession() {
        String oldUserName = getUserName();
        AccountChangeNotifier.getInstance().notifyBeforeAccountChange(oldUserName, "");
        userInfo.uid = "";
        loginSuccess = false;
        SessionCleaner.clear();
        SPHelper.getInstance().setString("UserKEN", "");
        SPHelper.getInstance().setString("AT", "");
        AppStatsReporter.clearValue(1);
        rebuildUrlParam();
        APP.setSwitchUser(true);
        AccountChangeNotifier.getInstance().notifyAfterAccountChange(oldUserName, "");
    }

    /**
     * Token restore runs before the account load, and both always run. The callback gets (both
     * succeeded, account loaded); loginSuccess follows the account result only on the first call.
     */
    public void refreshAccount(Context ctx, final SyncResultCallback resultCallback) {
        boolean tokenResult = restoreLoginToken(ctx);
        boolean accountResult = loadAccount(ctx);
        if (firstLoad) {
            firstLoad = false;
            loginSuccess = accountResult;
        }
        if (resultCallback != null) {
            resultCallback.onSyncResult(tokenResult && accountResult, accountResult);
        }
    }

    /**
     * @return 可为null
     */
    public String getAccountName() {
        return userInfo.sessionId;
    }

    public boolean hasZyeid() {
        return !TextUtils.isEmpty(userInfo.openUid);
    }

    /**
     * Without force this only clears the session. With force it also resets the first-time flag,
     * empties the profile, releases the bookshelf and starts a new K12RegisterManager.
     */
    public void logout(boolean force) {
        clearSession();
        if (!force) {
            return;
        }
        SPHelper.getInstance().setString("Userk", "");
        userInfo.valid = true;
        userInfo.clear();
        BookshelfManager.getInstance().release();
        K12RegisterManager k12RegisterManager = new K12RegisterManager();
        k12RegisterManager.start();
    }

    /**
     * @param logoutListener 可为null
     */
    public void logoutWithCallback(boolean force, AccountClearListener logoutListener) {
        // Same as logout, but the listener goes to K12RegisterManager before start; without force
        // the listener is never used.
        clearSession();
        if (!force) {
            return;
        }
        SPHelper.getInstance().setString("Userk", "");
        userInfo.valid = true;
        userInfo.clear();
        BookshelfManager.getInstance().release();
        K12RegisterManager k12RegisterManager = new K12RegisterManager();
        k12RegisterManager.setClearListener(logoutListener);
        k12RegisterManager.start();
    }

    /**
     * An empty uid or null type is saved as "" with LoginType.Phone. The "last" entry is always
     * replaced, while the phones list read from the old file is kept and extended.
     */
    public void saveLoginRecord(String uid, LoginType type) {
        if (TextUtils.isEmpty(uid) || type == null) {
            uid = "";
            type = LoginType.Phone;
        }
        try {
            String filePath = PATH.getBackupDir() + LG_DB_NAME;
            JSONObject jLast = new JSONObject();
            jLast.put(LastLoginKeys.UID_KEY, uid);
            jLast.put(LastLoginKeys.TYPE_KEY, type.ordinal());
            JSONArray jPhones = null;
            JSONObject jLg = readLgCache();
            if (jLg != null) {
                jPhones = jLg.optJSONArray(LastLoginKeys.PHONES_KEY);
            }
            if (jPhones == null) {
                jPhones = new JSONArray();
            }
            // Only phone logins with a uid add to the list, and only once: saving "138" twice
            // leaves ["138"], then saving "139" gives ["138","139"].
            if (type == LoginType.Phone && !TextUtils.isEmpty(uid)) {
                boolean bSave = true;
                for (int i = 0, SIZE = jPhones.length(); i < SIZE; i++) {
                    if (uid.equals(jPhones.get(i))) {
                        bSave = false;
                        break;
                    }
                }
                if (bSave) {
                    jPhones.put(uid);
                }
            }
            jLg = new JSONObject();
            jLg.put(LastLoginKeys.LAST_KEY, jLast);
            jLg.put(LastLoginKeys.PHONES_KEY, jPhones);
            byte buf[] = jLg.toString().getBytes("utf-8");
            // The whole file is rewritten with a new CRC block; a save failure is ignored.
            Common.FileSaveDataCRC(filePath, buf, buf.length);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Multiplies 1701 by each byte of the user name in the default charset, letting int overflow
     * wrap, then takes the remainder by 65535. For "A" (byte 65) that is 1701*65 = 110565, and
     * 110565 % 65535 = 45030. An empty name gives 1701, and a negative product gives a negative
     * result.
     */
    public int computeUserHash() {
        int key = 1701;
        final byte[] KEY_BYTES = getUserName().getBytes();
        for (int i = 0; i < KEY_BYTES.length; i++) {
            key *= KEY_BYTES[i];
        }
        return key % 65535;
    }

    /**
     * @return 可为null
     */
    public String getLoginName() {
        return userInfo.sessionId;
    }

    /**
     * @return 可为null
     */
    public String getTokenValue() {
        return userInfo.bindWechat;
    }

    public boolean isLoggedIn() {
        return isMember();
    }

    /**
     * Signed in by the device's own account only: no phone, WeChat or QQ bound to it.
     */
    public boolean isGuest() {
        return TextUtils.isEmpty(userInfo.bindPhone) && TextUtils.isEmpty(userInfo.bindWechat)
                && TextUtils.isEmpty(userInfo.bindQQ);
    }

    /**
     * @return 可为null
     */
    public String getAuthToken() {
        return userInfo.bindPhone;
    }

    /**
     * @return 可为null
     */
    public String getDisplayName() {
        return userInfo.NICK_KEY;
    }

    /**
     * @return 可为null
     */
    public String getQq() {
        return userInfo.bindQQ;
    }

    /**
     * The input is JSON with "DesKey" and "Data": DesKey is Base64-decoded, RSA-decrypted with
     * RSA_PUBLIC_KEY_ALT, and the result is the key CryptoUtil uses to decrypt Data into the token
     * JSON. Any failure is printed and nothing is stored or cleared.
     */
    public void parseAccessToken(String strSign, boolean bInner) {
        if (TextUtils.isEmpty(strSign)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(strSign);
            String desKey = jo.getString(AuthResponseKeys.DES_KEY_PARAM);
            String data = jo.getString(AuthResponseKeys.DATA_PARAM);
            byte desBytes[] = BASE64.decode(desKey);
            strSign = CryptoUtil.decrypt(data, RsaUtil.decrypt(desBytes, RSA_PUBLIC_KEY_ALT));
            jo = new JSONObject(strSign);
            deviceList = new ArrayList<>();
            int fetchDeviceListFromServer = 1;
            if (jo.has(AuthResponseKeys.FLAG_PARAM)) {
                // Bit 0 of "flag" turns off the device-list check, e.g. flag 3 skips it and flag 2
                // keeps it; without a flag the check applies.
                if ((jo.getInt(AuthResponseKeys.FLAG_PARAM) & 0x01) != 0) {
                    fetchDeviceListFromServer = 0;
                }
            }
            // "device_list" is required: when it is missing getJSONArray throws, and the token is
            // neither saved nor cleared.
            JSONArray deviceList = jo.getJSONArray(AuthResponseKeys.DEVICE_LIST_PARAM);
            for (int i = 0, len = deviceList.length(); i < len; i++) {
                String val = deviceList.optString(i);
                if (val != null) {
                    this.deviceList.add(val);
                }
            }

            // This device's fingerprint is the first 10 characters of the MD5 of the trimmed model
            // number; an empty model number skips the check.
            String current = DeviceInfor.mModelNumber;
            if (!TextUtils.isEmpty(current)) {
                current = current.trim();
            }
            if (!TextUtils.isEmpty(current)) {
                current = MD5.getMD5(current);
            }
            if (!TextUtils.isEmpty(current)) {
                current = current.substring(0, AuthResponseKeys.MD5_PREFIX_LENGTH);
            }
            // A token whose list lacks this device clears both stored copies and returns without
            // saving.
            if (fetchDeviceListFromServer != 0 && !TextUtils.isEmpty(current) && !this.deviceList.contains(current)) {
                String atInfo = "";
                SPHelper.getInstance().setString("AT", atInfo);
                AppStatsReporter.clearValue(1);
                return;
            }

            // Only tokens from a login (bInner false) are saved, and the decrypted JSON is what
            // gets stored.
            if (!bInner) {
                //保存access token
                SPHelper.getInstance().setString("AT", jo.toString());
                AppStatsReporter.setValue(1, jo.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 可为null
     */
    public LastLoginRecord getLastLogin() {
        return readLastLogin();
    }

    public String encryptString(String data) {
        String key = "";
        return RsaUtil.sign(data, key);
    }

    /**
     * Returns null unless the account is complete and logged in. The inner {appid, username, time}
     * JSON is signed, then encrypted with a fresh numeric key that is itself RSA-encrypted with
     * RSA_PUBLIC_KEY_ALT. Any exception is logged and gives null.
     */
    public String buildSignedPayload(String appid) {
        if (!hasRealName()) {
            return null;
        }
        if (!isLoggedIn()) {
            return null;
        }
        try {
            String aesKey;
            String other;
            Random rand = new SecureRandom();
            JSONObject jo = new JSONObject();
            jo.put("appid", appid);
            jo.put("username", getUserName());
            jo.put("time", System.currentTimeMillis());
            String json = jo.toString();
            String sign = encryptString(json);
            // nextInt(89999999) gives 0..89999998, so the key is always an 8-digit number from
            // 10000000 to 99999998.
            aesKey = rand.nextInt(89999999) + 10000000 + "";
            String desKey = RsaUtil.encrypt(aesKey,
                    RSA_PUBLIC_KEY_ALT);
            jo = new JSONObject();
            jo.put("ver", VERSION);
            jo.put("key", desKey);
            other = BASE64.encode(CryptoUtil.encrypt(json.getBytes("UTF-8"), aesKey));
            jo.put("data", other);
            jo.put("sign", sign);
            json = jo.toString();

            // The outer object carries uid = MD5 of "appid&username", and token holds the previous
            // JSON as an escaped string, not as a nested object.
            jo = new JSONObject();
            jo.put("uid", MD5.getMD5(appid + "&" + getUserName()));
            jo.put("token", json);
            json = jo.toString();
            return json;
        } catch (Throwable e) {
            LOG.e(e);
        }
        return null;
    }

    public String getUrlParam() {
        return urlParam;
    }

    /**
     * @param eval 可为null
     */
    public String buildQueryString(String eval) {
        // Returns null for empty input; otherwise appends the session id and any zyeid and
        // encrypts the result. For "a=1" with session id "i123" and no zyeid the plaintext is
        // "a=1&usr=i123". The inline key is the same text as RSA_PUBLIC_KEY_ALT.
        if (TextUtils.isEmpty(eval)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(eval);
        sb.append("&usr=");
        sb.append(userInfo.sessionId);
        if (hasZyeid()) {
            sb.append("&zyeid=");
            sb.append(userInfo.openUid);
        }
        String data = sb.toString();
        String pirKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB";
        data = PublicKeyEncryptor.encrypt(data, pirKey);
        return data;
    }

    public String getEmptyString() {
        return "";
    }

    /**
     * A null id is stored as "", which hasZyeid treats as absent; URL parameters and both stores
     * are updated.
     */
    public void setZyeid(String uuid) {
        if (uuid == null) {
            userInfo.openUid = "";
        } else {
            userInfo.openUid = uuid;
        }
        rebuildUrlParam();
        saveToSpHelper(userInfo);
        saveToBackupFile(userInfo);
    }

    /**
     * While "checkRealName" is off (the default false) this returns true; once it is on, it
     * returns true only when a phone is bound.
     */
    public boolean isRealNameRequired() {
        if (!SPHelper.getInstance().getBoolean("checkRealName", false)) {//true开启实名制
            return true;
        }
        return !StringUtil.isEmpty(userInfo.bindPhone);
    }

    public String getUrlParam2() {
        return urlParam2;
    }

    public String getUserId() {
        return userInfo.userName;
    }

    /**
     * @return 可为null
     */
    public String getUserToken() {
        return userInfo.bindPhone;
    }

    public String getZyeid() {
        return userInfo.openUid;
    }

    public String getUserType() {
        return userInfo.BIND_PHONE_KEY;
    }

    /**
     * @return 跟用户无关
     */
    public String getBackupDbPath() {
        return PATH.getBackupDir() + BACKUP_DB_NAME;
    }

    /**
     * @return 可为null
     */
    public String computeSignature(String eval) {
        // The result depends only on getUserName(): the MD5 of the secret, the name and the secret
        // joined by '&'; without a complete account it is null.
        if (hasRealName()) {
            return MD5.getMD5(String.format("%s&%s&%s", SIGN_SECRET, getUserName(), SIGN_SECRET));
        }
        return null;
    }

    /**
     * @return 可为null
     */
    public String getNickname() {
        return userInfo.NICK_KEY;
    }

    /**
     * True while the "Userk" marker is unset, the same flag rebuildUrlParam uses to decide on
     * "ku".
     */
    public boolean isFirstUser() {
        return userInfo.valid;
    }

    /**
     * @return 可为空
     */
    public String getUserAvatar() {
        String avatar = userInfo.avatar;
        if (avatar == null) {
            avatar = "";
        }
        return avatar;
    }

    public void setProfileListener(AccountValueCallback profileListener) {
        this.profileListener = profileListener;
    }

    /**
     * Fills userInfo from the JSON and saves to SPHelper only; the backup file and URL parameters
     * are not refreshed. The listener runs after the save, and any exception is printed and
     * swallowed.
     */
    public void restoreFromJson(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            UserProfile.fillFromJson(data, userInfo);
            saveToSpHelper(userInfo);
            if (profileListener != null) {
                profileListener.onValue(userInfo.NICK_KEY, userInfo.avatar);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
