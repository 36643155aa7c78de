/*
 * Runs one message task under its lock. The task either saves its state and dispatches itself when
 * its interval has elapsed, or first downloads its data from a URL and then does the same. State
 * is filled by load, and saveState stores it as JSON in BackupStore under the task id, whose
 * backup path is also passed to MsgDispatcher. isDue compares elapsed time against the interval in
 * seconds and also needs the enabled flag.
 */
package com.torbedor.iReader.Platform.msg.channel;

import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class MsgTask implements Runnable {
    private static final int STATE_IDLE = 0;
    private static final int STATE_DOWNLOAD = 1;

    /**
     * In STATE_DOWNLOAD, data holds the URL to fetch; once fetched, or in STATE_IDLE, it holds the
     * payload.
     */
    protected int task;
    protected String data;
    protected int state;
    protected long preTime;
    protected long interval;
    protected String version;
    protected boolean flag;
    private ReentrantLock lock;

    public MsgTask(int task) {
        this.task = task;
    }

    /**
     * Blank data means there is no URL, so nothing is requested.
     */
    private void fetchData() {
        if (StringUtil.isBlank(data)) {
            return;
        }
        String url = data;
        HttpChannel ch = new HttpChannel();
        ch.setListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object obj) {
                // Only event code 5 with a non-null result is handled; any other event leaves
                // state and data unchanged.
                if (what != 5 || obj == null) {
                    return;
                }
                data = (String) obj;
                state = STATE_IDLE;
                // This must run before saveState, which resets a due task's preTime to now and would
                // make isDue false.
                boolean due = isDue();
                saveState();
                if (due) {
                    MsgDispatcher.getInstance()
                            .dispatch(task, (int) interval, version,
                                    BackupStore.getInstance().getBackupPath(String.valueOf(task)), data);
                }
            }
        });
        ch.requestString(url);
    }

    public void process() {
        // This is read before the switch for the same reason: saveState moves a due task's preTime to now.
        boolean due = isDue();
        // Any state other than idle or download does nothing.
        switch (state) {
            case STATE_IDLE:
                saveState();
                if (due) {
                    MsgDispatcher.getInstance()
                            .dispatch(task, (int) interval, version,
                                    BackupStore.getInstance().getBackupPath(String.valueOf(task)), data);
                }
                break;
            case STATE_DOWNLOAD:
                fetchData();
                break;
            default:
                break;
        }
    }

    protected String toJson() {
        try {
            JSONObject o = new JSONObject();
            o.put(MsgScheduler.KEY_TASK, task);
            o.put(MsgScheduler.KEY_INTERVAL, interval);
            o.put(MsgScheduler.KEY_VERSION, version);
            o.put(MsgScheduler.KEY_PRE_TIME, preTime);
            // The flag is stored as "Y" or "N", the string form that BackupStore reads back.
            o.put(MsgScheduler.KEY_FLAG, flag ? "Y" : "N");
            o.put(MsgScheduler.KEY_DATA, data);
            return o.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setLock(ReentrantLock lock) {
        this.lock = lock;
    }

    protected void saveState() {
        if (isDue()) {
            preTime = System.currentTimeMillis();
        }
        String json = toJson();
        BackupStore.getInstance().writeBackup(String.valueOf(task), json);
    }

    /**
     * interval is in seconds. Example: with preTime 1000, interval 60 and flag true, the task is
     * due once now exceeds 61000.
     */
    protected boolean isDue() {
        return System.currentTimeMillis() - preTime > interval * 1000 && flag;
    }

    public ReentrantLock getLock() {
        return lock;
    }

    public int getTask() {
        return task;
    }

    /**
     * status should be STATE_IDLE (0) or STATE_DOWNLOAD (1); preStamp is in milliseconds and
     * intervalSec in seconds.
     */
    public void load(long preStamp, long intervalSec, boolean enabled, String ver,
                     String cfg, int status) {
        this.preTime = preStamp;
        this.interval = intervalSec;
        this.flag = enabled;
        this.version = ver;
        this.data = cfg;
        this.state = status;
    }

    @Override
    public void run() {
        // Without a lock from setLock, the task does not run at all.
        if (lock != null) {
            lock.lock();
            process();
            lock.unlock();
        }
    }
}
