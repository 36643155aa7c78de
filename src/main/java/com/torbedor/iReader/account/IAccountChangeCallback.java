package com.torbedor.iReader.account;

/**
 * Told before and after the logged-in account changes. onBeforeAccountChange returning false
 * stops a login handler from switching to the new account.
 */
public interface IAccountChangeCallback {

    boolean onBeforeAccountChange(String oldAccount, String newAccount);

    boolean onAfterAccountChange(String oldAccount, String newAccount);
}
