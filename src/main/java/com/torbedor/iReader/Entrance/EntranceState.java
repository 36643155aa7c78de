package com.torbedor.iReader.Entrance;

/**
 * Whether the page that opened a purchase is still to be returned to: a web page's pay flow
 * clears it while the pay result is handled and sets it again when the order page hands the
 * result back to the screen that asked for it.
 */
public class EntranceState {

    private static volatile boolean state;

    public static void setState(boolean value) {
        state = value;
    }
}
