/*
 * Measures how long one book is read, listened to or played by TTS, and reports that time as
 * behavior events. Each instance adds up time across start and pause calls: beginTime marks the
 * running segment on a monotonic clock, and savedDuration holds the sum of earlier segments. A
 * started instance joins a shared static list. The static getters sum that list for per-book or
 * all-book daily totals, and stopAll drains it. A report builds an event map from the accumulated
 * time, notifies the callback and the state listener, and sends the events. It then either resets
 * the instance or restarts the segment from now. Time spent offline is tracked in parallel through
 * source changes.
 */
package com.torbedor.iReader.task;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.bookTrack.BookTrack;
import com.vellelor.cata.zyts.logupload.LogTopics;
import com.torbedor.iReader.DB.ReadHistoryDb;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * 阅读 / 听书时长统计
 */
public class ReadDuration implements TaskTimer {
    public static final String TYPE_LISTEN = "listen"; // 听书
    public static final String TYPE_READ = "read"; // 文字书
    public static final String TYPE_TTS = "TTS"; // TTS 朗读
    public static final String TYPE_ONLINE = "online";
    public static final String TYPE_LOCAL = "local"; // 本地
    public static final String TYPE_CLUB = "club"; // 知识付费
    /**
     * In milliseconds. isAboveThreshold compares with >=, so exactly 10000 counts as valid.
     */
    public static final int MIN_VALID_DURATION = 10000; // 10s 的阈值
    /**
     * Copy-on-write, so the static getters and stopAll can iterate while start adds instances or
     * onForegroundChanged removes them. Each loop sees a snapshot and never throws
     * ConcurrentModificationException.
     */
    private static List<ReadDuration> INSTANCES = new CopyOnWriteArrayList<>();

    /**
     * "0" means the book has no id. getBookSha then hashes the file name instead, and setBookId
     * and start skip the per-book history lookup.
     */
    public String bookId = "0";
    public String programId = ""; // 节目id
    public String bookType = ""; // 书籍类型
    public String readType = ""; // 阅读 read 听书 listen
    public String playType = ""; // 播放方式
    public int source = -1; // 来源
    private String filePath = ""; // 阅读文件路径
    private boolean realTime; //是否实时上报
    /**
     * A LinkedHashSet drops duplicate chapter ids and keeps first-insertion order, so
     * getChapterIds lists each chapter once, in the order it was first added.
     */
    public Set<String> chapterSet = new LinkedHashSet<>(); // 章节
    /**
     * Taken from DATE.getFixedTimeStamp rather than the elapsed clock, and set only on the first
     * start after a reset. While it is zero, buildEventMap returns null and nothing is reported.
     */
    public volatile long openBookBeginTime = 0; //  单次开书的时间
    /**
     * Nonzero means a segment is running. The value is an elapsedRealtime reading, so it is only
     * meaningful as a difference against getCurrentTime.
     */
    public volatile long beginTime = 0; // 本段计时的开始时刻
    public volatile long savedDuration = 0; // 暂停前累计的时长
    /**
     * Zero means no offline span is open. accumulateNetInvalidDuration closes a span and folds it
     * into netInvalidSavedDuration.
     */
    public long netInvalidBeginTime = 0; // 断网计时的开始时刻
    public long netInvalidSavedDuration = 0; // 离线状态下的阅读时长
    public long readDuration = 0; //单次阅读时长
    public long pauseTime = 0;

    /**
     * Baseline in milliseconds, loaded as seconds times 1000. After each report buildEventMap adds
     * the reported time to it, so getTodayReadDuration stays continuous even though the elapsed
     * time drops back to zero.
     */
    public long todayReadDurationBeginReport = 0; //今天已经阅读的时长
    public long curBookTodayReadDurationBeginReport = 0; //记录当前阅读书籍的已经阅读的时长，用于统计当前阅读的实时阅读时长
    public long todayReadDurationRemainder = 0;
    /**
     * Cleared only by init and not by reset, so it keeps growing across reports for the life of
     * the instance.
     */
    public long todayReportedDuration = 0; //本实例已经上报的时长
    private ReadCallback callback;
    private PausableTask stateListener;
    private boolean isReadBook() {
        return TYPE_READ.equals(readType);
    }

    /**
     * Instances come only from create(). Registration in INSTANCES waits for start.
     */
    private ReadDuration() {
        init();
    }

    private void logReadEvent(String msg, Map eventMap) {
        if(null != eventMap ) {
            LOG.APM_E(LOG.DJ_APM_READ_DURATION, getReadTypeOrUnknown() +", " + msg + "-->\n" + eventMap.toString());
        } else {
            LOG.APM_W(LOG.DJ_APM_READ_DURATION, getReadTypeOrUnknown() +", " + msg +"-->\n"+ toString());
        }
    }

    /**
     * 如果网络变了，累加
     *
     * @param time 结束时刻
     */
    private void accumulateNetInvalidDuration(long time) {
        // 累加时长记录，如果结束时刻不存在就不记录。
        if (netInvalidBeginTime > 0 && time > 0) {
            // Example: span opened at 5000 and closed at 12000 adds 7000 ms. A zero time or a span
            // that was never opened adds nothing.
            netInvalidSavedDuration += (time - netInvalidBeginTime);
        }
        // Cleared even when nothing was added, so the same span is never counted twice.
        netInvalidBeginTime = 0;
    }

    /**
     * 值变化时通知所有实例
     */
    public static void notifySourceChanged(int oldSource, int newSource) {
        // Instances are notified only when the value actually changes. Null entries are skipped.
        if (oldSource != newSource) {
            for (ReadDuration duration : INSTANCES) {
                if (duration != null) {
                    duration.onSourceChanged(newSource);
                }
            }
        }
    }

    /**
     * 创建实例
     */
    public static ReadDuration create() {
        return new ReadDuration();
    }

    /**
     * 停止所有运行的实例 并上报
     */
    public static void stopAll() {
        // 遍历副本，上报时实例会从列表中移除
        for (ReadDuration duration : new ArrayList<>(INSTANCES)) {
            if (duration != null) {
                // Passing true marks each event built here with crash_mark. The instance is also
                // removed from the list and reset.
                duration.onForegroundChanged(true);
            }
        }
    }



    private String getBookSha() {
        // Hashes the file name when the id is empty or "0" (case-insensitive compare), and the id
        // otherwise.
        return TextUtils.isEmpty(bookId) || bookId.equalsIgnoreCase("0") ?  // 书籍 id 不存在时
                BookKeyHelper.sha256String(FILE.getName(filePath)) : BookKeyHelper.sha256String(bookId);
    }

    /**
     * The parameter shadows the source field, which this method leaves unchanged. Any open offline
     * span is closed first, and a new one opens only when the source becomes -1 while a segment
     * runs.
     */
    private void onSourceChanged(int source) {
        long time = getCurrentTime();
        accumulateNetInvalidDuration(time);
        // 变为 -1 且正在计时，开始记录断网时长
        if (source == -1 && isInReading()) {
            netInvalidBeginTime = getCurrentTime();
        }
    }


    private long getCurrentTime() {
        // Elapsed realtime is used so every interval here is a difference of the same monotonic clock and
        // ignores wall-clock changes. It also keeps advancing during deep sleep.
        return SystemClock.elapsedRealtime();
    }

    private String getChapterIds() {
        // Example: chapters added as "12", "15", "12" give "12,15".
        int size = chapterSet.size();
        if (size == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String[] array = chapterSet.toArray(new String[size]);
        for (int i = 0; i < size; i++) {
            String s = array[i];
            if (i != 0) {
                sb.append(",");
            }
            sb.append(s);
        }
        return sb.toString();
    }

    public  void initTodayReadDuration() {
        // Loads only while the baseline is not positive, so time already counted this session is
        // not overwritten.
        if (todayReadDurationBeginReport <= 0) {
            todayReadDurationBeginReport = PluginRely.getTodayReadingTime() * 1000L;     // 开始的时候的时长
        }
    }

    private boolean isAboveThreshold(long duration) {
        return duration >= MIN_VALID_DURATION;
    }
    /**
     * buildEventMap both validates and updates readDuration and the baselines, so the callback and
     * listener below receive the freshly computed duration. Nothing is notified or sent when it
     * returns null.
     */
    private void reportReadEvents(boolean isOnCrash) {
        HashMap<String, String> data = buildEventMap(isOnCrash);
        if (data != null) {
            if(null != callback) {
                callback.onReport(readDuration);
            }
            if(null != stateListener) {
                stateListener.onReport(readDuration);
            }
            // Real-time mode sends one user-behavior event. Otherwise the same map goes out twice,
            // once untopiced and once to the read-time topic.
            if (realTime) {
                logReadEvent("event-realtime", data);
                BEvent.event(LogTopics.userBehaviorEvent, true, "reading_time",
                        data, true, null);
            } else {
                BEvent.event(null, false, "reading_time",
                        data, false, null);
                BEvent.event(LogTopics.readTimeEvent, true, "reading_time",
                        data, false, null, true);
                logReadEvent("event-notRealTime", data);
            }
            // Integer division truncates to whole seconds: 12345 ms becomes 12.
            TaskMgr.getInstance().addReadTask(bookId, bookType, (int) (readDuration / 1000), readType);
            todayReportedDuration += readDuration;
        } else {
            LOG.APM_I(LOG.DJ_APM_READ_DURATION, getReadTypeOrUnknown() +" , eventMap is null ");
        }
    }

    /**
     * 构建上报事件数据
     *
     * @param isOnCrash 是否 crash 上报
     * @return map
     */
    private HashMap<String, String> buildEventMap(boolean isOnCrash) {
        // Mutates state as it builds the map: it closes the offline span and adds readDuration to
        // both today baselines. Calling it a second time without a reset would count the same time
        // twice, so reportReadEvents is its only caller.
        logReadEvent(" 1. buildEventMap: isOnCrash = " + isOnCrash + " mOpenBookBeginTime == 0 ? " + (this.openBookBeginTime == 0) + " mOpenBookBeginTime " + this.openBookBeginTime, null);
        if (openBookBeginTime == 0) {
            return null;
        }
        long time = getCurrentTime();
        // The offline span is closed before the snapshot, so offlinereadtime covers time up to
        // this moment.
        accumulateNetInvalidDuration(time);
        // Includes the running segment as well as savedDuration.
        readDuration = getElapsedDuration();
        logReadEvent(" 2. buildEventMap: getCurrentTime() = "+getCurrentTime()+" mReadDuration " + readDuration, null);
        // A zero-length session produces no event and leaves the baselines untouched.
        if (readDuration <= 0) {
            return null;
        }
        //累加今日已阅读时间
        todayReadDurationBeginReport +=readDuration;
        //累加当前书籍今日已阅读时间
        curBookTodayReadDurationBeginReport+= readDuration;
        // Keeps only the sub-second part of each report. Example: 12345 ms adds 345.
        todayReadDurationRemainder += (readDuration % 1000L);

        HashMap<String, String> map = new HashMap<>();
        map.put("begintime", String.valueOf(openBookBeginTime));
        map.put("readtime", String.valueOf(readDuration));
        map.put("book_id", bookId);
        map.put("booksha", getBookSha());
        map.put("tg", bookType);
        map.put("type", readType);
        map.put("cid", getChapterIds()); // 章节 id 列表
        map.put("offlinereadtime", String.valueOf(netInvalidSavedDuration)); // 断网时长
        BookTrack.get(bookId).fillReadDuration(map);
        // The src key is left out entirely while the source is unset (-1).
        if (source != -1) {
            map.put("src", String.valueOf(source));
        }
        if (isOnCrash) {
            map.put("crash_mark", "true");
        }

        // Only sessions with a play type also emit a click event. Club and listen sessions set
        // biz_type; any other read type sends the event without it.
        if (!TextUtils.isEmpty(playType)) {// 收听相关
            map.put("play_type", playType);

            ArrayMap<String, String> clickEventContent = new ArrayMap<>();
            if (TYPE_CLUB.equals(readType)) {
                clickEventContent.put("biz_type", "knowledge_pay");
            } else if (TYPE_LISTEN.equals(readType)) {
                // Overwrites the chapter list put into cid above.
                map.put("cid", programId); // 听书时 cid 为节目 id
                clickEventContent.put("biz_type", "treader");
            }
            clickEventContent.put("page_type", "detail");
            clickEventContent.put("page_key", bookId);
            clickEventContent.put("cli_res_type", "eff_play");
            clickEventContent.put("play_mode", playType); // 听书这边就是收听类型
            clickEventContent.put("cli_res_id", programId);// 听书这边为 pid
            BEvent.clickEvent(clickEventContent, true, null);
        }
        return map;
    }

    @Override
    public void init() {
        // reset leaves todayReportedDuration alone, so init clears it here before loading the
        // daily baseline.
        reset();
        todayReportedDuration = 0;
        initTodayReadDuration();
    }

    /**
     * 上报本次时长，移除并重置实例
     *
     * @param isOnCrash 是否 crash 上报
     */
    @Override
    public synchronized void onForegroundChanged(boolean isOnCrash) {
        LOG.APM_D(LOG.DJ_APM_READ_DURATION,getReadTypeOrUnknown() +" ,event1 isOnCrash " + isOnCrash);
        // Reports before reset, since reset zeroes the timing fields the report reads. The today
        // baselines survive reset, so getTodayReadDuration does not drop after this call.
        reportReadEvents(isOnCrash);
        // Removed from the shared list until the next start registers it again.
        INSTANCES.remove(this);
        reset();
    }
    public ReadDuration setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /**
     * 设置来源，-1 为未设置
     *
     * @param source 来源
     * @return
     */
    public ReadDuration setSource(int source) {
        this.source = source;
        return this;
    }

    public ReadDuration setBookType(String bookType) {
        this.bookType = bookType;
        return this;
    }
    public ReadDuration setStateListener(PausableTask task) {
        this.stateListener = task;
        return this;
    }
    public ReadDuration setBookId(String id) {
        this.bookId = id;
        // The per-book baseline is loaded only once. A later book id keeps the first book's value
        // until that baseline is cleared.
        if (curBookTodayReadDurationBeginReport <= 0) {
            if (!TextUtils.isEmpty(id) && !"0".equals(bookId)) {
                curBookTodayReadDurationBeginReport = ReadHistoryDb.getInstance().getTodayReadTime(bookId) * 1000L;     // 开始的时候的时长
            }
        }
        return this;
    }
    public ReadDuration addChapter(String id) {
        if (!TextUtils.isEmpty(id)) {
            chapterSet.add(id);
        }
        return this;
    }
    public ReadDuration setReadType(String type) {
        this.readType = type;
        return this;
    }
    public ReadDuration setRealTime(boolean realTime) {
        this.realTime = realTime;
        return this;
    }

    public ReadDuration setCallback(ReadCallback callback) {
        this.callback = callback;
        return this;
    }

    public boolean getRealTime(){
        return realTime;
    }

    public synchronized boolean isInReading() {
        // Paused and never-started instances both report false.
        return beginTime != 0L;
    }
    public synchronized void onExternalEvent() {
        LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeOrUnknown() + " , 外界调用event() \n" + Log.getStackTraceString(new Throwable()));
        // 后台 && 正在阅读电子书
        if (!APP.sIsFontground && isReadBook()) {
            LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeOrUnknown() +" , 此时应用在后台，调用event1");
            onForegroundChanged(false);
        } else {
            LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeOrUnknown() + " ,此时应用在前台 或者 非文字书阅读，调用 event2");
            reportReadEvents(false);
            // Cleared after reporting so the next report counts only time from here on.
            // openBookBeginTime is kept, so later events carry the original open time.
            savedDuration = 0;
            netInvalidSavedDuration = 0;
            // A paused instance stays paused. A running one restarts its segment at now, since the
            // reported time was already taken from the old beginTime.
            if (isInReading()) { // 正在阅读中
                beginTime = getCurrentTime();
                logReadEvent("event2: mBeginTime被赋值为 " + beginTime, null);
                // A new offline span opens when the network is down at the restart.
                if (NetworkUtil.isNetInvalid()) {
                    netInvalidBeginTime = beginTime;
                }
            }
        }
    }
    public static long getTodayTtsReadDurationForBook(String bookId) {
        long totalReadDuration = 0L;
        // Each matching TTS instance contributes its own baseline plus its elapsed time. The
        // stored listening total from Util is in seconds, hence the times 1000.
        for (ReadDuration duration : INSTANCES) {
            if(PluginRely.isDebuggable()&&duration != null) {
                LOG.D("getTodayTTSReadDurationForBook ", "bookId  ： " + duration.bookId + "\n  duration.mReadType   ： " + duration.readType + "\n  累计阅读时长   ： " + duration.getTodayReadDuration());
            }
            if (duration != null && duration.bookId.equals(bookId) && TYPE_TTS.equals(duration.readType)) {
                totalReadDuration += duration.getTodayReadDuration();
            }
        }
        return Util.getTodayListenReadingTimeForBook(bookId) * 1000 + totalReadDuration;
    }

    private boolean isBeyondOneHour(long pauseTime) {
        // Zero means no pause has been recorded. Example: paused at 1,000,000 and now 4,700,001
        // gives 3,700,001 > 3,600,000, which is true.
        return pauseTime != 0 && getCurrentTime() - pauseTime > 60 * 60 * 1000;
    }

    /**
     * 今日阅读时长：进入时今日已有的时长加本次计时的时长
     *
     * @return
     */
    public long getTodayReadDuration() {
        // The baseline already includes every earlier report, and the elapsed part covers only
        // unreported time.
        return todayReadDurationBeginReport + getElapsedDuration();
    }
    /**
     * 今日当前书籍实时阅读时长
     *
     * @return
     */
    public  long getCurBookTodayDuration() {
        return curBookTodayReadDurationBeginReport + getElapsedDuration();
    }
    /**
     * 获取已上报时长加本次计时的时长
     *
     * @return
     */
    public long getReadDuration() {
        return todayReportedDuration + getElapsedDuration();
    }

    public long getTodayReadDurationRemainder() {
        return todayReadDurationRemainder;
    }

    public long getElapsedDuration() {
        // Example: beginTime 100000, now 130000 and savedDuration 20000 give 50000 ms. While
        // paused the result is savedDuration alone.
        return beginTime == 0 ? savedDuration : (getCurrentTime() - beginTime) + savedDuration;
    }

    public synchronized void reset() {
        // readType, playType, programId, filePath, realTime, the callbacks, the today baselines
        // and the reported total all survive a reset. bookId is kept unless it is empty.
        logReadEvent("clear", null);
        openBookBeginTime = 0;
        beginTime = 0;
        savedDuration = 0;
        netInvalidBeginTime = 0;
        netInvalidSavedDuration = 0;
        pauseTime = 0;
        // Restores the "0" placeholder so the bookId.equals calls in the static getters never see
        // null or empty.
        if (TextUtils.isEmpty(bookId)) {
            bookId = "0";
        }
        bookType = "";
        source = -1;
        chapterSet.clear();
    }

    public static long getTodayReadDurationForBook(String bookId) {
        long totalReadDuration = 0L;
        for (ReadDuration duration : INSTANCES) {
            if(PluginRely.isDebuggable()&&duration != null) {
                LOG.D("getTodayReadDurationForBook ", "bookId  ： " + duration.bookId + "\n  duration.mReadType   ： " + duration.readType + "\n  累计阅读时长   ： " + duration.getTodayReadDuration());
            }
            if (duration != null && duration.bookId.equals(bookId) && TYPE_READ.equals(duration.readType)) {
                totalReadDuration += duration.getTodayReadDuration();
            }
        }
        return Util.getTodayListenReadingTimeForBook(bookId) * 1000 + totalReadDuration;
    }
    public static long getTodayTtsAndListenDurationForBook(String bookId) {
        long totalReadDuration = 0L;
        for (ReadDuration duration : INSTANCES) {
            if(PluginRely.isDebuggable()&&duration != null) {
                LOG.D("TTS_Voice_duration", "bookId  ： " + duration.bookId + "\n  duration.mReadType   ： " + duration.readType + "\n  累计阅读时长   ： " + duration.getTodayReadDuration());
            }
            // Adds matching TTS and listen instances together on top of the stored listening
            // total.
            if (duration != null && duration.bookId.equals(bookId) && (TYPE_TTS.equals(duration.readType) || TYPE_LISTEN.equals(duration.readType))) {
                totalReadDuration += duration.getTodayReadDuration();
            }
        }
        return Util.getTodayListenReadingTimeForBook(bookId) * 1000 + totalReadDuration;
    }

    private String getReadTypeOrUnknown() {
        if (TextUtils.isEmpty(readType)) {
            return "未知";
        }
        return readType;
    }

    /**
     * 获得当前书籍的总 听书 时长
     *
     * @return
     */
    public static long getTodayListenDurationForBook(String bookId) {
        long totalReadDuration = 0L;
        for (ReadDuration duration : INSTANCES) {
            if(PluginRely.isDebuggable()&&duration != null) {
                LOG.D("getTodayListenDurationForBook ", "bookId  ： " + duration.bookId + "\n  duration.mReadType   ： " + duration.readType + "\n  累计阅读时长   ： " + duration.getTodayReadDuration());
            }
            if (duration != null && duration.bookId.equals(bookId) && TYPE_LISTEN.equals(duration.readType)) {
                totalReadDuration += duration.getTodayReadDuration();
            }
        }

        return Util.getTodayListenReadingTimeForBook(bookId) * 1000 + totalReadDuration;
    }

    /**
     * 获得所有 听书 实例的总 听书 时长
     *
     * @return 单位 ms
     */
    public static long getTodayListenDurationAll() {
        long totalReadDuration = 0L;
        for (ReadDuration duration : INSTANCES) {
            if (duration != null && (TYPE_TTS.equals(duration.readType) || TYPE_LISTEN.equals(duration.readType))) {
                // Unlike the per-book getters, this adds only each instance's unreported elapsed
                // time, not its baseline, to the stored total.
                totalReadDuration += duration.getElapsedDuration();
            }
        }

        return Util.getTodayListenReadingTime() * 1000 + totalReadDuration;
    }
    /**
     * 获得所有 文字书 实例的今日 阅读 时长
     *
     * @return 单位 ms
     */
    public static long getTodayReadDurationAll() {
        // No stored total is added here. The result is built entirely from the registered
        // text-book instances, each including its own baseline.
        long totalReadDuration = 0L;
        for (ReadDuration duration : INSTANCES) {
            if (duration != null && TYPE_READ.equals(duration.readType)) {
                totalReadDuration += duration.getTodayReadDuration();
            }
        }

        return totalReadDuration;
    }
    /**
     * 按类型获得书籍的今日时长
     *
     * @return 单位 ms
     */
    public  static long getTodayDurationForType(String bookId, String readType) {
        // Only read, TTS and listen are handled. An empty type or any other type, such as online,
        // local or club, gives 0.
        if (TextUtils.isEmpty(readType)) return 0;
        if (TYPE_READ.equals(readType)) {
            return getTodayReadDurationForBook(bookId);
        } else if (TYPE_TTS.equals(readType)) {
            return getTodayTtsReadDurationForBook(bookId);
        } else if (TYPE_LISTEN.equals(readType)) {
            return getTodayListenDurationForBook(bookId);
        }
        return 0;
    }
    @Override
    public synchronized void pause() {
        // Recorded even when no segment is running, so the one-hour check in start measures from
        // the latest pause call.
        pauseTime = getCurrentTime(); //记录暂停时间
        logReadEvent(" 1. pause mBeginTime == 0 ? " + (this.beginTime == 0) + " pauseTime " + pauseTime, null);
        if (beginTime == 0) {
            return;
        }
        // Example: begin 200000 and pause 260000 add 60000 ms to savedDuration.
        long duration = (pauseTime - beginTime);
        savedDuration += duration;// 不断累计
        logReadEvent(" 2. pause mSavedDuration " + savedDuration + " lastDuration " + duration, null);
        beginTime = 0;
        // The offline span is closed at the pause moment so paused time is not counted as offline
        // reading.
        accumulateNetInvalidDuration(pauseTime);
        if(null != stateListener) {
            stateListener.onPause();
        }
    }
    @Override
    public synchronized void start() { //文字书阅读 后台不计时
        // A text book in the background never starts a segment. If one is somehow running, zeroing
        // beginTime discards it without adding its time to savedDuration.
        if (isReadBook() && !APP.sIsFontground) {
            logReadEvent("start : 阅读文字书，在后台不统计阅读时长", null);
            if (beginTime == 0) {
                return;
            }
            logReadEvent("start : 阅读文字书，此时在后台，但是mBeginTime不等于0 ，已经强制置为0", null);
            beginTime = 0;
        }
        // 其他类型在后台继续统计时长
        else {
            // Already running means this call does nothing, so repeated starts do not restart the
            // segment.
            if (isInReading()) {
                return;
            }
            long time = pauseTime;

            logReadEvent(" 1. start:  inInReading ？ " + isInReading(), null);
            logReadEvent(" 2. start:  isBeyondOneHour ？ " +
                    isBeyondOneHour(time) + " pauseTime " + time +
                    " mOpenBookBeginTime " + openBookBeginTime, null);

            //超过1小时,上报上次阅读的时长
            if (isBeyondOneHour(time)) {
                onForegroundChanged(false); //上报
            }
            if (openBookBeginTime == 0) {
                // 单次开书的时间
                openBookBeginTime = DATE.getFixedTimeStamp();
            }
            beginTime = getCurrentTime();
            logReadEvent(" 3. start:  mOpenBookBeginTime " + openBookBeginTime + " mBeginTime被赋值为 " + beginTime, null);
            if (NetworkUtil.isNetInvalid()) {
                netInvalidBeginTime = beginTime;
            }
            // Loads the daily baseline only once, and starts the remainder from zero with it.
            if (todayReadDurationBeginReport <= 0) {
                todayReadDurationBeginReport = PluginRely.getTodayReadingTime() * 1000L;     // 开始的时候的时长
                todayReadDurationRemainder = 0;
            }
            if (curBookTodayReadDurationBeginReport <= 0) {
                if (!TextUtils.isEmpty(bookId) && !"0".equals(bookId)) {
                    curBookTodayReadDurationBeginReport = ReadHistoryDb.getInstance().getTodayReadTime(bookId) * 1000L;
                }
            }
            if(TextUtils.isEmpty(bookId)){
                bookId = "0";
            }
            // Registers the instance once so the static getters and stopAll can see it.
            if(!INSTANCES.contains(this)) {
                INSTANCES.add(this);
            }
            if(null != stateListener) {
                stateListener.onStart();
            }
            logReadEvent(" 4. start: mBeginTime被赋值为 " + beginTime + " mTodayReadDurationBeginReport " + todayReadDurationBeginReport
                    + " mCurBookTodayReadDurationBeginReport " + curBookTodayReadDurationBeginReport, null);
        }
    }

    @Override
    public String toString() {
        return "ReadDuration{" +
                "mOpenBookBeginTime=" + openBookBeginTime +
                ", mBookId='" + bookId + '\'' +
                ", mProgramId='" + programId + '\'' +
                ", mBookType='" + bookType + '\'' +
                ", mReadType='" + readType + '\'' +
                ", mPlayType='" + playType + '\'' +
                ", mBeginTime=" + beginTime +
                ", mSavedDuration=" + savedDuration +
                ", mReadDuration=" + readDuration +
                ", mPauseTime=" + pauseTime +
                ", mChapterSet=" + chapterSet +
                ", mNetInValidBeginTime=" + netInvalidBeginTime +
                ", mNetInValidSavedDuration=" + netInvalidSavedDuration +
                ", mTodayReadDurationBeginReport=" + todayReadDurationBeginReport +
                ", mCurBookTodayReadDurationBeginReport=" + curBookTodayReadDurationBeginReport +
                ", isNetInvalid = " + NetworkUtil.isNetInvalid() +
                '}';
    }
    /**
     * 设置播放方式和节目 id
     *
     * @param playType
     * @param programId
     * @return
     */
    public ReadDuration setPlayInfo(String playType, String programId) {
        this.playType = playType;
        this.programId = programId;
        return this;
    }

    public ReadDuration setBookAndChapter(String bId, String cId) {
        // Sets the id first, so the per-book baseline lookup happens before the chapter is added.
        return setBookId(bId).addChapter(cId);
    }
}
