/*
 * Collects the shared constants for the reading-task features. The JSON_PARAM_ strings name fields
 * in server JSON, grouped by the feature each comment heading names. The KEY_ and SP_KEY_ strings
 * are identifiers for individual tasks and stored values. There are also a few numeric limits,
 * such as the 30-second step. The class holds no state and has no methods, so nothing here depends
 * on call order.
 */
package com.torbedor.iReader.read.task;

/**
 * @Description 静态类
 */
public class ReadTaskConst {
    /**
     * Held as a plain count of seconds, not milliseconds, so an API taking milliseconds needs 30 *
     * 1000 = 30000.
     */
    public static final int LOCAL_READ_TASK_STEPTIME = 30;//30秒

    /**
     * These values must match the server's field names exactly, including case. ReadTaskRequest
     * and VideoRewardManager read code, msg and body through literal strings rather than these
     * constants, so editing a value here does not change how they parse.
     */
    public static final String JSON_PARAM_CODE = "code";
    public static final String JSON_PARAM_MSG = "msg";
    public static final String JSON_PARAM_BODY = "body";
    /**
     * Written in snake_case, unlike most keys here. The string follows the payload, so it must not
     * be normalised to camelCase.
     */
    public static final String JSON_PARAM_RECEIVE_MULTIPLE = "receive_multiple";
    public static final String JSON_PARAM_MONOPOLY = "monopoly";
    public static final String JSON_PARAM_ID = "id";
    public static final String JSON_PARAM_EXTENSION = "extension";
    public static final String JSON_PARAM_CURRENTBOOK = "currentBook";
    public static final String JSON_PARAM_CONFIG = "config";
    public static final String JSON_PARAM_SWITCH = "switch";
    public static final String JSON_PARAM_TYPE = "type";
    public static final String JSON_PARAM_NEEDTIME = "needTime";
    public static final String JSON_PARAM_STEPTIME = "stepTime";
    public static final String JSON_PARAM_COIN = "coin";
    public static final String JSON_PARAM_TIME = "time";
    public static final String JSON_PARAM_TODAYCOIN = "todayCoin";
    public static final String JSON_PARAM_TODAYTIME = "todayTime";
    public static final String JSON_PARAM_ENDMSG = "endMsg";
    public static final String JSON_PARAM_DETAILMSG = "detailMsg";
    /**
     * endFlag and detailFlag pair with the endInterval and detailInterval keys below, one pair for
     * each message kind.
     */
    public static final String JSON_PARAM_ENDFLAG = "endFlag";
    public static final String JSON_PARAM_DETAILFLAG = "detailFlag";
    public static final String JSON_PARAM_TIMEUNIT = "timeUnit";
    public static final String JSON_PARAM_ENDINTERVAL = "endInterval";
    public static final String JSON_PARAM_DETAILINTERVAL = "detailInterval";

    //红包
    public static final String JSON_PARAM_CASHPACKINFO = "cashPackInfo";
    /**
     * The keys in this group are read from inside the cashPackInfo object, per the section
     * heading, not from the top level.
     */
    public static final String JSON_PARAM_DOSTATUS = "doStatus";
    public static final String JSON_PARAM_COUNT = "count";

    //提现入口
    public static final String JSON_PARAM_CONTENT = "content";
    public static final String JSON_PARAM_STATUS = "status";
    public static final String JSON_PARAM_URL = "url";
    //阅读深度任务
    public static final String JSON_PARAM_SHOWNAME = "showName";
    /**
     * The constant name carries a COIN_ prefix that the value does not have; the key is just
     * cliShowNum.
     */
    public static final String JSON_PARAM_COIN_CLISHOWNUM = "cliShowNum";
    /**
     * Snake_case like receive_multiple and pic_url. Keep the exact spelling.
     */
    public static final String JSON_PARAM_BEFORE_DAWN = "before_dawn";
    public static final String JSON_PARAM_PRESTIGE_NUM = "prestigeNum";
    public static final String JSON_PARAM_COIN_2_CASH = "coin2Cash";

    //注册任务
    public static final String JSON_PARAM_INCRID = "incrId";

    /**
     * Like the other keys, this is only a field name; the constant sets no limit itself.
     */
    public static final String JSON_PARAM_SHOW_NOT_CLICK_NUM = "showNotClickNum";
    public static final String JSON_PARAM_NO_AD_TIME = "noAdTime";

    /**
     * Snake_case key, unlike the url key above.
     */
    public static final String JSON_PARAM_PIC_URL = "pic_url";

    //任务阅读时间回调
    public static final String JSON_PARAM_TASK_SHOW_INSERT_PAGE = "showInsertPage";
    /**
     * This group is named under the read-time callback heading, separate from the withdraw-entry
     * status key.
     */
    public static final String JSON_PARAM_TASK_STATUS = "taskStatus";
    public static final String JSON_PARAM_TASK_FORCE_WAIT_TIME = "forceWaitTime";


    //====>>>>>>>>>夏日任务配置 Bgein
    /**
     * 夏日任务
     */
    public static final String KEY_SUMMER_TASK = "key_summer_task";

    /**
     * 领取奖励次数
     */
    public static final String SP_KEY_SUMMER_TASK_COUNT = "sp_key_summer_task_count";

    /**
     * 领取奖励时间
     */
    public static final String SP_KEY_SUMMER_TASK_TIME = "sp_key_summer_task_time";

    /**
     * 每天最大展示次数
     */
    public static final int TODAY_SHOW_MAX_COUNT = 10;
    //====>>>> 夏日任务配置 End<<<<====

    //====>>>> 提现任务配置 <<<<====
    /**
     * 可以提现
     */
    public static final int CODE_SHOW_WITHDRAW_CASH = 1;

    //====>>>> 阅读任务配置 <<<<====
    /**
     * 新书阅读任务
     */
    public static final String KEY_NEW_BOOK_READ_TASK = "new_book_read_task";

    //====>>>> 新人阅读任务配置 <<<<====

    /**
     * 新人阅读任务
     */
    public static final String KEY_NEW_USER_READING_TASK = "new_user_reading_task";

    //====>>>> 阅读金币抽奖 <<<<====
    /**
     * 阅读金币抽奖
     */
    public static final String KEY_READING_GOLD_DRAW = "reading_gold_draw_task";

    //====>>>> 章节尾看书赚金币按钮 <<<<====

    /**
     * 章节尾看书赚金币按钮
     */
    public static final String KEY_CHAPTER_END_RECOMMEND_BOOK_TASK = "chapter_end_recommend_book_task";

    //====>>>> 加入书架任务 <<<<====

    /**
     * 加入书架任务
     */
    public static final String KEY_ADD_BK_TASK = "add_bookshelf_task";

    //====>>>> 阅读任务 <<<<====
    /**
     * 阅读任务
     */
    public static final String KEY_READING_TASK = "reading_task";

    //====>>>> 阅读深度 <<<<====
    /**
     * 阅读深度
     */
    public static final String KEY_READ_DEPTH_TASK = "read_depth_task";

    //====>>>> 玩出耗时 <<<<====
    /**
     * 玩出耗时
     */
    public static final String KEY_WASTAGE_TASK = "wastage_task";

    /**
     * 新用户挽留推荐功能
     */
    public static final String KEY_RECOMMEND_BOOK_TASK = "show_exit_read_dialog_date";

    /**
     * 全阅读条件转车头阅读激励
     */

    public static final String KEY_RETURN_ALL_READ_TASK = "key_return_all_read_task";

    /**
     * Uses the key_ prefix like KEY_SUMMER_TASK and KEY_RETURN_ALL_READ_TASK, while the other task
     * keys have no prefix.
     */
    public static final String KEY_NEW_USER_READING_TIP_DIALOG = "key_new_user_reading_tip_dialog";

    public static final String KEY_COMPONENT_GUIDE_DIALOG = "key_component_guide_dialog";
}
