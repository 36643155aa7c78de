/*
 * String keys for idea request and response JSON, with a few int flags and type codes kept beside
 * them. IdeaJsonParser reads CHAPTER_COUNTS and DATA, and IdeaManager returns TYPE_DEFAULT when a
 * paragraph has no highlights.
 */
package com.torbedor.iReader.idea;

public class IdeaKeys {

    public static final String ACCESS_TYPE = "access_type";
    public static final String AVATAR = "avatar";
    public static final String AVATAR_FRAME = "avatarFrame";
    public static final String BODY = "body";
    public static final String BOOK_ID = "bookId";
    public static final String CDN = "cdn";
    /**
     * Read with getJSONObject by IdeaJsonParser, so a response without this key fails to parse.
     */
    public static final String CHAPTER_COUNTS = "chapter_counts";
    public static final String CHAPTER_ID = "chapterId";
    /**
     * Holds the same string as CHAPTER_ID, so the two constants produce the same JSON field.
     */
    public static final String CHAPTER_ID_KEY = "chapterId";
    public static final String CHAPTER_IDS = "chapterIds";
    public static final String CHAPTER_NAME = "chaptername";
    public static final String CIRCLE_ID = "circle_id";
    public static final String CODE = "code";
    public static final String CONTENT = "content";
    /**
     * Read with optJSONObject by IdeaJsonParser; a response without it yields an empty idea list
     * rather than an error.
     */
    public static final String DATA = "data";
    public static final String FETCH_DATA = "fetchData";
    public static final String FLOOR = "floor";
    public static final String ICON = "icon";
    /**
     * Int constants are mixed in with the keys; they are values to compare or send, not JSON field
     * names.
     */
    public static final int FLAG_ON = 1;
    public static final String IS_AUTHOR = "is_author";
    public static final String IS_VIP = "isVip";
    public static final String LEVEL = "level";
    public static final String LIKED = "liked";
    public static final String LIKE_NUM = "like_num";
    public static final String MARK_TIME = "marktime";
    public static final String MSG = "msg";
    /**
     * NICK and NICK_NAME are separate field names, nick versus nick_name, and are not
     * interchangeable.
     */
    public static final String NICK = "nick";
    public static final String NICK_NAME = "nick_name";
    public static final int INVALID_ID = -9999;
    public static final String NOTES_TYPE = "notesType";
    public static final String PAGE = "page";
    public static final String POSITION_END = "positionend";
    public static final String POSITION_START = "positionstart";
    public static final String QUERY_TYPE = "queryType";
    public static final int QUERY_TYPE_SINGLE = 1;
    public static final int QUERY_TYPE_MULTI = 2;
    public static final String REMARK = "remark";
    public static final String SCALE = "scale";
    public static final String SIGN = "sign";
    public static final String SIZE = "size";
    public static final String START = "start";
    public static final String START_CHAPTER_ID = "startChapterId";
    public static final int STATE_DEFAULT = 0;
    public static final String STEP = "step";
    /**
     * Holds the same string as STEP.
     */
    public static final String STEP_KEY = "step";
    public static final String SUMMARY = "summary";
    /**
     * TYPE_DEFAULT is what getIdeaType returns when no highlights exist at the requested
     * paragraph.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_PARAGRAPH = 2;
    /**
     * IdeaUploader.backup() skips ideas of this type.
     */
    public static final int TYPE_HIGHLIGHT = 1;
    public static final String TIMESTAMP = "timestamp";
    public static final String TOPIC_ID = "topic_id";
    /**
     * UNIQUE_CHECK and UNIQ_CHECK are different strings; choosing the wrong one changes the JSON
     * field name sent or read.
     */
    public static final String UNIQUE_CHECK = "uniquecheck";
    public static final String UNIQ_CHECK = "uniq_check";
    public static final String USER = "user";
    public static final String USER_INFO = "user_info";
    public static final String UUIDS = "uuids";
    public static final String USR = "usr";
    public static final String VALUE = "value";
}
