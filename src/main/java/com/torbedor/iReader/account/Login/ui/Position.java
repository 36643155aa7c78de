package com.torbedor.iReader.account.Login.ui;

/**
 * Where in a screen's header a tap landed; left is the back button.
 */
public enum Position {
    left
}
