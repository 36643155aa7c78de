/*
 * Decides, at most once a day per user, whether to post a system notification for a user whose
 * saved reading time today is below a configured threshold. startCheck is the entry point. It
 * needs the static pushConfig and an idle timer, then scheduleCheck records today's start time and
 * runs checkReadTimeTask. That task saves the reading time and posts showNotificationTask to fire
 * once pushTime minutes have passed since that start. showNotification runs a chain of guards
 * before it posts and records the day. All state lives in SPHelper keys built from user id and
 * date, so each new day or account starts fresh.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.online.ui.ActivityTeenagers;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.ReadRecallPushClickActivity;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;
import com.torbedor.iReader.thirdplatform.push.NotificationChannels;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.media.VoiceMediaManager;

import org.json.JSONObject;

/**
 * 用户阅读初始时长统计（系统通知栏PUSH）
 */
public class ReadNotificationManager {

	public static final String TAG = "ReadNotificationManager";
	/**
	 * Fixed id, so each notify replaces the earlier notification and cancelNotification can target
	 * it.
	 */
	private static final int NOTIFICATION_ID = 1001;
	// 计时偏移时长
	private static final long ZERO_MILLIS = 0;
	/**
	 * Config minutes times this give the push window in milliseconds, e.g. pushTime 30 gives
	 * 1,800,000.
	 */
	private static final long ONE_MINUTE_MILLIS = 1 * 60 * 1000;
	private static final String CHANNEL_ID = NotificationChannels.getChannelId(4);
	private static final ReadNotificationManager INSTANCE = new ReadNotificationManager();
	/**
	 * Static and shared by all callers; set true only in startFirstCountdown, and cleared when a
	 * check runs, a notification is attempted or the countdown is reset.
	 */
	private static boolean timerStarted = false; // 是否已开始计时
	/**
	 * Must be assigned before startCheck; while null, nothing is scheduled or shown.
	 */
	public static ReadRecallPushConfig pushConfig;
	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * Taken once from the application; every delayed task is posted here and removed in
	 * cancelCountdown.
	 */
	private Handler handler = IreaderApplication.getInstance().getHandler();


	/**
	 * 倒计时到，检查是否已到展示时间
	 */
	private final Runnable checkReadTimeTask = new Runnable() {
		@Override
		public void run() {
			// 更新阅读时间
			updateReadingTime();
			// 重置倒计时标识
			timerStarted = false;
			if(pushConfig==null){
				return;
			}
			// 获取推送间隔时长
			long readTotal = ZERO_MILLIS + pushConfig.getPushTime() * ONE_MINUTE_MILLIS;
			// 获得当前系统时间
			long currentTime = System.currentTimeMillis();
			// Reads the start time that scheduleCheck stored earlier today. Example: pushTime 30
			// and a start 10 minutes ago give 1,800,000 − 600,000 = 1,200,000 ms, so the
			// notification is tried 20 minutes later; after 40 minutes the result is negative and
			// it is tried at once.
			long todayStartTime = getTodayStartTime();
			// 距离展示通知时间
			long remainingTime = readTotal - (currentTime - todayStartTime);
			// 展示通知
			if (remainingTime <= 0) {
				showNotification();
			} else {
				// 展示通知时间不到，再开始计时
				if (handler != null) {
					if (PluginRely.isDebuggable()) {
						logDebug("未到展示时间，继续计时, 剩余时间：" + remainingTime/1000 + "s");
					}
					// Posting here does not set timerStarted, so a later startCheck can run the
					// check again.
					handler.postDelayed(showNotificationTask, remainingTime);
				}
			}

		}
	};


	/**检查开启倒计时*/
	public static void startCheck(boolean fromAppStart){

		// 配置为空，不展示通知
		if (pushConfig == null) {
			if (PluginRely.isDebuggable()) {
				logDebug("没有配置");
			}
			return;
		}
		// Prevents stacking a second countdown on the shared handler.
		if (timerStarted) {
			if (PluginRely.isDebuggable()) {
				logDebug("已经开启倒计时了，不再重复开启");
			}
			return;
		}else {
			INSTANCE.scheduleCheck(fromAppStart);
		}
	}

	/**
	 * 检查是否应该开启倒记时
	 */
	private void scheduleCheck(boolean fromAppStart) {

		if(handler==null){
			// handler已释放
			return;
		}
		if(timerStarted){
			// 计时器已经开始工作了
			return;
		}

		// 保存开始检查时间：今天没有记录
		// 本次计时开始时间
		long startTime = getReadStartTime();
		// 获得当前系统时间
		long currentTime = System.currentTimeMillis();
		// 本次累计的计时时长
		long readCount = currentTime - startTime ;
		// 记时的剩余时长 = 总的计时时长－已经计时的时长
		long remaingTime = ZERO_MILLIS - readCount;
		// With ZERO_MILLIS at 0, remaingTime is −readCount, which is positive only when the stored
		// start lies after the current clock. On the first call of a day, startTime is 0, so
		// readCount is the whole clock value and the check runs immediately.
		if (remaingTime > 0) {
			if (fromAppStart && PluginRely.isDebuggable()) {
				logDebug("app启动检查，首次进入阅读页时长不满足，进入阅读页时长："+ readCount +"，间隔时长"+ (ZERO_MILLIS));
			}
			// 开启倒计时
			startFirstCountdown(remaingTime);
		} else {
			// 直接进入下一步检查
			checkReadTimeTask.run();
		}

	}

	/**
	 * 是否显示通知栏
	 */
	private void showNotification() {

		// Cleared first so that any guard exit below leaves scheduling open.
		timerStarted = false;
		// 青少年模式不展示
		if (ActivityTeenagers.isTeenagerMode()) {
			if (PluginRely.isDebuggable()) {
				logDebug("青少年模式，不显示通知");
			}
			return;
		}
		// 该用户今日已经展示过了，不再展示通知
		if (hasShownToday()) {
			if (PluginRely.isDebuggable()) {
				logDebug("该用户今日已经显示过了，不再显示通知");
			}
			return;
		}
		// 正在看书或听书，不显示通知
		if(isInReadingPage()){
			if (PluginRely.isDebuggable()) {
				logDebug("有阅读行为，不显示通知");
			}
			return;
		}
		// 配置为空，不展示通知
		if (pushConfig == null) {
			if (PluginRely.isDebuggable()) {
				logDebug("没有配置，不显示通知");
			}
			return;
		}
		// 手机通知权限关闭，不展示通知
		if (!NotificationRemindManager.isNotificationEnabled(APP.getAppContext())) {
			if (PluginRely.isDebuggable()) {
				logDebug("没有开启通知权限，不显示通知");
			}
			return;
		}
		// 阅读时长不满足条件
		long readTime = getSavedReadTime();
   		// Config minutes times 60, in the same unit as the saved value; the notification goes
   		// ahead only below it. Example: getReadTime 5 gives 300, so a saved 120 passes and a saved
   		// 300 stops here.
   		int configReadTime = pushConfig.getReadTime()*60;
		if (readTime >= configReadTime) {
			if (PluginRely.isDebuggable()) {
				logDebug("阅读时长不满足，不显示通知"+"  阅读时长："+readTime + "，配置时长："+ configReadTime);
			}
			return;
		}

		if (PluginRely.isDebuggable()) {
			logDebug("阅读时长满足，"+" 阅读时长："+readTime + "，配置时长："+ configReadTime);
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			try {
				// 频道
				if (!isChannelEnabled(CHANNEL_ID)) {
					if (PluginRely.isDebuggable()) {
						logDebug("通知权限中对应频道未开启，不显示通知");
					}
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Fetched lazily and kept for cancelNotification.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// 初始化通知栏
		Notification.Builder builder = new Notification.Builder(APP.getAppContext())
				.setSmallIcon(Util.getNotificationIconId())
				.setAutoCancel(true)
				.setContentTitle(pushConfig.getTitle())
				.setContentText(pushConfig.getContent())
				.setContentIntent(createClickPendingIntent());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// O+必须指定渠道id
			builder.setChannelId(CHANNEL_ID);
		}

		notification = builder.build();
		notificationManager.notify(NOTIFICATION_ID, notification);
		reportPushShow();
		// Records today's date, so hasShownToday blocks every later attempt until the date
		// changes.
		saveShowTime();
		if (PluginRely.isDebuggable()) {
			logDebug("开启通知");
		}

	}
	/**
	 * 保存今日阅读时长
	 */
	private void saveTodayReadingTime() {
		// Overwrites today's per-user value with the current total from PluginRely.
		long minutes = PluginRely.getTodayReadingTime();
		String key = getTodayReadTimeKey();
		SPHelper.getInstance().setLong(key, minutes);
		if (PluginRely.isDebuggable()) {
			logDebug("更新客户端push阅读时长："+ minutes + "s");
		}
	}

	/**
	 * 保存今日展示时间
	 */
	private void saveShowTime() {
		String key = getShowTimeKey();
		// The key already contains the date; the date is stored again as the value that
		// hasShownToday compares.
		SPHelper.getInstance().setString(key, getTodayDateStr());
	}

	// 倒计时到，检查是否可以弹窗
	private final Runnable showNotificationTask = new Runnable() {
		@Override
		public void run() {
			// 展示通知
			showNotification();
		}
	};

	/**
	 * 获取今日阅读起始时间，今天没有记录时保存当前时间
	 */
	private long getReadStartTime() {
		long readStartTime = getTodayStartTime();
		// On the first call of a day, this stores the current time but still returns 0; later
		// calls return the stored time.
		if (readStartTime <= 0) {
			SPHelper.getInstance().setLong(getStartTimeKey(), System.currentTimeMillis());
		}
		return readStartTime;
	}

	/**
	 * 生成点击intent
	 */
	private Intent createClickIntent() {
		Intent intent = new Intent();
		intent.setClass(APP.getAppContext(), ReadRecallPushClickActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 生成点击PendingIntent
	 */
	private PendingIntent createClickPendingIntent() {
		Context context = APP.getAppContext();
		Intent intent = new Intent();
		intent.setClass(context, ReadRecallPushClickActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 1000 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent of the
		// same code; FLAG_IMMUTABLE stops holders of the PendingIntent from changing the intent.
		return PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * 判断通知渠道是否开启
	 * 8.0 以前默认开启
	 */
	private static boolean isChannelEnabled(String channelName) {
		// Notification channels exist only from API 26.
		if (Build.VERSION.SDK_INT < 26) {
			return true;
		}
		NotificationManager notificationManager = (NotificationManager) APP.getAppContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return false;
		}
		NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelName);
		// IMPORTANCE_NONE means the user has blocked this channel.
		return notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
	}

	public static ReadNotificationManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 清除通知
	 */
    private void cancelNotification() {
        // Acts only if this instance posted a notification since the last clear.
        if (notification != null && notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
            notification = null;
        }
    }

	/**
	 * app启动后，倒计时
	 * @param leftTime 剩余时长
	 */
	private void startFirstCountdown(long leftTime) {
		if (PluginRely.isDebuggable()) {
			logDebug("开始第一段倒计时，剩余时长："+ leftTime);
		}
		// Set before posting so that startCheck rejects duplicates while the countdown is pending.
		timerStarted = true;
		handler.postDelayed(checkReadTimeTask, leftTime);
	}

	/**
	 * 重置倒计时
	 */
	public void resetCountdown(){
		// 重置标识
		timerStarted = false;
		// 取消倒记时
		cancelCountdown();
		// 保存阅读时间
		updateReadingTime();
	}

	/**
	 * 更新阅读时长
	 */
	public void updateReadingTime() {
		// 获得当前系统时间
		long currentTime = System.currentTimeMillis();
		// 推送间隔时长
		long readTotal = ZERO_MILLIS + (pushConfig!=null?(pushConfig.getPushTime() * 60 * 1000):0);
		// 距离展示通知时间
		long remainingTime = currentTime - getTodayStartTime() - readTotal;
		// Saves only while still inside the push window from today's start. Example: with pushTime
		// 30, at 45 minutes the value is +15 minutes, so nothing is saved. With no start stored
		// (0), the value is huge and nothing is saved.
		if (remainingTime <= 0) {
			saveTodayReadingTime();
		}
	}

	/**
	 * 取消倒记时
	 */
	private void cancelCountdown() {
		if (handler != null) {
			// Both pending tasks are removed, whichever stage the countdown reached.
			handler.removeCallbacks(checkReadTimeTask);
			handler.removeCallbacks(showNotificationTask);
		}
	}

	/**
	 * 是否在阅读页面
	 */
	private boolean isInReadingPage() {
		Activity activity = APP.getCurrActivity();
		// Also true when audio is playing, whatever screen is in front.
		boolean result = (activity instanceof Activity_BookBrowser_TXT)  // 文本
				|| (activity instanceof ActivityCartoon) // 漫画
				|| (activity instanceof ClubPlayerActivity)  // 俱乐部听书bar
				|| VoiceMediaManager.getInstance().getPlayState() == VoiceMediaManager.STATE_PLAYING;   // 听书播放状态
		return result;
	}

	/**
	 * 获取当前用户和当前日期的key
	 */
	private static String getShowTimeKey() {
		String currentDate = getTodayDateStr();
		// User id plus date, so switching accounts or days gives a fresh key.
		return "URRN_show_time_" + Account.getInstance().getUserId() + "_" + currentDate;
	}

	/**
	 * 今天是否通知展示过了
	 */
	private static boolean hasShownToday() {
		String key = getShowTimeKey();
		String storedShowDate = SPHelper.getInstance().getString(key, "");
		// A missing key yields "", which counts as not shown.
		return !TextUtils.isEmpty(storedShowDate) && storedShowDate.equals(getTodayDateStr());
	}

	/**
	 * 获取当天日期（"yyyy-MM-dd"）
	 */
	private static String getTodayDateStr() {
		long now = System.currentTimeMillis();
		// The local-time date string is what rolls every per-day key over at midnight.
		return Util.getTimeFormatStr(now, "yyyy-MM-dd");
	}

	private static void logDebug(String msg) {
		LOG.I(TAG, msg);
	}


	/**
	 * 获得本机今日已阅读时长
	 */
	private long getSavedReadTime() {
		// Defaults to 0 when nothing was saved today, which passes the threshold check in
		// showNotification.
		long timeMinutes = SPHelper.getInstance().getLong(getTodayReadTimeKey(), 0);
		return timeMinutes;
	}

	/**
	 * 生成今日阅读存档key
	 */
	private String getTodayReadTimeKey() {
		String currentDate = getTodayDateStr();
		return "URRN_first_hour_read_time2_" + Account.getInstance().getUserId() + "_" + currentDate;
	}

	/**
	 * 生成今日阅读开始时间key
	 */
	private String getStartTimeKey() {
		String currentDate = getTodayDateStr();
		return "URRN_today_read_start_time_" + Account.getInstance().getUserId() + "_" + currentDate;
	}

	/**
	 * 获得今日开始时间
	 */
	private long getTodayStartTime() {
		// 0 means no start has been recorded today for this user.
		return SPHelper.getInstance().getLong(getStartTimeKey(), 0);
	}


	/**
	 * 展示埋点上报
	 */
	private void reportPushShow() {
		// Errors are logged, not rethrown, so a failed report does not stop saveShowTime.
		try {
			JSONObject json = new JSONObject();
			json.put("block", "item");
			json.put("position", "系统通知栏");
			json.put("content", "客户端通知栏PUSH");
			// Config fields are added only when a config is present; the fixed fields are always
			// sent.
			if(pushConfig!=null){
				json.put("push_title", pushConfig.getTitle());
				json.put("push_content", pushConfig.getContent());
				json.put("push_type", pushConfig.getPushType());
			}
			SensorsTracker.trackEvent("get_Item", json);
		} catch (Exception e) {
			LOG.e(e);
		}
	}


}
