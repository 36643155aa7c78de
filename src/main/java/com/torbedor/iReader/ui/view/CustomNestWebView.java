package com.torbedor.iReader.ui.view;

import android.content.Context;

import com.torbedor.iReader.online.ui.CustomWebView;

/**
 * The web view of ProgressWebView: a CustomWebView that takes part in nested scrolling (passes
 * its scrolls on to a scrolling parent) unless made with nestedScrollEnabled false.
 */
public class CustomNestWebView extends CustomWebView {

    public CustomNestWebView(Context context, boolean nestedScrollEnabled) {
        super(context);
        setNestedScrollingEnabled(nestedScrollEnabled);
    }
}
