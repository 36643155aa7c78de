package com.torbedor.iReader.app;

/** Keys and flags that several parts of the app share. */
public class CONSTANT {

    /** Preference key: the answer to the privacy dialog (11 agreed, 12 refused) still to be reported. */
    public static final String SP_NEED_UPLOAD_PRIVACY_EVENT = "sp_need_upload_privacy_event";

    /** Extras with which listening to a book is started. */
    public static final String TTS_OPEN_IS_FIRST = "tts_open_is_first";
    public static final String TTS_NEED_SYNCHRO_SERVER_READPOS = "tts_need_synchro_server_readpos";
    public static final String TTS_OPEN_TIME_STAMP = "tts_open_time_stamp";

    /** Set when the user went from the book store into a book; the login prompt consumes it. */
    public static boolean isGoToBookBrowser = false;
}
