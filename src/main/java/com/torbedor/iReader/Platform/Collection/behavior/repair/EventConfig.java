/*
 * Holds the settings for one event stream: where its log file lives, its topic, scene and data
 * type, batching and file-size limits, upload delay, a listener and optional parameter data.
 * Instances are made only through the nested Builder. Its build method copies each builder field
 * into a new EventConfig, and the getters simply return those values. EventQueue reads the path,
 * cache size and maximum file size to decide when and where records are written and when a file is
 * rotated.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.io.Serializable;

public class EventConfig implements Serializable {

    /**
     * Data-type codes; values 2, 3, 5, 6 and 7 match the scene codes with the same meaning below.
     */
    public static final int DATA_TYPE_BOOKSTORE = 2;
    public static final int DATA_COLLECT_APP = 3;
    public static final int DATA_REALTIME_REPAIR = 5;
    public static final int DATA_AD_SHOW = 6;
    public static final int DATA_AD_SHOW_AB = 7;


    // 场景，其实这里就是上传数据，配合 topic 上传数据事件
    public static final int SCENE_BOOKSTORE_SHOW = 2;
    public static final int SCENE_COLLECT_APP = 3;
    /**
     * Scenes 4 and 8 have no data-type constant with the same number.
     */
    public static final int SCENE_UC_EVENT = 4;
    public static final int SCENE_REALTIME_REPAIR = 5;
    public static final int SCENE_AD_SHOW = 6;
    public static final int SCENE_AD_SHOW_AB = 7;
    public static final int SCENE_AD_SPLASH_AB = 8;

    public static final String SHOW_BOOK_STORE = "SHOW_BOOK_STORE";


    private int mDataType;
    /**
     * Milliseconds, as suggested by ReportConfig.uploadIntervalMillis being passed in by
     * AdEventLogHelper.
     */
    private long mDelayTime;
    /**
     * Number of pending records EventQueue collects before writing them to the file; zero or less
     * makes every add write at once.
     */
    private int mCacheSize;
    private long mMinFileSize;
    /**
     * In bytes; EventQueue treats zero or a negative value as unset and uses its own 5 KB default.
     */
    private int mMaxSingleFileSize;
    private int mScene;
    private String mTopic;
    private UploadListener mUploadListener;
    private Object mParamData;
    private boolean mRunOnAppStart;

    private String mLogAdapter;
    private String mLogPath;

    public String getLogAdapter() {
        return mLogAdapter;
    }

    public String getLogPath() {
        return mLogPath;
    }

    public int getDataType() {
        return mDataType;
    }

    public long getDelayTime() {
        return mDelayTime;
    }

    public int getCacheSize() {
        return mCacheSize;
    }

    public long getMinFileSize() {
        return mMinFileSize;
    }

    /**
     * Named getMaxSingleSize, but it returns the value set through setMaxSingleFileSize.
     */
    public int getMaxSingleSize() {
        return mMaxSingleFileSize;
    }

    public int getScene() {
        return mScene;
    }

    public String getTopic() {
        return mTopic;
    }

    public UploadListener getUploadListener() {
        return mUploadListener;
    }

    public Object getParamData() {
        return mParamData;
    }

    public boolean runOnAppStart() {
        return mRunOnAppStart;
    }

    /**
     * Defaults are zero or null for every field except runOnAppStart, which starts true.
     */
    public static class Builder implements Serializable {
        private int mDataType;
        private long mDelayTime;
        private int mCacheSize;
        private long mMinFileSize;
        private int mScene;
        private String mTopic;
        private UploadListener mUploadListener;
        private Object mParamData;
        private boolean mRunOnAppStart = true;
        private int mMaxSingleFileSize;


        private String mLogAdapter;
        private String mLogPath;

        public Builder() {
        }

        public Builder setLogAdapter(String logAdapter){
            mLogAdapter = logAdapter;
            return this;
        }

        public Builder setLogPath(String logPath){
            mLogPath = logPath;
            return this;
        }

        public Builder setDataType(int mDataType) {
            this.mDataType = mDataType;
            return this;
        }

        public Builder setDelayTime(long mDelayTime) {
            this.mDelayTime = mDelayTime;
            return this;
        }

        public Builder setCacheSize(int mCacheSize) {
            this.mCacheSize = mCacheSize;
            return this;
        }

        /**
         * Takes an int but stores it in a long field, so values above Integer.MAX_VALUE cannot be
         * set through this method.
         */
        public Builder setMinFileSize(int minFileSize) {
            this.mMinFileSize = minFileSize;
            return this;
        }

        public Builder setMaxSingleFileSize(int maxSingleFileSize){
            this.mMaxSingleFileSize = maxSingleFileSize;
            return this;
        }

        public Builder setScene(int mScene) {
            this.mScene = mScene;
            return this;
        }

        public Builder setTopic(String mTopic) {
            this.mTopic = mTopic;
            return this;
        }

        public Builder setUploadListener(UploadListener mUploadListener) {
            this.mUploadListener = mUploadListener;
            return this;
        }

        public Builder setParamData(Object mParamData) {
            this.mParamData = mParamData;
            return this;
        }

        public Builder runOnAppStart(boolean runOnAppStart) {
            mRunOnAppStart = runOnAppStart;
            return this;
        }

        /**
         * Each call makes a new EventConfig from the builder's current values, so one builder can
         * produce several configs.
         */
        public EventConfig build() {
            EventConfig eventConfig = new EventConfig();
            eventConfig.mLogAdapter = mLogAdapter;
            eventConfig.mLogPath = mLogPath;
            eventConfig.mScene = mScene;
            eventConfig.mDelayTime = mDelayTime;
            eventConfig.mDataType = mDataType;
            eventConfig.mCacheSize = mCacheSize;
            eventConfig.mMinFileSize = mMinFileSize;
            eventConfig.mTopic = mTopic;
            eventConfig.mUploadListener = mUploadListener;
            eventConfig.mParamData = mParamData;
            eventConfig.mRunOnAppStart = mRunOnAppStart;
            eventConfig.mMaxSingleFileSize = mMaxSingleFileSize;
            return eventConfig;
        }
    }
}
