package com.torbedor.iReader.app.identity.account;

/**
 * Completes the account of a device that has its i-number but no full account (session, type):
 * asks the auto-register address again, whose reply carries the whole account, and stores it.
 */
public class AccountFixer extends AccountRegister {

    public void fix(String userName) {
        mLoginUserName = userName;
        sendRegisterRequest();
    }
}
