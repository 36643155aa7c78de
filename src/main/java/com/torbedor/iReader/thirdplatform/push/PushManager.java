package com.torbedor.iReader.thirdplatform.push;

/**
 * Push state that the screens set: whether the app's main screen is in front (set when the book
 * library page shows).
 */
public class PushManager {
    public static volatile boolean isForeground;
}
