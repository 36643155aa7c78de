package com.torbedor.iReader.Platform.msg.channel;

/**
 * Hands a due task's message to the listener of the channel's scheduler (set when the scheduler
 * is made). With no scheduler made, messages are only kept in their backup files.
 */
public class MsgDispatcher {
    private static final MsgDispatcher INSTANCE = new MsgDispatcher();
    private volatile MsgListener listener;

    private MsgDispatcher() {
    }

    public static MsgDispatcher getInstance() {
        return INSTANCE;
    }

    void setListener(MsgListener listener) {
        this.listener = listener;
    }

    public void dispatch(int task, int interval, String version, String path, String data) {
        MsgListener l = listener;
        if (l != null) {
            l.onMsg(task, interval, version, path, data);
        }
    }
}
