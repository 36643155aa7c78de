/*
 * Holds only compile-time constants for the ad module. These are string position IDs, command and
 * parameter keys, VIP privilege types, integer error codes with matching message strings, and a
 * few millisecond and storage-key values. The class has no methods or state; code elsewhere passes
 * and compares these values, so two fields with the same text are interchangeable wherever strings
 * are compared by value. Every field is a static final primitive or String set by a constant
 * expression, so the Java compiler copies the value into each class that reads it, and changing
 * one means recompiling all of those readers.
 */
package com.torbedor.iReader.module.idriver.ad;

/**
 * 广告相关常量
 */
public class ADConst {

    /**
     * 批量广告位 高级模式用
     */
    public static final String POS_PAGES = "PAGES";
    /**
     * 1分钱广告位 高级模式用
     */
    public static final String POS_ONECENT_PAGES = "ONECENT_PAGES";
    /**
     * 福利 高级模式
     */
    public static final String POS_SIGN_PAGE = "video_sign";
    /**
     * 阅读页 高级模式
     */
    public static final String POS_READ_PAGES = "READ_PAGES";
    /**
     * 开屏广告位 开发模式用
     */
    public static final String POS_SPLASH = "SCREEN";
    /**
     * Its value is the field's own name, so it does not equal any of the documented position IDs
     * above.
     */
    public static final String POS_ALL = "POS_ALL";

    /**
     * Position IDs are plain uppercase strings and String equality is case sensitive, so the
     * lowercase video_sign used by POS_SIGN_PAGE is a different key from any uppercase spelling of
     * it.
     */
    public static final String POS_CHAPTERREWARD_VIDEO = "CHAPTERREWARD_VIDEO";
    public static final String POS_UNLOCK_VIDEO = "UNLOCK_VIDEO";
    /**
     * 批量广告位带积分墙 开发模式用
     */
    public static final String POS_AD_WALL = "AD_WALL";
    /**
     * 阅读界面 章节结束 开发模式用  带积分墙的
     */
    public static final String POS_CHAPTER_END = "READ_CPT_END";
    /**
     * 阅读界面 章节结束 视频广告位 开发模式用
     */
    public static final String POS_BOOK_CHAP_END = "VIDEO_CHAPTEREND";
    /**
     * 阅读界面 章节结束 免费书 封装模式
     */
    public static final String POS_BOOK_CHAP_END_FREE = "VIDEO_CHAPTEREND_FREE";
    /**
     * 延时开屏，封装模式用
     */
    public static final String POS_DELAYED_SCREEN = "DELAYED_SCREEN";
    /**
     * Not a position ID but a camel-case key kept next to the delayed screen position; its style
     * differs from the uppercase IDs, so it never equals one of them.
     */
    public static final String DELAY_SCREEN_VIDEO_PATH = "delayVideoPath";

    /**
     * Shares the VIDEO_CHAPTEREND text with POS_BOOK_CHAP_END and POS_BOOK_CHAP_END_FREE above, so
     * a prefix match rather than equals would treat all three as one.
     */
    public static final String POS_VIDEO_CHAPTEREND_PAY = "VIDEO_CHAPTEREND_PAY";
    /**
     * 首屏批量广告带积分墙 开发模式用
     */
    public static final String POS_FIRSTSCREEN_PAGES = "FIRSTSCREEN_PAGES";
    /**
     * 退出阅读浮层广告 开发模式用
     */
    public static final String POS_QUIT_READING_BANNER = "QUIT_READING_BANNER";
    /**
     * A command value in the lowercase snake style used by most COMMAND_ fields, placed beside the
     * quit-reading banner position its name refers to.
     */
    public static final String COMMAND_QUIT_BANNER_SHOW = "quit_banner_show";

    /**
     * 阅读界面，章节末广告位, sdk接入版本
     */
    public static final String POS_LOCAL_BOOK_CHAP_END = "LOCALBOOK_CHAPTEREND";
    /**
     * 阅读界面，章节内插屏页底部广告位
     */
    public static final String POS_PAGE_BOTTOM = "INSERTCONTENT_BOTTOM";
    /**
     * 阅读界面，章节内插屏页顶部广告位
     */
    public static final String POS_PAGE_TOP = "INSERTCONTENT_TOP";
    /**
     * 图文界面，open框架的位置
     */
    public static final String POS_PAGE_WORD_LINK = "READ_TEXT";
    //阅读界面，小说封面(每一章开始处   书籍被打开的第一页   广告有图片和标题这些文本内容，以及跳转链接)
    public static final String POS_CHAPTER_START = "READ_CPT_TOP";

    //多段文字类广告位
    public static final String POS_PARAGRAPHS = "READ_CPT_TEXT";
    //可重置页码提示
    public static final String POS_RESET_PAGE_REMIND = "REST_PAGE_REMIND";
	//阅读界面，全文底部广告
    public static final String POS_READ_BOTTOM = "READ_END";

    /**
     * The three VIDEO_PAGES_ values differ only in their suffix, so a typo in the suffix still
     * yields a plausible but different position string.
     */
    public static final String POS_VIDEO_PAGES_TIMER = "VIDEO_PAGES_TIMER";
    public static final String POS_VIDEO_PAGES_TIMEEND = "VIDEO_PAGES_TIMEEND";
    public static final String POS_VIDEO_PAGES_PAY = "VIDEO_PAGES_PAY";
    public static final String POS_VIDEO_SCREEN = "VIDEO_SCREEN";
    /**
     * The value writes EXITWINDOW with no underscore while the field name has one, so rebuilding
     * the string from the field name would not reproduce it.
     */
    public static final String POS_VIDEO_EXIT_WINDOW = "VIDEO_EXITWINDOW";

    /**
     * vip 权限类型
     */
    public static final String VIP_PRIVILEGE_TYPE_CLOSE_AD = "type_close_ad";
    /**
     * All VIP privilege values share the type_ prefix; VIP_PRIVILEGE_TYPE_ALL is just another
     * string, and nothing in this class makes it stand for the other four.
     */
    public static final String VIP_PRIVILEGE_TYPE_TTS = "type_tts";
    public static final String VIP_PRIVILEGE_TYPE_DOWNLOAD = "type_download";
    public static final String VIP_PRIVILEGE_TYPE_FLIP = "type_flip";
    public static final String VIP_PRIVILEGE_TYPE_ALL = "type_all";
    /**
     * Its value is the field name in lowercase.
     */
    public static final String BROADCAST_ACTION_BUY_VIP = "broadcast_action_buy_vip";

    /**
     * Integer codes are spread so none repeat: API_NO_FILL and API_JSON_ERR use 100 and 101, API
     * codes use 200 to 202, these use 203 to 206, and the custom codes below use 207 to 209. A new
     * code must avoid 100, 101 and every value from 200 to 209 to stay unique.
     */
    public static final int AD_ERROR_LOST_RESOURCES = 203;
    public static final int AD_ERROR_RENDER_FAIL = 204;
    public static final int AD_ERROR_NO_NATIVE_EXPRES = 205;
    public static final int AD_ERROR_UNKNOWN = 206;

    /**
     * 网络错误
     */
    public static final int API_NET_ERR = 200;
    /**
     * 超时
     */
    public static final int API_TIMEOUT = 201;
    /**
     * 无广告
     */
    public static final int API_NO_FILL = 100;
    /**
     * JSON解析异常
     */
    public static final int API_JSON_ERR = 101;
    /**
     * 资源错误，广告位请求后的资源下载问题
     */
    public static final int API_ERROR = 202;

    /**
     * Messages pair with codes only by name, so AD_ERROR_NO_AD (209) goes with AD_ERROR_NO_AD_STR
     * and API_TIMEOUT (201) with API_TIMEOUT_STR. Nothing in this class links a code to its text,
     * so any lookup has to be written by the code that uses them.
     */
    public static final String AD_ERROR_NO_AD_STR = "无广告";
    public static final String AD_ERROR_RESOURCES_LOAD_TIMEOUT_STR = "资源加载超时";
    public static final String AD_ERROR_UNSUPPORTED_AD_STR = "不支持此类型广告";

    public static final String AD_ERROR_LOST_RESOURCES_STR = "资源缺失";
    /**
     * AD_ERROR_NO_NATIVE_EXPRES_STR and AD_ERROR_RENDER_FAIL_STR hold identical text, so codes 205
     * and 204 give the same message and can be told apart only by their integer.
     */
    public static final String AD_ERROR_NO_NATIVE_EXPRES_STR = "原生模板广告渲染失败";
    public static final String AD_ERROR_RENDER_FAIL_STR = "原生模板广告渲染失败";
    public static final String AD_ERROR_UNKNOWN_STR = "未知错误";
    public static final String API_NET_ERR_STR = "网络错误";
    public static final String API_TIMEOUT_STR = "请求成功，但超时时间已到，不符合显示条件";
    public static final String API_NO_FILL_STR = "请求成功，但没有广告填充";
    public static final String API_JSON_ERR_STR = "请求成功，但是数据解析异常";
    public static final String API_ERROR_STR = "资源错误";
    /**
     * 自定义的广告错误码
     */
    public static final int AD_ERROR_NO_AD = 209;// 无广告
    /**
     * The custom codes are declared in the order 209, 207, 208, so they are not sorted. To find a
     * free value, check all the codes used in this class rather than adding one to the last
     * declared code.
     */
    public static final int AD_ERROR_RESOURCES_LOAD_TIMEOUT = 207;// 资源加载超时
    public static final int AD_ERROR_UNSUPPORTED_AD = 208;// 不支持此类型广告

    public static final String ACTION_NO_AD_GIFT = "action_no_ad_gift";
    /**
     * The value action_schedule_all_pos lacks the word loaded that appears in the field name,
     * while the video variant below keeps it; match on the constant, not on a string guessed from
     * the name.
     */
    public static final String ACTION_SCHEDULE_LOADED_ALL_POS = "action_schedule_all_pos";
    public static final String ACTION_VIDEO_AD_SCHEDULE_LOADED_ALL_POS = "action_video_ad_schedule_loaded_all_pos";
    public static final String PARAM_SCHEDULE_LOADED_IS_SUCCESS = "param_schedule_loaded_is_success";

    public static final String PARAM_CONTENT = "content";
    public static final String MSG = "msg";
    /**
     * These values are camel case, as is rewardMoney below, unlike the param_ snake-case keys
     * around them, so the PARAM_ prefix on a field name does not show how its value is written.
     */
    public static final String PARAM_FREEREAD_MIN = "freeReadMin";
    public static final String PARAM_FREEREAD_MIN_QUOTA = "freeReadMinQuota";
    public static final String PARAM_IS_LOAD_AD = "param_is_load_ad";
    public static final String PARAM_IS_SHOW_AD = "param_is_show_ad";
    public static final String PARAM_OPEN_PAGE = "param_open_page";
    public static final String PARAM_OPEN_CHANNEL = "param_open_channel";
    public static final String PARAM_REWARD_SUCCESS = "param_reward_success";
    public static final String PARAM_REWARD_FAIL = "param_reward_fail";
    public static final String PARAM_REWARD_MONEY = "rewardMoney";
    public static final String PARAM_DIALOG_DISMISS = "param_dialog_dismiss";
    public static final String PARAM_CLICK_RANDOM = "param_click_random";
    public static final String COMMAND_GET_CLICK_RANDOM = "command_get_click_random";
    public static final String PARAM_OPEN_SOURCE = "param_open_source";
    public static final String PARAM_OPEN_VIP = "param_open_vip";
    public static final String PARAM_TYPE = "param_type";
    /**
     * The value is the one-character string "1", not an int, so it matches neither an integer 1
     * nor a string such as "01".
     */
    public static final String REWARD_POS_ACTION_SHOW = "1";

    public static final String PAGE_TYPE_TAG = "insert_page_tag";
    public static final String PARAM_POSITION = "param_position";

    /**
     * 插屏广告关闭按钮的上报字段
     */
    public static final String FROM = "from";
    /**
     * Same text, fromLogo, as COMMAND_PARAM_LOGO_URL further down, so either field reads and
     * writes the same entry when keys are compared by value.
     */
    public static final String FROM_LOGO = "fromLogo";
    //书架积分广告隐藏关闭时间
    public static final String CY_PINPAI_LAST_SHOW_AD_TIME = "cy_pp_last_show_ad_pos_";
    //书架积分广告pos位
    public static final String CY_PINPAI_POS = "bookShelfPolyEye";


    /*** 限时免费音频书 相关广告位 ***/

    /**
     * 书籍阅读  广告位
     */
    public static final String POS_BOOK_PAGE = "video_book";
    /**
     * 书籍封面 广告位
     */
    public static final String POS_BOOK_SHELF = "video_bookshelf";
    /**
     * 书籍浮窗 广告位
     */
    public static final String POS_BOOK_FLAOT = "BOOK_FLAOT";


    /**
     * TTS_ISPLAY is a prefix of TTS_ISPLAY_STATUS, so a startsWith check on the first also matches
     * the second.
     */
    public static final String TTS_ISPLAY = "tts_isplay";
    public static final String TTS_ISPLAY_STATUS = "tts_isplay_status";

    // H5页面上报广告点击 action
    public static final String PARAM_ACTION = "param_action";
    public static final String ACTION_AD_PROXY = "action_ad_proxy";
    public static final String PARAM_AD_ID = "param_ad_id";

    /**
     * Its value transact_command does not equal any of the COMMAND_ values that follow.
     */
    public static final String COMMAND = "transact_command";
    /**
     * These values keep mixed-case spellings such as hasGet_BookStatus, and since String equality
     * is case sensitive they must be matched exactly.
     */
    public static final String COMMAND_HASGET_BOOKSTATUS = "hasGet_BookStatus";
    public static final String COMMAND_CHECKUSERANDBOOKSTATUS_SUCCESS = "checkUserAndBookStatus_Success";
    public static final String COMMAND_ISFREECHANNELBOOK = "isFreeChannelBook";
    public static final String COMMAND_ON_RESUME = "on_resume";
    public static final String COMMAND_ON_PAUSE = "on_pause";
    public static final String COMMAND_OPEN_BOOK = "open_book";
    public static final String COMMAND_NOTIFY_INDEX = "notify_index";
    public static final String COMMAND_INIT_AD_IMGS = "init_ad_imgs";
    public static final String COMMAND_GET_TAG = "command_get_tag";
    public static final String COMMAND_GET_HEIGHT = "get_height";
    public static final String COMMAND_GET_HTML = "get_html";
    public static final String COMMAND_GET_CLOSE_AD_RECT = "get_close_ad_rect";
    public static final String COMMAND_CLICK_AD = "click_ad";
    /**
     * PUSH_AD is uppercase while the neighbouring command values are lowercase, so a
     * case-sensitive comparison treats push_ad as a different command.
     */
    public static final String COMMAND_PUSH_AD = "PUSH_AD";
    public static final String COMMAND_ADD_CHILD = "add_child";
    /**
     * A PARAM_ key placed among command values; its text add_child_success is distinct from
     * COMMAND_ADD_CHILD.
     */
    public static final String PARAM_ADD_CHILD_SUCCESS = "add_child_success";
    /**
     * COMMAND_HAS_WATCH_TIME and PARAM_HAS_WATCH_TIME further down share the text has_watch_time,
     * so one string serves as both a command value and a parameter key.
     */
    public static final String COMMAND_HAS_WATCH_TIME = "has_watch_time";
    public static final String COMMAND_UNLOCK_CHAP = "command_unlock_chap";
    public static final String COMMAND_SET_FORCE_TRANSFER_EVENT = "set_force_transfer_event";
    public static final String COMMAND_AD_WALL_PRELOAD = "command_ad_wall_preload";
    public static final String COMMAND_AD_TANX_INIT_RESULT = "command_ad_tanx_init_result";

    // 页码，章节，总页数改变
    public static final String COMMAND_PAGE_CHANGED = "notice_read_page_changed";
    // 页码重置
    public static final String COMMAND_PAGE_RESET = "notice_read_page_reset";

    /**
     * The values begin with commend_, not the command_ found in the field names, so retyping the
     * string from the field name would not match; reference these constants instead.
     */
    public static final String COMMAND_EVENT_REPORT = "commend_event_report";
    public static final String COMMAND_EVENT_REPORT_TYPE = "commend_event_report_type";

    public static final String PARAM_AMOUNT = "param_amount";

    /**
     * The value book_id has no param_ prefix. Here, as in much of this class, the PARAM_ prefix on
     * the field name does not predict the text.
     */
    public static final String PARAM_BOOK_ID = "book_id";
    public static final String PARAM_NEW_PAGE_INDEX = "new_page_index";
    public static final String PARAM_OLD_PAGE_INDEX = "old_page_index";
    public static final String PARAM_CHAPTER_INDEX = "chapter_index";
    public static final String PARAM_PAGE_INDEX = "page_index";
    public static final String PARAM_PAGE_COUNT = "page_count";
    public static final String PARAM_HEIGHT = "height";
    public static final String PARAM_HTML = "PARAM_HTML";

    //取消点击
    public static final int CLICK_AD_CLOSE = -3;

    public static final String PARAM_CURR_CHAPTER_INDEX = "curr_chapter_index";
    //	current_chapter
    public static final String PARAM_NEW_CHAPTER_INDEX = "new_chapter_index";
    //	 pre_chapter
    public static final String PARAM_OLD_CHAPTER_INDEX = "old_chapter_index";
    // 是否有上一章
    public static final String PARAM_HAS_PREV_CHAPTER = "hasPrevChapter";
    // 上报这个章节的广告是否播完
    public static final String PARAM_RESULT = "param_result";
    public static final String PARAM_RESULT_TIP = "param_result_tip";
    // 目录索引
    public static final String PARAM_CATALOG_INDEX = "catalog_index";
    // 目录索引 默认目录
    public static final String PARAM_CATALOG_FIRST_CHAPTER_NUM = "catalog_first_chapter_num";
    // 向左打开 向右打开
    public static final String PARAM_IS_DIRECT_READ = "is_direct_read";
    // 是否向右打开
    public static final String PARAM_IS_NEXT_FLIP = "is_next_flip";
    /**
     * Two distinct keys describe a last page in a chapter, is_chapter_last_page and
     * param_is_last_page_in_chapter_key; a value stored under one is not found under the other.
     */
    public static final String PARAM_IS_CHAPTER_LAST_PAGE = "is_chapter_last_page";
    public static final String PARAM_IS_LAST_PAGE_IN_CHAPTER_KEY = "param_is_last_page_in_chapter_key";
    public static final String PARAM_IS_CATALOG_TAIL = "is_catalog_tail";
    public static final String PARAM_IS_CATALOG_FIRST = "is_catalog_first";
    public static final String PARAM_CHAPTER_SUB_INDEX = "is_chapter_sub_index";
    public static final String PARAM_IS_HAS_ASSET = "is_has_asset";
    /**
     * hasPrevChap is a different key from hasPrevChapter, which PARAM_HAS_PREV_CHAPTER uses above.
     */
    public static final String PARAM_HAS_PREV_CHAP = "hasPrevChap";
    /**
     * The param_ prefix keeps this value distinct from COMMAND_CHAP_END_ISSHOWN further down,
     * whose value is chap_end_isshown.
     */
    public static final String PARAM_CHAP_END_ISSHOWN = "param_chap_end_isshown";
    public static final String PARAM_FULL_SCREEN_NEXT_PAGE = "full_screen_next_page";
    public static final String PARAM_IS_AUTO_SCROLLING = "is_auto_scrolling";
    // 是否精品书
    public static final String PARAM_IS_FINEBOOK = "is_finebook";
    /**
     * Screen-config keys are in camel case, and SCREEN_STYLE's value is the bare word style, so
     * they share no common prefix that could be used to filter them.
     */
    public static final String OPEN_PIC = "openPic";
    public static final String DOWN_PIC = "downPic";
    public static final String OPEN_SCREEN_URL = "openScreenPicUrl";
    public static final String LAUNCHMODE = "launchMode";
    public static final String DOWN_URL = "downUrl";
    public static final String SEC_FLOOR_PIC = "secFloorPic";
    public static final String SEC_FLOOR_PICURL = "secFloorPicUrl";
    public static final String SEC_FLOOR_VIDEO_URL = "secFloorVideoUrl";
    public static final String FLOATTIME = "floatTime";
    public static final String SCREEN_STYLE = "style";
    public static final String HASLOGO = "hasLogo";
    public static final String CUSTOM_VIEW_SKIP = "custom_view_skip";
    public static final String FIRST_ENTER_INDEX = "first_enter_index";

    // 是否需要展示广告
    public static final String PARAM_IS_NEED_SHOW_AD = "is_need_show_ad";
    // WEBP实体类，是否可以点击
    public static final String PARAM_AD_CAN_CLICK = "param_ad_can_click";
    /**
     * PARAM_AD_CAN_CLICK and PARAM_AD_NOT_CLICK are two separate keys rather than one key with
     * opposite values, so code that reads one does not see a value stored under the other.
     */
    public static final String PARAM_AD_NOT_CLICK = "param_ad_not_click";
    public static final String PARAM_AD_RECT = "ad_rect";
    public static final String PARAM_AD_WEBP_PATH = "webp_path";
    public static final String PARAM_TOUCH_OUTSIDE = "param_touch_outside";
    // 是否打开书籍
    public static final String PARAM_IS_OPEN_BOOK = "is_open_book";
    public static final String COMMAND_QUERY_VIDEO_AD_CONFIG = "command_query_video_ad_config";
    public static final String COMMAND_ADD_CUSTOM_CALLBACK = "command_add_custom_callback";

    public static final String COMMAND_MEASURE_VIEW = "command_measure_view";
    /**
     * Its value bookshelf is distinct from CY_PINPAI_POS's bookShelfPolyEye.
     */
    public static final String POLY_EYE_SCENE = "bookshelf";
    public static final String POLY_EYE_SUPPORT = "polyEyeSupport";
    public static final String POLY_EYE_UUID = "polyEyeUUID";
    public static final String COMMAND_EYE_OPEN_SCREEN = "POLYEYESSCREEN";
    public static final String COMMAND_POLY_EYE_ACTION = "action";
    public static final String MARK = "mark";

    public static final String STATUS_USER_ACCOUNT_CHANGE = "book_store_user_account_change_status";

    public static final String PARAM_PAGE_PERCENT_IN_CHAPTER = "pageMinPercentInChapter";


    //阅读器
    public static final String PARAM_BOOK_VIEW_ID = "book_view_id";
    public static final String PARAM_BOOK_CONTAINER_ID = "book_container_id";
    public static final String PARAM_BOOK_MEASURE_WIDTH = "book_measure_width";
    public static final String PARAM_BOOK_MEASURE_HEIGHT = "book_measure_height";
    public static final String PARAM_BOOK_NAME = "book_name";
    public static final String PARAM_CHAPTER_NAME = "chapter_name";
    public static final String PARAM_POSITION_ID = "position_id";
    public static final String PARAM_BOOK_DETAIL_DATA = "book_detail_data";
    public static final String PARAM_BOOK_EDGE_WIDTH = "book_edge_width";
    public static final String PARAM_BOOK_EFFECT_MODE = "book_effect_mode";


    public static final String COMMAND_ON_THEME_CHANGE = "on_theme_change";

    public static final String PARAM_ENABLE_NIGHT = "enableNight";

    /**
     * Differs from STATUS_USER_ACCOUNT_CHANGE only by the book_shelf_ prefix in place of
     * book_store_, so the two status keys never collide.
     */
    public static final String STATUS_USER_ACCOUNT_CHANGE_FOR_BK_SHELF = "book_shelf_user_account_change_status";

    public static final String PARAM_FONT_COLOR = "fontColor";

    //激励视频相关
    public static final String COMMAND_SHOULDSHOWAD_INFEE = "shouldShowAD_InFee";
    public static final String COMMAND_SHOW_TASK_DIALOG = "command_show_task_dialog";
    public static final String COMMAND_GET_UNLOCK_TIP = "command_get_unlock_tip";
    public static final String COMMAND_SHOW_PAGES_VIDEO_DIALOG = "command_show_pages_video_dialog";
    public static final String COMMAND_CHECK_QUIT_TASK_DIALOG = "command_check_quit_task_dialog";


    public static final String PARAM_SCREEN_DURATION = "screen_duration";

    public static final String PARAM_POS_FOR_SO = "pos_for_so";

    public static final String PARAM_IS_VLAYOUT = "is_vlayout";
    public static final String COMMAND_PARAM_KEY = "key";
    public static final String COMMAND_PARAM_POSITION = "position";
    /**
     * Shares the text adSource with AD_SOURCE further down.
     */
    public static final String COMMAND_PARAM_ADSOURCE = "adSource";
    public static final String COMMAND_PARAM_IMAGEURL = "imageUrl";
    public static final String COMMAND_PARAM_LOGO_URL = "fromLogo";
    public static final String COMMAND_PARAM_FORBID_PRESS = "forbid_press";
    //视频广告进入阅读器相关
    public static final String PARAM_TRANSFER_EVENT = "param_transfer_event";

    public static final String COMMAND_LOAD_AD = "load_ad";
    public static final String COMMAND_SHOW_AD = "show_ad";
    public static final String COMMAND_CLOSE_AD = "close_ad";
    /**
     * COMMAND_IS_LOAD_AD and PARAM_IS_LOAD_AD differ only by the param_ prefix, and the show pair
     * works the same way, so the command values and the parameter keys stay distinct.
     */
    public static final String COMMAND_IS_LOAD_AD = "is_load_ad";
    public static final String COMMAND_IS_SHOW_AD = "is_show_ad";
    public static final String PARAM_HIDE_STATUS_BAR = "param_hide_status_bar";
    public static final String PARAM_IS_REJECTADSETTINGSCLOSE = "is_RejectADSettingsClose";
    public static final String PARAM_RETURN_BOOLEAN = "param_return_boolean";
    public static final String PARAM_IS_REQUEST_SUCCESS = "is_request_success";
    public static final String PARAM_IS_NAVIGATION_SUCCESS = "isNavigationSuccess";
    public static final String PARAM_IS_TOKENEXPIRETIME = "is_tokenExpireTime";
    /**
     * 获取热启动时间间隔
     */
    public static final String GET_WARM_INTERVAL_TIME = "get_warm_interval_time";

    /**
     * PARAM_IS_FREE further down holds the same is_free_book text, so either field reads and
     * writes the same entry; PARAM_IS_TIMEFREE uses is_timefree_book, a different key.
     */
    public static final String PARAM_IS_FREE_BOOK = "is_free_book";

    public static final String PARAM_INTERSTITIAL_POSITION = "param_interstitial_position";

    // H5控制阅读器不能翻页
    public static final String COMMAND_DISABLE_TURN_PAGE = "disable_turn_page";
    public static final String COMMAND_ENABLE_TURN_PAGE = "enable_turn_page";

    public static final String ACTION_FETCH_POLY_EYE_DATA = "fetchData";
    public static final String ACTION_HANDLE_POLY_EYE_JUMP = "JUMP";
    public static final String COMMAND_AD_PENDANT_LOAD = "command_ad_pendant_load";

    public static final String JS_DATA_KEY_LOCAL_BOOK_VIDEO = "localBookVideo";
    // 是否本地书
    public static final String PARAM_IS_LOCAL_BOOK = "is_local_book";
    public static final String PARAM_BOOK_ENABLE_SHOWSYSBAR = "book_enable_show_system_bar";
    public static final String PARAM_HAS_WATCH_TIME = "has_watch_time";
    // 退出阅读器
    public static final String PARAM_EXIT_READER = "param_exit_reader";
    public static final String PARAM_SKIP_TIME = "PARAM_SKIP_TIME";
    //开屏配置相关
    public static final String PARAM_IS_SHOW_DETAIL_READ_PREFACE = "is_show_detail_read_preface";
    public static final String AD_POS_BOOK_DETAIL_PREFACE = "AD_POS_BOOK_DETAIL_PREFACE";
    /**
     * Like AD_POS_BOOK_DETAIL_PREFACE, its value is its own field name, as is also true of
     * AD_POS_TASK_DIALOG and AD_POS_PAGE_PATCH below.
     */
    public static final String AD_POS_READ_PREFACE = "AD_POS_READ_PREFACE";

    //小程序启动状态
    public static final String LAUNCH_MINI_PROGRAM_STATUS_KEY = "launch_mini_program";
    public static final String RESPONSE_MINI_PROGRAM_STATUS_KEY = "response_mini_program";
    public static final String PARAM_IS_PLAYING_TTS = "is_playing_tts";

    public static final String PARAM_SHOW_STATUS_BAR = "param_show_status_bar";
    public static final String PARAM_ENABLE_VOLUME_KEY = "param_enable_volume_key";

    /**
     * The field name and the value spell their words differently, so reference the constant rather
     * than retyping either spelling.
     */
    public static final String CAHEVIDEO = "cacheVideoMatrial";

    public static final String POLY_SCREEN_TIME_OUT = "polyScreenTimeOut";
    public static final String POLY_INTERVAL_KEY = "polyInterval";
    public static final String POLY_IS_ENTER_AD = "polyEnterAd";
    public static final String POLY_IS_SKIP = "polySkip";
    public static final String PARAM_IS_FREE = "is_free_book";
    public static final String PARAM_CHAP_END_VIDEO_SWITCH = "chap_end_video_switch";
    public static final String COMMAND_CHAP_END_ISSHOWN = "chap_end_isshown";
    /**
     * Joining two string literals is a constant expression in Java, so this field, like the one
     * below, is still a compile-time constant that is copied into the classes that read it.
     */
    public static final String COMMAND_SHOW_BOOKSHELF_GOLD_SIGN = "" + "COMMAND_SHOW_BOOKSHELF_GOLD_SIGN";
    public static final String COMMAND_HIDE_BOOKSHELF_GOLD_SIGN = "" + "COMMAND_HIDE_BOOKSHELF_GOLD_SIGN";

    //用户权益
    //APP退后台或者杀死进程
    public static final String COMMAND_ON_HIDE = "on_hide";
    //试用权益
    public static final String COMMAND_TRY_USE_PRIVILEGE = "command_try_use_privilege";

    //VIVO开屏平台
    public static final String AD_SOURCE = "adSource";
    public static final String AD_SOURCE_VIVO = "VIVO";
    /**
     * The value ad_pos is snake case, unlike adSource in AD_SOURCE just above.
     */
    public static final String AD_POS = "ad_pos";

    //是否限时免费书
    public static final String PARAM_IS_TIMEFREE = "is_timefree_book";

    /**
     * banner 相关命令
     */
    public static final String COMMAND_CLICK_BANNER = "click_banner";
    public static final String COMMAND_EXPOSE_BANNER = "expose_banner";
    public static final String COMMAND_LOAD_BANNER = "load_banner";

    public static final String AD_POS_TASK_DIALOG = "AD_POS_TASK_DIALOG";
    public static final String AD_POS_PAGE_PATCH = "AD_POS_PAGE_PATCH";
    public static final String COMMAND_READ_CONFIG_CHANGED = "read_config_changed";
    public static final String COMMAND_NEED_LOCK_CHAP = "command_need_lock_chap";

    //曝光和点击上报类型
    public static final String EXPOSE_TYPE_SEC_FLOOR = "EXPOSE_TYPE_SEC_FLOOR";
    public static final String EXPOSE_TYPE_DOWN_AD = "EXPOSE_TYPE_DOWN_AD";

    public static final String CLICK_TYPE_SEC_FLOOR = "CLICK_TYPE_SEC_FLOOR";
    public static final String CLICK_TYPE_DOWN_AD = "CLICK_TYPE_DOWN_AD";

    /**
     * The ACTION_ fields repeat the exact values of the EXPOSE_TYPE_ and CLICK_TYPE_ fields above.
     * For example, ACTION_EXPOSE_TYPE_SEC_FLOOR equals EXPOSE_TYPE_SEC_FLOOR, so either works in a
     * comparison.
     */
    public static final String ACTION_EXPOSE_TYPE_SEC_FLOOR = "EXPOSE_TYPE_SEC_FLOOR";
    public static final String ACTION_EXPOSE_TYPE_DOWN_AD = "EXPOSE_TYPE_DOWN_AD";

    public static final String ACTION_CLICK_TYPE_SEC_FLOOR = "CLICK_TYPE_SEC_FLOOR";
    public static final String ACTION_CLICK_TYPE_DOWN_AD = "CLICK_TYPE_DOWN_AD";

    //视频广告阅读器弹框移除倒计时
    public static final String PARAM_REWARD_SUCCESS_DIALOG_DISMISS = "param_reward_success_dialog_dismiss";

    // U+杂志
    public static final String CLICK_U_PLUS_MAGAZINE = "click_u_plus_magazine";
    public static final String JUMP_U_PLUS_MAGAZINE = "jump_u_plus_magazine";

    /**
     * A different key from PARAM_RETURN_BOOLEAN.
     */
    public static final String PARAM_REWARD_RETURN_BOOLEAN = "param_reward_return_boolean";

    public static final String PARAM_IS_SHOW_GUIDE_UI = "is_show_guide_ui";

    public static final String COMMAND_CHAP_END_COIN_REWARD_GET_HTML = "chap_end_coin_reward_get_html";

    public static final String COMMAND_CLOSE_BOOK = "close_book";

    /**
     * 259200000 is 3 × 24 × 60 × 60 × 1000 milliseconds, which fits in an int (maximum
     * 2147483647). A span of roughly 25 days or more would overflow an int and need a long.
     */
    public static final int MILLISECOND_THREE_DAY = 259200000;
    /**
     * 86400000 is 24 × 60 × 60 × 1000 milliseconds.
     */
    public static final int MILLISECOND_THREE_DAY_TEST = 86400000;

    // 各广告平台 appid 的存储 key
    public static final String SP_KEY_BD_APPID = "sp_key_bd_appid";
    /**
     * Each key follows the pattern sp_key_, a short platform code, then _appid, and every value is
     * distinct, so adding a platform means adding a new key with its own code.
     */
    public static final String SP_KEY_CSJ_APPID = "sp_key_csj_appid";
    public static final String SP_KEY_GDT_APPID = "sp_key_gdt_appid";
    public static final String SP_KEY_YKY_APPID = "sp_key_yky_appid";
}
