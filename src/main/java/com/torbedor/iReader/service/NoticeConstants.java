/*
 * Gathers the string constants for notice intents (actions to add, clear and remove a notice, and
 * the extra key that carries the notice item) and the integer notice kinds.
 */
package com.torbedor.iReader.service;

public class NoticeConstants {

    public static final String ACTION_ADD_NOTICE = "com.torbedor.iReader.service.notice.add";

    public static final String ACTION_CLEAR_NOTICE = "com.torbedor.iReader.service.notice.clear";

    public static final String ACTION_REMOVE_NOTICE = "com.torbedor.iReader.service.notice.remove";

    public static final String NOTICE_ITEM_EXTRA = "INTENT_NOTICE_ITEM";

    public static final int NOTICE_KIND_1A = 1;

    /**
     * Each B kind has the same number as its A kind, so a check on the number alone matches both.
     */
    public static final int NOTICE_KIND_1B = 1;

    public static final int NOTICE_KIND_2A = 2;

    public static final int NOTICE_KIND_2B = 2;

    public static final int NOTICE_KIND_3A = 3;

    public static final int NOTICE_KIND_3B = 3;

    public static final int NOTICE_KIND_4 = 4;

    public static final int NOTICE_KIND_5 = 5;

    public static final int NOTICE_KIND_6 = 6;

    public static final int NOTICE_KIND_7 = 7;

}
