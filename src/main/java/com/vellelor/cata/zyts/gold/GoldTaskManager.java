/*
 * Keeps the current user's gold tasks in memory, refreshes them from the server and mirrors them
 * into CoinTaskDb. fetchConfig, which loadTasks also reaches, asks GoldTaskRemote for the config
 * and replaces taskMap with GoldConfigParser's result. It then saves each task under the account's
 * user name before signalling success. claimTask hands out valid tasks from that map. uploadTask
 * reports a finished task and turns the server reply into a TaskResponseBean or a failure.
 */
package com.vellelor.cata.zyts.gold;

import android.os.Bundle;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;
import com.torbedor.iReader.task.gold2.listener.CallBack;
import com.torbedor.iReader.task.gold2.listener.ITaskUploadListener;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class GoldTaskManager {
    /**
     * Starts as a ConcurrentHashMap, but each successful fetch replaces it with the parser's
     * HashMap or with null. That is why every method here checks it for null first.
     */
    private Map<Integer, GoldTasknd> taskMap = new ConcurrentHashMap<>();
    private CoinTaskDb store = new CoinTaskDb();
    private GoldTaskRemote remote = new GoldTaskRemote();

    public GoldTaskManager() {
    }

    /**
     * Writes each in-memory task to the store under the current user name and the task's type key.
     * An existing row is updated and a missing one inserted, both with book id 0. A null or empty
     * map writes nothing.
     */
    private void saveTasks() {
        if (taskMap == null || taskMap.size() <= 0) {
            return;
        }
        for (Integer key : taskMap.keySet()) {
            GoldTasknd goldTask = taskMap.get(key);
            if (goldTask == null) {
                continue;
            }
            String userName = Account.getInstance().getUserName();
            if (store.hasTask(userName, key)) {
                store.update(userName, goldTask, 0);  // 更新
            } else {
                store.insert(userName, goldTask, 0); // 新增
            }
        }
    }

    /**
     * 任务加载
     */
    public void loadTasks(String tts, CallBack callBack) {
        // Passes a null Bundle, so the request carries only the tts type string.
        fetchConfig(tts, null, callBack);
    }


    public void uploadTask(final GoldTasknd task, int coin, int bookId, final ITaskUploadListener listener) {
        // bookId travels to the remote as its subType argument.
        remote.uploadTask(task, coin, bookId, new GoldTaskRemote.RequestCallback() {
            @Override
            public void onFail(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onFail(errCode, errMsg);
                }
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    int code = json.optInt("code");
                    String msg = json.optString("msg");
                    // A code-0 reply with a body fills coin, drawTime and count into the bean. A
                    // code-0 reply without a body, or any exception while parsing, falls through
                    // to the generic -1 failure at the end.
                    if (code == 0) {
                        TaskResponseBean bean = new TaskResponseBean();
                        JSONObject obj = json.optJSONObject("body");
                        if (obj != null) {
                            bean.coin = obj.optInt("coin");
                            bean.lastGetTime = obj.optLong("drawTime");
                            bean.hasCompletedCounts = obj.optInt("count");
                            if (listener != null) {
                                listener.onUploadFinish(bean);
                            }
                            return;
                        }

                    } else {
                        // A non-zero code passes the server's own code and msg to the listener.
                        if (listener != null) {
                            listener.onFail(code, msg);
                            return;
                        }
                    }

                } catch (Exception e) {

                }
                if (listener != null) {
                    listener.onFail(-1, "解析异常");
                }

            }
        });
    }


    /**
     * The map key is the task type set by the parser. A task is returned only if isValid holds,
     * and createAward is called on it first; every other case returns null.
     */
    public GoldTasknd claimTask(int incId) {
        if (taskMap == null || taskMap.size() <= 0) {
            return null;
        }

        GoldTasknd task = taskMap.get(incId);
        if (task != null && task.isValid()) {
            task.createAward();
            return task;
        } else {
            return null;
        }

    }

    public void fetchConfig(String tts, Bundle bundle, final CallBack callBack) {
        remote.fetchConfig(tts, bundle, new GoldTaskRemote.RequestCallback() {
            @Override
            public void onFail(int errCode, String errMsg) {
                if (callBack != null) {
                    callBack.onFail(errCode, errMsg);
                }
            }

            @Override
            public void onSuccess(String data) {
                // The old tasks are dropped before parsing. A rejected reply therefore leaves
                // taskMap null, and the success callback still fires.
                if (taskMap != null) {
                    taskMap.clear();
                }
                taskMap = GoldConfigParser.parseConfig(data);
                LOG.I("Gold2", "fetch result 结果:" + data);
                saveTasks();
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
    }

    public void clearStoredTasks() {
        // Removes the stored rows for the current user only. clearTasks, by contrast, empties just
        // the in-memory map.
        store.deleteByUid(Account.getInstance().getUserName());
    }

    public void clearTasks() {
        if (taskMap != null)
            taskMap.clear();
    }

    public void update(String userName, GoldTasknd item, int booId) {
        store.update(userName, item, booId);
    }
}
