package com.torbedor.iReader.app.identity.account.config;

/**
 * The login platform's host, which serves /taiji_user/open/... (visitor registration, SMS codes,
 * phone and third-party login). A logical host: {@link com.torbedor.iReader.app.URL#resolve}
 * points it at the server that the setting names.
 */
public class ZYLoginURL {
    public static final String HOST = "https://user.novelsite.example";

    public static String getHost() {
        return HOST;
    }
}
