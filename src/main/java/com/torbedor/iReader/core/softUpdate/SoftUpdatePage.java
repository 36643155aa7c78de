package com.torbedor.iReader.core.softUpdate;

/**
 * A screen that asks the update check to show its dialog. The bookshelf holds one back while its
 * own dialog is up and shows it afterwards.
 */
public interface SoftUpdatePage {
    /** Shows the pending update dialog. */
    void show();

    /** True when this page wants only forced updates offered. */
    boolean showUpdateOnlyForce();
}
