/*
 * Keeps the reader's reward tasks in memory and decides when to claim them or offer them in
 * dialogs. loadTasksWithTypes clears the shared task map, the pending-claim keys and the
 * exit-dialog flag, then fetches config that TaskResponseHandler feeds back through parseGoldTask,
 * addTask and addBookTask. While reading, onReadProgress compares read time with task thresholds
 * and, 3 seconds after uploading tasks, postTaskReward claims the reward; while a claim for a key
 * is in flight, further claims for it are dropped. On leaving the book getReadTaskToShow picks at
 * most one task per load for the exit dialog, and a separate group of methods fetches and gates
 * the thirty-day and reactivation tasks with preference flags and counters.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.vellelor.cata.zyts.shumei.ShumeiBoxIdManager;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.adThird.ThirtyTaskEventTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.BookReadTimeManager;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold2.bean.ComponentGuideTactic;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.RewardToast;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is shared through getInstance. goldTasks and activeTaskKeys are reset by clearTasks
 * on every load, while bookTasksByType and thirtyTaskData are not touched by it.
 */
public class ReadTaskManager {

    private static final String LOG_TAG = "ReadTaskManager";

    /**
     * Tasks by key for the current load; package-private so ResponseUpdateRunnable can check it.
     * Adding a task whose key is already present replaces the earlier one.
     */
    HashMap<String, ReadGoldTask> goldTasks = new HashMap<>();
    /**
     * Created once in init and reused for every loadTasksWithTypes call.
     */
    private OpenBookConfigFetcher taskLoader;
    /**
     * Tasks flagged onlyBook, grouped first by the int passed to addBookTask and then by task key;
     * getTaskByType reads them back with the same int.
     */
    private final SparseArray<HashMap<String, ReadGoldTask>> bookTasksByType = new SparseArray<>();
    /**
     * Last task returned by requestThirtyTask. It is null before the first success, after a failed
     * fetch, and while an immediate refetch is waiting for its answer.
     */
    private ThirtyTaskData thirtyTaskData;
    /**
     * Built lazily on the first requestThirtyTask call that passes the network and completion
     * checks, then reused.
     */
    private UserThirtyTaskFetcher readPageRequester;

    /**
     * Candidate keys for the exit dialog, walked in this order by getReadTaskToShow; the first key
     * that yields dialog data wins, so this order is the priority order.
     */
    private ArrayList<String> taskKeys = new ArrayList<String>() {
        {
            add("wastage_task");
            add("add_bookshelf_task");
            add("new_user_reading_task");
            add("show_exit_read_dialog_date");
            add("reading_task");
            add("key_component_guide_dialog");
        }
    };

    // 正在上报奖励中的任务 key
    private ArrayList<String> activeTaskKeys = new ArrayList<>();

    /**
     * Only the private constructor calls this; clearTasks runs first so the exit-dialog flag in
     * preferences starts out false for the process.
     */
    private void init() {
        clearTasks();
        taskLoader = new OpenBookConfigFetcher();
    }

    /**
     * Reads the timestamp that saveTaskTime stores under the same key and tests whether it falls
     * on today; an empty key is never treated as shown.
     */
    private boolean isTaskShownToday(String key) {
        if (!TextUtils.isEmpty(key)) {
            Long timeStamp = SPHelperTemp.getInstance().getLong(key, 0L);
            return isSameDay(timeStamp);
        } else {
            return false;
        }
    }

    /**
     * done=true marks a claim for this key as in flight and false clears it. ArrayList.remove
     * drops one occurrence only, so each add must be paired with exactly one remove or the key
     * stays blocked.
     */
    private void updatePendingTask(boolean done, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (activeTaskKeys != null) {
            if (done) {
                activeTaskKeys.add(key);
            } else {
                activeTaskKeys.remove(key);
            }
        }
    }

    /**
     * postTaskReward and both progress checks consult this to drop a second claim while one for
     * the same key is still waiting for its delay or its response.
     */
    private boolean isPendingTask(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (activeTaskKeys != null) {
            return activeTaskKeys.contains(key);
        } else {
            return false;
        }
    }

    final FloatTaskConfig parseFloatConfig(String floatConfig) {
        return JSON.parseObject(floatConfig, FloatTaskConfig.class);
    }

    final NewUserGoldConfig parseReadQuitInfo(String readQuitInfo) {
        return JSON.parseObject(readQuitInfo, NewUserGoldConfig.class);
    }

    /**
     * Maps the server's numeric type to a fixed key: 1 reading_task, 15 new_user_reading_task, 14
     * add_bookshelf_task, 36 chapter_end_recommend_book_task, 40 new_book_read_task, 44
     * read_depth_task. Any other type returns null, which TaskResponseHandler skips.
     */
    final ReadGoldTask parseGoldTask(JSONObject object) {
        ReadGoldTask readGoldTask = null;
        int type = object.optInt("type");
        if (type == 1) {
            readGoldTask = new ReadGoldTask();
            readGoldTask.setKey("reading_task");
            readGoldTask.setShowInsertPage(object.optBoolean("showInsertPage"));
            fillCommonTaskFields(object, readGoldTask, type);
        } else if (type == 15) {
            readGoldTask = new ReadGoldTask();
            readGoldTask.setKey("new_user_reading_task");
            fillCommonTaskFields(object, readGoldTask, type);
        } else if (type == 14) {
            readGoldTask = new ReadGoldTask();
            readGoldTask.setKey("add_bookshelf_task");
            readGoldTask.setInCrId(object.optInt("incrId"));
            readGoldTask.setShowName(object.optString("showName"));
            readGoldTask.setContent(object.optString("content"));
            readGoldTask.setStatus(object.optInt("status"));
            readGoldTask.setCoin(object.optInt("coin"));
            readGoldTask.setPrestigeNum(object.optInt("prestigeNum"));
            readGoldTask.setType(type);
        } else if (type == 36) {
            readGoldTask = new ReadGoldTask();
            readGoldTask.setKey("chapter_end_recommend_book_task");
            readGoldTask.setInCrId(object.optInt("incrId"));
            readGoldTask.setShowName(object.optString("showName"));
            readGoldTask.setContent(object.optString("content"));
            readGoldTask.setStatus(object.optInt("status"));
            readGoldTask.setCoin(object.optInt("coin"));
            readGoldTask.setShowNotClickNum(object.optInt("showNotClickNum"));
            readGoldTask.setCount(object.optInt("count"));
            readGoldTask.setType(type);
            // The two nested JSON strings are parsed in separate try blocks so a bad extension
            // does not stop taskStatus from being set; a failed parse just leaves that field
            // unset.
            try {
                ReadGoldTaskExtension extension = JSON.parseObject(object.optString("extension"), ReadGoldTaskExtension.class);
                readGoldTask.setExtension(extension);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ReadGoldTaskStatus taskStatus = JSON.parseObject(object.optString("taskStatus"), ReadGoldTaskStatus.class);
                readGoldTask.setTaskStatus(taskStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 40) {
            readGoldTask = new ReadGoldTask();
            readGoldTask.setKey("new_book_read_task");
            readGoldTask.setType(type);
            readGoldTask.setInCrId(object.optInt("incrId"));
            readGoldTask.setShowName(object.optString("showName"));
            readGoldTask.setContent(object.optString("content"));
            readGoldTask.setOneBookTime(object.optInt("oneBookTime"));
            readGoldTask.setOneBookCoin(object.optInt("oneBookCoin"));
            // currentBook is optional; without it checkNewBookTaskUpload, showNewBookTaskPopup,
            // hasCurrentNewBook and getNewBookTaskIfAvailable all treat the new-book task as
            // absent.
            JSONObject bookObj = object.optJSONObject("currentBook");
            if (bookObj != null) {
                Book book = new Book();
                book.setFlag(bookObj.optInt("flag"));
                book.setNeedTime(bookObj.optInt("needTime"));
                book.setDoStatus(bookObj.optInt("doStatus"));
                readGoldTask.setCurrentBook(book);
            }
        } else if (type == 44) {
            readGoldTask = new ReadGoldTask();
            readGoldTask.setKey("read_depth_task");
            // onlyBook makes TaskResponseHandler store this task in bookTasksByType under the
            // current book instead of in goldTasks.
            readGoldTask.setOnlyBook(true);
            fillCommonTaskFields(object, readGoldTask, type);
        }

        return readGoldTask;
    }

    /**
     * Creates the map for this book on first use; a task whose key is already stored for that book
     * replaces it, and a null task is ignored.
     */
    public void addBookTask(int bookId, ReadGoldTask task) {
        if (task == null) return;
        HashMap<String, ReadGoldTask> tasks = bookTasksByType.get(bookId);
        if (tasks == null) {
            tasks = new HashMap<>();
            bookTasksByType.put(bookId, tasks);
        }
        tasks.put(task.getKey(), task);
    }

    /**
     * Claims a reward on the server. The key is marked pending before the request and cleared when
     * the listener gets event 5 or 0, so a second call for the same key in between returns at once
     * without a request.
     */
    private void postTaskReward(final String key, final int type, int incId, int coin, int prestigeNum, int configId,
                                int bookId, final TaskCallback callback) {
        if (isPendingTask(key)) return;

        updatePendingTask(true, key);

        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("usr", Account.getInstance().getUserName());
        // Signing runs while the map holds only usr; type and smboxid are put afterwards, so
        // moving them above this call changes what addSignParam receives.
        PluginRely.addSignParam(reqParams);

        reqParams.put("type", String.valueOf(type));

        // Captured by the anonymous listener below to build the reward toast.
        final int finalCoin = coin;
        final int finalPrestigeNum = prestigeNum;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("incrId", incId);
            // coin and configId go into the body only when positive, and bookId only for type 40;
            // the whole object is sent as the form field data=<json>.
            if (finalCoin > 0) {
                jsonObject.put("coin", coin);
            }
            if (configId > 0) {
                jsonObject.put("configId", configId);
            }
            if (type == 40) {
                jsonObject.put("bookId", bookId);
            }
            // 能拿到mid再上传
            String mid = ShumeiBoxIdManager.getBoxIdLimited();
            if (!TextUtils.isEmpty(mid)) {
                reqParams.put("smboxid", mid);
            }
            String url = PluginRely.appendURLParam(URL.URL_GOLD_PUSH + UrlParamUtil.toQueryString(reqParams,
                    "usr"));
            url = PluginRely.appendURLParam(url);

            PluginRely.postUrlString(false, url, new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int event, Object data, Object... params) {
                    switch (event) {
                        case 5:
                            // The pending mark is cleared before parsing, so whatever the outcome,
                            // a later progress check can try this key again.
                            updatePendingTask(false, key);
                            String response = String.valueOf(data);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.optInt("code", -1);
                                // Only code 0 counts as success: the task leaves goldTasks so
                                // progress checks stop firing it, then the toast and onFinish run,
                                // and the return skips the onFailure call below.
                                if (code == 0) {
                                    removeTask(key);
                                    showRewardToast(key, finalCoin, finalPrestigeNum);

                                    if (callback != null) {
                                        callback.onFinish();
                                    }

                                    return;
                                }
                            } catch (Exception e) {

                            }
                            // Reached for any non-zero code, a missing code (read as -1) or a body
                            // that is not JSON.
                            if (callback != null) {
                                callback.onFailure();
                            }
                            break;
                        case 0:
                            updatePendingTask(false, key);
                            if (callback != null) {
                                callback.onFailure();
                            }
                            break;
                    }
                }
            }, null, "data=" + jsonObject.toString());
        } catch (Exception e) {
            // Errors while building the body or URL are only logged; no callback is called.
            LOG.e(e);
        }
    }

    /**
     * 设置书籍阅读时长
     */
    final void saveBookReadTime(Integer bookId, Long totalTime) {
        // Stored per user name and book id; TaskResponseHandler passes the server's totalTime
        // here, which getBookReadTime returns later and getBookReadTotalTime treats as seconds.
        BookReadTimeManager.getInstance().setReadTime(PluginRely.getUserName(), String.valueOf(bookId), totalTime);
    }

    /**
     * Result hook for postTaskReward; onFinish only follows a code-0 response, onFailure follows
     * any other answer or event 0.
     */
    private interface TaskCallback {
        void onFailure();

        void onFinish();
    }

    /**
     * Returns true only when every check below passes, evaluated in this order and stopping at the
     * first one that fails.
     */
    private boolean shouldShowWidgetGuide() {
        if (!WidgetUtil.isSupportWidget()) {// 当前API 不支持的不显示
            return false;
        }

        if (WidgetUtil.curHasAddWidget()) {// 已经正确添加过的不显示
            return false;
        }

        if (AdUtil.getTodayCount("SP_KEY_WIDGET_EXIT_READ_TODAY_SHOW_COUNT") > 0) {// 今日已展示过
            if (PluginRely.isDebuggable()) {
                LOG.D(LOG_TAG, "不显示组件引导拦截弹窗，今日已显示过了");
            }
            return false;
        }

        boolean t = WidgetUtil.isOverNextShowTime("exit_dialog");
        if (!t) {
            if (PluginRely.isDebuggable()) {
                LOG.D(LOG_TAG, "不显示组件引导拦截弹窗，不满足展示时间间隔，下次展示时间:" + DATE.getDateYMDHMS(WidgetUtil.getNextShowTime("exit_dialog")));
            }
            return false;
        }

        ComponentGuideTactic tactic = WidgetUtil.getTactic();
        if (tactic == null) {// 没有组件引导策略不显示
            return false;
        }

        if (tactic.getGuideStatus() != 1) {// 开启组件引导才可以
            return false;
        }

        long curTime = MineRely.getTodayReadDepth();// 当天累计阅读时长，单位:秒
        // getGuideDeepTime is in minutes and the read depth in seconds, hence the ×60: a guide
        // time of 20 needs at least 1200 seconds read today.
        if (curTime < tactic.getGuideDeepTime() * 60) {// 当天阅读时间未达到策略阅读深度时不显示
            return false;
        }

        return true;
    }

    /**
     * Only the first config item is checked. Its time is in seconds and the argument in
     * milliseconds, so a config time of 300 starts the claim once more than 300000 ms have been
     * read.
     */
    private void checkNewUserTask(long time, int bookId) {

        final ReadGoldTask readGoldTask = goldTasks.get("new_user_reading_task");
        if (readGoldTask != null) {
            if (isPendingTask(readGoldTask.getKey())) return;
            List<ConfigItem> configItems = readGoldTask.getConfigs();
            if (configItems != null) {
                final ConfigItem item = configItems.get(0);
                if (item != null && item.getTime() * 1000L < time) {
                    // The task upload starts first and the claim is posted 3 seconds later. The
                    // key is marked pending while that delayed post waits.
                    updatePendingTask(true, readGoldTask.getKey());
                    MineRely.uploadTasks();
                    APP.getCurrHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The mark must be cleared before postTaskRewardSimple, because
                            // postTaskReward returns without posting while the key is still
                            // pending; it then sets its own mark for the request.
                            updatePendingTask(false, readGoldTask.getKey());
                            postTaskRewardSimple(readGoldTask.getKey(), readGoldTask.getType(), readGoldTask.getInCrId(), item.getCoin(), item.getPrestigeNum(), item.getId(), bookId);
                        }
                    }, 3000);
                }
            }
        }
    }

    /**
     * Resetting key_return_all_read_task lets getReadTaskToShow return a dialog again after the
     * next load.
     */
    private void clearTasks() {
        if (goldTasks != null) {
            goldTasks.clear();
        }
        if (activeTaskKeys != null) {
            activeTaskKeys.clear();
        }
        SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", false);
    }

    /**
     * Day comparison against Util.getServerTimeOrPhoneTime(); used for the shown-today checks, the
     * task creation date and the per-book daily counter.
     */
    private boolean isSameDay(long time) {
        return DATE.isSameDayOfMillis(time, Util.getServerTimeOrPhoneTime());
    }

    private boolean hasCurrentNewBook() {
        ReadGoldTask newBookTask = getTask("new_book_read_task");
        return newBookTask != null && newBookTask.getCurrentBook() != null;
    }

    /**
     * 30日任务和拉活任务是否都已完成
     */
    private boolean isThirtyAndImproveTaskFinished() {
        boolean thirtyFinished = PluginRely.getSPBoolean("sp_key_usr_thirty_task_has_finish", false);
        boolean improveFinished = PluginRely.getSPBoolean("sp_key_usr_improveactive_task_has_finish", false);
        LOG.D("UserThirtyTask_mgr", "30日任务完成状态：" + thirtyFinished + "--拉活任务：" + improveFinished);
        return thirtyFinished && improveFinished;
    }

    /**
     * 标记 30日/拉活 任务为已完成
     *
     * @param isThirty true为30日任务,false为拉活任务
     */
    public void markThirtyOrImproveFinished(boolean isThirty) {
        // Sets one of the two flags to true; once both are true requestThirtyTask stops fetching
        // and reports failure straight away.
        if (isThirty) {
            PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_finish", true);
        } else {
            PluginRely.setSPBoolean("sp_key_usr_improveactive_task_has_finish", true);
        }
    }

    /**
     * Fills the fields shared by types 1, 15 and 44 and adds one ConfigItem per entry of the
     * config array in server order; checkNewUserTask reads the first item and getReadTaskToShow
     * picks the first step not yet reached.
     */
    private void fillCommonTaskFields(JSONObject object, ReadGoldTask readGoldTask, int type) {
        if (object.has("before_dawn")) {
            String beforeDawn = object.optString("before_dawn");
            BeforeDawnReward task;
            try {
                task = JSON.parseObject(beforeDawn, BeforeDawnReward.class);
            } catch (Throwable e) {
                task = null;
            }
            // A multiplier below 1 is raised to 1, so a stored before-dawn multiplier is at least
            // 1.0; a parse failure stores null instead.
            if (task != null && task.rewardMultiple < 1.0f) {
                task.rewardMultiple = 1.0f;
            }
            readGoldTask.setBeforeDawn(task);
        }

        readGoldTask.setInCrId(object.optInt("incrId"));
        readGoldTask.setShowName(object.optString("showName"));
        readGoldTask.setContent(object.optString("content"));
        readGoldTask.setStatus(object.optInt("status"));
        readGoldTask.setType(type);
        readGoldTask.setForceWaitTime(object.optInt("forceWaitTime"));
        JSONArray jsonArray = object.optJSONArray("config");
        if (jsonArray != null) {
            for (int j = 0; j < jsonArray.length(); ++j) {
                ConfigItem configItem = new ConfigItem();
                JSONObject jsonObj = jsonArray.optJSONObject(j);
                configItem.setId(jsonObj.optInt("id"));
                // Config times end up in seconds: time 5 stays 5 with timeUnit 1 and becomes 300
                // with any other unit.
                int timeUnit = jsonObj.optInt("timeUnit");
                if (timeUnit == 1) {// 服务器返回1为秒，否则为分钟
                    configItem.setTime(jsonObj.optInt("time"));
                } else {
                    configItem.setTime(jsonObj.optInt("time") * 60);
                }
                configItem.setCoin(jsonObj.optInt("coin"));
                configItem.setStatus(jsonObj.optInt("status"));
                configItem.setType(jsonObj.optInt("type"));
                configItem.setPrestigeNum(jsonObj.optInt("prestigeNum"));
                configItem.setNoAdTime(jsonObj.optInt("noAdTime"));
                configItem.setCoin2Cash(jsonObj.optInt("coin2Cash"));
                // Only the reading task (type 1) gets stepTime, defaulting to 30 when the entry
                // has none.
                if (type == 1) {
                    configItem.setStepTime(jsonObj.optInt("stepTime", 30) );
                    // 阅读任务默认 1 倍
                    configItem.setReceiveMultiple((float)jsonObj.optDouble("receive_multiple", 1.0) );
                }
                readGoldTask.addConfigs(configItem);
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is built when InstanceHolder is first initialized, on the first
     * getInstance call, and JVM class initialization runs that once.
     */
    public static ReadTaskManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ReadTaskManager INSTANCE = new ReadTaskManager();
    }

    private ReadTaskManager() {
        init();
    }

    /**
     * Convenience overload that passes the default list of task types.
     */
    public void loadTasks(TaskUiListener l, boolean refreshNewBook, String bookType, int bookId) {
        loadTasksWithTypes(l, refreshNewBook, bookType, bookId,
                1,
                14,
                15,
                36,
                40,
                42,
                44);
    }

    /**
     * Clears the red-envelope tasks and this manager's tasks, pending keys and exit-dialog flag
     * before fetching, so progress checks find no task until TaskResponseHandler refills the maps
     * with the given book id and refresh flag.
     */
    public void loadTasksWithTypes(TaskUiListener l, final boolean refreshNewBook, String bookType, final int incommingBookId, int... types) {

        RedEnvelopesDataManager.getInstance().clearTasks();

        clearTasks();

        this.taskLoader.fetchOpenBookConfig(new TaskResponseHandler(this, l, incommingBookId, refreshNewBook), bookType, incommingBookId, types);
    }

    /**
     * Same delayed pattern as checkNewUserTask, for the new-book task: the book must be in
     * progress and needTime is minutes, so needTime 10 requires bookReadTime above 600000 ms.
     */
    private void checkNewBookTaskUpload(long bookReadTime, int bookId) {
        final ReadGoldTask readGoldTask = goldTasks.get("new_book_read_task");
        if (readGoldTask != null) {
            if (isPendingTask(readGoldTask.getKey())) return;
            final Book book = readGoldTask.getCurrentBook();
            if (book != null && book.isInProgress() && book.getNeedTime() * 60 * 1000 < bookReadTime) {
                updatePendingTask(true, readGoldTask.getKey());
                MineRely.uploadTasks();
                APP.getCurrHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updatePendingTask(false, readGoldTask.getKey());
                        // The oneBookTime minutes ride in the prestigeNum slot; showRewardToast
                        // prints that slot as minutes for new_book_read_task.
                        postTaskReward(readGoldTask.getKey(), readGoldTask.getType(), readGoldTask.getInCrId(), readGoldTask.getOneBookCoin(), readGoldTask.getOneBookTime(), 0, bookId, new TaskCallback() {
                            @Override
                            public void onFinish() {
                                // On success the new-book text is taken off the info bar and
                                // message 210007 is sent, the same message showNewBookTaskPopup
                                // sends after setting that text.
                                JNIPaintInfobar.removeReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK);
                                APP.sendEmptyMessage(210007);
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                }, 3000);
            }
        }
    }

    /**
     * Picks the toast by key: bookshelf, reading and new-user tasks show coins and/or prestige and
     * show nothing when both are zero; new_book_read_task shows minutes and coins; other keys show
     * no toast.
     */
    private void showRewardToast(String taskKey, int coin, int prestigeNum) {
        if (TextUtils.isEmpty(taskKey)) {
            return;
        }
        int type = -1;
        switch (taskKey) {
            case "add_bookshelf_task":
                type = 0;
                break;
            case "reading_task":
                type = 1;
                break;
            case "new_user_reading_task":
                type = 2;
                break;
            case "new_book_read_task":
                type = 3;
                break;
            default:
                break;
        }

        switch (type) {
            case 0:
            case 1:
            case 2:
                if (coin > 0 && prestigeNum > 0) {
                    RewardToast.show(String.format("获得%s金币和%s声望", coin, prestigeNum));
                } else if (coin > 0) {
                    RewardToast.show(String.format("获得%s金币~", coin));
                } else if (prestigeNum > 0) {
                    RewardToast.show(String.format("获得%s声望~", prestigeNum));
                }
                break;
            case 3:
                APP.showToast(String.format("本书阅读已达%s分钟，+%s金币！", prestigeNum, coin));
                break;
            default:
                break;
        }

    }

    private void removeTask(String key) {
        if (!TextUtils.isEmpty(key) && goldTasks != null) {
            goldTasks.remove(key);
        }
    }

    /**
     * Claim without a callback; the pending guard in postTaskReward still applies.
     */
    public void postTaskRewardSimple(String key, int type, int incrId, int coin, int prestigeNum, int configId,
                                     int bookId) {
        postTaskReward(key, type, incrId, coin, prestigeNum, configId, bookId, null);
    }

    /**
     * bookReadTimeMs is the book's read time in milliseconds; isAddShelf and isShowTask suppress
     * the bookshelf offer and several timed offers. At most one dialog is returned per load, since
     * a non-null result sets key_return_all_read_task, which only clearTasks resets.
     */
    public ExitDialogData getReadTaskToShow(long bookReadTimeMs, boolean isAddShelf, boolean isShowTask) {
        boolean flag = SPHelperTemp.getInstance().getBoolean("key_return_all_read_task", false);
        if (flag) {
            return null;
        }
        ExitDialogData exitDialogData = null;
        // When the current gold task is type 34 a placeholder wastage_task is put into goldTasks
        // on each call, so the loop below can offer it.
        GoldTask task = GoldHelper.getInstance().getCurTask("1");
        if (task != null && task.getType() == 34) {
            ReadGoldTask readGoldTask = new ReadGoldTask();
            readGoldTask.setShowName("预流失金币任务");
            readGoldTask.setKey("wastage_task");
            addTask(readGoldTask);
        }
        if (taskKeys != null && goldTasks != null) {
            for (String item : taskKeys) {
                // A key is skipped when saveTaskTime stamped it today, when no task is stored
                // under it, or when the stored task was not created today.
                if (!isTaskShownToday(item)) {
                    ReadGoldTask readGoldTask = goldTasks.get(item);

                    if (readGoldTask != null && isSameDay(readGoldTask.getCreateTimeStamp())) {
                        int action = -1;
                        switch (item) {
                            case "wastage_task":
                                action = 0;
                                break;
                            case "add_bookshelf_task":
                                action = 1;
                                break;
                            case "new_user_reading_task":
                                action = 2;
                                break;
                            case "reading_task":
                                action = 3;
                                break;
                            case "show_exit_read_dialog_date":
                                action = 4;
                                break;
                            case "key_component_guide_dialog":
                                action = 5;
                                break;
                            default:
                                break;
                        }

                        switch (action) {
                            case 0:
                                if (!isShowTask && bookReadTimeMs < 30 * 60 * 1000) {
                                    exitDialogData = new ExitDialogData.Builder(item, readGoldTask)
                                            .setSubTitle("今日阅读可获得双倍金币哦，是否继续阅读?")
                                            .build();
                                }
                                break;
                            case 1:
                                if (!isAddShelf) {
                                    // Coins and prestige both when both are positive, prestige
                                    // alone when only it is positive, otherwise coins even if that
                                    // number is zero.
                                    String subTitle = "";
                                    if (readGoldTask.getPrestigeNum() > 0 && readGoldTask.getCoin() > 0) {
                                        subTitle = "加入书架可获得" + readGoldTask.getCoin()
                                                + "金币" + readGoldTask.getPrestigeNum() + "声望";
                                    } else if (readGoldTask.getPrestigeNum() > 0) {
                                        subTitle = "加入书架可获得" + readGoldTask.getPrestigeNum() + "声望";
                                    } else {
                                        subTitle = "加入书架可获得" + readGoldTask.getCoin() + "金币";
                                    }
                                    exitDialogData = new ExitDialogData.Builder(item, readGoldTask)
                                            .setTitle("新人福利")
                                            .setSubTitle(subTitle)
                                            .setButtonText(APP.getString(R.string.add_to_bookshelf))
                                            .build();
                                }
                                break;
                            case 2:
                                // Offers the first config step not yet reached; the break inside
                                // leaves only the config loop. Example: step 600 s with 450000 ms
                                // read gives (600000 - 450000) / 60000 = 2 minutes, and a gap
                                // under one minute is shown as 1.
                                if (!isShowTask && !AdUtil.needForbiddenAdInSevenDays()) {
                                    List<ConfigItem> configItems = readGoldTask.getConfigs();
                                    if (configItems != null) {
                                        for (final ConfigItem configItem : configItems) {
                                            long configTime = configItem.getTime() * 1000L;
                                            if (configTime > bookReadTimeMs) {
                                                int minutes = (int) ((configTime - bookReadTimeMs) / (1000 * 60));
                                                if (minutes <= 0) {
                                                    minutes = 1;
                                                }
                                                exitDialogData = new ExitDialogData.Builder(item, readGoldTask)
                                                        .setSubTitle("再阅读" + minutes + "分钟，可获得" + configItem.getCoin() + "金币")
                                                        .setTitle("新人福利")
                                                        .build();
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                            case 3:
                                // Only offered between 5 and 30 minutes of reading; the minute
                                // count is worked out as in the new-user case.
                                if (!isShowTask && !AdUtil.needForbiddenAdInSevenDays() && bookReadTimeMs >= 5 * 60 * 1000
                                        && bookReadTimeMs < 30 * 60 * 1000) {
                                    List<ConfigItem> configItems = readGoldTask.getConfigs();
                                    String subTitle;
                                    if (configItems != null) {
                                        for (final ConfigItem configItem : configItems) {
                                            long configTime = configItem.getTime() * 1000L;
                                            if (configTime > bookReadTimeMs) {
                                                int minutes = (int) ((configTime - bookReadTimeMs) / (1000 * 60));
                                                if (minutes <= 0) {
                                                    minutes = 1;
                                                }
                                                String coinNumStr;
                                                // Reward label priority: ad-free minutes first, then
                                                // cash when coin2Cash is 1, otherwise coins.
                                                if (configItem.getNoAdTime() > 0) {
                                                    coinNumStr = configItem.getNoAdTime() + "分钟免广告";
                                                } else if (configItem.getCoin2Cash() == 1) {
                                                    coinNumStr = "现金奖励";
                                                } else {
                                                    coinNumStr = configItem.getCoin() + "金币";
                                                }
                                                // Prestige follows the label when it is positive and
                                                // either ad-free minutes or coins are positive; with
                                                // prestige but neither of those, only the prestige
                                                // is shown.
                                                if (configItem.getPrestigeNum() > 0 && configItem.getNoAdTime() > 0) {
                                                    subTitle = "再阅读" + minutes + "分钟，可获得" + coinNumStr + "+" + configItem.getPrestigeNum() + "声望";
                                                } else if (configItem.getPrestigeNum() > 0 && configItem.getCoin() > 0) {
                                                    subTitle = "再阅读" + minutes + "分钟，可获得" + coinNumStr + "+" + configItem.getPrestigeNum() + "声望";
                                                } else if (configItem.getPrestigeNum() > 0) {
                                                    subTitle = "再阅读" + minutes + "分钟，可获得" + configItem.getPrestigeNum() + "声望";
                                                } else {
                                                    subTitle = "再阅读" + minutes + "分钟，可获得" + coinNumStr;
                                                }
                                                exitDialogData = new ExitDialogData.Builder(item, readGoldTask)
                                                        .setSubTitle(subTitle)
                                                        .build();
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                            case 4:
                                // Shown only at 30 minutes or less of reading, with no reward text
                                // of its own.
                                if (bookReadTimeMs <= 30 * 60 * 1000) {
                                    exitDialogData = new ExitDialogData.Builder(item, readGoldTask)
                                            .build();
                                }
                                break;
                            case 5:
                                if (shouldShowWidgetGuide()) {// 显示组件拦截弹窗
                                    exitDialogData = new ExitDialogData.Builder(item, readGoldTask)
                                            .build();
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        continue;
                    }
                    // Stops at the first key that produced data; a key whose case declined falls
                    // through to the next key in taskKeys.
                    if (exitDialogData != null) {
                        break;
                    }
                }
            }
        }
        if (exitDialogData != null) {
            SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", true);
        }
        return exitDialogData;
    }

    /**
     * The int is used as the bookTasksByType key, the same value addBookTask stores the task
     * under.
     */
    public ReadGoldTask getTaskByType(int type, String key) {
        HashMap<String, ReadGoldTask> goldTasks = bookTasksByType.get(type);
        return goldTasks == null ? null : goldTasks.get(key);
    }

    /**
     * 获取30日任务
     */
    public void loadThirtyTask(boolean immediate, Runnable success) {
        requestThirtyTask(immediate, success, null);
    }

    /**
     * Calls failure synchronously when offline or when both completion flags are set; otherwise
     * the outcome arrives later through the fetcher callback.
     */
    public void requestThirtyTask(boolean immediate, Runnable success, Runnable failure) {
        // 网络不可用，直接不请求。
        if (NetworkUtil.isNetworkUnavailable()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "网络不可用，不发起请求");
            }
            ThirtyTaskEventTracker.trackThirtyTaskPopup("请求失败", "", "网络不可用");
            if (failure != null) {
                failure.run();
            }
            return;
        }
        // 如果任务已经被标记为完成，就不发起请求。
        if (isThirtyAndImproveTaskFinished()) {

            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "本地已经标记30日任务 或 拉活任务 都已完成 不需要再次请求了，不发起请求");
            }
            ThirtyTaskEventTracker.trackThirtyTaskPopup("请求失败", "", "已经完成或者已经获取到非首日任务");

            if (failure != null) {
                failure.run();
            }
            return;
        }

        if (readPageRequester == null) {
            readPageRequester = new UserThirtyTaskFetcher();
        }

        // immediate drops the cached task first, so the popup and chapter-end getters return null
        // until this fetch succeeds.
        if (immediate && thirtyTaskData != null) {
            this.thirtyTaskData = null;
        }

        readPageRequester.fetch("read_page", (ok, taskData) -> {
            if (ok && taskData != null) {
                this.thirtyTaskData = taskData;
                if (PluginRely.isDebuggable()) {
                    LOG.D("UserThirtyTask_mgr", taskData.toString());
                }

                // A finished task, or one past its day threshold, sets the matching completion
                // flag: isNotSpecialTask true marks the thirty-day flag, false the reactivation
                // flag.
                if (thirtyTaskData.isFinished() || thirtyTaskData.isDayThresholdReached()) {
                    markThirtyOrImproveFinished(thirtyTaskData.isNotSpecialTask());
                }
                ThirtyTaskEventTracker.trackThirtyTaskPopup("请求成功", thirtyTaskData.isFinished() ? "已领取" : "未领取", "");
                if (success != null) {
                    success.run();
                }
            } else {
                // A failed fetch also clears the cached task, so the getters return null
                // afterwards.
                if (this.thirtyTaskData != null) {
                    this.thirtyTaskData = null;
                }

                if (failure != null) {
                    failure.run();
                }

                ThirtyTaskEventTracker.trackThirtyTaskPopup("请求失败", "", "未获取到有效的30日任务");
            }
        });
    }

    /**
     * 30日任务弹窗展示逻辑 前提：有30日任务 且未被完成
     *
     * @return 如果满足展示条件，返回对应的{@link ThirtyTaskData}，否则返回null
     */
    public ThirtyTaskData getThirtyTaskForPopup() {
        // Returns the cached task only when it is unfinished and its kind's popup flag is unset; a
        // reactivation task also needs its completion flag unset.
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务 或者 拉活任务");
            }
            ThirtyTaskEventTracker.trackThirtyTaskPopup("展示失败", "", "没有30日任务");
            return null;
        }

        if (thirtyTaskData.isFinished()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务 或者 拉活任务 已经完成，不展示投放关书弹窗");
            }
            ThirtyTaskEventTracker.trackThirtyTaskPopup("展示失败", "", "30日任务已经完成");
            return null;
        }

        if (thirtyTaskData.isNotSpecialTask()) {
            if (PluginRely.getSPBoolean("sp_key_usr_thirty_task_has_show", false)) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("UserThirtyTask_mgr", "30日任务弹窗曾经曝光过，不需要再展示");
                }
                ThirtyTaskEventTracker.trackThirtyTaskPopup("展示失败", "", "30日任务弹窗曾经曝光过");
                return null;
            }
        } else {
            if (PluginRely.getSPBoolean("sp_key_usr_improve_active_task_has_show", false)) {
                LOG.D("UserThirtyTask_mgr", "拉活回流任务弹窗曾经曝光过，不需要再展示");
                ThirtyTaskEventTracker.trackThirtyTaskPopup("展示失败", "", "拉活回流任务弹窗曾经曝光过");
                return null;
            }

            if (PluginRely.getSPBoolean("sp_key_usr_improveactive_task_has_finish", false)) {
                LOG.D("UserThirtyTask_mgr", "拉活回流任务已经完成");
                ThirtyTaskEventTracker.trackThirtyTaskPopup("展示失败", "", "拉活回流任务已经完成");
                return null;
            }
        }

        return thirtyTaskData;
    }

    /**
     * 获取30日任务在章末的展示策略
     *
     * @return 如果满足展示条件，返回对应的{@link ThirtyTaskData}，否则返回null
     */
    public ThirtyTaskData getChapterEndThirtyTask(long time) {
        // time is compared in milliseconds against chapterEndDayReadTime minutes, so a setting of
        // 15 needs at least 900000 ms; each kind then has its own exposure counter checked against
        // chapterEndShowLimit.
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务 或者 拉活任务");
            }
            return null;
        }
        LOG.D("UserThirtyTask_mgr", "当前任务是否30日任务："+thirtyTaskData.isNotSpecialTask() +
                "\n 任务具体信息：" + thirtyTaskData.toString());

        if (thirtyTaskData.isFinished()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务已经完成，不展示章尾");
            }
            return null;
        }

        if (thirtyTaskData.isDayThresholdReached()) {
            LOG.D("UserThirtyTask_mgr", "30日任务或者拉活任务，已经超出最大展示天数，不展示章尾");
            return null;
        }

        if (thirtyTaskData.isNotSpecialTask()) {//30日任务
            // 配置时长（单位：分钟）
            if (thirtyTaskData.chapterEndDayReadTime * 60000L > time) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("UserThirtyTask_mgr", "不满足阅读时长条件，不展示章尾：" +
                            "当前时长是" + time + "--配置时长：" + thirtyTaskData.chapterEndDayReadTime * 60000);
                }
                return null;
            }

            // The counters persist in SPHelper and grow through incThirtyExposeCount and
            // incImproveExposeCount; once a counter reaches chapterEndShowLimit the task is no
            // longer returned.
            int exposeCounts = SPHelper.getInstance().getInt("sp_key_usr_thirty_task_chapterend_exposecounts", 0);
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务已经曝光次数：" + exposeCounts + "---配置次数：" + thirtyTaskData.chapterEndShowLimit);
            }
            if (exposeCounts >= thirtyTaskData.chapterEndShowLimit) {
                return null;
            }
        } else {//拉活

            if (PluginRely.getSPBoolean("sp_key_usr_improveactive_task_has_finish", false)) {
                LOG.D("UserThirtyTask_mgr", "拉活回流任务已经完成");
                return null;
            }

            int exposeCounts = SPHelper.getInstance().getInt("sp_key_improve_activeusr_task_cpend_exposecounts", 0);
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "回流任务已经曝光次数：" + exposeCounts + "---配置次数：" + thirtyTaskData.chapterEndShowLimit);
            }
            if (exposeCounts >= thirtyTaskData.chapterEndShowLimit) {
                return null;
            }
        }
        return thirtyTaskData;
    }

    /**
     * 加到任务列表的当日次数，跨天清零
     */
    public int getAddToTasklistCount(String bookId) {
        // A timestamp from an earlier day resets the stored count to 0 before returning, so the
        // count always refers to today.
        Long timestamp = SPHelper.getInstance().getLong("key_add_to_tasklist_timestamp_" + bookId, 0L);
        if (!isSameDay(timestamp)) {
            SPHelper.getInstance().setInt("key_add_to_tasklist_count_" + bookId, 0);
            return 0;
        }
        return SPHelper.getInstance().getInt("key_add_to_tasklist_count_" + bookId, 0);
    }

    public void recordAddToTasklist(String bookId) {
        // Reads through getAddToTasklistCount, so yesterday's count restarts: a stored 2 from
        // yesterday becomes 1 today, and the timestamp moves to now.
        SPHelper.getInstance().setInt("key_add_to_tasklist_count_" + bookId, getAddToTasklistCount(bookId) + 1);
        SPHelper.getInstance().setLong("key_add_to_tasklist_timestamp_" + bookId, Util.getServerTimeOrPhoneTime());
    }

    /**
     * 上报推荐书任务
     */
    public void postRecommendBookTask(String bookKey, String incomeId, int type, String bookId) {
        // Fire-and-forget GET; on code 0 the daily count is recorded for bookKey, not for the
        // bookId sent to the server, and parse errors or other events are ignored.
        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("taskId", incomeId);
        reqParams.put("bookId", bookId);
        reqParams.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.addHashSignature(reqParams);
        reqParams.put("type", String.valueOf(type));
        String url = PluginRely.appendURLParam(URL.URL_GOLD_RECOMMEND_BOOK_PUSH + UrlParamUtil.toQueryString(reqParams, "usr"));
        url = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... params) {
                switch (event) {
                    case 5:
                        String response = String.valueOf(data);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                ReadTaskManager.getInstance().recordAddToTasklist(bookKey);
                            }
                        } catch (JSONException e) {
                        }
                        break;
                    default:
                        break;
                }
            }
        }, null);
    }

    /**
     * 获取本书阅读时长（秒）
     */
    public Long getBookReadTime(String bookId) {
        return BookReadTimeManager.getInstance().getReadTime(PluginRely.getUserName(), String.valueOf(bookId));
    }

    /**
     * 网络获取的书籍阅读时长+本次阅读时长
     *
     * @param realReadTime 本次阅读的实时时长
     */
    public Long getBookReadTotalTime(final Integer bookId, long realReadTime) {
        // Stored read time is in seconds, scaled to ms before the live ms are added: 120 s stored
        // plus 30000 ms read gives 150000.
        long showBookReadTime = getBookReadTime(String.valueOf(bookId)) * 1000; //转换单位为ms
        long totalTime = showBookReadTime + realReadTime;
        LOG.D("ReadTaskManager", "getBookReadTotalTimeMilli: bookId:" + bookId + ",totalTime:" + totalTime +
                ",server:" + showBookReadTime + "毫秒" + ",realReadTime:" + realReadTime + "毫秒");
        return totalTime;
    }

    /**
     * 阅读进度更新时检查新人阅读任务和新书任务
     */
    public void onReadProgress(long totalTime, int bookId, long showBookReadTime) {
        Util.inQuickClick();
        // totalTime feeds the new-user check and showBookReadTime the new-book check; both are
        // milliseconds.
        if (goldTasks != null) {
            checkNewUserTask(totalTime, bookId);
            checkNewBookTaskUpload(showBookReadTime, bookId);
        }
    }

    public ReadGoldTask getTask(String key) {
        return goldTasks.get(key);
    }

    public void addTask(ReadGoldTask task) {
        if (goldTasks == null || task == null) {
            return;
        }
        goldTasks.put(task.getKey(), task);
    }

    public void incImproveExposeCount() {
        int exposeCounts = SPHelper.getInstance().getInt("sp_key_improve_activeusr_task_cpend_exposecounts", 0);
        SPHelper.getInstance().setInt("sp_key_improve_activeusr_task_cpend_exposecounts", exposeCounts + 1);
    }

    public void incThirtyExposeCount() {
        int exposeCounts = SPHelper.getInstance().getInt("sp_key_usr_thirty_task_chapterend_exposecounts", 0);
        SPHelper.getInstance().setInt("sp_key_usr_thirty_task_chapterend_exposecounts", exposeCounts + 1);
    }

    /**
     * Stamps the key with the current time; isTaskShownToday then suppresses it for the rest of
     * that day in getReadTaskToShow and showNewBookTaskPopup.
     */
    public void saveTaskTime(String key) {
        if (!TextUtils.isEmpty(key)) {
            SPHelperTemp.getInstance().setLong(key, Util.getServerTimeOrPhoneTime());
        }
    }

    /**
     * 获取30日任务类型
     * @return 任务类型
     */
    public ThirtyTaskData getThirtyTaskType() {
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
            return null;
        }
        LOG.D("UserThirtyTask_mgr", "当前任务类型是：" + thirtyTaskData.taskType);
        return thirtyTaskData;
    }

    /**
     * 显示新书任务
     */
    public void showNewBookTaskPopup(TaskUiListener l, final int bookId) {
        // In progress: puts the one-book minutes and coins in the info bar and opens the popup
        // unless saveTaskTime stamped the task today. Completed: claims the reward 3 seconds later
        // without a callback.
        final ReadGoldTask readGoldTask = goldTasks.get("new_book_read_task");

        if (readGoldTask != null && readGoldTask.getCurrentBook() != null) {
            if (readGoldTask.getCurrentBook().isInProgress()) {
                JNIPaintInfobar.updateReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK,
                        String.format(APP.getString(R.string.read_task_bottom_info),
                                readGoldTask.getOneBookTime(),
                                readGoldTask.getOneBookCoin()));
                APP.sendEmptyMessage(210007);
                if (!isTaskShownToday(readGoldTask.getKey())) {
                    l.showTaskPopup(readGoldTask);
                }
            } else if (readGoldTask.getCurrentBook().isCompleted()) {
                APP.getCurrHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        postTaskRewardSimple(readGoldTask.getKey(), readGoldTask.getType(), readGoldTask.getInCrId(),
                                readGoldTask.getOneBookCoin(), readGoldTask.getOneBookTime(), 0, bookId);
                    }
                }, 3000);
            }
        }
    }

    public ReadGoldTask getNewBookTaskIfAvailable(String bookKey) {
        final ReadGoldTask task = this.getTask("new_book_read_task");
        if (task != null && task.getCurrentBook() != null) {
            // Offered while this book has been recorded fewer than 2 times today by
            // recordAddToTasklist.
            if (getAddToTasklistCount(bookKey) < 2) {
                return task;
            }
        }
        return null;
    }

}
