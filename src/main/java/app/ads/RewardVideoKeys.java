/*
 * Bundle keys and the preload action code shared by reward-video requests; RewardVideoPreloader
 * fills KEY_ACTION, KEY_POSITION, KEY_PRE_LOAD and KEY_CODE_ID before handing the Bundle to
 * AdProxy.transact.
 */
package app.ads;

public class RewardVideoKeys {
    public static final String KEY_PRE_LOAD = "reward_video_pre_load";
    public static final String KEY_CODE_ID = "reward_video_code_id";
    public static final String KEY_BOOK_ID = "reward_video_book_id";
    public static final String KEY_BOOK_NAME = "reward_video_book_name";
    public static final String KEY_CHAPTER_INDEX = "reward_video_chapter_index";
    public static final String KEY_ACTION = "reward_video_action";
    public static final String KEY_POSITION = "reward_video_position";
    public static final String KEY_LOG_SOURCE = "reward_video_log_source";
    public static final String KEY_H5_PARAM_EXT = "reward_video_h5_param_ext";
    public static final String KEY_SUCCESS = "reward_video_success";
    public static final String KEY_TASK_ID = "reward_video_task_id";
    public static final String KEY_SIGN_DATE = "reward_video_sign_date";
    public static final String KEY_CHAPTER_GAP = "reward_video_chapter_gap";
    public static final String KEY_IS_READ_PAGE = "reward_video_is_read_page";
    /**
     * The value RewardVideoPreloader puts under KEY_ACTION to mark each request it sends as a
     * preload.
     */
    public static final int PRELOAD_ACTION = 100;
}
