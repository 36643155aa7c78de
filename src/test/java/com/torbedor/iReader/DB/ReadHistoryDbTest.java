package com.torbedor.iReader.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.task.ReadTimeItem;
import com.torbedor.iReader.tools.Util;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the task database keeps of reading time and used features, and what it gives back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadHistoryDbTest {

    /**
     * One test: the adapter and its open helper are shared statics, and Robolectric closes the
     * database connections after each test.
     */
    @Test
    public void keepsReadingTimeHistoryAndFeatures() throws Exception {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        ReadHistoryDb db = ReadHistoryDb.getInstance();

        // Reading and listening add up per book and per kind; nothing is kept of 0 seconds.
        db.addReadTime("u1", "11", "Book A", "/a.txt", "txt", "2", "read", 30);
        db.addReadTime("u1", "11", "Book A", "/a.txt", "txt", "2", "read", 15);
        db.addReadTime("u1", "22", "Book B", "/b.epub", "epub", "", "read", 10);
        db.addReadTime("u1", "22", "Book B", "/b.epub", "epub", "", ReadHistoryDb.READ_TYPE_LISTEN, 20);
        db.addReadTime("u2", "33", "Book C", "/c.txt", "txt", "", "read", 0);
        db.addReadTime("u2", "44", "Book D", "/d.txt", "txt", "", "read", 7);

        // The day sums are the signed-in user's (u1's, not u2's 7 s).
        Account.getInstance().updateUserName("u1", "");
        assertEquals(45, db.getTodayReadTime("11"));
        assertEquals(55, Util.getTodayReadingTime());
        assertEquals(55, Util.getLocalAllReadingTime());
        assertEquals(20, Util.getTodayListenReadingTime());
        assertEquals(20, Util.getTodayListenReadingTimeForBook("22"));
        assertEquals(0, Util.getTodayListenReadingTimeForBook("11"));

        HashMap<String, Integer> counts = db.queryCountMap(3, Arrays.asList("11", "22", "33"));
        assertEquals(Integer.valueOf(45), counts.get("11"));
        assertEquals(Integer.valueOf(30), counts.get("22"));
        assertNull(counts.get("33"));

        // History: one entry per book the user read today; records: each stretch of one kind.
        JSONArray history = db.getReadHistory("u1");
        assertEquals(2, history.length());
        assertEquals("11", history.getJSONObject(0).getString("bid"));
        assertEquals(45, history.getJSONObject(0).getInt("time"));
        assertEquals("2", history.getJSONObject(0).getString("resType"));
        JSONArray records = db.getReadRecords("u1", "read");
        assertEquals(3, records.length());
        assertEquals(30, records.getJSONObject(0).getInt("time"));
        assertEquals(1, db.getReadRecords("u1", ReadHistoryDb.READ_TYPE_LISTEN).length());

        Map<String, List<ReadTimeItem>> days = db.getReadTimeMap("u2");
        assertEquals(1, days.size());
        List<ReadTimeItem> today = days.values().iterator().next();
        assertEquals(1, today.size());
        assertEquals("44", today.get(0).bookId);
        assertEquals(7, today.get(0).time);
        assertEquals("/d.txt", today.get(0).bookPath);

        // Features are bits of today's words: 1 to 64 in the first, 65 on in the second.
        assertEquals(0, db.getFeatureFlags()[0]);
        db.addFeature(1);
        db.addFeature(7);
        db.addFeature(7);
        db.addFeature(65);
        long[] flags = db.getFeatureFlags();
        assertEquals(ReadHistoryDb.FEATURE_SLOTS, flags.length);
        assertEquals(1L | (1L << 6), flags[0]);
        assertEquals(1L, flags[1]);
        assertEquals(0L, flags[2]);
    }
}
