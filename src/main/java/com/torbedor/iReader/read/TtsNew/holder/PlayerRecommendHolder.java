/*
 * Builds a vertical row holding a title and a list of book names from a RecommendBean. The book
 * views are rebuilt on every bind, and each book shown is marked as exposed. Tapping a name opens
 * its url through PluginRely.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BasePresenter;

/**
 * The recommendation row of the player page: its title and the recommended books, each opening
 * its page when tapped.
 */
public class PlayerRecommendHolder extends BaseHolder<LinearLayout> {

    private final TextView titleView;
    private final LinearLayout booksView;

    public PlayerRecommendHolder(Context context, BasePresenter presenter) {
        super(new LinearLayout(context), presenter);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 20 dp at the sides and half that, 10 dp, above and below.
        int padding = Util.dipToPixel2(20);
        contentView.setPadding(padding, padding / 2, padding, padding / 2);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        contentView.addView(titleView);
        booksView = new LinearLayout(context);
        booksView.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(booksView);
    }

    @Override
    public void bind(HolderBean data, int position) {
        super.bind(data, position);
        // Cleared before anything else, so a reused row never keeps the books of its previous
        // item.
        booksView.removeAllViews();
        // A bean of any other kind leaves an empty title and no books.
        if (!(data instanceof TTSPlayPage.RecommendBean)) {
            titleView.setText("");
            return;
        }
        TTSPlayPage.RecommendBean bean = (TTSPlayPage.RecommendBean) data;
        titleView.setText(bean.title);
        // With no book list, only the title shows.
        if (bean.books == null) {
            return;
        }
        for (final TTSPlayPage.RecommendItemBean book : bean.books) {
            // Null entries are skipped: they get no view and are not marked exposed.
            if (book == null) {
                continue;
            }
            TextView bookView = new TextView(contentView.getContext());
            bookView.setText(book.name);
            bookView.setPadding(0, Util.dipToPixel2(8), 0, Util.dipToPixel2(8));
            bookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap does nothing when the url is empty or when the view's context is not
                    // an Activity, since startActivityOrFragment takes an Activity.
                    if (!TextUtils.isEmpty(book.url) && v.getContext() instanceof Activity) {
                        PluginRely.startActivityOrFragment((Activity) v.getContext(), book.url, null);
                    }
                }
            });
            booksView.addView(bookView);
            // Set right after the name's view is added, so only books that got a view in this bind
            // are marked.
            book.isExposed = true;
        }
    }
}
