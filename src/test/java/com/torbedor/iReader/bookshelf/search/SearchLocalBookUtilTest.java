/*
 * Checks that getPinYin turns Chinese characters into pinyin, lowers Latin letters, drops spaces,
 * keeps digits, and gives an empty string for null.
 */
package com.torbedor.iReader.bookshelf.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Book names spelled in pinyin for the shelf search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchLocalBookUtilTest {

    @Test
    public void namesBecomeLowerCasePinyin() {
        assertEquals("santi", SearchLocalBookUtil.getPinYin("三体"));
        assertEquals("harrypotter2", SearchLocalBookUtil.getPinYin("Harry Potter 2"));
        assertEquals("", SearchLocalBookUtil.getPinYin(null));
    }
}
