package com.torbedor.iReader.account.Login.ui;

import com.torbedor.iReader.account.LoginType;

/**
 * Asked by a login view to log user in, the given way, with password (or SMS code).
 */
public interface LoginCallback {
    void onLogin(LoginType type, String user, String password);
}
