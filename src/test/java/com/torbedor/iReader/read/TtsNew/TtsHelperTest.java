/*
 * Walks one TtsHelper session through its life. It is started from a TTSSaveBean, queried for
 * book, chapter and state, stopped, and then resumed with restart. The session is static state
 * shared by the tests in the JVM, so the test stops any earlier session first and stops its own at
 * the end.
 */
package com.torbedor.iReader.read.TtsNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The listening session: which book it reads, its state, and where it is kept to resume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TtsHelperTest {

    @Test
    public void sessionStateAndResume() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
        TtsHelper.stop(); // a session that an earlier test in this JVM left running
        TTSSaveBean bean = new TTSSaveBean();
        bean.setBookID(42);
        bean.setFilePath("/books/b.epub");
        bean.setCurChapterIndex(5);
        bean.setCurChapterName("Five");

        assertFalse(TtsHelper.isRunning());
        // With no session, the current book id is -1.
        assertEquals(-1, TtsHelper.getCurrentBookId());

        // Started with the flags true and false, the session is running but not speaking, and its
        // timer reads as paused.
        TtsHelper.startTts(bean, true, false, null);
        assertTrue(TtsHelper.isRunning());
        assertFalse(TtsHelper.isSpeaking());
        assertTrue(TtsHelper.isTimerPaused());
        // isTtsBook matches on either the file path or the book id. The path with id 0 matches, a
        // null path with 42 matches, and a path and id that both differ do not.
        assertTrue(TtsHelper.isTtsBook("/books/b.epub", 0));
        assertTrue(TtsHelper.isTtsBook(null, 42));
        assertFalse(TtsHelper.isTtsBook("/books/other.txt", 7));
        assertEquals(5, TtsHelper.getCurrentChapterId());

        TtsHelper.stop();
        assertFalse(TtsHelper.isRunning());
        // stop clears the current save bean, yet restart below brings the same book back, as the
        // next assertions show.
        assertNull(TtsHelper.getCurrentSaveBean());

        // restart resumes the kept session, speaking.
        TtsHelper.restart();
        assertTrue(TtsHelper.isTtsPlaying("/books/b.epub", 42));
        assertEquals(42, TtsHelper.getCurrentBookId());
        TtsHelper.stop();
    }
}
