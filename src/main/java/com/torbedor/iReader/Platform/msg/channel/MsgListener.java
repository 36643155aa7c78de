package com.torbedor.iReader.Platform.msg.channel;

/**
 * Listener that a {@link MsgScheduler} is given for its channel's messages. The scheduler only
 * keeps it; nothing it calls yet.
 */
public interface MsgListener {
}
