package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.module.idriver.ad.IPluginView;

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

    private Bundle command(String command, Bundle extras) {
        Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
        bundle.putString("transact_command", command);
        return transact(bundle, null);
    }

    /** Shows the plug-in's message (pendant) view with the bundle's data; not served here. */
    public void showMessageView(Bundle bundle) {
        command("command_show_message_view", bundle);
    }

    /** The plug-in's message view for the reading page; null: no plug-in here. */
    public View getMessageView(Activity activity, Handler handler) {
        return null;
    }

    /** The plug-in's chapter-end view; null: no plug-in here. */
    public IPluginView getChapterEndView(Activity activity, Handler handler, Bundle bundle, BackCallable callable) {
        return null;
    }

    /** The plug-in's reading sign-in view; null: no plug-in here. */
    public IPluginView getReadSignView(Activity activity, Handler handler, BackCallable callable) {
        return null;
    }

    /** The plug-in's chapter reward view; null: no plug-in here. */
    public IPluginView getChapterRewardView(Context context, Handler handler, Bundle bundle, BackCallable callable) {
        return null;
    }

    /** The plug-in's coin count-down view; null: no plug-in here. */
    public IPluginView getCoinCountDownView(Context context, Handler handler, Bundle bundle, BackCallable callable) {
        return null;
    }

    /** Where the plug-in shows a recommended book; the reply says it is not served here. */
    public Bundle showRecBookPos(Bundle bundle) {
        return command("command_show_rec_book_pos", bundle);
    }

    public void initNewRecBookData(Bundle bundle) {
        command("command_init_new_rec_book", bundle);
    }

    public void notifyAddBookShelf(Bundle bundle) {
        command("command_notify_add_bookshelf", bundle);
    }

    public void updateRecViewData() {
        command("command_update_rec_view", null);
    }
}
