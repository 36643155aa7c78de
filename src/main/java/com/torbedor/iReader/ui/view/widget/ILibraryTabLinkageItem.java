package com.torbedor.iReader.ui.view.widget;

/**
 * A page view of the book library (书城) that the library's top tool bar follows: its scroll
 * offset fades the bar's background in, its pull-down fades the bar out, and its colours tint
 * the tabs. BookLibraryFragment finds it in the page's view tree.
 */
public interface ILibraryTabLinkageItem {

    /** The page's scroll offset in pixels. */
    int getCustomScrollY();

    /** How far the page is pulled down, 0..1. */
    float getPullDownPercent();

    /** True when the page wants the tool bar shrunk (search box folded into an icon). */
    boolean isRetrenchToolBar();

    int getSelectedTabColor();

    int getUnSelectedTabColor();

    void setOnScrollChangedListener(OnScrollChangedListener listener);

    void setOnPullDownListener(OnPullDownListener listener);

    void setOnTabColorChangeListener(OnTabColorChangeListener listener);
}
