/*
 * Tracks a second, unlock-type privilege using the same pattern as PrivilegeManager, but it holds
 * only an expiry timestamp and a date, stored under its own SPHelper keys. The constructor loads
 * both values, decrypting the timestamp. updateUnlock merges a newer record, persists only the
 * changed fields and sends its own local broadcast action when anything changed.
 */
package com.vellelor.cata.zyts.privilege;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.CryptUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

public class UnlockPrivilegeManager {

    /**
     * Only expiry time and date are ever set on this record; status and URLs stay at their
     * defaults.
     */
    private PrivilegeData unlockPrivilegeData;
    private String cryptKey;

    public UnlockPrivilegeManager() {
        loadUnlock();
    }

    private long getServerTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    private String readUnlockDate() {
        return SPHelper.getInstance().getString("key_privilege_expire_time_date_unlock", "");
    }

    private void loadUnlock() {
        unlockPrivilegeData = new PrivilegeData();
        unlockPrivilegeData.setPrivilegeExpireTime(readUnlockExpireTime());
        unlockPrivilegeData.setPrivilegeExpireDate(readUnlockDate());
    }

    private void putUnlockStamp(String stamp) {
        SPHelper.getInstance().setString("key_privilege_expire_time_stamp_unlock", stamp);
    }

    /**
     * Encrypted with a key derived from the same seed as the membership stamp; failures go to
     * CrashHandler and leave the old stamp in place.
     */
    private void saveUnlockStamp(long expireTime) {
        try {
            String expireTimeString = CryptUtil.encrypt(String.valueOf(expireTime), getCryptKey());
            putUnlockStamp(expireTimeString);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
            e.printStackTrace();
        }
    }

    private void saveUnlockDate(String dateStamp) {
        SPHelper.getInstance().setString("key_privilege_expire_time_date_unlock", dateStamp);
    }

    private String readUnlockStamp() {
        return SPHelper.getInstance().getString("key_privilege_expire_time_stamp_unlock", "");
    }

    /**
     * Returns -1 when nothing is stored, when decryption yields empty text, or when decryption or
     * parsing throws, so a bad stamp reads as expired.
     */
    private long readUnlockExpireTime() {
        String expTime = readUnlockStamp();
        if (StringUtil.isEmpty(expTime)) {
            return -1;
        }
        try {
            expTime = CryptUtil.decrypt(expTime, getCryptKey());
            if (!StringUtil.isEmpty(expTime)) {
                return Long.parseLong(expTime);
            }
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
            e.printStackTrace();
            return -1;
        }
        return -1;
    }

    private String getCryptKey() {
        if (TextUtils.isEmpty(cryptKey)) {
            cryptKey = CryptUtil.createKey("dddddddd");
        }
        return cryptKey;
    }

    /**
     * Wipes the stored date and stamp, then reloads, so the record afterwards holds -1 and an
     * empty date; no broadcast is sent.
     */
    public void clear() {
        saveUnlockDate("");
        putUnlockStamp("");
        unlockPrivilegeData = null;
        loadUnlock();
    }


    // expire time is in seconds, server time in milliseconds
    public boolean isUnlockValid() {
        // Example: server time 1,700,000,000,500 ms gives 1,700,000,000 s, so an expiry of
        // 1,700,000,001 is valid; a server time of zero or less always fails.
        return getServerTime() > 0 && getExpireTime() > getServerTime() / 1000;
    }


    public long getExpireTime() {
        return unlockPrivilegeData != null ? unlockPrivilegeData.getPrivilegeExpireTime() : readUnlockExpireTime();
    }

    /**
     * Uses a different action from the membership broadcast, so listeners can tell the two updates
     * apart.
     */
    public void sendUnlockBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.torbedor.iReader.dj.unlockprivilegeBroadCast");
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    public String getExpireDate() {
        return unlockPrivilegeData != null ? unlockPrivilegeData.getPrivilegeExpireDate() : readUnlockDate();
    }


    /**
     * Null input is ignored. Only the expiry date and time are compared, so other fields of p are
     * dropped, unless no record is held, in which case p itself is adopted and both values are
     * persisted.
     */
    public void updateUnlock(PrivilegeData p) {
        if (p == null) {
            return;
        }
        LOG.APM_I(LOG.DJ_APM_OPEN_VIP,"更新解锁，有声类型特权信息：" + p.toString());
        boolean needBroacast = false;
        if (unlockPrivilegeData != null) {
            if (!unlockPrivilegeData.getPrivilegeExpireDate().equals(p.getPrivilegeExpireDate())) {
                unlockPrivilegeData.setPrivilegeExpireDate(p.getPrivilegeExpireDate());
                saveUnlockDate(p.getPrivilegeExpireDate());
                needBroacast = true;
            }
            if (unlockPrivilegeData.getPrivilegeExpireTime() != p.getPrivilegeExpireTime()) {
                unlockPrivilegeData.setPrivilegeExpireTime(p.getPrivilegeExpireTime());
                saveUnlockStamp(p.getPrivilegeExpireTime());
                needBroacast = true;
            }
        } else {
            unlockPrivilegeData = p;
            saveUnlockDate(p.getPrivilegeExpireDate());
            saveUnlockStamp(p.getPrivilegeExpireTime());
            needBroacast = true;
        }

        if (needBroacast) {
            sendUnlockBroadcast();
        }
    }

}
