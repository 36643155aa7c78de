/*
 * Makes sure optional tables exist in the main database, keeping one boolean flag per table in
 * SPHelperTemp so the existence check is skipped once a table is known to be there. Each ensure
 * method follows one pattern: if its flag is unset, it asks DBAdapter whether the table exists,
 * sets the flag if it does, and otherwise creates the table. A newly created table leaves the flag
 * unset, so the next call finds the table and sets the flag then. resetCreateFlags clears the
 * sign, idea, percent idea, editor pack and editor emot flags; the relation, batch download and
 * channel flags keep their values.
 */
package com.torbedor.iReader.DB;

import com.vellelor.cata.zyts.emot.EmotInfoDao;
import com.vellelor.cata.zyts.emot.EmotPackDao;
import com.vellelor.cata.zyts.relation.RelationTableSetup;
import com.vellelor.cata.zyts.idea.CloudAnnotationManager;
import com.vellelor.cata.zyts.idea.IdeaTableSetup;
import com.vellelor.cata.zyts.channel.ChannelDatabase;
import com.torbedor.iReader.core.download.logic.DownloadTaskDao;

public class TableCreateHelper {
    
    /**
     * Creates the sign table from DBAdapter's own statement. The literal keys in these methods
     * equal the KEY_ constants below.
     */
    public static void ensureSignTable() {
	String key = "is_create_sign";

	if (!SPHelperTemp.getInstance().getBoolean(key, false)) {

	    if (DBAdapter.getInstance().isTBExist("sign")) {
		SPHelperTemp.getInstance().setBoolean(key, true);
	    } else {
		DBAdapter.getInstance().createTB(DBAdapter.getSQLCreateSign());
	    }

	}
    }
    
    public static void ensureIdeaTable() {
	String key = "is_create_idea";

	if (!SPHelperTemp.getInstance().getBoolean(key, false)) {

	    // The table name is written out here while IdeaTableSetup creates the table, so the two
	    // names must agree; otherwise the flag is never set and creation is attempted on every
	    // call.
	    if (DBAdapter.getInstance().isTBExist("paragrahIdea")) {
		SPHelperTemp.getInstance().setBoolean(key, true);
	    } else {
		IdeaTableSetup.getInstance().createTable();
	    }

	}
    }

    
    public static void ensurePercentIdeaTable() {
	String key = "is_create_percentIdea";

	if (!SPHelperTemp.getInstance().getBoolean(key, false)) {

	    if (DBAdapter.getInstance().isTBExist(CloudAnnotationManager.getInstance().getTableName())) {
		SPHelperTemp.getInstance().setBoolean(key, true);
	    } else {
		CloudAnnotationManager.getInstance().createTable();
	    }

	}
    }

    
    public static void ensureEditorPackTable() {
	String key = "is_create_editor_pack";

	if (!SPHelperTemp.getInstance().getBoolean(key, false)) {

	    if (DBAdapter.getInstance().isTBExist(EmotPackDao.getInstance().getTableName())) {
		SPHelperTemp.getInstance().setBoolean(key, true);
	    } else {
		EmotPackDao.getInstance().createTable();
	    }

	}
    }

    public static void ensureEditorEmotTable() {
	String key = "is_create_editor_emot";

	if (!SPHelperTemp.getInstance().getBoolean(key, false)) {

	    if (DBAdapter.getInstance().isTBExist(EmotInfoDao.getInstance().getTableName())) {
		SPHelperTemp.getInstance().setBoolean(key, true);
	    } else {
		EmotInfoDao.getInstance().createTable();
	    }

	}
    }

    /**
     * Afterwards, the next ensure call for each of these five tables queries the database again
     * and recreates the table if it is missing.
     */
    public static void resetCreateFlags() {
	String key = "is_create_sign";
	SPHelperTemp.getInstance().setBoolean(key, false);

	key = "is_create_percentIdea";
	SPHelperTemp.getInstance().setBoolean(key, false);

	key = "is_create_idea";
	SPHelperTemp.getInstance().setBoolean(key, false);

	key = "is_create_editor_pack";
	SPHelperTemp.getInstance().setBoolean(key, false);

	key = "is_create_editor_emot";
	SPHelperTemp.getInstance().setBoolean(key, false);

    }

    public static void ensureBatchDownloadTable() {
	String key = KEY_CREATE_BATCH_DOWNLOAD;

	if (!SPHelperTemp.getInstance().getBoolean(key, false)) {

	    if (DBAdapter.getInstance().isTBExist(DownloadTaskDao.getInstance().getTableName())) {
		SPHelperTemp.getInstance().setBoolean(key, true);
	    } else {
		DownloadTaskDao.getInstance().createTable();
	    }

	}
    }

    public static void ensureRelationTable() {
	String key = KEY_CREATE_RELATION;
	if (!SPHelperTemp.getInstance().getBoolean(key, false)) {
	    if (DBAdapter.getInstance().isTBExist(RelationTableSetup.getInstance().getTableName())) {
		SPHelperTemp.getInstance().setBoolean(key, true);
	    } else {
		RelationTableSetup.getInstance().createTable();
	    }
	}
    }

    public static void ensureChannelTable() {
	String key = KEY_CREATE_CHANNEL;
	if (!SPHelperTemp.getInstance().getBoolean(key, false)) {

	    if (DBAdapter.getInstance().isTBExist(ChannelDatabase.getInstance().getTableName())) {
		SPHelperTemp.getInstance().setBoolean(key, true);
	    } else {
		ChannelDatabase.getInstance().createTable();
	    }

	}
    }



    /**
     * Flag names in SPHelperTemp; a true value means a call saw that the table exists.
     */
    public static final String KEY_CREATE_SIGN = "is_create_sign";
    public static final String KEY_CREATE_IDEA = "is_create_idea";
    public static final String KEY_CREATE_RELATION = "is_create_relation";
    public static final String KEY_CREATE_BATCH_DOWNLOAD = "is_create_batch_download";



    public static final String KEY_CREATE_EDITOR_PACK= "is_create_editor_pack";
    public static final String KEY_CREATE_EDITOR_EMOT= "is_create_editor_emot";

    public static final String KEY_CREATE_CHANNEL = "is_create_channel";



    public static final String KEY_CREATE_IDEA_SWITCH = "is_create_IdeaSwitch";
    public static final String KEY_CREATE_SERVER_IDEA_NUM = "is_create_serverIdeaNum";
    public static final String KEY_CREATE_SERVER_IDEA = "is_create_serverIdea";
    
    
    public static final String KEY_CREATE_PERCENT_IDEA = "is_create_percentIdea";
}
