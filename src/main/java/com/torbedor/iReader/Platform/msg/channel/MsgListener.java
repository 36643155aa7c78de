package com.torbedor.iReader.Platform.msg.channel;

/**
 * Listener that a {@link MsgScheduler} is given for its channel's messages: a task whose
 * message is due is handed to it through {@link MsgDispatcher}.
 */
public interface MsgListener {
    /**
     * @param task     the task id (MsgScheduler.TASK_ID_*)
     * @param interval seconds between two deliveries of the task
     * @param version  the task's message version
     * @param path     the backup file that holds the task's state
     * @param data     the message
     */
    void onMsg(int task, int interval, String version, String path, String data);
}
