/*
 * Covers VoiceMediaManager's rule for which audio chapters are blocked, and the state it keeps per
 * book. A chapter is blocked unless it is free, bought, or its book has been unlocked through
 * updateFeeStatus. Playing a blocked chapter leaves the player stopped, yet it still records the
 * chapter as current and its book as the last one played. Deleting the book's task clears the
 * current chapter and resets the unlock status.
 */
package com.torbedor.iReader.voice.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Which audio chapters may be played, and what the player remembers of the book played last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceMediaManagerTest {

    /**
     * Sets only the book, id and name. The test marks free and bought chapters itself.
     */
    private static ChapterBean chapter(int book, int id) {
        ChapterBean bean = new ChapterBean();
        bean.mBookId = book;
        bean.mChapterId = id;
        bean.mChapterName = "c" + id;
        return bean;
    }

    @Test
    public void blockedChaptersAndLastBook() {
        // Attached before getInstance, because the manager and AudioRecoverUtils work within this
        // application.
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        VoiceMediaManager manager = VoiceMediaManager.getInstance();

        ChapterBean paid = chapter(7, 1);
        ChapterBean free = chapter(7, 2);
        free.isFree = 1;
        ChapterBean bought = chapter(7, 3);
        bought.isBuy = 1;
        assertTrue(manager.isChapterBlocked(paid));
        assertFalse(manager.isChapterBlocked(free));
        assertFalse(manager.isChapterBlocked(bought));
        // 0 is the unlock status of a book that has had no fee update.
        assertEquals(0, manager.getUnlockStatus(7));

        // A paid chapter is not played: the player stays stopped and remembers the book.
        manager.play(paid);
        assertSame(paid, manager.getCurrentChapter());
        assertEquals(VoiceMediaManager.STATE_STOPPED, manager.getPlayState());
        assertTrue(manager.isPlayBlocked());
        // The last book is recorded even though nothing played.
        assertEquals(7, AudioRecoverUtils.getLastTingBookId());
        assertSame(paid, manager.getChapterByBookId(7));
        assertNull(manager.getChapterByBookId(8));

        // Once the book is unlocked (fee status 3) its chapters play.
        manager.updateFeeStatus(7, 1, VoiceMediaManager.FEE_STATUS_OK);
        assertFalse(manager.isChapterBlocked(paid));
        assertEquals(3, manager.getUnlockStatus(7));

        // Deleting book 7's task drops the current chapter and returns the book's unlock status to
        // 0.
        manager.deleteTask(26, 7);
        assertNull(manager.getCurrentChapter());
        assertEquals(0, manager.getUnlockStatus(7));
    }
}
