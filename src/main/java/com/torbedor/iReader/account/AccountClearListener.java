package com.torbedor.iReader.account;

/**
 * Follows a forced logout: the account is cleared and a fresh one is registered in its place.
 */
public interface AccountClearListener {

    void onClearing();

    void onClearFinished(boolean success, int responseCode);
}
