/*
 * Keeps an ordered list of Observer2 callbacks and delivers a succeeded flag plus an optional
 * payload to each of them. A notification goes out only after setChanged() has raised the changed
 * flag. dispatchNotify() clears the flag and copies the list under this object's lock, then calls
 * observers outside the lock, switching to the UI thread when asked to and not already on it.
 */
package com.vellelor.cata.zyts.task;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;

import java.util.LinkedList;

/**
 * this is an observable data model;
 * supply add,notify,remove observers operation
 */
public class Observable2 {

    /**
     * Guarded by this object's monitor for add, remove and clear, and the order from head to tail
     * decides the order in which observers are called.
     */
    LinkedList<Observer2> observers = new LinkedList<>();
    boolean changed = false;

    public void addObserver(Observer2 observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }

        synchronized (this) {
            if (!observers.contains(observer)) {
                // Inserts at the head, exactly like addObserverFirst, so the newest observer is
                // called first. An observer already present (by equals) is not added again.
                observers.addFirst(observer);
            }
        }
    }

    public void addObserverFirst(Observer2 observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.addFirst(observer);
            }
        }
    }

    public synchronized void clearObservers() {
        observers.clear();
    }

    public void notifyObservers(boolean succeed, Object param) {
        dispatchNotify(succeed, param, true);
    }

    public void dispatchNotify(final boolean succeed, final Object param, boolean jumpMain) {
        Observer2[] arraysToNotify = null;
        synchronized (this) {
            if (hasChanged()) {
                clearChanged();
                // The flag is cleared even when nobody is listening, so that notification is
                // dropped rather than kept for observers added later.
                int size = observers.size();
                if (size == 0) {
                    // no observers. done
                    return;
                }
                arraysToNotify = new Observer2[size];
                // The snapshot lets observers add or remove observers from inside update() without
                // changing the array being iterated.
                observers.toArray(arraysToNotify);
            }
        }
        if (arraysToNotify != null) {
            for (final Observer2 observer : arraysToNotify) {
                // Off the main thread each observer is posted separately, so its update() runs
                // later, possibly after this method has returned.
                if (jumpMain && !TtsUtils.isMainThread()) {
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (null != observer) {
                                // users handle
                                observer.update(Observable2.this, succeed, param);
                            }
                        }
                    });
                } else {
                    if (null != observer) {
                        // users handle
                        observer.update(Observable2.this, succeed, param);
                    }
                }
            }
        }
    }

    public void notifyFailure() {
        // Like the other notify helpers, this does nothing unless setChanged() was called first.
        notifyObservers(false, null);
    }

    public boolean hasChanged() {
        return changed;
    }

    public void notifySuccess() {
        notifyObservers(true, null);
    }

    public void setChanged() {
        changed = true;
    }

    public void notifyMessage(String message) {
        // Sends the message as the payload with succeed set to false.
        notifyObservers(false, message);
    }

    public synchronized void removeObserver(Observer2 observer) {
        observers.remove(observer);

    }

    protected void clearChanged() {
        changed = false;
    }

    public void addObserverLast(Observer2 observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.addLast(observer);
            }
        }
    }

    public int countObservers() {
        return observers.size();
    }

}
