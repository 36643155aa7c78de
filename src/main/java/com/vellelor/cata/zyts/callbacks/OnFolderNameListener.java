package com.vellelor.cata.zyts.callbacks;

/**
 * Told the name typed for a folder.
 */
public interface OnFolderNameListener {
    void onFolderName(String name);
}
