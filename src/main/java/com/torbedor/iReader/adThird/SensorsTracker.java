/*
 * Collects app analytics events and hands them to the SensorsDataAPI SDK. initSensors starts the
 * SDK once, with its server URL, privacy-dependent android_id collection, an event listener that
 * logs each event, the user login and the static and per-event super properties. Most track*
 * helpers build a JSONObject and pass it to track, which fills in page context from the static
 * pageBundle before sending. updatePageInfo and updatePageBundle keep that pageBundle current.
 * Launch and device-id helpers go through MineRely.sensorsTrack and flush at once. While no user
 * name is set, they also queue a copy in pendingEvents for flushPendingEvents to send later.
 */
package com.torbedor.iReader.adThird;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.cata.zyts.privilege.TtsGiftManager;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.torbedor.analytics.SAConfigOptions;
import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.analytics.SensorsDataDynamicSuperProperties;
import com.torbedor.analytics.listener.SAEventListener;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.LaunchState;
import com.torbedor.iReader.app.DeviceIdHasher;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.NotificationPermissionHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so pageBundle, pendingEvents, the session id and the init flag are
 * shared by every caller in the process.
 */
public class SensorsTracker {
	private static final String sensorsHelpTag = "SensorsDataHelp";

	// 事件名
	public static final String forward_billboard = "forward_billboard";
	/**
	 * Event names passed as eventName. Some pairs differ only in letter case (click_Window and
	 * click_window, get_Item and get_item), and these are separate event names.
	 */
	public static final String openPage = "enter_Page";
	public static final String leavePage = "leave_Page";
	public static final String clickItem = "click_Item";
	public static final String getItem = "get_Item";
	public static final String closeWindow = "close_Window";
	public static final String clickWindow = "click_Window";
	public static final String clickWindowLower = "click_window";
	public static final String clickPage = "click_Page";
	public static final String popWindow = "pop_window";
	public static final String popPush = "pop_push";
	public static final String getItemLower = "get_item";
	public static final String clickItemLower = "click_item";
	public static final String clickPush = "click_push";
	public static final String popupWindow = "popup_Window";
	public static final String popupWindowLower = "popup_window";
	public static final String appStart = "app_start";
	public static final String resumeFromBackground = "$resume_from_background";
	public static final String v3ReadNovel = "v3_read_novel";
	public static final String v3FinishReading = "v3_finish_reading";
	public static final String v3StartReading = "v3_start_reading";
	public static final String v3ClickItem = "v3_click_Item";
	public static final String v3GetItem = "v3_get_Item";
	public static final String v3QuitReading = "v3_quit_reading";
	public static final String startReadNovel = "start_read_novel";
	public static final String pushNotificationDelivery = "push_notification_delivery";
	public static final String popupToast = "popup_Toast";
	public static final String readNovel = "read_novel";
	public static final String taskAdClick = "task_ad_click";
	public static final String taskAdShow = "task_ad_show";
	public static final String readingExposureClick = "reading_exposure_click";
	public static final String readingExposureBookshow = "reading_exposure_bookshow";
	public static final String readingPageMobaoShow = "reading_page_mobao_show";
	public static final String readingExposureShow = "reading_exposure_show";
	public static final String pushClick = "push_click";
	public static final String readingPageMobaoClick = "reading_page_mobao_click";
	public static final String itemShow = "item_show";
	public static final String joinBookshelf = "join_bookshelf";
	public static final String viewThink = "view_think";
	public static final String bookshelfClick = "bookshelf_click";
	public static final String clickShare = "click_share";
	public static final String clickShareResult = "click_share_result";
	public static final String clickBall = "click_Ball";
	public static final String getBall = "get_Ball";
	public static final String popupBall = "popup_Ball";
	public static final String getReadContent = "get_read_content";
	public static final String clickReadContent = "click_read_content";
	public static final String getWindowContent = "get_window_content";
	public static final String push = "push";
	public static final String launchToMain = "launch_to_main";
	public static final String launchToAd = "launch_to_ad";
	public static final String adToMain = "ad_to_main";
	public static final String enterAgeSelectPage = "enter_ageselect_page";
	public static final String clickAgeSelectContent = "click_ageselect_content";
	public static final String enterPreferenceSelectPage = "enter_preferenceselect_page";
	public static final String clickPreferenceSelectContent = "click_preferenceselect_content";
	public static final String preferenceSelected = "preference_selected";
	public static final String itemClick = "item_click";
	public static final String operationWhileReading = "operation_while_reading";
	public static final String clickChapterCommentAction = "click_chaptercomment_action";
	public static final String clickBookCommentAction = "click_bookcomment_action";
	public static final String clickThinkAction = "click_think_action";
	public static final String awakenBook = "awaken_book";
	public static final String quitReading = "quit_reading";
	public static final String readingColorSelected = "reading_color_selected";
	private static final String pushPopUp = "push_pop_up";

	// 属性名
	public static final String present_page_type = "present_page_type";
	/**
	 * Property keys for event payloads. Some constants share a value (button and buttonProperty,
	 * push_type and pushTypeMain, push_title and pushTitle), so they name the same property and a
	 * later put overwrites an earlier one in the same object.
	 */
	public static final String present_page = "present_page";
	public static final String is_real_read = "is_real_read";
	public static final String read_time = "read_time";
	public static final String read_chapters = "read_chapters";
	public static final String page_display_progress = "page_display_progress";
	public static final String click_page = "click_page";
	public static final String is_last_chapter = "is_last_chapter";
	public static final String page_display_form = "page_display_form";
	public static final String read_progress = "read_progress";
	public static final String read_source = "read_source";
	public static final String is_user_add = "is_user_add";
	public static final String action = "action";
	public static final String is_hide_think = "is_hide_think";
	public static final String operation_type = "operation_type";
	public static final String button_name = "button_name";
	public static final String current_location = "current_location";
	public static final String switch_status = "switch_status";
	public static final String reminder_entrance = "reminder_entrance";
	public static final String button_number = "button_number";
	public static final String added_to_bookstore = "added_to_bookstore";
	public static final String page_add_up = "page_add_up";
	public static final String click_item_name = "click_item_name";
	public static final String click_location = "click_location";
	public static final String page_number = "page_number";
	public static final String block = "block";
	public static final String stay_time = "stay_time";
	public static final String position_number = "position_number";
	public static final String position1 = "position1";
	public static final String position2 = "position2";
	public static final String contentId = "content_id";
	public static final String contentNumber = "content_number";
	public static final String standby1 = "standby1";
	public static final String standby2 = "standby2";
	public static final String button = "button";
	public static final String buttonProperty = "button";
	public static final String from_tab = "from_tab";
	public static final String chapter_number = "chapter_number";
	public static final String reward_type1 = "reward_type1";
	public static final String book_id = "book_id";
	public static final String screen_type = "screen_type";
	public static final String content = "content";
	public static final String tts_end = "tts_end";
	public static final String page_type = "page_type";
	public static final String page = "page";
	public static final String from_page_type = "from_page_type";
	public static final String from_page = "from_page";
	public static final String is_business_put_book = "is_business_put_book";
	public static final String ad_name = "ad_name";
	public static final String ad_type = "ad_type";
	public static final String share_location = "share_location";
	public static final String success_or_not = "success_or_not";
	public static final String share_method = "share_method";
	public static final String app_screen = "app_screen";
	public static final String start_type = "start_type";
	public static final String start_step_type = "start_step_type";
	public static final String container_type = "container_type";
	public static final String user_type = "user_type";
	public static final String push_type = "push_type";
	public static final String pushTypeMain = "push_type";
	public static final String push_id = "push_id";
	public static final String start_source = "start_source";
	public static final String push_title = "push_title";
	public static final String pushTitle = "push_title";
	public static final String push_channel = "push_channel";
	public static final String push_content = "push_content";
	public static final String main_status = "main_status";
	public static final String status = "status";
	public static final String main_progress = "main_progress";
	public static final String main_user_deepth = "main_user_deepth";
	public static final String main_chapter = "main_chapter";
	public static final String main_chapter_remain = "main_chapter_remain";
	public static final String main_item_id = "main_item_id";
	public static final String cid = "cid";
	public static final String position_id = "position_id";
	public static final String content_style = "content_style";
	public static final String video_id = "video_id";
	public static final String reward_button = "reward_button";
	public static final String result = "result";
	public static final String err_msg = "err_msg";
	public static final String reward_amount1 = "reward_amount1";
	public static final String launch_time = "launch_time";
	public static final String read_sentences = "read_sentences";
	public static final String click_item_id = "click_item_id";
	public static final String comment_type = "comment_type";
	public static final String chapters_id = "chapters_id";
	public static final String show_location = "show_location";
	public static final String is_first_time = "$is_first_time";
	public static final String item_type = "item_type";
	public static final String item_name = "item_name";
	public static final String connsum_usetime = "connsum_usetime";
	public static final String item_id = "item_id";
	public static final String sentence_id = "sentence_id";
	public static final String position = "position";
	public static final String book_source = "book_source";
	public static final String comment_resource = "comment_resouce";
	public static final String window_type = "window_type";
	public static final String window_name = "window_name";
	public static final String bookstore_rec_once_install = "bookstore_rec_once_install";
	public static final String turning_page = "turning_page";
	public static final String book = "book";

	// 阅读设置属性
	public static final String is_night_mode = "is_night_mode";
	public static final String is_fullscreen_turning = "is_fullscreen_turning";
	public static final String progress_display_range = "progress_display_range";
	/**
	 * Has the same value as page_display_form, so both constants write the same property.
	 */
	public static final String setting_page_display_form = "page_display_form";
	public static final String auto_subscribe = "auto_subscribe";
	public static final String closing_time = "closing_time";
	public static final String bookstore_display_type = "bookstore_display_type";
	public static final String rest_reminder = "rest_reminder";
	public static final String is_horizontal_screen = "is_horizontal_screen";
	public static final String bookstore_total_quantity = "bookstore_total_quantity";
	public static final String bookstore_uncomplete_quantity = "bookstore_uncomplete_quantity";
	public static final String bookstore_reading_over_quantity = "bookstore_reading_over_quantity";
	public static final String bookstore_complete_quantity = "bookstore_complete_quantity";

	// 属性值
	public static final String readPageExitDialog = "\u9605\u8bfb\u9875\u9000\u51fa\u5f39\u7a97";
	/**
	 * Unicode-escaped property values. Several constants carry identical escapes (shelf,
	 * shelfSource and shelfPosition; cloudShelf and cloudShelfSource; readPageMenu and
	 * readPageMenuSource), so they produce the same string.
	 */
	public static final String cloudShelf = "\u4e91\u4e66\u67b6";
	public static final String readPageMenu = "\u9605\u8bfb\u9875\u83dc\u5355";
	public static final String readRecordMine = "\u9605\u8bfb\u8bb0\u5f55_\u6211\u7684";
	public static final String readRecordShelf = "\u9605\u8bfb\u8bb0\u5f55_\u4e66\u67b6";
	public static final String shelf = "\u4e66\u67b6";
	public static final String shelfMenu = "\u4e66\u67b6\u83dc\u5355";
	public static final String readRecordStore = "\u9605\u8bfb\u8bb0\u5f55_\u4e66\u57ce";
	public static final String shelfNewCategoryDialog = "\u4e66\u67b6\u65b0\u5efa\u5206\u7c7b\u5f39\u7a97";
	public static final String shelfGroup = "\u4e66\u67b6\u5206\u7ec4";
	public static final String shelfToolArea = "\u4e66\u67b6\u5de5\u5177\u533a";
	public static final String shelfSecondLevel = "\u4e66\u67b6\u4e8c\u7ea7";
	public static final String shelfRecommend = "\u4e66\u67b6_\u63a8\u8350";
	public static final String activeStart = "\u4e3b\u52a8\u542f\u52a8";
	public static final String pushStart = "push\u542f\u52a8";
	public static final String authorRedPacket = "\u4f5c\u8005\u7ea2\u5305";
	public static final String chapterEndRedPacket = "\u7ae0\u5c3e\u7ea2\u5305";
	public static final String detailCashRedPacket = "\u8be6\u60c5\u9875\u73b0\u91d1\u7ea2\u5305";
	public static final String chapterEndCashRedPacket = "\u7ae0\u5c3e\u73b0\u91d1\u7ea2\u5305";
	public static final String chapterComment = "\u7ae0\u8bc4";
	public static final String thought = "\u60f3\u6cd5";
	public static final String minePageMessage = "\u6211\u7684\u9875\u9762\u6d88\u606f";
	public static final String bookComment = "\u4e66\u8bc4";
	public static final String readPage = "\u9605\u8bfb\u9875";
	public static final String shelfTopBannerSource = "\u4e66\u67b6\u9876\u90e8banner";
	public static final String readPageMenuSource = "\u9605\u8bfb\u9875\u83dc\u5355";
	public static final String readPageCatalogSource = "\u9605\u8bfb\u9875\u76ee\u5f55";
	public static final String openAppDirectSource = "\u6253\u5f00app\u76f4\u63a5\u8fdb\u5165";
	public static final String shelfSource = "\u4e66\u67b6";
	public static final String ttsPlayPageSource = "TTS\u64ad\u653e\u9875";
	public static final String bookDetailCatalogSource = "\u4e66\u7c4d\u8be6\u60c5\u9875_\u76ee\u5f55";
	public static final String cloudShelfSource = "\u4e91\u4e66\u67b6";
	public static final String readRecordSource = "\u9605\u8bfb\u8bb0\u5f55";
	public static final String bookDetailSource = "\u4e66\u7c4d\u8be6\u60c5\u9875";
	public static final String shelfPosition = "\u4e66\u67b6";
	public static final String joinShelfTask = "\u52a0\u5165\u4e66\u67b6\u4efb\u52a1";
	public static final String totalReadTimeTask = "\u7d2f\u8ba1\u9605\u8bfb\u65f6\u957f\u4efb\u52a1";
	public static final String shelfLoginReminder = "\u4e66\u67b6-\u767b\u5f55\u63d0\u9192\u7ec4\u4ef6";
	public static final String churnUserCoinExit = "\u9884\u6d41\u5931\u7528\u6237\u91d1\u5e01-\u9000\u51fa";
	public static final String shelfCloudShelf = "\u4e66\u67b6-\u4e91\u4e66\u67b6";
	public static final String newUserReadBenefitExit = "\u65b0\u4eba\u9605\u8bfb\u798f\u5229-\u9000\u51fa";
	public static final String publishThoughtSuccessBubble = "\u53d1\u5e03\u60f3\u6cd5\u6210\u529f\u6c14\u6ce1";
	public static final String clientPush = "\u5ba2\u6237\u7aef\u63a8\u9001";
	public static final String alipaySmallRedPacket = "\u652f\u4ed8\u5b9d\u5c0f\u989d\u7ea2\u5305";

	/**
	 * These flag values are non-final statics, so any code that assigns one changes it for the
	 * whole process.
	 */
	public static String flagSY = "SY";
	public static String flagDY = "DY";
	public static String flagY = "Y";
	public static String flagN = "N";

	//路径
	private static final String sensorLogPath = "/log-agent/sensorlog";

	/**
	 * Server URL given to SAConfigOptions in initSensors. It is built once, when the class loads,
	 * from URL.URL_BASE_ZY_SENSORS_LOG plus the log-agent path, so it keeps the base value seen at
	 * that moment.
	 */
	private static String sensorsLogUrl = URL.URL_BASE_ZY_SENSORS_LOG + "/log-agent/sensorlog";

	/**
	 * Sends a get_Item event with the five given fields. It hands the event to
	 * MineRely.sensorsTrack rather than to track, and any exception while building or sending is
	 * printed and swallowed.
	 */
	public static void trackGetItem(String page, String block, String position, String content, String button) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.page, page);
			jsonObject.put(SensorsTracker.block, block);
			jsonObject.put(SensorsTracker.position, position);
			jsonObject.put(SensorsTracker.content, content);
			jsonObject.put(SensorsTracker.button, button);
			MineRely.sensorsTrack(getItem, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a page value for track. It returns "none" when the bundle is null, the key is empty,
	 * the key is absent, or the stored value is blank after trimming. For example, a stored "  "
	 * becomes "none", while " shelf " is returned untrimmed.
	 */
	private static String getBundleStringOrNone(Bundle bundle, String propertyKey) {
		if (bundle == null || TextUtils.isEmpty(propertyKey)) return "none";
		String result = bundle.getString(propertyKey, "none");
		return TextUtils.isEmpty(result.trim()) ? "none" : result;
	}

	/**
	 * True only when the given bundle's page_type and page equal both the current entries and the
	 * recorded from_ entries of pageBundle. updatePageBundle skips the update only in that case. A
	 * null bundle is never the same.
	 */
	private static boolean isSamePageBundle(Bundle bundle) {
		return bundle != null
				&& bundle.getString(SensorsTracker.page_type, "").equals(pageBundle.getString(SensorsTracker.page_type))
				&& bundle.getString(SensorsTracker.page, "").equals(pageBundle.getString(SensorsTracker.page))
				&& bundle.getString(SensorsTracker.page_type, "").equals(pageBundle.getString(SensorsTracker.from_page_type))
				&& bundle.getString(SensorsTracker.page, "").equals(pageBundle.getString(SensorsTracker.from_page));
	}

	/**
	 * Empty or null user names are ignored, so an anonymous user never sends a login call.
	 */
	public static void loginUser(String userName) {
		if (TextUtils.isEmpty(userName)) {
			return;
		}
		SensorsDataAPI.sharedInstance().login(userName);
	}

	/**
	 * Shared session id, put into every event through the dynamic super properties. It is volatile
	 * so the unlocked check in getSessionId sees writes made by other threads.
	 */
	private static volatile String sessionId;
	private static final Object sessionLock = new Object();

	/**
	 * Clears the session id so the next getSessionId call builds a new one, then lets the SDK
	 * clear its own exit data.
	 */
	public static void clearOnAppExit() {
		sessionId = null;
		SensorsDataAPI.sharedInstance().onAppExitClearData();
	}

	/**
	 * Reports one launch request step. imei and imei_v2 both come from the same
	 * PluginRely.getIMEI(false) call, and android_id is passed through DeviceIdHasher.hash before
	 * being sent. Any failure is logged and swallowed.
	 */
	public static void trackLaunchRequest(int req_num, int req_step, String req_result, String err_msg, String book_id, int type){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("req_num", req_num);
			jsonObject.put("req_step", req_step);
			jsonObject.put("req_result", req_result);
			jsonObject.put("err_msg", err_msg);
			jsonObject.put("imei", PluginRely.getIMEI(false));
			jsonObject.put("imei_v2", PluginRely.getIMEI(false));

			jsonObject.put("oaid", PluginRely.getOaid());
			jsonObject.put("android_id", DeviceIdHasher.hash(DeviceInfor.getAndroidId()));
			jsonObject.put("type",type);
			jsonObject.put("bookid", book_id);
			MineRely.sensorsTrack("launch_req",jsonObject);
		} catch (Exception e) {
			LOG.e(e);
		}
	}


	/**
	 * Reports a token load for a chapter. The token digest is sent under the key "tempSb", and a
	 * failure is printed and swallowed.
	 */
	public static void trackLoadToken(int book_id, int chapter_id, int token_len, String token_md) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("book_id", book_id);
			jsonObject.put("chapter_id", chapter_id);
			jsonObject.put("token_len", token_len);
			jsonObject.put("tempSb", token_md);
			MineRely.sensorsTrack("load_token",jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Adds package_id into the caller's object itself, so the caller's JSONObject is changed by
	 * this call. The object is then set as user profile properties. A null profile skips the put
	 * but is still passed on to profileSet.
	 */
	public static void setProfile(JSONObject profile) {
		if(profile!=null) {//不能有空对象
			try {
				profile.put("package_id", "com.vellelor.cata.zyts");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SensorsDataAPI.sharedInstance().profileSet(profile);
	}
	
	/**
	 * Wraps a single key and value in a new object and routes it through setProfile, so package_id
	 * is added to it as well.
	 */
	public static void setProfileProperty(String key, Object value) {
		try {
	        JSONObject jsonObject = new JSONObject();
	        jsonObject.put(key, value);
	        setProfile(jsonObject);
        } catch (JSONException e) {
		    e.printStackTrace();
        }
	}


	/**
	 * Gives the connsum_usetime for trackLaunchEvent. On "success", known event names subtract the
	 * timestamp of the adjacent launch stage. For example, task_toufang_openbook with openBookTime
	 * 8000 and chapterTime 6500 gives 1500. An unknown name on success gives 0. Any other result
	 * gives now minus launch time, for example 9000 − 2000 = 7000.
	 */
	private static long computeDuration(String eventName, String result) {
		long startTime;
		long endTime;
		if ("success".equals(result)) {
			if ("task_toufang_launch_req".equals(eventName)) {
				startTime = PluginRely.requestTime;
				endTime = IreaderApplication.getLaunchTime();
			} else if ("task_toufang_distribution_req".equals(eventName)) {
				startTime = PluginRely.getBookTime;
				endTime = PluginRely.requestTime;
			} else if ("task_toufang_getchapter_req".equals(eventName)) {
				startTime = IreaderApplication.getChapterTime();
				endTime = PluginRely.getBookTime;
			} else if ("task_toufang_openbook".equals(eventName)) {
				startTime = IreaderApplication.getOpenBookTime();
				endTime = IreaderApplication.getChapterTime();
			} else if ("task_toufang_engineiniti_req".equals(eventName)) {
				startTime = IreaderApplication.getEngineInitTime();
				endTime = IreaderApplication.getOpenBookTime();
			} else if ("task_toufang_report".equals(eventName)) {
				startTime = IreaderApplication.getReportTime();
				endTime = IreaderApplication.getEngineInitTime();
			} else {
				return 0;
			}
		} else {
			startTime = System.currentTimeMillis();
			endTime = IreaderApplication.getLaunchTime();

		}
		return startTime - endTime;
	}

	/**
	 * Returns the SDK's increment id, or -1 when the SDK call throws.
	 */
	public static long getIncrementId() {
		try {
			return SensorsDataAPI.getIncrementId();
		} catch (Exception e) {
			LOG.e(e);
		}
		return -1;
	}


	/**
	 * Runs only once per process. The flag is set before the work, so a later call returns at once
	 * even if this first call failed partway.
	 */
	public static void initSensors(Context context){
		if (sdkInitialized) return;
		sdkInitialized = true;

		//获取SessionId
		createSessionId();
		// The session id is created before the SDK starts, so the dynamic super properties have a
		// value from the first event on.
		SAConfigOptions saConfigOptions = new SAConfigOptions(sensorsLogUrl);

		// android_id collection follows the privacy consent state at start-up.
		// updateAndroidIdCollection re-applies that state after the user answers.
		saConfigOptions

				//开启全埋点的元素采集类型
				.setAutoTrackEventType(11)
				.enableJavaScriptBridge(false)
				// 首次启动是否获取 android_id
				.enableCollectAndroidId(PrivacyDialogHelper.isPrivacyAgreed())
				// 神策分析Debug开关
				.enableLog(false);

		saConfigOptions.enableVisualizedAutoTrack(false);

		// The SDK must be started here before the sharedInstance calls below are made, because
		// they act on the instance set up by this call.
		SensorsDataAPI.startWithConfigOptions(context,saConfigOptions);
		// The listener only logs each tracked event's JSON. Any logging failure is caught so it
		// cannot break tracking, and the login, logout, identify and reset callbacks do nothing.
		SensorsDataAPI.sharedInstance().addEventListener(new SAEventListener() {
			@Override
			public void trackEvent(JSONObject jsonObject) {
				try {
					LOG.I("SensorTrackEvent", jsonObject + "");
				} catch (Throwable t) {
					LOG.E("SensorTrackEventError", t.getMessage());
				}

			}

            @Override
            public void login() {

            }

            @Override
            public void logout() {

            }

            @Override
            public void identify() {

            }

            @Override
            public void resetAnonymousId() {

            }
        });
		// Logs in the current account, if it has a user name, before the super properties are
		// registered and the first view-screen event is sent.
		loginUser(Account.getInstance().getUserName());

		// 设置全局信息
		registerSuperProperties();
		//$AppViewScreen
		SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
	}

	/**
	 * Set by initSensors. It is a plain static without locking, so it only guards repeat calls
	 * made one after another.
	 */
	private static boolean sdkInitialized;

	/**
	 * Re-reads privacy consent into the running SDK's config. It does nothing when the SDK returns
	 * no config.
	 */
	public static void updateAndroidIdCollection() {
		SAConfigOptions saConfigOptions = SensorsDataAPI.getConfigOptions();
		if (saConfigOptions != null)
			saConfigOptions.enableCollectAndroidId(PrivacyDialogHelper.isPrivacyAgreed());
	}

	/**
	 * Asks the SDK to send its queued events now. The launch and device-id reporters call this
	 * right after tracking.
	 */
	public static void flushEvents(){
		SensorsDataAPI.sharedInstance().flush();
	}

	/**
	 * Returns without sending when eventName is empty. Build or send errors are swallowed
	 * silently.
	 */
	public static void trackItemGet(String eventName, String item_id, String item_type) {
		if (TextUtils.isEmpty(eventName)) return;
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.item_id, item_id);
			jsonObject.put(SensorsTracker.item_type, item_type);
			track(eventName,jsonObject);
		} catch (Exception e) {
		}
	}

	/**
	 * A click on a page: eventName (e.g. bookshelf_click), the block clicked in and its content
	 * (the button's label).
	 */
	public static void trackClick(String eventName, String block, String content) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.block, block);
			jsonObject.put(SensorsTracker.content, content);
			track(eventName, jsonObject);
		} catch (Exception e) {
		}
	}

	/** A tap on a float window (浮层) at page: its resource resId, resource place blockId, and the button. */
	public static void trackFloatClick(String page, String resId, String blockId, String buttonName) {
		// The page argument is stored under the position key, not page, because track overwrites
		// page with the current page value. The event is click_window.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(position, page);
			jsonObject.put(item_id, resId);
			jsonObject.put(block, blockId);
			jsonObject.put(button, buttonName);
			track(clickWindowLower, jsonObject);
		} catch (Exception e) {
		}
	}

	/** A float window (浮层) shown at page: its resource resId and resource place blockId. */
	public static void trackFloatExpose(String page, String resId, String blockId) {
		// The same payload as trackFloatClick without the button field, sent as pop_window.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(position, page);
			jsonObject.put(item_id, resId);
			jsonObject.put(block, blockId);
			track(popWindow, jsonObject);
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the click_page and click_item_name keys. track still adds page_type and page from
	 * pageBundle, alongside these keys.
	 */
	public static void trackClickPageItem(String eventName, String clickPage, String clickItemName) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.click_page, clickPage);
			jsonObject.put(SensorsTracker.click_item_name, clickItemName);
			track(eventName, jsonObject);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The page argument goes under position, and block is fixed to "Item". The event is
	 * click_Window, which is a different event from the lower-case click_window.
	 */
	public static void trackWindowClick(String page, String content, String button) {
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(position, page);
			jsonObject.put(block, "Item");
			jsonObject.put(SensorsTracker.content, content);
			jsonObject.put(SensorsTracker.button, button);
			track(clickWindow,jsonObject);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends close_Window with the window's item id and the name of the button that closed it.
	 */
	public static void trackCloseWindow(String itemId, String buttonName) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.item_id, itemId);
			jsonObject.put(SensorsTracker.button_name, buttonName);
			track(closeWindow, jsonObject);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Position is fixed to the reading-page coin label, and the caller's position argument goes
	 * under content. book_id and book_name are left out when empty. trackReadingCoinTouch builds
	 * the same payload for the matching get event.
	 */
	public static void trackCoinClick(String position, String book_id, String bookName) {
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.position, "阅读器右上角金币触点");
			jsonObject.put(SensorsTracker.content, position);
			if(!TextUtils.isEmpty(book_id)) jsonObject.put(SensorsTracker.book_id, book_id);
			if(!TextUtils.isEmpty(bookName)) jsonObject.put("book_name", bookName);
			track("click_reading_content",jsonObject);
		} catch (Exception e) {
		}
	}

	// 三十天任务关书弹窗的事件埋点，只在指定渠道上报
	public static void trackThirtyTaskPopup(String result, String msg, String err_msg) {
		// Checks whether the channel id appears as a substring of the fixed comma-separated
		// channel list, rather than comparing each entry separately.
		if ("124002,131131".contains(Device.CHANNEL_ID)){// 渠道
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(SensorsTracker.content, "30日任务关书弹窗");
				jsonObject.put("result", result);
				jsonObject.put("msg", msg);
				jsonObject.put("err_msg", err_msg);
				track(SensorsTracker.getItem, jsonObject);

				// The payload is echoed to the debug log only in debuggable builds.
				if (PluginRely.isDebuggable()){
					LOG.D("thirty_task_event",  jsonObject + "");
				}
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Sets device profile properties through setProfile, so package_id is added as well.
	 */
	public static void trackDeviceProfile() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("channel_id", Device.CHANNEL_ID);
			jsonObject.put("version_id", Device.APP_UPDATE_VERSION);
			jsonObject.put("platform", "Android");
			jsonObject.put("phone_type", Build.MODEL);
			jsonObject.put("system_version", Build.VERSION.RELEASE);
			// Notification state is checked only above API 19. On older versions it is reported as
			// false, without calling NotificationPermissionHelper.
			if (Build.VERSION.SDK_INT > 19) {
				Context context = IreaderApplication.getInstance().getContext();
				boolean isOpenNotification = NotificationPermissionHelper.isNotificationEnabled(context);
				jsonObject.put("is_open_notification", isOpenNotification);
			} else {
				jsonObject.put("is_open_notification", false);
			}
			setProfile(jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 上报一次注册事件
	public static void trackRegisterTime(long use_time, int retry_num, boolean is_success, String account, String err_msg) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("use_time", use_time);
			jsonObject.put("retry_num", retry_num);
			jsonObject.put("is_success", is_success);
			jsonObject.put("account", account);
			jsonObject.put("errorMsg", err_msg);
			MineRely.sensorsTrack("register_time",jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports the outcome of fetching OAID/IMEI. oaid_err_msg is added only when non-empty, and
	 * the event is flushed at once.
	 */
	public static void trackOaidInfo(String device_info_type, String get_status, String oaid_err_msg,
									 long launch_time, long oaid_get_time, String oaid_final_err)
	{
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device_info_type", device_info_type);
			jsonObject.put("get_status", get_status);
			if(!TextUtils.isEmpty(oaid_err_msg)){
				jsonObject.put("oaid_err_msg", oaid_err_msg);
			}
			jsonObject.put("launch_time", launch_time);
			jsonObject.put("device_info_get_time", oaid_get_time);

			// oaid_is_final_err is a boolean that is true only when oaid_final_err is non-empty.
			// The error text itself is not sent.
			if(TextUtils.isEmpty(oaid_final_err)){
				jsonObject.put("oaid_is_final_err", false);
			}
			else {
				jsonObject.put("oaid_is_final_err", true);
			}

			jsonObject.put("imei", PluginRely.getIMEI(false));
			jsonObject.put("imei_v2", PluginRely.getIMEI(false));
			jsonObject.put("oaid", PluginRely.getOaid());
			jsonObject.put("android_id", DeviceIdHasher.hash(DeviceInfor.getAndroidId()));
			MineRely.sensorsTrack("task_toufang_oaid_imei",jsonObject);
			flushEvents();

		}catch(Exception e){
			LOG.e(e);
		}

	}


	/**
	 * Each status or error field is added only when non-empty, so the payload can be missing any
	 * of them. The event is flushed right after it is tracked.
	 */
	public static void trackOaidGetStatus(String oaid_get_status, String oaid_nget_status, String oaid_err_msg,
									long launch_time, long oaid_get_time)
	{
		try {
			JSONObject jsonObject = new JSONObject();
			if(!TextUtils.isEmpty(oaid_get_status)){
				jsonObject.put("oaid_get_status", oaid_get_status);
			}

			if(!TextUtils.isEmpty(oaid_nget_status)){
				jsonObject.put("oaid_nget_status", oaid_nget_status);
			}

			if(!TextUtils.isEmpty(oaid_err_msg)){
				jsonObject.put("oaid_err_msg", oaid_err_msg);
			}
			jsonObject.put("launch_time", launch_time);
			jsonObject.put("oaid_get_time", oaid_get_time);
			jsonObject.put("imei", PluginRely.getIMEI(false));
			jsonObject.put("imei_v2", PluginRely.getIMEI(false));
			jsonObject.put("oaid", PluginRely.getOaid());
			jsonObject.put("android_id", DeviceIdHasher.hash(DeviceInfor.getAndroidId()));
			MineRely.sensorsTrack("task_toufang_get_userid",jsonObject);
			flushEvents();
		}catch(Exception e){
			LOG.e(e);
		}

	}

	/**
	 * Fills the fixed reading-page block, position and content labels for the unlock button. It
	 * adds the caller's button, ids and content_number, and sends click_Item.
	 */
	public static void trackUnlockClick(String button, String item_id, int chapter_id, int position_number, String content_number) {
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.block, "阅读页");
			jsonObject.put(SensorsTracker.position, "阅读页内容解锁广告位");
			jsonObject.put(SensorsTracker.content, "内容解锁按钮");
			jsonObject.put(SensorsTracker.position_number, position_number);
			jsonObject.put(SensorsTracker.button, button);
			jsonObject.put(SensorsTracker.item_id, item_id);
			jsonObject.put(SensorsTracker.chapters_id, chapter_id);
			jsonObject.put(SensorsTracker.contentNumber, content_number);
			track(clickItem,jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A tap in the read menu (button: what it did) while reading chapter_id of book item_id. */
	public static void trackReadMenuClick(String item_id, int chapter_id, String button) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.block, "阅读页");
			jsonObject.put(SensorsTracker.position, "阅读页菜单");
			jsonObject.put(SensorsTracker.button, button);
			jsonObject.put(SensorsTracker.item_id, item_id);
			jsonObject.put(SensorsTracker.chapters_id, chapter_id);
			track(clickItem,jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The get_Item counterpart of trackUnlockClick. It carries position_id in place of
	 * content_number.
	 */
	public static void trackUnlockGet(String button, String item_id, int chapter_id, int position_number, String position_id) {
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.block, "阅读页");
			jsonObject.put(SensorsTracker.position, "阅读页内容解锁广告位");
			jsonObject.put(SensorsTracker.content, "内容解锁按钮");
			jsonObject.put(SensorsTracker.position_number, position_number);
			jsonObject.put(SensorsTracker.button, button);
			jsonObject.put(SensorsTracker.item_id, item_id);
			jsonObject.put(SensorsTracker.chapters_id, chapter_id);
			jsonObject.put(SensorsTracker.position_id, position_id);
			track(getItem,jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Position is fixed to the reading-page label, without a block, and the event is sent as
	 * click_Item.
	 */
	public static void trackReadPageItemClick(String item_id, int chapter_id, String button) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.position, "阅读页");
			jsonObject.put(SensorsTracker.item_id, item_id);
			jsonObject.put(SensorsTracker.chapters_id, chapter_id);
			jsonObject.put(SensorsTracker.button, button);
			track(clickItem, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//奖学金打点，多个事件共用一个打点方法
	public static void trackRewardClick(String eventName, String item_id, String click_item_id, String reward_type1) {
		if (TextUtils.isEmpty(eventName)) return;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.item_id, item_id);
			jsonObject.put(item_type, "book");
			jsonObject.put(SensorsTracker.click_item_id, click_item_id);
			jsonObject.put(SensorsTracker.reward_type1, reward_type1);
			track(eventName,jsonObject);
		} catch (Exception e) {
		}
	}

	/**
	 * current_location is sent only when the user added the book. For automatic adds only
	 * is_user_add=false is sent.
	 */
	public static void trackJoinBookshelf(String item_id, boolean isUserAdd, String currentLocation) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.is_user_add, isUserAdd);
			if (isUserAdd) {
				jsonObject.put(SensorsTracker.current_location, currentLocation);
			}
			jsonObject.put(SensorsTracker.item_id, item_id);
			jsonObject.put(SensorsTracker.item_type, "book");
			track(joinBookshelf, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * localeLabel1 goes under position, and content is fixed to the ad float label. The caller's
	 * content argument is sent under the button key.
	 */
	public static void trackAdClick(String localeLabel1, String position_id, String content_id, String content) {
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.position, localeLabel1);
			jsonObject.put(SensorsTracker.block, "Item");
			jsonObject.put(SensorsTracker.content, "广告浮层");
			jsonObject.put(SensorsTracker.position_id, position_id);
			jsonObject.put(SensorsTracker.contentId, content_id);
			jsonObject.put(SensorsTracker.button, content);
			track(clickItem, jsonObject);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * The exposure counterpart of trackAdClick, sent as get_Item without a button field.
	 */
	public static void trackAdExposure(String localeLabel1, String position_id, String content_id) {
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.position, localeLabel1);
			jsonObject.put(SensorsTracker.block, "Item");
			jsonObject.put(SensorsTracker.content, "广告浮层");
			jsonObject.put(SensorsTracker.position_id, position_id);
			jsonObject.put(SensorsTracker.contentId, content_id);
			track(getItem, jsonObject);
		} catch (Exception e) {
		}
	}

	/**
	 * Block is fixed to "Page", and the event is popup_Window, the mixed-case name.
	 */
	public static void trackPopupWindow(String position, String content) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.position, position);
			jsonObject.put(SensorsTracker.block, "Page");
			jsonObject.put(SensorsTracker.content, content);
			track(popupWindow, jsonObject);
		} catch (Exception e) {
		}
	}


	/**
	 * Hands an install event carrying channel and version to the SDK's trackAppInstall, without
	 * going through track.
	 */
	public static void trackAppInstall2(){
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("channel_id", Device.CHANNEL_ID);
			jsonObject.put("version_id", Device.APP_UPDATE_VERSION);
			SensorsDataAPI.sharedInstance().trackAppInstall(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 未登录时上报的事件同时缓存到 pendingEvents
	public static void trackLaunchEnd(String eventName, Map<String, String> extra){
		// Reports the end of a launch stage with timing and device ids, then flushes at once.
		// Failures are logged and swallowed.
		try {
			long launchTime = IreaderApplication.getLaunchTime();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("imei", PluginRely.getIMEI(false));
			jsonObject.put("oaid", PluginRely.getOaid());
			jsonObject.put("launch_time", launchTime);
			// LaunchState.launchTimeNew is used only when positive. Otherwise launch_time_new
			// repeats launch_time.
			if (LaunchState.launchTimeNew > 0) {
				jsonObject.put("launch_time_new", LaunchState.launchTimeNew);
			} else {
				jsonObject.put("launch_time_new", launchTime);
			}
			// The time elapsed since launch. For example, a launch at 1000 and now at 4500 give
			// 3500.
			jsonObject.put("connsum_usetime", (System.currentTimeMillis() - launchTime));
			jsonObject.put("fromRTA", LaunchState.fromRta);
			jsonObject.put("event_time", System.currentTimeMillis());

			// Extra entries are written after the fixed keys, so they overwrite a fixed key of the
			// same name. Entries with empty keys are skipped.
			if (extra != null && extra.size() > 0) {
				for(String k : extra.keySet())
				{
					if (!TextUtils.isEmpty(k)) {
						jsonObject.put(k, extra.get(k));
					}
				}
			}
			// txtAB is written after the extras, so it wins over an extra entry named txtAB.
			if (!TextUtils.isEmpty(LaunchState.txtAb)) {
				jsonObject.put("txtAB", LaunchState.txtAb);
			}

			// With no user name, a copy of the payload plus its eventName is queued in
			// pendingEvents. The event is still sent below, and flushPendingEvents later sends the
			// queued copy again.
			if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
				JSONObject pushJson = new JSONObject();
				pushJson.put("eventName", eventName);
				Iterator it = jsonObject.keys();
				while (it.hasNext()) {
					Object next = it.next();
					pushJson.put((String)next, jsonObject.get((String)next));
				}
				pendingEvents.add(pushJson);
			}
			MineRely.sensorsTrack(eventName, jsonObject);
			flushEvents();
		} catch (Exception e) {
			LOG.e(e);
		}
	}


	/**
	 * Same flow as trackLaunchEnd, but it also sends err_msg, book_id and result. The imei
	 * argument is not read, because imei comes from PluginRely.
	 */
	public static void trackLaunchEvent(String eventName, int imei, String result, String err_msg, String book_id, Map<String, String> extra){
		try {
			long launchTime = IreaderApplication.getLaunchTime();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("imei", PluginRely.getIMEI(false));
			jsonObject.put("oaid", PluginRely.getOaid());
			jsonObject.put("err_msg", err_msg);
			jsonObject.put("launch_time", launchTime);
			if (LaunchState.launchTimeNew > 0) {
				jsonObject.put("launch_time_new", LaunchState.launchTimeNew);
			} else {
				jsonObject.put("launch_time_new", launchTime);
			}
			// The duration comes from computeDuration, which measures between stage timestamps on
			// "success" and from launch to now otherwise.
			jsonObject.put("connsum_usetime", computeDuration(eventName, result));
			jsonObject.put("book_id", book_id);
			jsonObject.put("result", result);
			jsonObject.put("fromRTA", LaunchState.fromRta);
			jsonObject.put("event_time", System.currentTimeMillis());

			if (extra != null && extra.size() > 0) {
				for(String k : extra.keySet())
				{
					if (!TextUtils.isEmpty(k)) {
						jsonObject.put(k, extra.get(k));
					}
				}
			}
			if (!TextUtils.isEmpty(LaunchState.txtAb)) {
				jsonObject.put("txtAB", LaunchState.txtAb);
			}

			if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
				JSONObject pushJson = new JSONObject();
				pushJson.put("eventName", eventName);
				Iterator it = jsonObject.keys();
				while (it.hasNext()) {
					Object next = it.next();
					pushJson.put((String)next, jsonObject.get((String)next));
				}
				pendingEvents.add(pushJson);
			}
			MineRely.sensorsTrack(eventName, jsonObject);
			flushEvents();
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	/**
	 * Events queued while no user name is set. Vector's methods lock on the vector itself, which
	 * lets flushPendingEvents hold the same lock while it iterates.
	 */
	public static final Vector<JSONObject> pendingEvents = new Vector<>();

	/**
	 * Accepts the same arguments as trackLaunchRequest and sends nothing.
	 */
	public static void trackNoop(int req_num, int req_step, String req_result, String err_msg, String book_id, int imei_v2){
		// do nothing
	}

	/**
	 * Same payload as trackCoinClick, sent as get_reading_content instead of the click event.
	 */
	public static void trackReadingCoinTouch(String position, String book_id, String bookName) {
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.position, "阅读器右上角金币触点");
			jsonObject.put(SensorsTracker.content, position);
			if(!TextUtils.isEmpty(book_id)) jsonObject.put(SensorsTracker.book_id, book_id);
			if(!TextUtils.isEmpty(bookName)) jsonObject.put("book_name", bookName);
			track("get_reading_content",jsonObject);
		} catch (Exception e) {
		}
	}
	
	/**
	 * These getters read the shared pageBundle and return "none" for a missing key. They do not
	 * map blank values to "none" the way getBundleStringOrNone does.
	 */
	public static String getFromPageType() {
		return pageBundle.getString(from_page_type, "none");
	}
	
	public static String getPageType() {return pageBundle.getString(page_type, "none");}
	
	public static String getPage() {return pageBundle.getString(page, "none");}
	
	public static String getFromPage() {
		return pageBundle.getString(from_page, "none");
	}
	
	/**
	 * The current page context. track copies page_type, page, from_page_type and from_page from it
	 * into each event. updatePageBundle replaces it with a new object, so a held reference can go
	 * stale.
	 */
	public static Bundle pageBundle = new Bundle();
	
	/**
	 * Overwrites page_type and page in place, without moving the old values into from_page_type
	 * and from_page.
	 */
	public static void setPageInfo(String pageType, String page){
		if(pageBundle!=null){
			pageBundle.putString(SensorsTracker.page_type, pageType);
			pageBundle.putString(SensorsTracker.page, page);			
		}
	}
	
	/**
	 * Builds a fresh bundle for the new page and lets updatePageBundle record the old page as the
	 * "from" page. It returns false when nothing changed.
	 */
	public static boolean updatePageInfo(String pageType, String page){
		Bundle newPageBundle = new Bundle();
		newPageBundle.putString(page_type, pageType);
		newPageBundle.putString(SensorsTracker.page, page);
		return updatePageBundle(newPageBundle);
	}
	
	/**
	 * Returns false and leaves state alone when isSamePageBundle matches. Otherwise the passed
	 * bundle itself becomes pageBundle, so the caller should not keep changing it.
	 */
	public static boolean updatePageBundle(Bundle newPageBundle) {
		if(isSamePageBundle(newPageBundle)) return false;
		// The current page becomes the from page. For example, current (A, shelf) updated to (B,
		// detail) gives from_page_type=A and from_page=shelf. A missing current value gives
		// "none".
		newPageBundle.putString(SensorsTracker.from_page_type, pageBundle.getString(page_type, "none"));
		newPageBundle.putString(SensorsTracker.from_page, pageBundle.getString(page, "none"));
		pageBundle = newPageBundle;
		return true;
	}
	
	/**
	 * Writes the current page value for key, or "none" when it is missing or blank.
	 */
	public static void putPageBundleValue(JSONObject jsonObject, String key) throws Exception {
		jsonObject.put(key, getBundleStringOrNone(pageBundle, key));
	}

	/**
	 * Copies only the listed keys. A key absent from source is skipped rather than written as
	 * null, and an empty key list returns at once.
	 */
	public static void copyProperties(JSONObject target, JSONObject source, String... keys) throws JSONException {
		if (keys.length == 0) {
			return;
		}
		for (String key : keys) {
			Object value = source.opt(key);
			if (value != null) {
				target.put(key, value);
			}
		}
	}

	/**
	 * Sends item_show. Unlike the click variant, book_source is always included.
	 */
	public static void trackItemShow(String item_id, String show_location, String item_type, int book_source) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.show_location, show_location);
			jsonObject.put(SensorsTracker.item_id, item_id);
			jsonObject.put(SensorsTracker.item_type, item_type);
			jsonObject.put(SensorsTracker.book_source, book_source);
			track(itemShow, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * book_source is left out when it equals -1, which marks "no source" for
	 * trackItemClickDefault.
	 */
	public static void trackItemClickWithSource(String item_id, String click_location, String item_type, int book_source) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.click_location, click_location);
			jsonObject.put(SensorsTracker.item_id, item_id);
			jsonObject.put(SensorsTracker.item_type, item_type);
			if(book_source != -1) jsonObject.put(SensorsTracker.book_source, book_source);
			track(itemClick, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trackItemClickDefault(String item_id, String click_location, String item_type) {
		trackItemClickWithSource(item_id, click_location, item_type, -1);
	}
	
	/**
	 * Returns before both events when content is empty. Otherwise it first sends push_pop_up with
	 * the content as action.
	 */
	public static void trackPushPopup(String content, String popupType) {
		if (TextUtils.isEmpty(content)) return;
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.action, content);
			track(SensorsTracker.pushPopUp,jsonObject);
		} catch (Exception e) {
		}
		// Then sends a second event through ReadStatsReporter.track: click_window for the enable
		// and cancel labels, or pop_window for the exposure label. Any other content sends no
		// second event.
		try {	
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("push_popup_type", popupType);
			switch (content) {
			case "立即开启":
				jsonObject.put(SensorsTracker.window_name, pushPopUp);
				jsonObject.put(SensorsTracker.position, "书架");
				jsonObject.put(SensorsTracker.content, "立即开启");
				ReadStatsReporter.track(clickWindowLower, jsonObject);
				break;
			// The cancel label is reported with a different content value, the close label, not
			// the label that came in.
			case "取消":
				jsonObject.put(SensorsTracker.window_name, pushPopUp);
				jsonObject.put(SensorsTracker.position, "书架");
				jsonObject.put(SensorsTracker.content, "关闭");
				ReadStatsReporter.track(clickWindowLower, jsonObject);
				break;
			case "曝光":
				jsonObject.put(SensorsTracker.window_name, pushPopUp);
				jsonObject.put(SensorsTracker.position, "书架");
				ReadStatsReporter.track(popWindow, jsonObject);
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The same as trackOperationWhileReading, plus button_number.
	 */
	public static void trackOperationWithButtonNumber(String item_id, String item_type, String operation_type, String button_name, int button_number) {
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.item_id, item_id);
			jsonObject.put(SensorsTracker.item_type, item_type);
			jsonObject.put(SensorsTracker.operation_type, operation_type);
			jsonObject.put(SensorsTracker.button_name, button_name);
			jsonObject.put(SensorsTracker.button_number, button_number);
			track(SensorsTracker.operationWhileReading,jsonObject);
		} catch (Exception e) {
		}
		
	}

	/**
	 * Sends the reading exposure bookshow event with the chapter, book and clicked item ids.
	 */
	public static void trackBookshowExposure(int chaptersId,String itemId,String clickItemId) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.chapters_id, chaptersId);
			jsonObject.put(SensorsTracker.item_id, itemId);
			jsonObject.put(SensorsTracker.click_item_id, clickItemId);
			track(readingExposureBookshow,jsonObject);
		} catch (Exception e) {
		}
	}

	// 打点逻辑依赖 pageBundle, 所以调用该方法前应该主动更新 pageBundle
	public static void trackOperationWhileReading(String item_id, String item_type, String operation_type, String button_name) {
		// page_type and page come from pageBundle inside track, so the page must be updated first
		// or the event carries the previous page.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.item_id, item_id);
			jsonObject.put(SensorsTracker.item_type, item_type);
			jsonObject.put(SensorsTracker.operation_type, operation_type);
			jsonObject.put(SensorsTracker.button_name, button_name);
			track(SensorsTracker.operationWhileReading,jsonObject);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Central sender for most helpers. It stamps page context, strips the control flags and hands
	 * the event to the SDK. Exceptions are printed and swallowed.
	 */
	public static void track(String eventName, JSONObject jsonObject) {
		try {
			// page_type and page are overwritten with pageBundle values unless the payload's page
			// is one of three listed labels, the event is one of two freq-content names, or
			// isNotReplacePage___ is true. This means a caller's own page survives only in those
			// cases.
			if (!"视频频道页".equals(jsonObject.optString(SensorsTracker.page)) &&
					!"广告点击行为会员插页".equals(jsonObject.optString(SensorsTracker.page)) &&
					!"体验会员到期提醒会员插页".equals(jsonObject.optString(SensorsTracker.page)) &&
					!"click_freq_content".equals(eventName) &&
					!"get_freq_content".equals(eventName) &&
					!jsonObject.optBoolean("isNotReplacePage___")) {
				// 用当前页面信息填充 page_type 和 page
				putPageBundleValue(jsonObject, SensorsTracker.page_type);
				putPageBundleValue(jsonObject, SensorsTracker.page);
			}
			// from_page_type and from_page are overwritten unless the caller set
			// __custom_from_page to true, as the preference-page helpers do.
			if (!jsonObject.optBoolean("__custom_from_page", false)) {
				// 用当前页面信息填充 from_page_type 和 from_page
				putPageBundleValue(jsonObject, SensorsTracker.from_page_type);
				putPageBundleValue(jsonObject, SensorsTracker.from_page);
			}
			// The control flags are removed so they never reach the SDK as properties.
			jsonObject.remove("isNotReplacePage___");
			jsonObject.remove("__custom_from_page");
			SensorsDataAPI.sharedInstance().track(eventName, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/** Same as track. */
	public static void track2(String eventName, JSONObject jsonObject) {
		track(eventName, jsonObject);
	}

	/** Same as track. */
	public static void trackEvent(String eventName, JSONObject jsonObject) {
		track(eventName, jsonObject);
	}

	/**
	 * When entering the preference page with no recorded previous page, it presets the from page
	 * to the launch-page label and "firing". The flag stops track from replacing them. A
	 * JSONException is rethrown as a RuntimeException instead of being swallowed.
	 */
	public static void trackPreferenceEnter(String eventName) {
		try {
			JSONObject jsonObject = new JSONObject();
			if (TextUtils.equals(SensorsTracker.enterPreferenceSelectPage, eventName)
					&& TextUtils.equals("none", SensorsTracker.getFromPageType())
					&& TextUtils.equals("none", SensorsTracker.getFromPage())) {
				jsonObject.put(from_page, "启动页");
				jsonObject.put(from_page_type, "firing");
				jsonObject.put("__custom_from_page", true);
			}
			track(eventName, jsonObject);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same from-page rule as trackPreferenceEnter, but for the preference click event, with
	 * position and content added.
	 */
	public static void trackPositionClick(String eventName, String position, String content) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.position, position);
			jsonObject.put(SensorsTracker.content, content);
			if (TextUtils.equals(SensorsTracker.clickPreferenceSelectContent, eventName)
					&& TextUtils.equals("none", SensorsTracker.getFromPageType())
					&& TextUtils.equals("none", SensorsTracker.getFromPage())) {
				jsonObject.put(from_page, "启动页");
				jsonObject.put(from_page_type, "firing");
				jsonObject.put("__custom_from_page", true);
			}
			track(eventName, jsonObject);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The page argument is replaced by the current page in track unless it is one of the labels
	 * that track leaves alone.
	 */
	public static void trackPageItem(String event, String page, String position, String button, String content) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.page, page);
			jsonObject.put(SensorsTracker.position, position);
			jsonObject.put(SensorsTracker.button, button);
			jsonObject.put(SensorsTracker.content, content);
			track(event,jsonObject);
		} catch (Exception e) {
		}
	}

	/**
	 * A fixed value, sent as the $project super property.
	 */
	public static String getProjectEnvironment(){
		return "production";
	}

	/**
	 * Static super properties go on every event. The dynamic callback is asked for login state,
	 * VIP state and the session id at tracking time, so those values follow changes without
	 * re-registering.
	 */
	private static void registerSuperProperties() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("app_name", "com.vellelor.cata.zyts");
			jsonObject.put("platform_type", "1");
			jsonObject.put("channel_id", Device.CHANNEL_ID);
			jsonObject.put("version_number", Device.APP_UPDATE_VERSION);
			jsonObject.put("$project", getProjectEnvironment());

			SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
			@Override
			public JSONObject getDynamicSuperProperties() {
				JSONObject dynamicSuperProperties = new JSONObject();
				try {
					dynamicSuperProperties.put("is_login", PluginRely.isLoginSuccess());
					dynamicSuperProperties.put("is_vip", TtsGiftManager.getInstance().isPrivilegeAvailable(false));
					dynamicSuperProperties.put("session_id", getSessionId());
				} catch (Exception e) {
					e.printStackTrace();
					// Returning null when any lookup throws means that event gets no dynamic
					// properties at all.
					return null;
				}
				return dynamicSuperProperties;
			}
		});
	}

	/**
	 * Double-checked creation: the volatile read skips the lock in the common case, and the second
	 * check inside the lock stops two threads from each making a new id.
	 */
	public static String getSessionId(){
		if (TextUtils.isEmpty(sessionId)) {
			synchronized (sessionLock) {
				if (TextUtils.isEmpty(sessionId))
					createSessionId();
			}
		}
		return sessionId;
	}
	/**
	 * The id is the MD5 of a random UUID plus the current time. If MD5 throws, the raw
	 * concatenation is used instead, so the id is never left unset by this method.
	 */
	private static void createSessionId() {
		try {
			sessionId = MD5.getMD5(UUID.randomUUID().toString() + System.currentTimeMillis());
		} catch (Exception e){
			sessionId = UUID.randomUUID().toString() + System.currentTimeMillis();
		}
	}

	/**
	 * Holds the vector's lock while it sends each queued event, so new queue entries wait until
	 * the clear is done.
	 */
	public static void flushPendingEvents() {
		synchronized (pendingEvents) {
			if (pendingEvents.size() > 0) {
				for (JSONObject jsonObject : pendingEvents) {
					try {
						// The eventName entry is removed before sending so it does not appear as a
						// property. An entry that has no eventName is printed and skipped.
						String eventName = jsonObject.getString("eventName");
						jsonObject.remove("eventName");
						MineRely.sensorsTrack(eventName, jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				flushEvents();
				// The queue is cleared only after every entry was tried and the flush was
				// requested, and skipped entries are dropped with the rest.
				pendingEvents.clear();
			}
		}
	}

	/**
	 * These pass the activity or object straight to the SDK's trackViewScreen, without page
	 * stamping from track.
	 */
	public static void trackViewScreen2(Activity activity) {
		SensorsDataAPI.sharedInstance().trackViewScreen(activity);
	}

	public static void trackViewScreenObject(Object activity) {
		SensorsDataAPI.sharedInstance().trackViewScreen(activity);
	}

	/**
	 * Returns the timer id given by the SDK. pauseTimer, resumeTimer and endTimer act on timers by
	 * the same event string.
	 */
	public static String startTimer(String event) {
		return SensorsDataAPI.sharedInstance().trackTimerStart(event);
	}

	public static void resumeTimer(String event) {
		SensorsDataAPI.sharedInstance().trackTimerResume(event);
	}

	public static void pauseTimer(String event) {
		SensorsDataAPI.sharedInstance().trackTimerPause(event);
	}
	/**
	 * Ends the timer for event and sends properties with it, going straight to the SDK rather than
	 * through track.
	 */
	public static void endTimer(String event, JSONObject properties) {
		SensorsDataAPI.sharedInstance().trackTimerEnd(event, properties);
	}

	/**
	 * Both TTS helpers send only result and msg, through trackTaskResult.
	 */
	public static void trackTtsDay(String result, String msg) {
		trackTaskResult("task_ttsday", result, msg);
	}

	public static void trackTtsFirst(String result, String msg) {
		trackTaskResult("task_ttsfirst", result, msg);
	}

	/**
	 * A step of a task (eventName) with its result: the task's type, the result ("success",
	 * "fail"), its code and message, and any further fields.
	 */
	public static void trackTask(String eventName, int type, String result, String code, String msg, Map<String, String> extra) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", type);
			jsonObject.put("result", result);
			jsonObject.put("code", code);
			jsonObject.put("msg", msg);
			if (extra != null) {
				for (Map.Entry<String, String> e : extra.entrySet()) {
					jsonObject.put(e.getKey(), e.getValue());
				}
			}
			track(eventName,jsonObject);
		} catch (Exception e) {
		}
	}

	/**
	 * Minimal task event carrying only result and msg. It still gets the page context from track.
	 */
	private static void trackTaskResult(String eventName, String result, String msg) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("result", result);
			jsonObject.put("msg", msg);
			track(eventName,jsonObject);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The content argument is stored under block. track overwrites the caller's page_type with the
	 * current page's value unless one of its exemptions applies.
	 */
	public static void trackNotificationVoice(int pageKey, String content, String pageType) {
		try {			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SensorsTracker.block, content);
			jsonObject.put("page_key", pageKey);
			jsonObject.put(SensorsTracker.page_type, pageType);
			track("click_notification_voice",jsonObject);
		} catch (Exception e) {
			LOG.e(e);
		}
	}
		
}
