package com.torbedor.iReader.account.Login.ui;

/**
 * Asked to change the password of user to pwd (the change-password view's submit).
 */
public interface PasswordCallback {
    void onChangePassword(String user, String pwd);
}
