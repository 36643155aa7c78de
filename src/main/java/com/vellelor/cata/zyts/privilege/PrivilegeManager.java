/*
 * Keeps the current membership record in memory, backed by VipPrefs, where the expiry timestamp is
 * stored encrypted. The constructor loads the record from preferences. updatePrivilege merges a
 * newer record, writing each changed field to both memory and preferences and sending one local
 * broadcast if anything changed. isVip and checkPrivilege require status 1 and an expiry later
 * than the current server time. The URL getters fall back to PrivilegeConstants defaults when
 * empty.
 */
package com.vellelor.cata.zyts.privilege;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.CryptUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

public class PrivilegeManager {

    /**
     * Non-null after construction and after clear, because both end with loadPrivilege; the
     * getters' VipPrefs fallbacks apply only when it is null.
     */
    private PrivilegeData privilegeData;
    /**
     * Created lazily by getCryptKey and reused both to encrypt and to decrypt the stored expiry.
     */
    private String cryptKey;

    public PrivilegeManager() {
        loadPrivilege();
    }

    /**
     * Treated as milliseconds by isPrivilegeValid and getVipRemainSeconds.
     */
    private long getServerTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    private void loadPrivilege() {
        privilegeData = new PrivilegeData();

        privilegeData.setFullScreenOrderUrl(VipPrefs.getFullScreenOrderUrl());
        privilegeData.setHalfScreenOrderUrl(VipPrefs.getHalfScreenOrderUrl());
        privilegeData.setStatus(VipPrefs.getStatus());

        // Reading the expiry here means getCryptKey creates the key during construction.
        privilegeData.setPrivilegeExpireTime(readExpireTime());
        privilegeData.setPrivilegeExpireDate(VipPrefs.getExpireTimeDate());
    }

    /**
     * Failures are reported through CrashHandler and leave the previously stored stamp in place.
     */
    private void saveExpireTime(long expireTime) {
        try {
            String expireTimeString = CryptUtil.encrypt(String.valueOf(expireTime), getCryptKey());
            VipPrefs.setExpireTimeStamp(expireTimeString);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
            e.printStackTrace();
        }
    }

    // expire time is in seconds, server time in milliseconds
    private boolean isPrivilegeValid() {
        // Example: server time 1,700,000,000,500 ms gives 1,700,000,000 s, so an expiry of
        // 1,700,000,001 is valid and 1,700,000,000 is not; a server time of zero or less always
        // fails.
        return getServerTime() > 0 && getExpireTime() > getServerTime() / 1000;
    }

    /**
     * Returns -1 when nothing is stored, when decryption yields empty text, or when decryption or
     * parsing throws; -1 is below any positive server time, so it reads as expired.
     */
    private long readExpireTime() {
        String expTime = VipPrefs.getExpireTimeStamp();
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
     * Empty strings and status 0 are written first so that loadPrivilege rebuilds from the wiped
     * preferences, giving expiry -1; no broadcast is sent.
     */
    public void clear() {
        VipPrefs.setExpireTimeDate("");
        VipPrefs.setExpireTimeStamp("");
        VipPrefs.setHalfScreenOrderUrl("");
        VipPrefs.setFullScreenOrderUrl("");
        VipPrefs.setStatus(0);
        privilegeData = null;
        loadPrivilege();
    }

    public String getPrivilegeExpireDate() {
        return privilegeData != null ? privilegeData.getPrivilegeExpireDate() : VipPrefs.getExpireTimeDate();
    }


    public boolean isVip() {
        return isStatusVip(privilegeData != null ? privilegeData.getStatus() : VipPrefs.getStatus()) && isPrivilegeValid();
    }

    /**
     * Runs the same test as isVip. On success it appends 1 when the in-memory record was used, or
     * 0 when preferences were read, and logs that source and the expiry. The builder is left
     * untouched when the check fails.
     */
    public boolean checkPrivilege(StringBuilder stringBilder) {

        boolean isVip = isStatusVip(privilegeData != null ? privilegeData.getStatus() : VipPrefs.getStatus());
        boolean privilegeValid = isPrivilegeValid();

        if (isVip && privilegeValid) {
            stringBilder.append(privilegeData != null ? "1" : "0");
            //日志上报
            LOG.APM_I("APM","privilege data check from： " + (privilegeData != null ? "接口" : "本地"));
            LOG.APM_I("APM","privilegeStamp：  " + DATE.getDateYMDHM(getExpireTime()));
        }

        return isVip && privilegeValid;
    }

    /** Seconds of membership left, 0 when none. */
    public long getVipRemainSeconds() {
        // Example: an expiry of 1,000,100 s at server time 1,000,000,000 ms gives 100; an earlier
        // expiry, or the -1 sentinel, gives 0.
        return Math.max(0L, getExpireTime() - getServerTime() / 1000);
    }

    public long getExpireTime() {
        return privilegeData != null ? privilegeData.getPrivilegeExpireTime() : readExpireTime();
    }

    public String getFullScreenUrl() {
        String url = privilegeData != null ? privilegeData.getFullScreenUrl() : VipPrefs.getFullScreenOrderUrl();
        return TextUtils.isEmpty(url) ? PrivilegeConstants.FULL_PAGE_VIP_URL : url;
    }

    public String getHalfScreenUrl() {
        String url = privilegeData != null ? privilegeData.getHalfScreenUrl() : VipPrefs.getHalfScreenOrderUrl();
        return TextUtils.isEmpty(url) ? PrivilegeConstants.HALF_PAGE_VIP_URL : url;
    }


    /**
     * Null input is ignored. Comparisons go through the URL getters, so both sides are tagged with
     * page_source before equality is checked, and the tagged form is what gets stored.
     */
    public void updatePrivilege(PrivilegeData p) {
        if (p == null) {
            return;
        }

        LOG.APM_I(LOG.DJ_APM_OPEN_VIP,"更新特权信息：" + p.toString());

        boolean needBroacast = false;
        if (privilegeData != null) {
            if (privilegeData.getStatus() != p.getStatus()) {
                privilegeData.setStatus(p.getStatus());
                VipPrefs.setStatus(p.getStatus());
                needBroacast = true;
            }

            if (!privilegeData.getFullScreenUrl().equals(p.getFullScreenUrl())) {
                privilegeData.setFullScreenOrderUrl(p.getFullScreenUrl());
                VipPrefs.setFullScreenOrderUrl(p.getFullScreenUrl());
                needBroacast = true;
            }

            if (!privilegeData.getHalfScreenUrl().equals(p.getHalfScreenUrl())) {
                privilegeData.setHalfScreenOrderUrl(p.getHalfScreenUrl());
                VipPrefs.setHalfScreenOrderUrl(p.getHalfScreenUrl() );
                needBroacast = true;
            }

            if (!privilegeData.getPrivilegeExpireDate().equals(p.getPrivilegeExpireDate())) {
                privilegeData.setPrivilegeExpireDate(p.getPrivilegeExpireDate());
                VipPrefs.setExpireTimeDate(p.getPrivilegeExpireDate());
                needBroacast = true;
            }

            if (privilegeData.getPrivilegeExpireTime() != p.getPrivilegeExpireTime()) {
                privilegeData.setPrivilegeExpireTime(p.getPrivilegeExpireTime());
                saveExpireTime(p.getPrivilegeExpireTime());
                needBroacast = true;
            }

        } else {
            // With no record in memory, the incoming object itself is adopted and every one of its
            // fields is persisted.
            privilegeData = p;

            VipPrefs.setStatus(p.getStatus());
            VipPrefs.setFullScreenOrderUrl(p.getFullScreenUrl());
            VipPrefs.setHalfScreenOrderUrl(p.getHalfScreenUrl());
            VipPrefs.setExpireTimeDate(p.getPrivilegeExpireDate());
            saveExpireTime(p.getPrivilegeExpireTime());
            needBroacast = true;
        }


        if (needBroacast) {
            sendPrivilegeBroadcast();
        }

    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process see it.
     */
    public void sendPrivilegeBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.torbedor.iReader.dj.privilegeBroadCast");
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    private boolean isStatusVip(int status){
        return status == 1;
    }
}
