/*
 * Groups the two screen configuration constants, DIALOG_PORT and DIALOG_LAND, in a nested enum.
 */
package com.torbedor.iReader.account.Login.config;

public class ScreenConfig {
    public enum Config {
        DIALOG_PORT,
        DIALOG_LAND
    }
}
