package com.vellelor.cata.zyts.tab;

import android.view.View;
import android.view.ViewGroup;

/**
 * A page of a tabbed pager: its title, and its view (the root view when it has one, else the
 * content view; TabPagerAdapter).
 */
public interface TabPage {

    CharSequence getTitle();

    ViewGroup getRootView();

    View getContentView();
}
