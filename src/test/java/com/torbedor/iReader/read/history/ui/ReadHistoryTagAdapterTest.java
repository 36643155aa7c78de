/*
 * Checks ReadHistoryTagAdapter by driving a RecyclerView adapter by hand. setTags supplies the
 * tags and the selected one, holders are created and bound on a bare FrameLayout parent, and
 * clicks on an item view reach the listener set with setOnTagClickListener.
 */
package com.torbedor.iReader.read.history.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.APP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reading history's tag row: one chip per tag, the selected one (any letter case) marked,
 * and a tap on a chip handed to the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadHistoryTagAdapterTest {

    @Before
    public void setUp() {
        APP.onApplicationAttachBaseContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void marksTheSelectedTagAndReportsTaps() {
        ReadHistoryTagAdapter adapter = new ReadHistoryTagAdapter();
        // The selected tag is given as read in lower case while the list holds Read, yet the Read
        // chip is marked, so the match ignores case.
        adapter.setTags(new ArrayList<>(Arrays.asList("全部", "Read", "听书")), "read");
        final List<String> tapped = new ArrayList<>();
        // The method reference appends each tapped tag to the list.
        adapter.setOnTagClickListener(tapped::add);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        assertEquals(3, adapter.getItemCount());
        // Every chip uses view type 0; the holder for position 1 is bound first.
        ReadHistoryTagAdapter.TagHolder read = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(read, 1);
        ReadHistoryTagAdapter.TagHolder all = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(all, 0);
        assertTrue(read.itemView.isSelected());
        assertFalse(all.itemView.isSelected());

        // A tap reports the chip's tag text to the listener.
        all.itemView.performClick();
        assertEquals(Arrays.asList("全部"), tapped);
        adapter.setSelectedTag("全部");
        assertEquals("全部", adapter.getSelectedTag());
    }
}
