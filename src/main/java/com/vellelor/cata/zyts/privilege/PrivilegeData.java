/*
 * Holds one membership record: a status flag, half-screen and full-screen order URLs, an expiry
 * timestamp, expiry date text and a separate type string. fromJson builds a record from a server
 * JSON object. The two managers fill records from stored preferences, or compare a fresh record
 * against the held one field by field. The URL getters append a page_source query parameter on
 * first read and write the tagged URL back into the field, so later reads return it unchanged.
 */
package com.vellelor.cata.zyts.privilege;

import android.text.TextUtils;

import org.json.JSONObject;

public class PrivilegeData {
    /**
     * 用户状态标识
     * 1 会员
     */
    private int status;

    /**
     * 半屏页面商家url
     */
    private String halfScreenOrderUrl;
    /**
     * 全屏页面商家url
     */
    private String fullScreenOrderUrl;

    /**
     * 特权过期时间 unix时间戳
     */
    private long privilegeExpireTime;

    /**
     * 特权过期时间 日期
     */
    private String privilegeExpireDate;

    /**
     * Set only through setExtra or setVipType; fromJson and both constructors leave it null.
     */
    private String vipType;

    public String getVipType() {
        return vipType;
    }

    /** The privilege's extra tag, which names its type (vip_type_server_*). */
    public void setExtra(String extra) {
        this.vipType = extra;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getPrivilegeExpireDate() {
        return privilegeExpireDate;
    }

    /**
     * Returns null for null input. Missing numeric keys give 0, and missing string keys give empty
     * text through the opt accessors.
     */
    public static PrivilegeData fromJson(JSONObject data) {
        if (data == null) {
            return null;
        }

        PrivilegeData privilegeData = new PrivilegeData();

        privilegeData.setStatus(data.optInt("vipType"));

        privilegeData.setPrivilegeExpireTime(data.optLong("vipExpire"));

        privilegeData.setPrivilegeExpireDate(data.optString("expireDate"));

        // The full URL prefers key url over fullScreen, and the half URL prefers halfScreenUrl
        // over halfScreen; if neither key exists the URL is empty text.
        privilegeData.setFullScreenOrderUrl(data.has("url") ? data.optString("url"):(data.has("fullScreen") ? data.optString("fullScreen") : ""));

        privilegeData.setHalfScreenOrderUrl(data.has("halfScreenUrl") ? data.optString("halfScreenUrl"):(data.has("halfScreen") ? data.optString("halfScreen"):""));

        return privilegeData;
    }

    public PrivilegeData() {

    }

    @Override
    public String toString() {
        return "PrivilegeData{" +
                "mStatus=" + status +
                ", mHalfScreenOrderUrl='" + halfScreenOrderUrl + '\'' +
                ", mFullScreenOrderUrl='" + fullScreenOrderUrl + '\'' +
                ", mPrivilegeExpireTime=" + privilegeExpireTime +
                ", mPrivilegeExpireDate='" + privilegeExpireDate + '\'' +
                ", vipType='" + vipType + '\'' +
                '}';
    }

    public PrivilegeData(int status, String halfScreenOrderUrl, String fullScreenOrderUrl,
                         long privilegeExpireTime, String privilegeExpireDate) {
        this.status=status;
        this.halfScreenOrderUrl=halfScreenOrderUrl;
        this.fullScreenOrderUrl=fullScreenOrderUrl;
        this.privilegeExpireTime=privilegeExpireTime;
        this.privilegeExpireDate=privilegeExpireDate;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public void setHalfScreenOrderUrl(String halfScreenOrderUrl) {
        this.halfScreenOrderUrl = halfScreenOrderUrl;
    }

    public void setPrivilegeExpireTime(long privilegeExpireTime) {
        this.privilegeExpireTime = privilegeExpireTime;
    }

    public void setPrivilegeExpireDate(String privilegeExpireDate) {
        this.privilegeExpireDate = privilegeExpireDate;
    }

    public String getHalfScreenUrl() {
        if (TextUtils.isEmpty(halfScreenOrderUrl) || halfScreenOrderUrl.contains("page_source")) {
            return halfScreenOrderUrl;
        }
        if (halfScreenOrderUrl.contains("?")) {
            halfScreenOrderUrl = halfScreenOrderUrl + "&page_source=half_page";
        } else {
            halfScreenOrderUrl = halfScreenOrderUrl + "?page_source=half_page";
        }
        return halfScreenOrderUrl;
    }


    /**
     * Same tagging as getHalfScreenUrl, but with the value full_page.
     */
    public String getFullScreenUrl() {
        if (TextUtils.isEmpty(fullScreenOrderUrl) || fullScreenOrderUrl.contains("page_source")) {
            return fullScreenOrderUrl;
        }
        if (fullScreenOrderUrl.contains("?")) {
            fullScreenOrderUrl = fullScreenOrderUrl + "&page_source=full_page";
        } else {
            fullScreenOrderUrl = fullScreenOrderUrl + "?page_source=full_page";
        }
        return fullScreenOrderUrl;
    }

    public void setFullScreenOrderUrl(String fullScreenOrderUrl) {
        this.fullScreenOrderUrl = fullScreenOrderUrl;
    }

    public long getPrivilegeExpireTime() {
        return privilegeExpireTime;
    }

}
