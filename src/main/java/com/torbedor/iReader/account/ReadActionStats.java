/*
 * Gathers constant key names and type codes for reading and action statistics, together with two
 * public static file paths. resetFiles empties the actions file by deleting it and creating it
 * again; actionsFilePath starts as null, so it must be assigned before resetFiles is called.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.tools.FILE;

public final class ReadActionStats {

    public final static int TYPE_READ = 1;

    public final static int TYPE_ACTION = 2;

    public final static int TYPE_SYNC  = 2;

    /**
     * 类型名称
     */
    public final static String typeNameKey = "typeName";

    /**
     * 行为，数目
     */
    public final static String countKey = "count";

    public final static String timelineKey = "timeline";

    public final static String beatRateKey = "beatRate";

    public final static String expSynDateKey = "Exp_Syn_Date";

    public final static String expSynDateLengthKey = "Exp_Syn_Date_Length";

    public final static String expSynDateOrderIdKey = "Exp_Syn_Date_OrderId";

    public final static String hoursKey = "hours";

    public final static String bookIdKey = "bookId";

    public final static String bookNameKey = "bookName";

    public final static String openDateKey = "openDate";

    public final static String closeDateKey = "closeDate";

    public final static String endFlagKey = "endFlag";


    public final static String firstReadTimeKey = "firstReadTime";

    public final static String secondNumKey = "secondNum";

    public final static String uploadItemsKey = "uploadItems";

    public final static String bookTypeStatKey = "bookTypeStat";

    public final static String orderIdKey = "orderId";

    public final static String dayNumKey = "dayNum";

    public final static String readNumKey = "readNum";

    public final static String readCompleteNumKey = "readCompleteNum";

    public static final String readActionsKey = "readActions";

    public static final String userNameKey = "userName";

    public static final String fileTypeKey = "fileType";


    /**
     * Public and mutable; whoever sets it decides where resetFiles works.
     */
    public static String actionsFilePath;

    public static String reportFilePath;

    /**
     * Deleting first drops any existing content, then an empty file is left at the path instead of
     * none; reportFilePath is not touched.
     */
    public static final void resetFiles() {
        FILE.delete(actionsFilePath);
        FILE.createEmptyFile(actionsFilePath);
    }

}
