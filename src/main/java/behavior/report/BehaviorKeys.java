/*
 * Holds the shared string constants that behavior-event code uses as event names, as keys inside
 * event parameter maps, and as fixed label values placed in those maps. The class has only public
 * static final String fields and no methods or state. Each field is a compile-time constant, so
 * Java copies its value into every class that reads it when that class is compiled. A changed
 * value therefore reaches callers only after they are rebuilt. Receivers see the exact characters,
 * so case and spelling matter.
 */
package behavior.report;

/**
 * Several fields hold identical values: popupLabel, popupText and popupDialog share one Chinese
 * label, floatWindowAlt and floatWindow share another, and buttonLabel and buttonKey are both
 * "button", so changing one does not change its twins. Others differ only in case, such as
 * popWindowLower "pop_window" against popWindow "pop_Window", and clickWindowLower against
 * clickWindow, so an exact string comparison treats them as separate keys. Event names also mix
 * styles, e.g. enter_read_page against leave_Read_Page, and must be copied exactly.
 */
public class BehaviorKeys {
	/**
	 * agreement, status and isFirst are lower-case snake_case parameter keys, while bottom, like
	 * top further down, holds a Chinese label rather than a key.
	 */
	public static final String agreement = "agreement";
	public static final String status = "status";
	public static final String bottom = "底部";
	public static final String isFirst ="is_first";

	/**点击收集手机号弹框的交换key*/
	public static final String clickCollectPhoneNumberWindow ="click_CollectPhoneNumber_Window";

	/**弹出收集手机号弹框的交换key*/
	public static final String popupCollectPhoneNumberWindow ="popup_CollectPhoneNumber_Window";

	/**隐私协议标签*/
	public static final String privacyAgreement ="隐私协议";

	/**弹窗的交换key*/
	public static final String popWindowLower ="pop_window";
	/**点击弹窗的交换key*/
	public static final String clickWindowLower ="click_window";

	/**标签的交换key*/
	public static final String tag ="tag";

	/**弹窗的交换key*/
	public static final String popWindow ="pop_Window";
	/**点击弹窗的交换key*/
	public static final String clickWindow ="click_Window";
	/**弹窗的交换key*/
	public static final String popupWindowKey="popup_window";

	/**弹框名称*/
	public static final String windowName="window_name";

	/**弹框标签-弹框*/
	public static final String popupLabel="弹窗";

	/**弹框标签-浮窗*/
	public static final String floatWindowAlt="浮窗";

	/**弹框标签-其他*/
	public static final String otherLabel="其它";

	/**按钮类型标签*/
	public static final String buttonLabel="button";
	
	/**按钮类型key*/
	public static final String buttonKey="button";

	/**书架tab标签*/
	public static final String bookshelfTab="书架";
	/**我的tab标签*/
	public static final String mineTab="我的";
	/**tab的交换key*/
	public static final String tab="tab";
	/**tab的书架交换key*/
	public static final String bookshelfKey="bookshelf";
	/**tab的我的交换key*/
	public static final String mineKey="mine";
	/**停留时长*/
	public static final String stayTime="stay_time";
	
	/**书籍id*/
	public static final String bookId="book_id";
	/**书籍*/
	public static final String book="book";

	/**点击tab的交换key*/
	public static final String clickTab ="click_tab";

	/**推荐标签*/
	public static final String recommend ="recommend";

	/**书单标签*/
	public static final String bookList ="书单";

	/**书币*/
	public static final String price="price";


	/**阅读功能名称*/
	public static final String readFunction = "阅读功能";
	/**阅读设置名称*/
	public static final String readSetting = "阅读设置";
	
	/**内容类型key*/
	public static final String contentType ="content_type";

	/**阅读器标签*/
	public static final String reader="阅读器";

	/**点击阅读页阅读功能内容的交换key*/
	public static final String clickReadpageReadFunctionContent ="click_Readpage_ReadFunction_Content";

	/**进入阅读时，书籍类型*/
	public static final String bookType="book_type";
	/**进入阅读时，书籍名称*/
	public static final String bookName="book_name";
	/**进入阅读时，书籍折后价格*/
	public static final String discountPrice="discount_price";
	/**进入阅读时，书籍打折信息*/
	public static final String discount="discount";
	
	/**电子书阅读内容页标签*/
	public static final String reading="reading";


	/**朗读*/
	public static final String RapidGold="RapidGold";

	/**后台听书*/
	public static final String BackgroundreadingPage="BackgroundreadingPage";

	/** 弹窗writer(捧场/打赏目的) */
	public static final String writer="writer";

	/** 弹窗other(其他目的) */
	public static final String other="other";

	/**是否会听书*/
	public static final String isHear="is_hear";

	/**
	 * Its value is the snake_case form of the field name, as with most keys here.
	 */
	public static final String toufangSource="toufang_source";
	/**点击听书的交换key*/
	public static final String clickListenButton="click_Listen_Button";
	
	/**弹窗类型名称*/
	public static final String popupText="弹窗";

	/**按钮类型名称*/
	public static final String buttonType="button_type";

	public static final String popularity="popularity";
      
	/**进入阅读时书籍信息*/
	public static final String bookInfo="bookInfo";

	/** 进入阅读偏好页 */
	public static final String enterReadingPreferencePage = "enter_readingpreference_page";

	/** 点击阅读偏好页内容 */
	public static final String clickReadingPreferenceContent = "click_readingpreference_content";

	/** 进入打赏页 */
	public static final String enterRegardsPage = "enter_regards_page";

	/** 点击打赏页 */
	public static final String clickRegardsContent = "click_regards_content";

	/** 获取打赏页 */
	public static final String getRegardsContent = "get_regards_content";

	/**  进入听书页 */
	public static final String enterListenbookPage = "enter_listenbook_page";
	/**  进入阅读页*/
	public static final String enterReadPage = "enter_read_page";

	/** 弹出阅读页安装语音朗读弹窗 */
	public static final String popupReadpageInstallVoiceReadingWindow = "popup_Readpage_InstallVoiceReading_Window";

	/**点击阅读页安装语音朗读弹窗 */
    public static final String  clickReadpageInstallVoiceReadingWindow = "click_Readpage_InstallVoiceReading_Window";

	/** 弹窗书单内容 */
	public static final String popupBooklistContent = "popup_booklist_content";

	/** 点击书单内容 */
	public static final String clickBooklistContent = "click_booklist_content";

	/** 进入书单页 */
	public static final String enterBooklistPage = "enter_booklist_page";

	/**  进入阅读设置页 */
	public static final String enterSettingReadingPage = "enter_SettingReading_Page";

	/**  弹出阅读页KeepBack弹窗交换key */
	public static final String popupReadpageKeepBackWindow = "popup_Readpage_KeepBack_Window";

	/**  点击阅读页KeepBack弹窗交换key */
	public static final String clickReadpageKeepBackWindow = "click_Readpage_KeepBack_Window";

	/**  弹出阅读页加入书架弹窗交换key */
	public static final String popupReadpageAddBookshelfWindow = "popup_Readpage_AddBookshelf_Window";

	/**  点击阅读页加入书架弹窗交换key */
	public static final String clickReadpageAddBookshelfWindow = "click_Readpage_AddBookshelf_Window";

	/**  滑动阅读功能内容交换key */
	public static final String slideReadpageReadFunctionContent = "slide_Readpage_ReadFunction_Content";

	/**  离开阅读页 */
	public static final String leaveReadPage = "leave_Read_Page";

	/**  获取push */
	public static final String getPush = "get_push";

	/**  点击push */
	public static final String clickPush = "click_push";

	/** push标题  */
	public static final String pushTitle="push_title";

	/**  push ID*/
	public static final String pushId="push_id";
	
	/** * 是否为打开APP的行为**/
	public static final String isLaunch="is_launch";

	/** url参数私有key */
	public static final String urlParams="url_params";

	/** 页面key */
	public static final String pageKey="page_key";

	/** 页面 */
	public static final String pageType="page_type";

	/** 页面来源 */
	public static final String fromPageType="from_page_type";

	/** 来源pageKey */
	public static final String fromPageKey="from_page_key";

	/** 获取书籍信息*/
	public static final String taskGeneralGetbookResult="task_general_getbook_result";

	/**
	 * Differs from taskGeneralGetbookResult above only by the sdk segment, so the two are separate
	 * names and a slip between them sends data under the other one.
	 */
	public static final String taskGeneralSdkGetbookResult="task_general_sdk_getbook_result";

	/** 页码 	 */
	public static final String page="page";

	/** 登陆方式*/
	public static final String loginType="login_type";

	/** 内容	    */
	public static final String contents="contents";

	/**点击阅读页顶部内容交换key*/
	public static final String clickReadpageTopContent="click_Readpage_Top_Content";

	/**
	 * The popup and click names for this window do not mirror each other (Mark_Window versus
	 * Readpage_Marking_Content), unlike the KeepBack and AddBookshelf pairs, so neither can be
	 * derived from the other.
	 */
	public static final String popupMarkWindow="popup_Mark_Window";

	public static final String clickReadpageMarkingContent="click_Readpage_Marking_Content";

	/**点击设置按钮交换key*/
	public static final String clickReadpageFunctionSettingButton="click_Readpage_FunctionSetting_Button";

	/**点击功能盒子交换key*/
	public static final String clickReadpageFunctionBoxContent="click_Readpage_FunctionBox_Content";

	/**产品线类型的交换key*/
	public static final String type="type";
	
	/**点击电子书阅读页听书按钮时，触点位置交换key*/
	public static final String clickArea="click_area";
	
	public static final String block="block";
	
	/**状态*/
	public static final String state="state";

	/**滑动类型*/
	public static final String slideType="slide_type";

	/**
	 * useUrlFrom, like bookInfo, keepPageInfo and pointId, keeps a camelCase value instead of
	 * snake_case, so it must be sent exactly as written.
	 */
	public static final String useUrlFrom="useUrlFrom";

	public static final String tg="tg";
	
	/**功能盒子*/
	public static final String functionBox="功能盒子";

	/**书籍区*/
	public static final String bookArea="书籍区";

	/**点击阅读页章尾内容*/
	public static final String clickReadpageChaptertailContent="click_Readpage_Chaptertail_Content";

	/**弹窗*/
	public static final String popupDialog="弹窗";

	/**浮窗*/
	public static final String floatWindow="浮窗";

	/**划线弹窗*/
	public static final String underlinePopup="划线弹窗";

	/**阅读页顶部*/
	public static final String top="顶部";
	
	/**获取阅读页章尾区块*/
	public static final String getReadpageChaptertailBlock="get_Readpage_Chaptertail_Block";
	
	/**章节*/
	public static final String chapter="chapter";

	/**当前章节id*/
	public static final String chapterId="chapter_id";
	
	public static final String reviews="reviews";
	
	/**章尾*/
	public static final String chapterTail="章尾";
	
	/**页数*/
	public static final String pageNumber="page_number";
	
	/**点击阅读内容交换key*/
	public static final String clickReadContent="click_read_content";
	
	/**显示读取照片文档弹框交换key*/
	public static final String popupReadPhotosDocumentsWindow="popup_ReadPhotosDocuments_Window";
	
	/**点击读取照片文档弹框交换key*/
	public static final String clickReadPhotosDocumentsWindow="click_ReadPhotosDocuments_Window";
	
	public static final String keepPageInfo="keepPageInfo";

	/**结束章节*/
	public static final String endChapter="end_chapter";
	
	/**位置*/
	public static final String position="position";

	public static final String pointId="pointId";

	/**结束进度*/
	public static final String endProgress="end_progress";
	
	/**内容数量*/
	public static final String contentNumber="content_number";
	
	/**
	 * Plain "url", distinct from urlParams ("url_params") and useUrlFrom.
	 */
	public static final String url="url";
	
	/**进度*/
	public static final String progress="progress";
	/**
	 * A formatted value, not a key: the text a two-decimal percent format gives for zero, so a
	 * progress of 0 appears as "0.00%".
	 */
	public static final String percentZero="0.00%";
	
	/**
	 * From here to the end, each value is the snake_case form of its field name, e.g. bookNumber
	 * is "book_number" and fromPage is "from_page", and single-word names such as source equal
	 * their value.
	 */
	public static final String bookNumber = "book_number";
	public static final String digestId = "digest_id";
	public static final String cid = "cid";
	public static final String source = "source";
	/**
	 * "content" is a separate key from contents ("contents") and contentId ("content_id"),
	 * differing by one letter or a suffix.
	 */
	public static final String content = "content";
	public static final String grade = "grade";
	
	/**
	 * Separate from fromPageType ("from_page_type") and fromPageKey ("from_page_key").
	 */
	public static final String fromPage = "from_page";
	public static final String contentId = "content_id";
	public static final String none = "none";
}
