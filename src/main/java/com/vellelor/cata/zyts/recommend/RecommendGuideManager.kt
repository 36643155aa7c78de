/*
 * Keeps two states shared through the companion object: the new-user answer fetched with
 * NewUserRequest, and the thirty-task guide progress. Callers of registerUserStateCallback wait in
 * a queue until GuideFetchCallback passes the reply back through dispatchResult, and later callers
 * get the cached answer. startThirtyTask asks ReadTaskManager for the task, then either broadcasts
 * the popup data or marks the guide done. A stored flag stops the dialog from being tried twice,
 * and an account switch clears the cached answer and fetches again.
 */
package com.vellelor.cata.zyts.recommend

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.vellelor.cata.zyts.request.NewUserRequest
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.account.AccountChangeAdapter
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.plugin.PluginRely.IRecommendTaskWrapper.TaskCompleteListener
import com.torbedor.iReader.plugin.PluginRely.IRecommendTaskWrapper.UserStateCallback
import com.torbedor.iReader.read.task.ReadTaskManager
import com.torbedor.iReader.tools.LOG
import java.util.concurrent.CopyOnWriteArrayList

internal class RecommendGuideManager private constructor() : RecommendTask {

    companion object {

        private val completeListeners: CopyOnWriteArrayList<TaskCompleteListener> by lazy { CopyOnWriteArrayList() }

        /**
         * taskState tracks the thirty-task guide: IDLE until startThirtyTask, LOADING from then
         * on, DONE after markTaskCompleted; the code here never sets it back to IDLE.
         */
        private const val STATE_IDLE = 0
        private const val STATE_LOADING = 1
        private const val STATE_DONE = 2
        @Volatile
        private var taskState = STATE_IDLE

        val instance by lazy {
            RecommendGuideManager()
        }

        fun dispatchResult(manager: RecommendGuideManager, show: Boolean) {
            manager.notifyCallbacks(show)
        }

        /**
         * Runs when startThirtyTask succeeds. The stored flag is set before the popup data is
         * read, so later calls stop at isGuideCompleted even if no data arrived; with data, a
         * local broadcast carries it and taskState stays LOADING.
         */
        private fun showThirtyTaskDialog(eventBookId: String?) {
            val manager = instance
            if (manager.isGuideCompleted()) {
                return
            }
            SPHelper.getInstance().setBoolean(manager.getCompleteKey(), true)
            val info = ReadTaskManager.getInstance().getThirtyTaskForPopup()
            if (info != null) {
                val intent = Intent()
                intent.action = "dj.action.showthirtytask.dialog"
                info.eventBookId = eventBookId
                intent.putExtra("param_parcelable_data", info)
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent)
            } else {
                manager.markTaskCompleted()
                LOG.I("UserThirtyTask_mgr", "数据异常" + info)
            }
        }

        private fun handleDataError() {
            val manager = instance
            manager.markTaskCompleted()
            LOG.I("UserThirtyTask_mgr", "数据异常")
        }

        private val stateListeners: CopyOnWriteArrayList<UserStateCallback> by lazy { CopyOnWriteArrayList() }

        /**
         * Callbacks waiting for the new-user answer; emptied after each delivered reply, but kept
         * when a reply is dropped for a refetch.
         */
        private val pendingCallbacks: CopyOnWriteArrayList<UserStateCallback> by lazy { CopyOnWriteArrayList() }

        private val accountListener: AccountChangeAdapter by lazy {
            object : AccountChangeAdapter() {
                override fun onBeforeAccountChange(
                    oldAccount: String?, newAccount: String?
                ): Boolean {
                    LOG.I("manager_recommend_guide", "账号切换")
                    val manager = instance
                    // Switching accounts drops the cached new-user result and starts a fresh fetch
                    // for the new account, once any fetch still in flight has replied.
                    val loading = cachedResult.first == STATE_LOADING
                    // Example: a switch while LOADING keeps LOADING and sets refetchPending, so
                    // the old reply is dropped and one more request goes out; from IDLE or DONE
                    // the state returns to IDLE and the registration below sends the request.
                    if (loading) refetchPending = true
                    cachedResult = Pair(if (loading) STATE_LOADING else STATE_IDLE, null)
                    manager.registerUserStateCallback { show ->
                        onUserState(show)
                    }
                    return false
                }

                private fun onUserState(
                    show: Boolean
                ) {
                }
            }
        }

        init {
            Account.getInstance().addChangeCallback(accountListener)
        }

        /**
         * first is the fetch state and second the answer; a non-null second lets
         * registerUserStateCallback reply without a request.
         */
        @Volatile
        private var cachedResult: Pair<Int, Boolean?> = Pair(STATE_IDLE, null)

        @Volatile
        private var refetchPending = false

        /** Forgets the new-user answer, so the next registerUserStateCallback asks again. */
        fun clearCachedResult() {
            cachedResult = Pair(STATE_IDLE, null)
        }
    }

    /**
     * 判断任务是否在今天执行过
     */
    override fun isRunning(): Boolean =
        AdUtil.getTodayCount(AdUtil.buildUserNamePreKey("sp_key_recommend_guide_result")) >= 1

    /**
     * Whatever state is passed, the call records today's count under the key isRunning reads and
     * notifies each complete listener.
     */
    override fun setTaskState(state: Int) {
        AdUtil.setTodayCount(AdUtil.buildUserNamePreKey("sp_key_recommend_guide_result"))
        for (listener in completeListeners) {
            listener?.onComplete()
        }
    }

    /**
     * Replies at once with the current completion state, and again with true when
     * markTaskCompleted moves to DONE; a repeated add is stored only once.
     */
    fun addStateListener(cb: UserStateCallback) {
        cb.onResult(isTaskCompleted())
        if (!stateListeners.contains(cb)) stateListeners.add(cb)
    }

    override fun removeTaskCompleteListener(listener: TaskCompleteListener) {
        completeListeners.remove(listener)
    }

    override fun addTaskCompleteListener(listener: TaskCompleteListener) {
        if (!completeListeners.contains(listener)) {
            completeListeners.add(listener)
        }
    }

    fun removeStateListener(cb: UserStateCallback) {
        stateListeners.remove(cb)
    }

    fun completeIfNotDone() {
        if (isTaskCompleted()) return
        markTaskCompleted()
    }

    fun isTaskCompleted(): Boolean {
        return taskState == STATE_DONE
    }

    fun isTaskStarted(): Boolean {
        return taskState != STATE_IDLE
    }

    /**
     * LOADING is set before the stored-flag check; if the flag is set, isGuideCompleted moves to
     * DONE and returns, otherwise ReadTaskManager answers through showThirtyTaskDialog or
     * handleDataError.
     */
    fun startThirtyTask(bookId: String? = null) {
        taskState = STATE_LOADING
        if (this.isGuideCompleted()) {
            return
        }
        ReadTaskManager.getInstance().requestThirtyTask(
            true,
            Runnable {
                showThirtyTaskDialog(bookId)
            }) {
            handleDataError()
        }
    }

    private fun isGuideCompleted(): Boolean {
        if (SPHelper.getInstance().getBoolean(getCompleteKey(), false)) {
            markTaskCompleted()
            LOG.I("UserThirtyTask_mgr", "已完成")
            return true
        }
        return false
    }

    private fun getCompleteKey(): String {
        return AdUtil.buildUserNamePreKey("is_complete_guide_thirty_task")
    }

    /**
     * While DONE, calls return at once, so each state listener receives true only on the move into
     * DONE.
     */
    private fun markTaskCompleted() {
        if (this.isTaskCompleted()) {
            return
        }
        LOG.I("UserThirtyTask_mgr", "完成30天任务引导，无论是否显示成功")
        taskState = STATE_DONE
        for (cb in stateListeners) {
            cb.onResult(true)
        }
    }

    /**
     * A cached answer replies at once without queueing; otherwise the callback is queued once, and
     * only IDLE sends a request, so callers arriving while LOADING share one reply.
     */
    override fun registerUserStateCallback(callback: UserStateCallback) {
        if (cachedResult.second != null) {
            callback.onResult(cachedResult.second ?: false)
            return
        }
        if (!pendingCallbacks.contains(callback)) {
            pendingCallbacks.add(callback)
        }
        if (cachedResult.first == STATE_IDLE) {
            cachedResult = cachedResult.copy(first = STATE_LOADING)
            NewUserRequest().requestNewUser(GuideFetchCallback())
        }
    }

    private fun notifyCallbacks(show: Boolean) {
        // A set refetchPending means this reply came from before an account switch: it is dropped,
        // a fresh request goes out, and the queue waits for the next reply.
        if (refetchPending) {
            refetchPending = false
            NewUserRequest().requestNewUser(GuideFetchCallback())
            return
        }
        // Otherwise the answer is cached, each queued callback gets it once, and the queue is
        // emptied.
        cachedResult = cachedResult.copy(first = STATE_DONE, second = show)
        for (cb in pendingCallbacks) {
            cb?.onResult(show)
        }
        pendingCallbacks.clear()
    }
}
