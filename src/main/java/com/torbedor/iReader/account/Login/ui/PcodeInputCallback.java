package com.torbedor.iReader.account.Login.ui;

/**
 * Asked to send an SMS code to phone; pcode says which kind of code.
 */
public interface PcodeInputCallback {
    void onPcodeRequest(String phone, int pcode);
}
