/*
 * A LiveData of Message2 envelopes, each carrying a state code, the previous code, and optional
 * text or payload. Every post or set method first builds a fresh envelope through update, then
 * hands it to LiveData's postValue (any thread) or setValue (main thread). previousWhat is chained
 * from the last envelope, so observers can see transitions.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/**
 * A new Message2 object is created and sent on every update, so delivered objects are never changed
 * afterwards. postValue delivers only the latest state when several posts arrive before the main
 * thread runs.
 */
public class MsgLiveData<T> extends LiveData<MsgLiveData.Message2<T>> {
    /**
     * State codes run from 0 to 4, with STATE_CANCEL = 4 declared further down.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_ERROR = 3;

    public static class Message2<T> {
        public int what;
        public int previousWhat = STATE_IDLE;
        public String text;
        public T obj;
    }

    /**
     * Starts as an empty envelope whose what is 0 (STATE_IDLE), so the first update records
     * previousWhat as STATE_IDLE.
     */
    Message2<T> message = new Message2<>();

    /**
     * Posts a STATE_CANCEL envelope with the text "cancel", then drops the field reference.
     */
    public void cancel() {
        postMessage(STATE_CANCEL, "cancel");
        message = null;
    }

    public static final int STATE_CANCEL = 4;

    public void postWhat(int what) {
        update(what, null, null);
        super.postValue(message);
    }

    public void postMessage(int what, String txt) {
        update(what, txt, null);
        super.postValue(message);
    }

    public void postObject(int what, T obj) {
        update(what, null, obj);
        super.postValue(message);
    }

    @MainThread
    public void setObject(int what, T obj) {
        update(what, null, obj);
        super.setValue(message);
    }

    @MainThread
    public void setWhat(int what) {
        update(what, null, null);
        super.setValue(message);
    }

    @MainThread
    public void setMessage(int what, String txt) {
        update(what, txt, null);
        super.setValue(message);
    }

    /**
     * Example: setWhat(STATE_PLAYING) followed by postWhat(STATE_PAUSED) gives an envelope with
     * previousWhat 1 and what 2. Text and obj are null unless they are passed.
     */
    void update(int what, String txt, T obj) {
        Message2<T> next = new Message2<>();
        next.previousWhat = message.what;
        next.what = what;
        next.text = txt;
        next.obj = obj;
        message = next;
    }

    /**
     * Both overrides only forward to LiveData and add no behaviour.
     */
    @Override
    public void observeForever(@NonNull Observer<? super Message2<T>> observer) {
        super.observeForever(observer);
    }

    @Override
    public void removeObserver(@NonNull Observer<? super Message2<T>> observer) {
        super.removeObserver(observer);
    }
}
