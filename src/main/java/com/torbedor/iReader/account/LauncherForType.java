package com.torbedor.iReader.account;

/**
 * What the login screen is opened for; passed as the "LauncherFor" extra.
 */
public enum LauncherForType {
    LOGIN,
    LoginByPhone,
    LoginByWx,
    BIND_PHONE,
    CHANGE_PWD,
    CHANGE_PHONE_NEW
}
