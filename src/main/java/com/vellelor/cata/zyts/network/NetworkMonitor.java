/*
 * Tracks connectivity changes and tells registered listeners about them after a short quiet
 * period. init registers one system network callback per process; its onAvailable and onLost
 * events go through dispatchDelayed, which keeps at most one delayed dispatch queued on the main
 * looper. When that dispatch fires, every listener gets its own main-thread message, and then
 * currentState is updated. The listener list is guarded by the class lock, which add, remove and
 * notify share.
 */
package com.vellelor.cata.zyts.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.torbedor.net.enums.NetworkState;
import com.vellelor.cata.zyts.net.NetworkStateHelper;

import java.util.ArrayList;

public class NetworkMonitor {

    /**
     * Set on each init call, even a repeated one, and read by the onAvailable callback to query
     * the current state.
     */
    private static Context appContext;

    public interface NetworkListener {
        void onStateChanged(NetworkState newState);
    }

    private static final ArrayList<NetworkListener> listeners = new ArrayList<>();
    /**
     * Set before the callback is registered, so later init calls return early. Below API 21 it is
     * still set even though nothing gets registered.
     */
    private static volatile boolean registered = false;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The single queued dispatch. It is replaced or cancelled by each new event.
     */
    private static Runnable pendingDispatch;
    /**
     * Starts null, so the first non-null state always schedules a dispatch.
     */
    private static NetworkState currentState;
    /**
     * Debounce window. Example: with currentState WIFI, onLost at 0 ms queues NO for 2500 ms; if
     * onAvailable at 1000 ms reports WIFI again, the queued NO is cancelled and listeners hear
     * nothing.
     */
    private static final long CALLBACK_DELAY_MS = 2500;

    private static void dispatchDelayed(NetworkState newState) {
        // A state equal to the last delivered one cancels any pending change instead of scheduling
        // a new one.
        if (currentState == newState) {
            mainHandler.removeCallbacks(pendingDispatch);
            return;
        }
        if (pendingDispatch != null) {
            mainHandler.removeCallbacks(pendingDispatch);
        }
        pendingDispatch = new Runnable() {
            @Override
            public void run() {
                notifyListeners(newState);
                currentState = newState;
            }
        };
        mainHandler.postDelayed(pendingDispatch, CALLBACK_DELAY_MS);
    }

    /**
     * Holding the lock keeps add and remove from changing the list during iteration. Each listener
     * is called in a later main-thread message, not inside this loop.
     */
    private static synchronized void notifyListeners(NetworkState newState) {
        for (final NetworkListener listener : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStateChanged(newState);
                }
            });
        }
    }

    public static synchronized void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    /**
     * Duplicates, judged by equals, are ignored, so a listener is called at most once per change.
     */
    public static synchronized void addListener(NetworkListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        if (appContext == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        if (registered) {
            return; // 避免重复注册回调
        }
        registered = true;

        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
                dispatchDelayed(NetworkStateHelper.getNetworkState(appContext));
            }

            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
                dispatchDelayed(NetworkState.NO);
            }
        };

        // API 24 and up follow only the default network. API 21 to 23 use a request built with the
        // builder's defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest request = new NetworkRequest.Builder().build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }
    }


}
