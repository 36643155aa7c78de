/*
 * Listener receiving a folder name as a String through one method.
 */
package com.vellelor.cata.zyts.callbacks;

public interface ShelfFolderListener {
    void onFolder(String name);
}
