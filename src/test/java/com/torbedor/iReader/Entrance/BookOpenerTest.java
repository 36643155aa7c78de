/*
 * Checks BookOpener.bookIdOf on five links. A bookId query parameter, a bid query parameter and a
 * trailing path number each give the id. A link without a number and a mailto address both give 0.
 */
package com.torbedor.iReader.Entrance;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Which book a book link names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookOpenerTest {

    @Test
    public void bookIdComesFromTheLink() {
        assertEquals(123, BookOpener.bookIdOf("ireader://readbook?bookId=123&from=x"));
        assertEquals(45, BookOpener.bookIdOf("https://store.example/book?bid=45"));
        assertEquals(678, BookOpener.bookIdOf("https://store.example/book/678"));
        assertEquals(0, BookOpener.bookIdOf("https://store.example/help"));
        assertEquals(0, BookOpener.bookIdOf("mailto:someone@example.com"));
    }
}
