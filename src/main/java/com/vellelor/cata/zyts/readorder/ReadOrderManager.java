/*
 * Coordinates one foreground read-order task and a keyed set of background tasks, all held by one
 * lazily built instance. Most public methods post their work through IreaderApplication's post, so
 * frontTask and the two maps are changed inside those runnables, while lookups such as hasTask and
 * getTask read them directly. Starting the front task calls markCompleted on running background
 * tasks, and a completion observer attached when a task becomes front clears the front slot and
 * resumes paused or idle background tasks. Background tasks enter backgroundTasks when added, also
 * enter executingTasks when started, and leave both maps when they notify or are canceled or
 * removed. Tasks are matched by key, so a second task with a key already in use is refused,
 * replaced or canceled depending on where the first one sits.
 */
package com.vellelor.cata.zyts.readorder;

import android.os.Handler;
import android.os.Looper;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.vellelor.cata.zyts.task.Observable2;
import com.vellelor.cata.zyts.task.Observer2;
import com.vellelor.cata.zyts.task.Task;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.serializedEpub.EpubStore;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

import java.util.ArrayList;

/**
 * Task states: 0 idle, 1 running, 2 paused, 3 canceled.
 */
public final class ReadOrderManager {

    /**
     * Upper bound that setMaxBackgroundTasks clamps to; for example a request of 8 stores 5.
     */
    private static final int MAX_BACKGROUND_TASKS = 5;

    /**
     * Created lazily by getEpubStore and reused on later calls.
     */
    private EpubStore epubStore;

    /**
     * The single foreground task, or null. While it is in state 1, startBackgroundTaskInternal
     * refuses to start any background task; it is cleared by its own completion observer, by a
     * canceled state seen in startFrontTaskInternal, or when a background task with the same key
     * is added.
     */
    private BackgroundReadOrderTask frontTask;

    /**
     * Kept in the range 1 to 5 by setMaxBackgroundTasks and exposed by getMaxBackgroundTasks.
     */
    private int maxBackgroundTasks = 1;

    /**
     * Every known background task by key, queued or started; started ones stay here as well as in
     * executingTasks until they notify, are canceled or are removed.
     */
    private ArrayMap<String, BackgroundReadOrderTask> backgroundTasks = new ArrayMap<>();

    /**
     * Background tasks started by startBackgroundTaskInternal, keyed like backgroundTasks; a key
     * present here makes a second start return at once.
     */
    private ArrayMap<String, BackgroundReadOrderTask> executingTasks = new ArrayMap<>();

    private void postStartBackgroundTask(final String key) {
        // An empty or null key is dropped before posting, so no runnable is queued for it.
        if (StringUtil.isEmptyNull(key)) {
            return;
        }
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                startBackgroundTaskInternal(key);
            }
        });
    }


    private void startFrontTaskInternal(Observer2 observer) {
        if (frontTask == null) {
            LOG.E("SERIALIZEDEPUB", "startFrontTaskInternal mfrontReadOrderTask == null ");
            return;
        }
        // Paused (2): pausing the background tasks is posted rather than run here, then the
        // caller's observer is attached and the task resumes.
        if (frontTask.getState() == 2) {
            LOG.E("SERIALIZEDEPUB", "startFrontTaskInternal PAUSED ");
            // 1    处理所有的
            pauseAllBackgroundTasks();
            //2    加 监听器，将回调返回
            if (observer != null) {
                frontTask.addObserver(observer);
            }
            //3    运行中的
            frontTask.markResumed();
        } else if (frontTask.getState() == 0) {
            // Idle (0): same steps as the paused case, but the task is started with markRunning
            // instead of markResumed.
            LOG.D("SERIALIZEDEPUB", "startFrontTaskInternal IDLE ");
            pauseAllBackgroundTasks();
            if (observer != null) {
                frontTask.addObserver(observer);
            }
            frontTask.markRunning();
        } else if (frontTask.getState() == 3) {
            // Canceled (3): the progress dialog is hidden and the front slot is emptied without
            // starting anything, so the caller's observer is never attached.
            LOG.E("SERIALIZEDEPUB", "startFrontTaskInternal CANCELED ");
            APP.hideProgressDialog();
            frontTask.clearObservers();
            frontTask = null;
        } else if (frontTask.getState() == 1) {
            // Running (1): nothing is restarted; the observer only joins the existing listeners,
            // so several callers can wait on one running task.
            LOG.E("SERIALIZEDEPUB", "startFrontTaskInternal RUNNING:: " + frontTask.getKey());
            if (observer != null) {
                frontTask.addObserver(observer);
            }
        }
    }

    private void startBackgroundTaskInternal(final String key) {
        // Background work is refused while the front task is in state 1.
        if ((frontTask != null && frontTask.getState() == 1) || StringUtil.isEmptyNull(key)) {
            LOG.E("SERIALIZEDEPUB", "startBackgroundTaskInternal fail");
            return;
        }
        if (executingTasks.containsKey(key)) {
            return;
        }
        final BackgroundReadOrderTask task = backgroundTasks.get(key);
        // The task must already be in backgroundTasks through addBackgroundTask; a task in state 1
        // is not started again.
        if (task == null || task.getState() == 1) {
            LOG.E("SERIALIZEDEPUB", "startBackgroundTaskInternal fail");
            return;
        }
        // Recorded as executing before markRunning, so a later start for the same key sees it and
        // returns.
        executingTasks.put(key, task);
        // 需要在背景任务下载完成之后需要进行监听，同时需要进行删除
        task.addObserverLast(new Observer2() {
            @Override
            public void update(Observable2 observable, boolean mSuccess, Object obj) {
                // The identity check ignores notifications from any other observable; once this
                // task notifies, with success or failure alike, it loses all observers, this one
                // included, and leaves both maps.
                if (task != null && task == observable) {
                    task.clearObservers();
                    executingTasks.remove(key);
                    backgroundTasks.remove(key);
                }
            }
        });
        LOG.D("SERIALIZEDEPUB", "startBackgroundTaskInternal");
        task.markRunning();
    }

    private void resumeAllBackgroundTasks() {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                resumeAllBackgroundTaskInternal();
            }
        });
    }

    /**
     * Restarts each paused or idle background task and drops canceled ones. Each start is posted
     * to the main looper instead of being run inside the loop, so the state change and any removal
     * it sets off are not run while backgroundTasks is being iterated.
     */
    private void resumeAllBackgroundTaskInternal() {
        ArrayList<BackgroundReadOrderTask> mCanceledTask = null;
        for (final BackgroundReadOrderTask task : backgroundTasks.values()) {
            LOG.D("SERIALIZEDEPUB", "resumeAllBackgroundTaskInternal");
            if (task == null)
                continue;
            int state = task.getState();
            if (state == 2) {
                LOG.E("SERIALIZEDEPUB", "resumeAllBackgroundTaskInternal PAUSED::" + task.getKey());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        task.addObserverLast(new Observer2() {
                            @Override
                            public void update(Observable2 observable, boolean mSuccess, Object obj) {
                                // The cast holds because this observer is only added to a
                                // BackgroundReadOrderTask; with no identity check, any
                                // notification from the task clears it from both maps.
                                BackgroundReadOrderTask current = (BackgroundReadOrderTask) observable;
                                current.clearObservers();
                                executingTasks.remove(current.getKey());
                                backgroundTasks.remove(current.getKey());
                            }
                        });
                        task.markResumed();
                    }
                });
            } else if (state == 0) {
                LOG.D("SERIALIZEDEPUB", "resumeAllBackgroundTaskInternal IDLE::" + task.getKey());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        task.addObserverLast(new Observer2() {
                            @Override
                            public void update(Observable2 observable, boolean mSuccess, Object obj) {
                                BackgroundReadOrderTask current = (BackgroundReadOrderTask) observable;
                                current.clearObservers();
                                executingTasks.remove(current.getKey());
                                backgroundTasks.remove(current.getKey());
                            }
                        });
                        task.markRunning();
                    }
                });
            } else if (state == 3) {
                // Canceled tasks are only collected here and removed after the loop, since
                // removing from backgroundTasks while iterating its values would change the
                // collection under the iterator.
                if (mCanceledTask == null) {
                    mCanceledTask = new ArrayList<>();
                }
                mCanceledTask.add(task);
            }
        }
        if (mCanceledTask != null) {
            for (BackgroundReadOrderTask canceled : mCanceledTask) {
                LOG.E("SERIALIZEDEPUB", "resumeAllBackgroundTaskInternal CANCELED::" + canceled.getKey());
                canceled.clearObservers();
                executingTasks.remove(canceled.getKey());
                backgroundTasks.remove(canceled.getKey());
            }
        }
    }

    private boolean containsBackgroundTask(BackgroundReadOrderTask task) {
        // Throws for a null task or key; addBackgroundTask checks both before calling, so the
        // throw is not reached from there.
        if (task == null || task.getKey() == null) {
            throw new RuntimeException("ReadOrderTask or key can not be null");
        }
        String key = task.getKey();
        return backgroundTasks.containsKey(key);
    }

    private void pauseAllBackgroundTasks() {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                pauseAllBackgroundTaskInternal();
            }
        });
    }

    /**
     * Each background task in state 1 gets markCompleted; paused, idle and canceled tasks are left
     * as they are. Running ones are gathered first and changed after the loop, so any removal from
     * backgroundTasks set off by the state change does not happen during the iteration.
     */
    private void pauseAllBackgroundTaskInternal() {
        if (backgroundTasks == null) {
            return;
        }
        LOG.D("SERIALIZEDEPUB", "pauseAllBackgroundTaskInternal");
        ArrayList<BackgroundReadOrderTask> mDownloadingTasks = null;
        for (BackgroundReadOrderTask task : backgroundTasks.values()) {
            if (task == null)
                continue;
            if (task.getState() == 1) {
                if (mDownloadingTasks == null) {
                    mDownloadingTasks = new ArrayList<>();
                }
                mDownloadingTasks.add(task);
            }
        }
        if (mDownloadingTasks != null) {
            for (BackgroundReadOrderTask waitingTask : mDownloadingTasks) {
                waitingTask.markCompleted();
            }
        }
    }

    private boolean isFrontTask(BackgroundReadOrderTask task) {
        // Compares by key, not identity: a different task object with the front task's key counts
        // as front, so setFrontTask ignores it.
        if (task == null || task.getKey() == null) {
            throw new RuntimeException("ReadOrderTask or key can not be null");
        }

        String key = task.getKey();
        return frontTask != null && key.equals(frontTask.getKey());
    }

    private void setFrontTaskInner(BackgroundReadOrderTask task) {
        // Another task of the same key that is already executing in the background is canceled
        // at once, before this method sets the new front task; the same task keeps running and
        // is only taken out of the background. A task that is only queued is removed from
        // backgroundTasks at once.
        if (executingTasks.get(task.getKey()) == task) {
            removeTask(task);
        } else if (executingTasks.containsKey(task.getKey())) {
            LOG.E("SERIALIZEDEPUB", "setFrontTaskInner mHasExcuteBackgroundReadOrderTasks containsKey::" + task.getKey());
            cancelTaskInternal(task.getKey());
        } else if (backgroundTasks.containsKey(task.getKey())) {
            LOG.E("SERIALIZEDEPUB", "setFrontTaskInner mBackgroundReadOrderTasks containsKey::" + task.getKey());
            backgroundTasks.remove(task.getKey());
        }
        // The previous front task loses its observers before being canceled, so the observer that
        // would clear frontTask and resume background tasks is no longer attached to it.
        if (frontTask != null) {
            LOG.E("SERIALIZEDEPUB", "setFrontTaskInner mfrontReadOrderTask != null ");
            frontTask.clearObservers();
            frontTask.markCancelled();
            frontTask = null;
        }

        frontTask = task;
        // When this task notifies, with any outcome, the front slot is emptied and paused or idle
        // background tasks are resumed through a posted call; the identity check keeps a later
        // front task from being cleared by an older one.
        task.addObserverLast(new Observer2() {
            @Override
            public void update(Observable2 o, boolean success, Object obj) {
                if (frontTask != null && frontTask == o) {
                    frontTask.clearObservers();
                    frontTask = null;
                    resumeAllBackgroundTasks();
                }
            }
        });
    }

    /**
     * 读单例
     */
    public static ReadOrderManager getInstance() {
        // Returns the one instance from SingletonHolder.
        return SingletonHolder.INSTANCE;
    }

    private void cancelTaskInternal(final String key) {
        if (StringUtil.isEmptyNull(key)) {
            return;
        }
        // A key matching the front task cancels it through a posted cancelFrontTask, so the front
        // slot is unchanged within this call; otherwise a background task not yet canceled loses
        // its observers, is marked canceled and leaves both maps.
        if (frontTask != null && frontTask.getKey().equals(key)) {
            LOG.D("SERIALIZEDEPUB", "cancelTaskInternal cancelFrontTask");
            cancelFrontTask();
        } else if (backgroundTasks != null && backgroundTasks.containsKey(key)) {
            BackgroundReadOrderTask current = backgroundTasks.get(key);
            if (current != null && current.getState() != 3) {
                LOG.D("SERIALIZEDEPUB", "cancelTaskInternal cancelBackgroundTask");
                current.clearObservers();
                current.markCancelled();
                backgroundTasks.remove(key);
                executingTasks.remove(key);
            }
        }
    }

    private void cancelFrontTaskInternal() {
        // With no front task, or one already in state 3, this only logs.
        if (frontTask != null && frontTask.getState() != 3) {
            LOG.D("SERIALIZEDEPUB", "cancelFrontTaskInternal");
            frontTask.markCancelled();
            // Checked again because the cancel may notify the observer added in setFrontTaskInner,
            // which sets frontTask to null.
            if (frontTask != null) {
                frontTask.setChanged();
                // Observers receive the key followed by cancel; for example key b7 gives b7cancel.
                frontTask.notifyMessage(frontTask.getKey() + "cancel");
            }
            APP.sendEmptyMessage(920004);
        } else {
            LOG.E("SERIALIZEDEPUB", "cancelFrontTaskInternal  fail");
        }
    }

    private void addBackgroundTaskInternal(BackgroundReadOrderTask task) {
        if (task != null && task.getKey() != null) {
            // If the front task has the same key, the incoming task is marked completed and the
            // front slot is emptied without clearing the old front task's observers. The task is
            // then stored only if neither map holds its key, so with a duplicate key the first
            // task stays.
            if (frontTask != null && frontTask.getKey().equals(task.getKey())) {
                LOG.E("SERIALIZEDEPUB", "addBackgroundTaskInternal equals frontReadOrderTask");
                task.markCompleted();
                frontTask = null;
            }
            if (backgroundTasks.containsKey(task.getKey()) || executingTasks.containsKey(task.getKey())) {
                return;
            }
            LOG.D("SERIALIZEDEPUB", "addBackgroundTaskInternal");
            backgroundTasks.put(task.getKey(), task);
        }
    }

    /**
     * 移除,提供给外部
     */
    public void removeTask(BackgroundReadOrderTask task) {
        // Detaches observers and drops the key from both maps without changing the task's state,
        // so a running task keeps running but is no longer tracked here.
        if (task == null || StringUtil.isEmptyNull(task.getKey())) {
            return;
        }
        task.clearObservers();
        executingTasks.remove(task.getKey());
        backgroundTasks.remove(task.getKey());
    }

    public void startFrontTask(BackgroundReadOrderTask task) {
        if (task == null || StringUtil.isEmptyNull(task.getKey())) {
            return;
        }
        // Both steps are posted, the set first; when posts run in the order given,
        // startFrontTaskInternal sees the new frontTask. If a task with this key is already front,
        // only the start is posted and it acts on the existing front task.
        setFrontTask(task);

        postFrontTaskStart(null);
    }

    public void startFrontTaskWithListener(BackgroundReadOrderTask task, Observer2 mDownloadingObs) {
        if (task == null || StringUtil.isEmptyNull(task.getKey())) {
            // The two log calls record which check failed, a null task or an empty key.
            if (task == null) {
                LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "startFrontTask task==null");
            } else {
                LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "startFrontTask STR.isEmptyNull(task.getKey())");
            }
            return;
        }
        // Same order as startFrontTask; the observer is attached in startFrontTaskInternal unless
        // the front task is found canceled.
        setFrontTask(task);
        postFrontTaskStart(mDownloadingObs);
    }

    /**
     * 添加一个并启动
     */
    public void addAndStartBackgroundTask(BackgroundReadOrderTask task) {
        if (task == null || StringUtil.isEmptyNull(task.getKey())) {
            return;
        }
        // The add and the start are both posted, add first, because startBackgroundTaskInternal
        // only starts a task already in backgroundTasks.
        addBackgroundTask(task);
        postStartBackgroundTask(task.getKey());
    }

    public void postFrontTaskStart(final Observer2 obs) {
        // Starts whatever frontTask holds when the runnable runs; if it is null by then, only a
        // log line results.
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                startFrontTaskInternal(obs);
            }
        });
    }

    public void setFrontTask(final BackgroundReadOrderTask task) {
        if (task == null || StringUtil.isEmptyNull(task.getKey())) {
            return;
        }
        // This reads frontTask at call time, so a front task set by a runnable still waiting in
        // the queue is not seen.
        if (isFrontTask(task)) {
            LOG.D("SERIALIZEDEPUB", "setFrontTask  hasFrontTask::" + task.getKey());
            return;
        }

        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setFrontTaskInner(task);
            }
        });

    }

    /**
     * 设置最大处理数,目前暂且设定在5个
     */
    protected void setMaxBackgroundTasks(int max) {
        // Zero or below is ignored and keeps the old limit; larger values are capped, e.g. 3 stays
        // 3 and 9 becomes 5.
        if (max <= 0) {
            return;
        }
        maxBackgroundTasks = max;
        if (max > MAX_BACKGROUND_TASKS) {
            maxBackgroundTasks = MAX_BACKGROUND_TASKS;
        }
    }


    public boolean hasTask(String key) {
        if (StringUtil.isEmptyNull(key)) {
            return false;
        }
        boolean has = false;
        // True for the front task or any key in backgroundTasks; started background tasks count
        // because they remain in backgroundTasks.
        if (frontTask != null && frontTask.getKey().equals(key)) {
            has = true;
        } else if (backgroundTasks != null && backgroundTasks.containsKey(key)) {
            has = true;
        }
        return has;
    }

    /**
     * 添加后台任务
     */
    public void addBackgroundTask(final BackgroundReadOrderTask task) {
        if (task == null || StringUtil.isEmptyNull(task.getKey())) {
            return;
        }
        // Early check at call time; the posted addBackgroundTaskInternal checks again, including
        // executingTasks and the front task's key.
        if (containsBackgroundTask(task)) {
            return;
        }
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                addBackgroundTaskInternal(task);
            }
        });
    }

    public void cancelAllBackgroundTasks(final int type) {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Only tasks whose getTaskType equals type are canceled; they are gathered first
                // so the removals come after the loop over backgroundTasks.
                if (backgroundTasks == null || backgroundTasks.size() <= 0) {
                    return;
                }
                ArrayList<BackgroundReadOrderTask> mCanceledTask = null;
                for (BackgroundReadOrderTask task : backgroundTasks.values()) {
                    if (task.getTaskType() == type) {
                        if (mCanceledTask == null) {
                            mCanceledTask = new ArrayList<>();
                        }
                        mCanceledTask.add(task);
                    }
                }
                if (mCanceledTask != null) {
                    for (BackgroundReadOrderTask canceled : mCanceledTask) {
                        LOG.D("SERIALIZEDEPUB", "cancelAllBackgroundTask CANCELED::" + canceled.getKey());
                        // Observers are cleared before markCancelled, so none of them is reached
                        // by the cancel; both maps are cleaned directly here.
                        canceled.clearObservers();
                        canceled.markCancelled();
                        executingTasks.remove(canceled.getKey());
                        backgroundTasks.remove(canceled.getKey());
                    }
                }
            }
        });
    }

    public BackgroundReadOrderTask getTask(String key) {
        if (StringUtil.isEmptyNull(key)) {
            return null;
        }
        // The front task is returned before a background task with the same key; null comes back
        // when neither holds the key.
        if (frontTask != null && frontTask.getKey().equals(key)) {
            return frontTask;
        } else {
            SimpleArrayMap<String, BackgroundReadOrderTask> tasks = backgroundTasks;
            if (tasks != null) {
                return tasks.get(key);
            }
        }
        return null;
    }

    private static class SingletonHolder {
        /**
         * The JVM initializes this holder, and so builds INSTANCE, once on first access from
         * getInstance, under its class-initialization locking.
         */
        private static final ReadOrderManager INSTANCE = new ReadOrderManager();
    }

    private ReadOrderManager() {

    }

    public int getMaxBackgroundTasks() {
        return maxBackgroundTasks;
    }


    public void cancelFrontTask() {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                cancelFrontTaskInternal();
            }
        });
    }

    public void cancelTask(final String key) {
        if (StringUtil.isEmptyNull(key)) {
            return;
        }
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                cancelTaskInternal(key);
            }
        });
    }

    public EpubStore getEpubStore() {
        // Built on first call and reused afterwards.
        if (epubStore == null) {
            epubStore = new EpubStore();
        }
        return epubStore;
    }

    public int getTaskStatus(String key) {
        Task task = getTask(key);
        // Gives the task's state, 0 to 3 as listed in the class comment, or -1 when getTask finds
        // no task for the key, an empty key included.
        if (task != null) {
            return task.getState();
        }
        // no such task
        return -1;
    }


}
