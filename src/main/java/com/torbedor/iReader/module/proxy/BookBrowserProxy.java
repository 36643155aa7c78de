package com.torbedor.iReader.module.proxy;

/**
 * The app's side of the reader's module plug-in (read tasks and awards, chapter-end
 * recommendations, the views it puts into the reading page). No such plug-in is installed here:
 * every command is answered as Proxy does, saying so.
 */
public class BookBrowserProxy extends Proxy {

    public static final String MODULE_ID = "pluginwebdiff_bookbrowser";

    @Override
    public String getModuleId() {
        return MODULE_ID;
    }
}
