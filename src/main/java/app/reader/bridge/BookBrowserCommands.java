/*
 * Holds the string keys and command names that both sides of the Bundle exchange must agree on.
 * TRANSACT_COMMAND is the key under which a command name is stored, the command_ values name the
 * requested operation, and the param_ values key the arguments and replies. The receiver matches
 * on these exact strings, so changing a value breaks the exchange even though the Java code still
 * compiles.
 */
package app.reader.bridge;

public class BookBrowserCommands {

    public static final String READ_TASK_INFO = "command_read_task_info";
    public static final String CHAPTER_REWARD_IS_IN_TIME = "command_chapterrewardmanager_isinrewardtime";
    public static final String CHAPTER_REWARD_SET_CHAPTER_READ = "command_chapterrewardmanager_setchapterread";
    public static final String CHAPTER_REWARD_IS_SHOWING = "command_chapterrewardmanager_isshowing";
    public static final String READ_AWARD_IS_START_RECORD = "command_readawardmanager_isstartrecord";
    public static final String READ_AWARD_REQUEST_ENTRANCE_INFO = "command_readawardmanager_request_entranceinfo";
    public static final String ON_OPEN_HALF_TASK_H5 = "command_onopenhalftaskh5";
    /**
     * A key, not a command: every request stores its command name under this key.
     */
    public static final String TRANSACT_COMMAND = "transact_command";
    public static final String PARAM_IS_AUTO_SCROLLING = "param_is_auto_scrolling";
    public static final String PARAM_IS_PLAYING_TTS = "param_is_playing_tts";
    public final static String READ_AWARD_CLEAR = "command_readawardmanager_clear";
    public final static String READ_AWARD_ON_ACTION = "command_readawardmanager_onreadawardaction";
    public static final String PARAM_BOOK_NAME = "param_book_name";
    public static final String PARAM_CHAPTER_ID = "param_chapter_id";
    public static final String PARAM_IS_REQUEST_REPORT_DATA = "param_is_requestreportdata";
    public static final String PARAM_ON_READ_AWARD_ACTION = "param_onreadawardaction";

    public static final String CHAPTER_REWARD_CLEAR = "command_chapterrewardmanager_clear";
    public static final String PARAM_BOOK_ID = "param_book_id";
    public static final String PARAM_FORMAT_DATE = "param_format_date";
    /**
     * Key from which every boolean query reply is read, shared by all boolean commands.
     */
    public static final String PARAM_BOOL = "param_boolean";
    public final static String SCREEN_DURATION = "screen_duration";
    public static final String IS_PLAYING = "command_isplaying";
    public static final String PAGE_CHANGE_WITHOUT_AD_DIALOG = "command_page_change_without_ad_dialog";
    public static final String PARAM_BOOK_EFFECT_MODE = "param_book_effect_mode";
    /**
     * Integer values 0 to 9; nothing in this file ties them to a particular key or command.
     */
    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_4 = 4;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;
    public static final int VALUE_7 = 7;
    public static final int VALUE_8 = 8;
    public static final int VALUE_9 = 9;
    public static final String PARAM_CUR_TASK_TIME = "param_cur_task_time";
    public static final String PARAM_CUR_TASK_COIN = "param_cur_task_coin";
}
