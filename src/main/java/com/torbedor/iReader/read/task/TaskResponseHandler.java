/*
 * Receives the open-book config JSON fetched by ReadTaskManager.loadTasksWithTypes and distributes
 * it. Coin totals, book read time, float and quit-dialog configs, risky book ids and red-envelope
 * data are handed on right away; when the switch is on, task entries are parsed by the manager and
 * stored in its maps. The book id and refresh flag given at construction travel on to
 * ResponseUpdateRunnable, which finishes the work.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.manager.BookIdUtil;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class TaskResponseHandler implements ConfigCallback {

    final ReadTaskManager taskManager;
    final TaskUiListener listener;
    final int bookId;
    final boolean refresh;

    TaskResponseHandler(ReadTaskManager taskManager, TaskUiListener listener, int bookId, boolean refresh) {
        this.taskManager = taskManager;
        this.listener = listener;
        this.bookId = bookId;
        this.refresh = refresh;
    }

    @Override
    public void onSuccess(JSONObject object) {
        if (object == null) return;

        if (object.has("totalCoin")) {
            int totalCoin = object.optInt("totalCoin");
            if (listener != null) {
                listener.updateTotalCoin(totalCoin);
            }
        }

        if (object.has("totalTime")) {
            long totalTime = object.optLong("totalTime");
            taskManager.saveBookReadTime(bookId, totalTime);
            if (listener != null) {
                listener.updateBookReadTotalTime(totalTime);
            }
        }

        if (object.has("floatConfig")) {
            String floatConfig = object.optString("floatConfig");
            FloatTaskConfig floatTaskConfig = taskManager.parseFloatConfig(floatConfig);
            if (listener != null) {
                listener.updateFloatConfig(floatTaskConfig);
            }
        }

        if (object.has("readQuitInfo")) {
            String readQuitInfo = object.optString("readQuitInfo");
            NewUserGoldConfig quitInfo = taskManager.parseReadQuitInfo(readQuitInfo);
            if (listener != null) {
                listener.updateNewUserGoldDialogConfig(quitInfo);
            }
        }

        if (object.has("riskUserBlackBook")) {
            JSONArray blackBook = object.optJSONArray("riskUserBlackBook");
            if (blackBook != null) {
                Set<String> blackSet = BookIdUtil.toIdSet(blackBook, false);
                if (listener != null) {
                    listener.updateRiskBookIds(blackSet);
                }
            }
        }

        JSONObject cashpack = object.optJSONObject("cashPackInfo");
        if (cashpack != null) {
            RedEnvelopesDataManager.getInstance().parseTasks(cashpack);
        }

        // 开关未打开时不处理后续配置
        int switchOpened = object.optInt("switch");
        // Below the switch check come the half-window URL, the monopoly banner, the task list and
        // the UI runnable, so with the switch off no tasks are stored and updateGoldNum and the
        // new-book popup never run.
        if (switchOpened != 1) return;

        if (object.has("halfWindowUrl")) {
            String halfWindowUrl = object.optString("halfWindowUrl");
            if (listener != null) {
                listener.updateHalfWelfareUrl(halfWindowUrl);
            }
        }

        JSONObject monopoly = object.optJSONObject("monopoly");
        if (monopoly != null) {
            String picUrl = monopoly.optString("pic_url");
            String url = monopoly.optString("url");
            if (!TextUtils.isEmpty(picUrl) && !TextUtils.isEmpty(url)) {
                // The banner is stored as a task under key_summer_task, with the picture URL in
                // showName and the link in content, only when both are non-empty.
                ReadGoldTask readGoldTask = new ReadGoldTask();
                readGoldTask.setKey("key_summer_task");
                readGoldTask.setShowName(picUrl);
                readGoldTask.setContent(url);
                taskManager.addTask(readGoldTask);
            }
        }

        // Read before the task loop; a missing field gives 0.
        int toadyCoin = object.optInt("todayCoin");
        JSONArray jsonArray = object.optJSONArray("config");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);

                ReadGoldTask readGoldTask = taskManager.parseGoldTask(jsonObject);
                if (readGoldTask == null) continue;
                // Tasks flagged onlyBook (type 44) go into the per-book map under this handler's
                // book id; all others go into the shared map keyed by task key.
                if (readGoldTask.isOnlyBook()) {
                    taskManager.addBookTask(bookId, readGoldTask);
                } else {
                    taskManager.addTask(readGoldTask);
                }
            }
        }

        // Posted after every task is stored, so showNewBookTaskPopup can find new_book_read_task.
        PluginRely.runOnUiThread(new ResponseUpdateRunnable(this, toadyCoin));
    }

    @Override
    public void onFail() {

    }
}
