package com.torbedor.iReader.account.Login.ui;

/**
 * Asked to change the password (the change-password view's submit gives the old and the new one).
 */
public interface PasswordCallback {
    void onChangePassword(String user, String pwd);
}
