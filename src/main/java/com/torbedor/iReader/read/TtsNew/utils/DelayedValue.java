/*
 * Holds a value that can be set at once or scheduled on the application handler. Repeated
 * scheduled sets made before delivery collapse into a single dispatch of the latest value. The
 * pending value is guarded by a lock, and dispatchRunnable moves it into value and notifies the
 * single listener. setValueNow and setValueQuietly remove any queued dispatch before writing
 * directly.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import androidx.annotation.Nullable;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * Holds a value whose pending updates are delivered to the listener through the application handler.
 */
public final class DelayedValue<T> {
    private final Object lock = new Object();
    private volatile T value = null;
    /**
     * A non-null value means a dispatch is queued; the setters test it to decide whether an
     * earlier post must be removed.
     */
    private volatile T pendingValue = null;
    private ChangeListener<T> listener;
    /**
     * The swap to null happens under the lock, so a racing setter either lands before the swap or
     * sees null and posts a fresh dispatch.
     */
    private final Runnable dispatchRunnable = new Runnable() {
        @Override
        public void run() {
            T newValue;
            synchronized (lock) {
                newValue = pendingValue;
                pendingValue = null;
            }
            value = newValue;
            if (listener != null) {
                listener.onChanged(value);
            }
        }
    };

    @Nullable
    public T getValue() {
        return value;
    }

    public void setValueDelayed(T value, long dur) {
        boolean post;
        synchronized (lock) {
            // Example: setValueDelayed(A, 500) followed by setValueDelayed(B, 500) finds A
            // pending, removes the queued runnable and reposts it, so the listener gets only B,
            // 500ms after the second call.
            post = pendingValue == null;
            pendingValue = value;
        }
        if (!post) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(dispatchRunnable);
        }
        if (IreaderApplication.getInstance().getHandler() != null) {
            IreaderApplication.getInstance().getHandler().postDelayed(dispatchRunnable, dur);
        }
    }

    public void setListener(ChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * The new listener is called at once only when a value has already been delivered; a null
     * value is not reported.
     */
    public void setListenerAndNotify(ChangeListener<T> listener) {
        this.listener = listener;
        if (value != null) {
            this.listener.onChanged(value);
        }
    }

    public void setValuePosted(T value) {
        boolean post;
        synchronized (lock) {
            post = pendingValue == null;
            pendingValue = value;
        }
        if (!post) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(dispatchRunnable);
        }
        if (IreaderApplication.getInstance().getHandler() != null) {
            IreaderApplication.getInstance().getHandler().post(dispatchRunnable);
        }
    }

    public void setValueQuietly(T value) {
        if (pendingValue != null) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(dispatchRunnable);
        }
        this.value = value;
    }

    /**
     * Any queued dispatch is removed first, so a scheduled older value cannot later overwrite this
     * one.
     */
    public void setValueNow(T value) {
        if (pendingValue != null) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(dispatchRunnable);
        }
        this.value = value;
        if (listener != null) {
            listener.onChanged(value);
        }
    }

    public interface ChangeListener<T> {
        void onChanged(@Nullable T t);
    }
}
