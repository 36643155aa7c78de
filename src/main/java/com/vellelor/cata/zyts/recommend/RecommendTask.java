/*
 * Contract for a recommendation task with integer states 1 to 4, completion listeners and a
 * user-state callback. The same state values are repeated as public constants in the nested
 * Constants holder.
 */
package com.vellelor.cata.zyts.recommend;

import com.torbedor.iReader.plugin.PluginRely;

import org.jetbrains.annotations.NotNull;

public interface RecommendTask {

    @NotNull
    Constants DEFAULT_INSTANCE = Constants.INSTANCE;

    int STATE_READY = 1;
    int STATE_RUNNING = 2;
    int STATE_DONE = 3;
    int STATE_FAILED = 4;

    boolean isRunning();

    void setTaskState(int i);

    void addTaskCompleteListener(@NotNull PluginRely.IRecommendTaskWrapper.TaskCompleteListener listener);

    void removeTaskCompleteListener(@NotNull PluginRely.IRecommendTaskWrapper.TaskCompleteListener listener);

    void registerUserStateCallback(@NotNull PluginRely.IRecommendTaskWrapper.UserStateCallback callback);

    /**
     * Cannot be instantiated from outside; its single instance is the one exposed as
     * DEFAULT_INSTANCE.
     */
    final class Constants {

        public static final int STATE_READY = 1;
        public static final int STATE_RUNNING = 2;
        public static final int STATE_DONE = 3;
        public static final int STATE_FAILED = 4;

        static final Constants INSTANCE = new Constants();

        private Constants() {
        }

    }

}
