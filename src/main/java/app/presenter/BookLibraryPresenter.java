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

/**
 * Book library presenter: it redraws the "channel_my" channels after the first resume, after
 * account switches and after free-mode changes.
 */
public class BookLibraryPresenter extends FragmentPresenter<BookLibraryFragment> implements IAccountChangeCallback {

    public boolean loaded;
    public boolean needRefresh;
    public boolean loadingChannels;
    public LocalBroadcastManager localBroadcastManager;


    public BookLibraryPresenter(BookLibraryFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account.getInstance().addAccountChangeCallback(this);
        registerFreeModeReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a presenter whose onCreate never registered the receiver.
        unregisterFreeModeReceiver();
        Account.getInstance().removeAccountChangeCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The redraw runs on the first resume, or after onAfterAccountChange set needRefresh. The
        // data comes from ChannelManager's "channel_my" entry.
        if (needRefresh || !loaded) {
            getView().updateChannels((ArrayList) ChannelManager.getInstance().getFinalData().get("channel_my"),
                    ChannelManager.getInstance().getPreferenceIndex(), true);
            needRefresh = false;
            loaded = true;
        }

        // loadingChannels stops a second fetch from starting while one is running.
        if (FreeControl.getInstance().mIsFreeModeNeedChange && !loadingChannels) {
            reloadChannels();
        }
    }

    @Override
    public boolean onBeforeAccountChange(String preUser, String newUser) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String preUser, String newUser) {
        // Only when there was a previous user are the data reset and refetched. needRefresh then
        // makes the next onResume redraw.
        if (!TextUtils.isEmpty(preUser)) {
            ChannelManager.getInstance().resetData();
            ChannelManager.getInstance().fetchChannelData(null);
            needRefresh = true;
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case 910030:
                if (isViewAttached()) {
                    getView().showGuide();
                }
                break;
            case 910041:
                if (isViewAttached()) {
                    getView().updateChannels(((ArrayList) ChannelManager.getInstance().getFinalData().get("channel_my")),
                            ChannelManager.getInstance().getPreferenceIndex(), true);
                }
                break;
            default:
                result = false;
                break;
        }

        // Handled codes stop here. Any other code goes to super.handleMessage.
        if (result) {
            return result;
        }
        return super.handleMessage(msg);
    }

    private void registerFreeModeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torbedor.iReader.free.FreeModeBroadCast");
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
                // A missing extra reads as 0, so it triggers a reload. Reasons 0 and 2 reload, and
                // all other values are ignored.
                int intentChangeReason = intent.getIntExtra("intentChangeReason", 0);
                if (intentChangeReason == 2 ||
                        intentChangeReason == 0) {
                    reloadChannels();
                }
            }
        }
    };

    /**
     * The data and key map are reset for the current free mode before the fetch. Success clears
     * mIsFreeModeNeedChange. Failure leaves it set, so the next onResume tries again. Both paths
     * clear loadingChannels so later reloads can start.
     */
    private void reloadChannels() {
        loadingChannels = true;
        ChannelManager.getInstance().resetData();
        ChannelManager.getInstance().resetKeyMap(FreeControl.getInstance().isCurrentFreeMode());
        ChannelManager.getInstance().fetchChannelData(null, new Runnable() {
            @Override
            public void run() {
                getView().updateChannels((ArrayList) ChannelManager.getInstance().getFinalData().get("channel_my"),
                        ChannelManager.getInstance().getPreferenceIndex(), true);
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
