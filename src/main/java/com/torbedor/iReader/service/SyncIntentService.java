/*
 * Refreshes extended book information in the background, at most once per calendar day. Each
 * intent runs syncIfDue, which needs a network and a logged-in account, then compares today's date
 * with the one saved in shared preferences. When they differ, refreshExtraInfo creates the extra
 * table if it is absent, collects the book ids that lack extra rows and requests them as one
 * comma-separated string. The date is saved afterwards.
 */
package com.torbedor.iReader.service;

import android.app.IntentService;
import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.IdListUtil;

import java.util.ArrayList;
import java.util.List;

public class SyncIntentService extends IntentService {
    private static final String EXTRA_TIME_KEY = "book_extra_time";

    public SyncIntentService() {
        super("ExtraSync");
    }

    /**
     * 刷新书籍扩展信息
     */
    private void refreshExtraInfo() {
        //更新书籍扩展信息，本地如果sqlite不存在就先建表
        ArrayList<Integer> extra = null;
        // When the table is created here, extra stays null rather than being read from the new,
        // empty table.
        if (!DBAdapter.getInstance().tableIsExist("extra")) {
            DBAdapter.getInstance().execSQL(DBAdapter.getInstance().getSQLCreateExtraTable());
        } else {
            extra = DBAdapter.getInstance().getAllExtraBookid();
        }

        List<Integer> bookidList = IdListUtil.difference(DBAdapter.getInstance().getAllBookid(), extra);
        if (bookidList != null && bookidList.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            int id;
            for (int i = 0; i < bookidList.size(); i++) {
                id = bookidList.get(i);
                // Non-positive ids are skipped and commas go only between kept ids, e.g. [3, 0, 7]
                // gives "3,7".
                if (id > 0) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(id);
                }
            }
            APP.getBooksExtraInfo(stringBuilder.toString());
        }
    }

    private void syncIfDue() {
        if (Device.getNetType() == DeviceInfor.NET_TYPE_NONE) {
            return;
        }

        if (!Account.getInstance().isLoggedIn()) {
            return;
        }

        // The empty default marks a first run, which always refreshes.
        String lastSyncTime = SPHelper.getInstance().getString(EXTRA_TIME_KEY, "");

        if (StringUtil.isEmpty(lastSyncTime)) {
            refreshExtraInfo();
            SPHelper.getInstance().setString(EXTRA_TIME_KEY, DATE.getDateYMD());
        } else {
            // Any difference from the stored date counts as due, so a changed device clock also
            // triggers a refresh.
            boolean due = DATE.compareYMD(DATE.getDateYMD(), lastSyncTime) != 0;
            if (due) {
                refreshExtraInfo();
                SPHelper.getInstance().setString(EXTRA_TIME_KEY, DATE.getDateYMD());
            }
        }
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        syncIfDue();
    }

}
