/*
 * Exercises TtsVoiceCacheUtils, which stores a server ResponseBean of voices under a book id and
 * loads it back. The tests check four things: the voice list round-trips in order, a later
 * unsupported answer removes the book, ids that share a leading part stay apart, and caching a
 * 21st book evicts the oldest.
 */
package com.torbedor.iReader.read.TtsNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.TtsNew.bean.ResponseBean;
import com.torbedor.iReader.read.TtsNew.bean.ResponseVoiceBean;
import com.torbedor.iReader.read.TtsNew.utils.TtsVoiceCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Voice caching: the voices the server lists for a book are kept per book and read back; an
 * unsupported answer drops the book; at most 20 books are kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TtsVoiceCacheTest {

    @Before
    public void setUp() {
        // Attaches the application to APP before each test touches the cache.
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a response with the given support flag, a fixed scheme C and one ResponseVoiceBean
     * per id, in the given order; with no ids the voice list is empty.
     */
    private static ResponseBean response(boolean support, String... voiceIds) {
        ResponseBean bean = new ResponseBean();
        bean.setSupport(support);
        bean.setScheme("C");
        ArrayList<ResponseVoiceBean> voices = new ArrayList<>();
        for (String id : voiceIds) {
            ResponseVoiceBean voice = new ResponseVoiceBean();
            voice.setVoice(id);
            voices.add(voice);
        }
        bean.setVoices(voices);
        return bean;
    }

    @Test
    public void cachedVoicesAreReadBack() {
        // Book ids are strings; book 1001 is cached with two voices.
        TtsVoiceCacheUtils.cacheResponse("1001", response(true, "xiaoyan", "xiaofeng"));
        ResponseBean cached = TtsVoiceCacheUtils.loadCachedResponse("1001");
        assertNotNull(cached);
        assertEquals(2, cached.getVoices().size());
        assertEquals("xiaoyan", cached.getVoices().get(0).getVoice());
        // Order is kept: the first voice read back is the first one cached.
        assertEquals("xiaofeng", cached.getVoices().get(1).getVoice());
    }

    @Test
    public void unsupportedAnswerDropsTheBook() {
        TtsVoiceCacheUtils.cacheResponse("2002", response(true, "xiaoyan"));
        // The second answer for the same book has support false, so the entry is removed rather
        // than overwritten, and loading it gives null.
        TtsVoiceCacheUtils.cacheResponse("2002", response(false, "xiaoyan"));
        assertNull(TtsVoiceCacheUtils.loadCachedResponse("2002"));
    }

    @Test
    public void aBookWhoseIdStartsAnotherKeepsItsOwnVoices() {
        // 4123 is cached before 412, whose id is a leading part of it. Each still reads back its
        // own voice, so keys are matched whole and not by prefix.
        TtsVoiceCacheUtils.cacheResponse("4123", response(true, "xiaoyan"));
        TtsVoiceCacheUtils.cacheResponse("412", response(true, "xiaofeng"));
        assertEquals("xiaoyan", TtsVoiceCacheUtils.loadCachedResponse("4123").getVoices().get(0).getVoice());
        assertEquals("xiaofeng", TtsVoiceCacheUtils.loadCachedResponse("412").getVoices().get(0).getVoice());
    }

    @Test
    public void oldestBookIsEvictedPastTwenty() {
        // Caches 21 books, 3000 through 3020, one more than the limit of 20.
        for (int i = 0; i < 21; i++) {
            TtsVoiceCacheUtils.cacheResponse(String.valueOf(3000 + i), response(true, "v" + i));
        }
        // The first book cached, 3000, has been evicted, while the last, 3020, is kept.
        assertNull(TtsVoiceCacheUtils.loadCachedResponse("3000"));
        assertNotNull(TtsVoiceCacheUtils.loadCachedResponse("3020"));
    }
}
