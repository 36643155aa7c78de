package com.vellelor.cata.zyts.account;

/**
 * Adds a login flag to the user fields defined in UserInfo.
 */
public interface LoginState extends UserInfo {
    boolean isLoggedIn();
}
