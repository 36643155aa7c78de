/*
 * Fills a RecyclerView with a book's chapter names, shows the selected chapter in bold and colors
 * the chapter being played, and turns a tap into a presenter.skipToChapter call. bindChapters
 * finds the list inside the container once and installs the single adapter; later calls only swap
 * the chapter data and the selection. The selection, the playing index and the playing flag are
 * fields the adapter reads on every bind, so each setter ends with notifyDataSetChanged. release
 * detaches the adapter and drops the book and presenter, after which taps do nothing.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.TtsNew.TtsPlayerPresenter;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter list of the player page (its catalog sheet): the book's chapters, the selected one
 * and the one being read aloud marked; tapping a chapter makes listening go on there.
 */
public class TtsBookHelper {

    private RecyclerView listView;
    /**
     * A single adapter serves the helper's whole lifetime; its chapters field holds the data
     * shown.
     */
    private final ChapterAdapter adapter = new ChapterAdapter();
    private ReadBook book;
    private TtsPlayerPresenter presenter;
    /**
     * -1 means none; both indices are adapter positions.
     */
    private int selectedIndex = -1;
    private int playingIndex = -1;
    private boolean playing;
    private int speed;

    /** Shows the chapters of book in the catalog sheet's list (container holds it). */
    public void bindChapters(ReadBook book, ArrayList<ChapterItem> chapters, ViewGroup container, Integer index, TtsPlayerPresenter presenter) {
        this.book = book;
        this.presenter = presenter;
        // The lookup runs only while no list is held, so a later call with another container keeps
        // the first list until release.
        if (listView == null && container != null) {
            listView = container.findViewById(R.id.tts_chapter_list);
            if (listView != null) {
                listView.setLayoutManager(new LinearLayoutManager(container.getContext()));
                listView.setAdapter(adapter);
            }
        }
        adapter.chapters = chapters == null ? new ArrayList<ChapterItem>() : chapters;
        // A null index keeps the previous selection, so rebinding new chapters without an index
        // leaves, for example, chapter 5 still bold.
        if (index != null) {
            selectedIndex = index;
        }
        adapter.notifyDataSetChanged();
    }

    /** The listening speed changed (the page's speed value). */
    public void updateStatus(Integer speed) {
        // A null speed keeps the stored value; the value is only stored here and read back through
        // getSpeed.
        if (speed != null) {
            this.speed = speed;
        }
    }

    public int getSpeed() {
        return speed;
    }

    /** Marks chapter index as the selected one; scroll brings it into view. */
    public void selectChapter(int index, boolean scroll) {
        selectedIndex = index;
        adapter.notifyDataSetChanged();
        if (scroll) {
            scrollToSelected();
        }
    }

    /** The chapter being read aloud, marked while playing. */
    public void updatePlayingChapter(Integer index, boolean playing) {
        // A null index colors no chapter, and the color also needs playing to be true, so a paused
        // player colors no row.
        playingIndex = index == null ? -1 : index;
        this.playing = playing;
        adapter.notifyDataSetChanged();
    }

    /** The book's chapters are read again (e.g. after a purchase or a change of account). */
    public void refreshBook(String bookId) {
        // Refreshes only when the bound book's id, as text, equals bookId, so events for other
        // books are ignored.
        if (book == null || book.getBookItem() == null || !String.valueOf(book.getBookItem().mBookID).equals(bookId)) {
            return;
        }
        // A null result leaves the list that is shown unchanged.
        ArrayList<ChapterItem> chapters = book.loadChapters(true);
        if (chapters != null) {
            adapter.chapters = chapters;
            adapter.notifyDataSetChanged();
        }
    }

    /** The catalog sheet opened: the selected chapter is brought into view. */
    public void onChapterListShown() {
        scrollToSelected();
    }

    private void scrollToSelected() {
        // Checked against the current item count, because the selection can be set before chapters
        // are bound or after the list shrinks.
        if (listView != null && selectedIndex >= 0 && selectedIndex < adapter.getItemCount()) {
            listView.scrollToPosition(selectedIndex);
        }
    }

    public void release() {
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        presenter = null;
        book = null;
    }

    private void onChapterClicked(int index) {
        // The selection moves and the sheet closes only when skipToChapter returns true; otherwise
        // the tap changes nothing.
        if (presenter != null && presenter.skipToChapter(index)) {
            selectChapter(index, false);
            BottomSheetDialogUtils.instance().dismissDialog();
        }
    }

    private class ChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ChapterItem> chapters = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            int padding = Util.dipToPixel2(16);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView view = (TextView) holder.itemView;
            ChapterItem item = chapters.get(position);
            // A null chapter shows as an empty row instead of failing.
            view.setText(item == null ? "" : item.mName);
            boolean selected = position == selectedIndex;
            view.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // The first ARGB color marks the playing chapter while playing; every other row gets
            // the second.
            view.setTextColor(playing && position == playingIndex ? 0xFFFF900D : 0xFF222222);
            final int index = position;
            // The position is captured at bind time; every notifyDataSetChanged rebinds all rows,
            // which keeps the captured index current.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChapterClicked(index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return chapters == null ? 0 : chapters.size();
        }
    }
}
