package com.torbedor.iReader.app;

/**
 * Screen constants of the shelf's text drawing: the extra spacing, in pixels, between the lines of
 * a text cover on screens of density 3 and above.
 */
public class ScreenConfig {

    public static final int LINE_SPACING = 6;
}
