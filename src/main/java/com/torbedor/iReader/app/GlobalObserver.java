/*
 * Keeps one shared list of night-mode observers: registering adds an observer at most once,
 * ignoring null, and unregistering removes it.
 */
package com.torbedor.iReader.app;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide observers: screens that redraw when night mode is switched register here.
 */
public class GlobalObserver {

    public interface NightChangeObserver {
        void onNightChanged();
    }

    private static final GlobalObserver INSTANCE = new GlobalObserver();

    /**
     * A copy-on-write list: a loop over it sees a snapshot, so observers may unregister during a
     * callback without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<NightChangeObserver> nightObservers = new CopyOnWriteArrayList<>();

    public static GlobalObserver getInstance() {
        return INSTANCE;
    }

    public void registerNightChangeObserver(NightChangeObserver observer) {
        if (observer != null && !nightObservers.contains(observer)) {
            nightObservers.add(observer);
        }
    }

    public void unRegisterNightChangeObserver(NightChangeObserver observer) {
        // An observer that is absent, or null, leaves the list unchanged.
        nightObservers.remove(observer);
    }
}
