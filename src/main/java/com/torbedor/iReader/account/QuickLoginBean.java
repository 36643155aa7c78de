package com.torbedor.iReader.account;

/**
 * One answer of the one-click sign-in: its result code and, on success, the carrier's token.
 */
public class QuickLoginBean {
    private final String code;
    private final String token;

    public QuickLoginBean(String code, String token) {
        this.code = code;
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
