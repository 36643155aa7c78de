package com.torbedor.iReader.account;

/**
 * Which place opened the login screen; passed as the "LauncherBy" extra.
 */
public enum LauncherByType {
    Unknow,
    Cloud,
    SwitchUser,
    Person,
    ORDER,
    OnlineShop,
    OpenAuthor,
    LOGINBOOKSHELF,
    LOGINBOOKSTORE,
    LOGINMINE,
    LOGINWELFARE,
    JSAuthor,
    JSSwitchUser,
    JSBindPhone,
    JSChangePhone,
    JSChangePwd
}
