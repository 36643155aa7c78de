package com.torbedor.iReader.ui.view.widget;

/** Told when a library page (ILibraryTabLinkageItem) scrolls. */
public interface OnScrollChangedListener {
    void onScrollChanged(ILibraryTabLinkageItem item, int scrollY, int oldScrollY);
}
