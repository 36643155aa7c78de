/*
 * Shows a recommended book in a banner page. The constructor looks up the cover image and name
 * text views once, and each bind fills them from the ShelfBanner's cover URL and book name.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.bookshelf.item.ShelfBanner;
import com.torbedor.iReader.tools.Util;

/**
 * A banner page showing a recommended book: its cover and its name.
 */
public class ShelfBannerHolder extends Holder<ShelfBanner> {

    private final ImageView coverView;
    private final TextView nameView;

    public ShelfBannerHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.iv_banner_cover);
        nameView = itemView.findViewById(R.id.tv_banner_name);
    }

    @Override
    public void bindData(ShelfBanner data, int position) {
        // A null entry returns early, so a recycled holder keeps the cover and name from whatever
        // it showed before.
        if (data == null) {
            return;
        }
        Util.setCover(coverView, data.mCoverUrl);
        nameView.setText(data.mBookName);
    }
}
