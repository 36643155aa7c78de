/*
 * Implements both account-change callbacks as no-ops returning false, so a subclass overrides only
 * what it needs.
 */
package com.torbedor.iReader.account;

public class AccountChangeAdapter implements IAccountChangeCallback {

    @Override
    public boolean onAfterAccountChange(String oldAccount, String newAccount) {
        return false;
    }

    @Override
    public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
        return false;
    }

}
