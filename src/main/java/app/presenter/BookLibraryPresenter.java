/*
 * Keeps the book library fragment's channel list in step with ChannelManager. onCreate adds an
 * account-change callback and a local receiver for free-mode broadcasts, and onDestroy removes
 * both. onResume draws the list on the first visit or after an account switch. It also refetches
 * the channels when the free-mode flag is set or the list is empty, and a free-mode broadcast can
 * do the same. loadingChannels keeps these triggers from starting overlapping fetches. The
 * presenter also fetches the word shown in the search box and hands it to the view.
 */
package app.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;

public class BookLibraryPresenter extends FragmentPresenter<BookLibraryFragment> implements IAccountChangeCallback {

    /**
     * False until the first onResume draws the channels or markLoaded is called.
     */
    public boolean loaded;
    /**
     * Set after an account switch so the next onResume redraws the channel list.
     */
    public boolean needRefresh;
    /**
     * True while reloadChannels waits for ChannelManager. Both of its callbacks clear it.
     */
    public boolean loadingChannels;
    public LocalBroadcastManager localBroadcastManager;


    public BookLibraryPresenter(BookLibraryFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback and receiver added here are removed in onDestroy, in reverse order.
        Account.getInstance().addChangeCallback(this);
        registerFreeModeReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterFreeModeReceiver();
        Account.getInstance().removeChangeCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the first resume has loaded false, so the list is drawn at once from whatever
        // ChannelManager holds and loaded becomes true. Later resumes skip this unless an account
        // change has set needRefresh.
        if (needRefresh || !loaded) {
            getView().updateChannels((ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my"),
                    ChannelManager.getInstance().getPreferenceIndex(), true);
            needRefresh = false;
            loaded = true;
        }

        // loadingChannels stops a second fetch from starting while one is running. An empty list
        // means no server answer yet (a first open): the channels are fetched too.
        if ((FreeControl.getInstance().mIsFreeModeNeedChange
                || ChannelManager.getInstance().getChannelMap().get("channel_my").isEmpty()) && !loadingChannels) {
            reloadChannels();
        }
    }

    @Override
    public boolean onBeforeAccountChange(String preUser, String newUser) {
        // Nothing is done before a switch. Returns false, as onAfterAccountChange does.
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String preUser, String newUser) {
        // An empty preUser means there was no earlier user, so nothing is reset. Otherwise the
        // channels are cleared and fetched again, and needRefresh makes the next onResume redraw
        // them.
        if (!TextUtils.isEmpty(preUser)) {
            ChannelManager.getInstance().resetChannels();
            ChannelManager.getInstance().loadChannels(null);
            needRefresh = true;
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each of the two handled codes returns true here. Any other what value goes on to the
        // base class.
        boolean result = true;
        switch (msg.what) {
            case 910030:
                if (isViewAttached()) {
                    getView().checkRecommendGuide();
                }
                break;
            case 910041:
                if (isViewAttached()) {
                    getView().updateChannels(((ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my")),
                            ChannelManager.getInstance().getPreferenceIndex(), true);
                }
                break;
            default:
                result = false;
                break;
        }

        if (result) {
            return result;
        }
        return super.handleMessage(msg);
    }

    private void registerFreeModeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torbedor.iReader.free.FreeModeBroadCast");
        // Registered against the application context. onDestroy unregisters only if this manager
        // was set.
        localBroadcastManager = LocalBroadcastManager.getInstance(APP.getAppContext());
        localBroadcastManager.registerReceiver(freeModeReceiver, intentFilter);
    }

    private void unregisterFreeModeReceiver() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(freeModeReceiver);
        }
    }

    public BroadcastReceiver freeModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.torbedor.iReader.free.FreeModeBroadCast")) {
                // The reason defaults to 0 when the extra is missing, so a broadcast without it
                // also reloads. Reasons other than 0 and 2 are ignored, and so is any broadcast
                // that arrives while a reload is running.
                int intentChangeReason = intent.getIntExtra("intentChangeReason", 0);
                if ((intentChangeReason == 2 ||
                        intentChangeReason == 0) && !loadingChannels) {
                    reloadChannels();
                }
            }
        }
    };

    /**
     * The channel data are reset before the fetch. Success clears
     * mIsFreeModeNeedChange. Failure leaves it set, so the next onResume tries again. Both paths
     * clear loadingChannels so later reloads can start.
     */
    private void reloadChannels() {
        // Set before the reset, so a resume or broadcast that arrives during the fetch does not
        // start another one.
        loadingChannels = true;
        ChannelManager.getInstance().resetChannels();
        ChannelManager.getInstance().loadChannels(null, new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) {
                    getView().updateChannels((ArrayList) ChannelManager.getInstance().getChannelMap().get("channel_my"),
                            ChannelManager.getInstance().getPreferenceIndex(), true);
                }
                FreeControl.getInstance().mIsFreeModeNeedChange = false;
                loadingChannels = false;
            }
        }, new Runnable() {
            @Override
            public void run() {
                loadingChannels = false;
            }
        });
    }

    /** The server's word for the search box (书城搜索框). */
    public static final String URL_SEARCH_HOT_WORD = com.torbedor.iReader.app.URL.URL_BASE_PHP + "/zybk/api/search/hotword";

    private String searchWord;

    /** Asks the server for the word the search box shows; the view shows it once it is here. */
    public void loadData() {
        // Each call uses a new channel. The answer arrives in the listener, which updates
        // searchWord and the view.
        com.torbedor.net.HttpChannel channel = new com.torbedor.net.HttpChannel();
        channel.setOnHttpEventListener(new com.torbedor.net.HttpTaskListener() {
            @Override
            public void onHttpEvent(com.torbedor.net.HttpEvent event, int eventId, Object obj) {
                // Only event id 5 with a payload is handled. The payload is cast to String and
                // parsed as JSON.
                if (eventId != 5 || obj == null) {
                    return;
                }
                try {
                    org.json.JSONObject json = new org.json.JSONObject((String) obj);
                    org.json.JSONObject body = json.optJSONObject("body");
                    // A code other than 0 (a missing code reads as -1) or a missing body leaves
                    // searchWord as it was. A body without word yields an empty string. Parse
                    // errors are logged.
                    if (json.optInt("code", -1) == 0 && body != null) {
                        searchWord = body.optString("word", "");
                        if (isViewAttached()) {
                            getView().setSearchWord(searchWord);
                        }
                    }
                } catch (Exception e) {
                    com.torbedor.iReader.tools.LOG.e(e);
                }
            }
        });
        // URL_SEARCH_HOT_WORD is requested with the parameters that URL.appendURLParam adds.
        channel.getUrlString(com.torbedor.iReader.app.URL.appendURLParam(URL_SEARCH_HOT_WORD));
    }

    /** The word the search box shows; null before the server answered. */
    public String getSearchWord() {
        return searchWord;
    }

    /** The word a search from the search box starts with: the one it shows. */
    public String getSearchKeyword() {
        // Reads the same field as getSearchWord, so it is also null until the server has answered.
        return searchWord;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void clearNeedRefresh() {
        needRefresh = false;
    }

    public void markLoaded() {
        this.loaded = true;
    }


}
