/*
 * Tests ReadHistoryDataModel against the shared ReadHistoryManager store. Entries are added to the
 * store, then loadByTag and delete report back through the Callback some time later. The helpers
 * poll until the callback fields change, sleeping 10 ms and idling the main looper each round, for
 * at most 200 rounds. The static group method is also checked directly with a fixed current time,
 * and the last test covers BookOpenInterceptor's repeat-open rule.
 */
package com.torbedor.iReader.read.history.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookOpenInterceptor;
import com.torbedor.iReader.read.Book.BookItem;
import com.vellelor.cata.zyts.history.ReadHistoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The reading history page's data: entries stored by ReadHistoryManager come back filtered by
 * tag or search word, under date headers; deleting removes them from the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadHistoryDataModelTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000; the 24L keeps the product in long
     * arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Filled by the callback with the last loaded list, date header rows included.
     */
    private final List<ReadHistoryModel> loaded = new ArrayList<>();
    /**
     * Tag of the last load; load resets it to null and waits for the callback to set it again.
     */
    private String loadedTag;
    /**
     * The set passed to onDeleted; it stays null until a delete reports.
     */
    private Set<ReadHistoryModel> deleted;

    private final ReadHistoryDataModel.Callback callback = new ReadHistoryDataModel.Callback() {
        @Override
        public void onHistoryLoaded(String tag, List<ReadHistoryModel> list) {
            loadedTag = tag;
            // Clearing before the copy makes each load replace the previous result.
            loaded.clear();
            loaded.addAll(list);
        }

        @Override
        public void onDeleted(Set<ReadHistoryModel> set) {
            deleted = set;
        }
    };

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds an entry from an id, name, type and update time; its other fields keep their
     * defaults.
     */
    private static ReadHistoryModel entry(String id, String name, int type, long time) {
        ReadHistoryModel model = new ReadHistoryModel();
        model.bookId = id;
        model.bookName = name;
        model.type = type;
        model.updateTime = time;
        return model;
    }

    /**
     * Polls until done[0] is true or 200 rounds of 10 ms have passed, idling the main looper each
     * round so that posted results run.
     */
    private void waitFor(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void load(ReadHistoryDataModel model, String tag) throws InterruptedException {
        // Resetting first means a stale tag from an earlier load can't end the wait early.
        loadedTag = null;
        model.loadByTag(tag);
        for (int i = 0; i < 200 && loadedTag == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if no result arrived within about two seconds or if the result was for another
        // tag.
        assertEquals(tag, loadedTag);
    }

    @Test
    public void loadsStoredHistoryByTagAndDeletes() throws InterruptedException {
        long now = System.currentTimeMillis();
        ReadHistoryManager manager = ReadHistoryManager.getInstance();
        // Three entries: one of type 1 from now, a TYPE_TING entry a second earlier, and an online
        // comic from 30 days back.
        manager.addHistory(entry("101", "三体", 1, now));
        manager.addHistory(entry("102", "三国演义", ReadHistoryModel.TYPE_TING, now - 1000));
        manager.addHistory(entry("103", "海贼王", BookItem.TYPE_CARTOON_ONLINE, now - 30 * DAY));

        ReadHistoryDataModel model = new ReadHistoryDataModel(callback);
        load(model, "全部");
        // a header for today, the two entries of today, a header for earlier, the comic
        assertEquals(5, loaded.size());
        // Header rows carry uiType 4 and the period title in bookName; entry rows carry uiType 3.
        assertEquals(4, loaded.get(0).uiType);
        assertEquals("今天", loaded.get(0).bookName);
        assertEquals("101", loaded.get(1).bookId);
        assertEquals(3, loaded.get(1).uiType);
        assertEquals("更早", loaded.get(3).bookName);

        // 听书 (listening) keeps only the TYPE_TING entry, after its header.
        load(model, "听书");
        assertEquals(2, loaded.size());
        assertEquals("102", loaded.get(1).bookId);

        // 漫画 (comics) keeps the comic, after its header.
        load(model, "漫画");
        assertEquals("103", loaded.get(1).bookId);

        // 三 matches the first two names; both are from today, so the result is one header and two
        // entries.
        load(model, "三");
        assertEquals(3, loaded.size());

        // The set holds a new object with the same fields as the stored entry, not the stored
        // instance itself.
        model.delete(Collections.singleton(entry("101", "三体", 1, now)));
        for (int i = 0; i < 200 && deleted == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(deleted);
        assertEquals(null, manager.findByBookId("101"));
        // After the delete, the 阅读 (reading) tag lists nothing, not even a header.
        load(model, "阅读");
        assertTrue(loaded.isEmpty());
    }

    @Test
    public void groupsByPeriodNewestFirst() {
        long now = System.currentTimeMillis();
        List<ReadHistoryModel> list = new ArrayList<>();
        list.add(entry("1", "a", 1, now));
        list.add(entry("2", "b", 1, now - 3 * DAY));
        list.add(entry("3", "c", 1, now - 4 * DAY));
        // group takes the current time as an argument, so each entry's period is fixed by now and
        // not by the clock.
        List<ReadHistoryModel> grouped = ReadHistoryDataModel.group(list, now);
        // Five rows means only two headers: today's header and entry come first, then the 最近一周
        // (last week) header at index 2 holds both the 3- and the 4-day-old entries.
        assertEquals(5, grouped.size());
        assertEquals("最近一周", grouped.get(2).bookName);
        assertEquals("2", grouped.get(4).position);
    }

    @Test
    public void interceptsSecondOpenOfSameBookOnly() {
        // The state is kept between calls, so order matters: the first open of 900 passes, a
        // repeat of 900 is intercepted, and the new id 901 passes.
        assertFalse(BookOpenInterceptor.shouldIntercept("900", true));
        assertTrue(BookOpenInterceptor.shouldIntercept("900", true));
        assertFalse(BookOpenInterceptor.shouldIntercept("901", true));
    }
}
