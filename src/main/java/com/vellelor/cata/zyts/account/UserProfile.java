package com.vellelor.cata.zyts.account;

/**
 * Extends UserInfo with a balance held as a long and a rank.
 */
public interface UserProfile extends UserInfo {
    long getBalance();

    int getRank();
}
