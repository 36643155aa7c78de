/*
 * Owns the socket read and write threads and reacts to connectivity changes and I/O errors. The
 * write thread is created in the constructor and started once by startThread. The read thread is
 * built by start and thrown away by stopReadThread, so each start after a stop gets a new one.
 * Network loss, read errors and send errors all stop NorrevoClient and drop the read thread. The
 * two error paths and a network becoming available also pause the write thread with 2000. readLock
 * guards readThread, writeLock guards writeThread, and started gates onConnChanged.
 */
package norrevo.client;

import norrevo.util.Logger;

public class SocketThreadManager {

    public static final String TAG = "SocketThreadManager";

    public ReadThread readThread = null;
    public WriteThread writeThread = null;

    public Object writeLock = null;
    public Object readLock = null;

    /**
     * Set by startThread and cleared by stopThreads. While it is false, onConnChanged ignores
     * every event.
     */
    public boolean started = false;

    private SocketThreadManager() {
        readLock = new Object();
        writeLock = new Object();

        ensureWriteThread();
    }

    public static SocketThreadManager getInstance() {
        return ThreadManagerHolder.getInstance();
    }

    /**
     * start calls this while already holding readLock. Java monitors are reentrant, so the nested
     * acquire does not block.
     */
    private void ensureReadThread() {
        synchronized (readLock) {
            if (readThread == null) {
                readThread = new ReadThread("socket_read_thread");
                readThread.init(NorrevoEnv.getInstance());
            }
        }
    }

    private void ensureWriteThread() {
        synchronized (writeLock) {
            if (writeThread == null) {
                writeThread = new WriteThread("socket_write_thread");
                writeThread.init(NorrevoEnv.getInstance());
            }
        }
    }

    private void onNetAvailable() {
        Logger.info("SocketThreadManageronNetAvailable apn:" + NetworkState.getInstance().getApn() + " wifi:" +
                NetworkState.getInstance().isWifiConnected());
        synchronized (writeLock) {
            if (writeThread != null) {
                writeThread.pause(2000);
            }
        }
    }

    private void onNetUnavailable() {
        Logger.info("SocketThreadManager[[onNetUnavailable]]");
        NorrevoClient.getInstance().stop();
        stopReadThread();
    }

    public void onSendDataPkgError() {
        Logger.info("SocketThreadManager[[onSendDataPkgError]] initial:" + started);
        NorrevoClient.getInstance().stop();
        stopReadThread();
        synchronized (writeLock) {
            if (writeThread != null) {
                writeThread.pause(2000);
            }
        }
    }

    public WriteThread getWriteThread() {
        return writeThread;
    }

    /**
     * Counts as available only when connect is true and NetworkState also reports a network. Any
     * other combination takes the stop path.
     */
    public void onConnChanged(boolean connect) {
        Logger.info("SocketThreadManager[[onConnChanged]] connected:" + connect);
        if (!started) return;
        if (connect && NetworkState.getInstance().isNetworkAvailable()) {
            onNetAvailable();
        } else {
            onNetUnavailable();
        }
    }

    public void onReadDataError() {
        Logger.info("SocketThreadManager[[onReadDataError]] initial:" + started);
        NorrevoClient.getInstance().stop();
        stopReadThread();
        synchronized (writeLock) {
            if (writeThread != null) {
                writeThread.pause(2000);
            }
        }
    }

    /**
     * Because stopReadThread nulls the field, a start after a stop builds a new ReadThread instead
     * of restarting the old one.
     */
    public void start() {
        synchronized (readLock) {
            ensureReadThread();
            readThread.start();
        }
    }

    /**
     * Does work only while not started. If the writer is already alive (for example after
     * stopThreads(false) cleared started), it stops the client and read thread and pauses the
     * writer with 200. Otherwise it starts the writer and registers the device id. started is set
     * in both cases.
     */
    public synchronized void startThread() {
        Logger.info("SocketThreadManager[[startThread]] myPid:" + android.os.Process.myPid() + " getName:" +
                Thread.currentThread().getName() + " id:" + Thread.currentThread().getId() +
                " initial:" + started);
        if (!started) {
            Logger.info(
                    "SocketThreadManager[[startThread]] mWriteThread.isAlive():" + writeThread.isAlive());
            if (writeThread.isAlive()) {
                NorrevoClient.getInstance().stop();
                stopReadThread();
                writeThread.pause(200);
            } else {
                writeThread.start();
                NorrevoPushAgent.getInstance()
                        .setCid(NorrevoClient.getInstance().getDeviceIdString());
            }
        }
        started = true;
    }

    public void stopReadThread() {
        synchronized (readLock) {
            if (readThread != null) {
                readThread.stopThread();
            }
            readThread = null;
        }
    }

    /**
     * With stopWriteThread, the old writer is quit and replaced by a new unstarted one, so the
     * next startThread takes the start branch.
     */
    public void stopThreads(boolean stopWriteThread) {
        stopReadThread();
        if (stopWriteThread) {
            synchronized (writeLock) {
                writeThread.quit();
                writeThread = null;
            }
            ensureWriteThread();
        }
        started = false;
    }

    public static class ThreadManagerHolder {
        public static SocketThreadManager instance = new SocketThreadManager();

        public static SocketThreadManager getInstance() {
            return instance;
        }
    }
}
