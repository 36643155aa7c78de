package com.torbedor.iReader.account.Login.ui;

import com.torbedor.iReader.account.LoginType;

/**
 * Asked to log in through a platform (WeChat, QQ, one-click, ...), as the tapped entry names it.
 */
public interface PlatformLoginCallback {
    void onPlatformLogin(LoginType type);
}
