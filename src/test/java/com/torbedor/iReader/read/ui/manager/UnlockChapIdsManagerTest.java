/*
 * Checks how UnlockChapIdsManager appends chapter ids for each book into a comma-joined list and
 * copies that list, with the total chapter count and the current chapter, into a Bundle. The
 * database adapter singleton is cleared before and after each test so every test starts from a new
 * adapter. The two trimming tests build lists longer than 800 characters to force the oldest ids
 * out.
 */
package com.torbedor.iReader.read.ui.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.torbedor.iReader.DB.CommonDBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import testing.Backend;

/** The chapters already offered for unlocking, kept per book and handed to the lock page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnlockChapIdsManagerTest {

    @Before
    public void setUp() {
        Backend.bareApplication();
        ReflectionHelpers.setStaticField(CommonDBAdapter.class, "instance", null);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(CommonDBAdapter.class, "instance", null);
    }

    @Test
    public void shownChapterIdsAreKeptPerBookAndHandedOn() {
        UnlockChapIdsManager manager = UnlockChapIdsManager.getInstance();
        manager.appendChapIds("501", "4");
        manager.appendChapIds("501", "5");
        manager.appendChapIds("777", "1");
        Bundle args = manager.putChapIdsToBundle(new Bundle(), "501", 40, 6);
        // Book 501's ids are joined in the order they were appended, and book 777's id never gets
        // into its list.
        assertEquals("4,5", args.getString("param_showed_chapids"));
        assertEquals(40, args.getInt("param_total_chap_count"));
        assertEquals(6, args.getInt("param_current_chapid"));
        // A book with no list gives an empty string, not null.
        assertEquals("", manager.putChapIdsToBundle(new Bundle(), "9", 1, 1).getString("param_showed_chapids"));
    }

    @Test
    public void aLongListDropsItsOldestPart() {
        StringBuilder ids = new StringBuilder("1");
        // Stops at 801 characters: "1" followed by 400 copies of ",1".
        while (ids.length() <= 800) {
            ids.append(",1");
        }
        UnlockChapIdsManager manager = UnlockChapIdsManager.getInstance();
        manager.appendChapIds("502", ids.toString());
        manager.appendChapIds("502", "99");
        String kept = manager.putChapIdsToBundle(new Bundle(), "502", 1, 1).getString("param_showed_chapids");
        // The kept list is everything from character 400 on (the string starts there with a "1"),
        // and then the new ",99".
        assertEquals(ids.substring(400) + ",99", kept);
    }

    @Test
    public void trimmingKeepsWholeIds() {
        StringBuilder ids = new StringBuilder("10000");
        // Each id after 10000 adds six characters, so the loop stops after 10133, at a length of
        // 803.
        for (int id = 10001; ids.length() <= 800; id++) {
            ids.append(',').append(id);
        }
        UnlockChapIdsManager manager = UnlockChapIdsManager.getInstance();
        manager.appendChapIds("503", ids.toString());
        manager.appendChapIds("503", "99");
        String kept = manager.putChapIdsToBundle(new Bundle(), "503", 1, 1).getString("param_showed_chapids");
        // Character 400 falls inside 10066, so a plain cut would leave a fragment of it; instead
        // the list starts at the whole id 10067.
        assertEquals("10067", kept.split(",")[0]);
    }
}
