package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.account.LoginType;

/**
 * One way to log in offered in the login screen's platform row: its login type, its icon, and
 * whether it is the way the user logged in last time (which gets a badge).
 */
public class LoginPlatform {
    private final LoginType type;
    private final int iconRes;
    private final boolean lastUsed;

    public LoginPlatform(LoginType type, int iconRes, boolean lastUsed) {
        this.type = type;
        this.iconRes = iconRes;
        this.lastUsed = lastUsed;
    }

    public LoginType getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isLastUsed() {
        return lastUsed;
    }
}
