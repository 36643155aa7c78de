package com.torbedor.iReader.account;

/**
 * Follows one registration request of K12RegisterManager.
 */
public interface RegisterCallback {

    void onRegisterStart();

    void onRegisterResult(boolean success, int resultCode);
}
