package com.torbedor.iReader.app;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The user name of the account last saved on this device (Account keeps it as "UserID"); a new
 * registration sends it, so the server can give the same account back.
 */
public class UserNameCache {

    public static String getCachedUserName() {
        return SPHelper.getInstance().getString("UserID", "");
    }
}
