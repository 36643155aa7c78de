package com.vellelor.cata.zyts.account;

/**
 * Adds a recommendation flag to the chapter fields defined in UserInfo.
 */
public interface LoginState extends UserInfo {
    boolean isRecommended();
}
