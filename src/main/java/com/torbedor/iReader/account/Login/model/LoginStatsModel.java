package com.torbedor.iReader.account.Login.model;

/**
 * The login screen's state for its statistics; the screen sets 0 when its login views are shown.
 */
public class LoginStatsModel {

    private static int state;

    public static void setState(int newState) {
        state = newState;
    }
}
