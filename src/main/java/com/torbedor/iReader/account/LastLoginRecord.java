package com.torbedor.iReader.account;

/**
 * The last login kept in the login cache: its uid and the ordinal of its LoginType.
 */
public class LastLoginRecord {

    public String uid;
    public int type;

    public LastLoginRecord(String uid, int type) {
        this.uid = uid;
        this.type = type;
    }
}
