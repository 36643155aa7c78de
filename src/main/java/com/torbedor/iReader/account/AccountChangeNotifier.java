/*
 * Keeps one shared list of account-change listeners, held through weak references, and tells them
 * when the account is about to change or has changed. Listeners join with addCallback and leave
 * with removeCallback or clearCallbacks, all under one lock. Each notify method returns at once
 * after posting a task to APP.getCurrHandler(). That task copies the list under the lock and calls
 * each listener still reachable, outside the lock. notifyAfterAccountChange also sets
 * APP.setSwitchUser(true) before posting.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.APP;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AccountChangeNotifier {

    /**
     * Built once in the static initializer, so getInstance never returns null; the constructor is
     * still public, and any other instance keeps its own list.
     */
    private static AccountChangeNotifier instance;
    /**
     * Weak references let a listener be garbage-collected while registered; a cleared entry is
     * skipped on notify and pruned by removeCallback.
     */
    private List<WeakReference<IAccountChangeCallback>> callbacks;
    private Object lock = new Object();

    static {
        instance = new AccountChangeNotifier();
    }

    public AccountChangeNotifier() {
        callbacks = new ArrayList<WeakReference<IAccountChangeCallback>>();
    }

    public static AccountChangeNotifier getInstance() {
        return instance;
    }

    /**
     * Copies under the lock so the posted task can call listeners without holding it, which lets a
     * listener add or remove callbacks during a notify. Returns null for an empty list.
     */
    private Object[] snapshotCallbacks() {
        synchronized (lock) {
            return callbacks.size() > 0 ? callbacks.toArray() : null;
        }
    }
    /**
     * Compares by identity, not equals; callers hold the lock.
     */
    private boolean containsCallback(IAccountChangeCallback callback) {
        for (WeakReference<IAccountChangeCallback> item : callbacks) {
            if (item != null && item.get() == callback) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加账户变更回调接口
     */
    public void addCallback(IAccountChangeCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (lock) {
            // Registering the same object twice keeps a single entry.
            if (!containsCallback(callback)) {
                WeakReference<IAccountChangeCallback> item = new WeakReference<IAccountChangeCallback>(callback);
                callbacks.add(item);
            }
        }
    }

    /**
     * 账户变更之后
     */
    public void notifyAfterAccountChange(final String oldAccount, final String newAccount) {
        if (callbacks.size() == 0) {
            return;
        }

        APP.setSwitchUser(true);

        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the task runs, so a listener registered between posting
                // and running is called too.
                Object[] snapshots = snapshotCallbacks();
                if (snapshots == null) {
                    return;
                }
                for (int i = 0; i < snapshots.length; i++) {
                    Object obj = snapshots[i];
                    if (obj == null) {
                        continue;
                    }
                    WeakReference<IAccountChangeCallback> ref = (WeakReference<IAccountChangeCallback>) obj;
                    if (ref != null && ref.get() != null) {
                        // Each listener's boolean return value is ignored.
                        ref.get().onAfterAccountChange(oldAccount, newAccount);
                    }
                }
            }
        });
    }

    /**
     * 删除账户变更回调接口
     */
    public void removeCallback(IAccountChangeCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (lock) {
            // Walks backwards so removing index i does not shift entries not yet visited; entries
            // whose referent is gone are dropped along the way, even if they are not the one asked
            // for.
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                WeakReference<IAccountChangeCallback> item = callbacks.get(i);
                if (item == null || item.get() == null || item.get() == callback) {
                    callbacks.remove(i);
                }
            }
        }
    }

    /**
     * 账户变更之前
     */
    public void notifyBeforeAccountChange(final String oldAccount, final String newAccount) {
        if (callbacks.size() == 0) {
            return;
        }
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                Object[] snapshots = snapshotCallbacks();
                if (snapshots == null) {
                    return;
                }
                for (int i = 0; i < snapshots.length; i++) {
                    Object obj = snapshots[i];
                    if (obj == null) {
                        continue;
                    }
                    WeakReference<IAccountChangeCallback> ref = (WeakReference<IAccountChangeCallback>) obj;
                    if (ref != null && ref.get() != null) {
                        ref.get().onBeforeAccountChange(oldAccount, newAccount);
                    }
                }
            }
        });
    }

    /**
     * 清空账户变更回调接口
     */
    public void clearCallbacks() {
        synchronized (lock) {
            if (callbacks != null) {
                callbacks.clear();
            }
        }
    }
}
