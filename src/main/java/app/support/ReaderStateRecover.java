/*
 * Tracks whether the reader should reopen a book when the app comes back, keeping an integer
 * recover state both in memory and in SPHelperTemp storage. getRecoverBook combines a stored book
 * id, the database and the current activity to decide which book, if any, to reopen. A value of
 * VALUE_0 in memory means not yet set, so reads fall back to storage.
 */
package app.support;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookHolder;

public class ReaderStateRecover {

    /**
     * One minute: 1 × 60 × 1000 = 60 000 ms.
     */
    public static final long RECOVER_TIMEOUT_MS = 1 * 60 * 1000;

    public static final String STATE_RECOVER_KEY_ID = "state_recover_key_id";
    public static final String STATE_RECOVER_KEY = "state_recover";
    public static final String STATE_RECOVER_TIME_KEY = "state_recover_time";

    public static final String DAY_OF_MONTH_KEY = "key_to_store_day_of_month";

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

    public static int recoverState = VALUE_0;

    public static BookHolder getRecoverBook(ActivityBase activity) {
        SPHelperTemp spHelperTemp = SPHelperTemp.getInstance();
        // -1 is the default when no book id was stored and means there is nothing to recover.
        final long recoverBookId = spHelperTemp.getLong(ReaderStateRecover.STATE_RECOVER_KEY_ID, -1);
        if (recoverBookId == -1) {
            return null;
        }
        // The database is queried before the activity is checked; a book is returned only when it
        // exists and the activity is recoverable.
        BookHolder holder = DBAdapter.getInstance().queryBookWithHolder(recoverBookId);
        if (isRecoverable(activity) && holder != null) {
            return holder;
        }
        return null;
    }

    public static int getRecoverState() {
        int state = recoverState;
        if (state == VALUE_0) {
            // 内存中未设置时从SP中取
            state = SPHelperTemp.getInstance().getInt(STATE_RECOVER_KEY, VALUE_0);
        }
        return state;
    }

    public static boolean isRecoverable(ActivityBase activity) {
        if (activity == null) {
            return false;
        }
        // PDF 阅读页和正在阅读的页面不恢复
        if (activity.getClass().getName().equals("com.torbedor.iReader.PDF2.ui.ActivityPDF2")
                || activity.isReadingPage()) {

            return false;
        }
        return true;
    }


    public static void startActivityWithRecover(Activity context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }

        // The state becomes VALUE_1 only for intents that carry a data URI; the activity is
        // started either way.
        if (intent.getData() != null) {
            setRecoverState(VALUE_1);
        }

        context.startActivity(intent);
    }

    public static void setRecoverState(int state) {
        // Compares with the current state, falling back to storage. A change is written through to storage.
        if (getRecoverState() == state) {
            return;
        }
        // Example: memory holds VALUE_0 and storage holds 3; setRecoverState(3) sees 3 and returns
        // without writing, while setRecoverState(2) sets both memory and storage to 2.
        recoverState = state;
        SPHelperTemp.getInstance().setInt(STATE_RECOVER_KEY, recoverState);
    }
}
