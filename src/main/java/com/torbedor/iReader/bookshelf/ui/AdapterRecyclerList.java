package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.tools.Util;

/**
 * The rows of the shelf's list display: one per entry of the shelf as BookshelfManager holds it,
 * the cover cell on the left (the same cell the grid shows, so a tap is handled alike) and the
 * name with a line under it (the author, or how many books a folder holds). An ad row stands at
 * the top and one at the end when the ad module gives ad views for the shelf.
 */
public class AdapterRecyclerList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_BOOK = 0;
    private static final int TYPE_AD_FIRST = 1;
    private static final int TYPE_AD_SECOND = 2;
    private static final String AD_POSITION = "BOOKSHELFBOOK";

    private final Context context;
    private OnBookClickListener clickListener;
    private Fragment shelfFragment;
    private IAdView firstAdView;
    private IAdView secondAdView;

    public AdapterRecyclerList(Context context) {
        this.context = context;
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            firstAdView = adProxy.getAdView(AD_POSITION, context);
            secondAdView = adProxy.getAdView(AD_POSITION, context);
        }
    }

    public void setClickListener(OnBookClickListener listener) {
        this.clickListener = listener;
    }

    public void setShelfFragment(Fragment fragment) {
        this.shelfFragment = fragment;
    }

    public IAdView getFirstAdView() {
        return firstAdView;
    }

    public IAdView getSecondAdView() {
        return secondAdView;
    }

    /** The ad row at the top of the list (the first ad view). */
    public IAdView getHeaderAd() {
        return firstAdView;
    }

    /** The ad row at the end of the list (the second ad view). */
    public IAdView getFooterAd() {
        return secondAdView;
    }

    private boolean hasFirstAd() {
        return firstAdView instanceof View;
    }

    private boolean hasSecondAd() {
        return secondAdView instanceof View;
    }

    private int getShelfCount() {
        return BookshelfManager.getInstance().getShelfList() == null ? 0
                : BookshelfManager.getInstance().getShelfList().size();
    }

    @Override
    public int getItemCount() {
        return getShelfCount() + (hasFirstAd() ? 1 : 0) + (hasSecondAd() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasFirstAd() && position == 0) {
            return TYPE_AD_FIRST;
        }
        if (hasSecondAd() && position == getItemCount() - 1) {
            return TYPE_AD_SECOND;
        }
        return TYPE_BOOK;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_BOOK) {
            View adView = (View) (viewType == TYPE_AD_FIRST ? firstAdView : secondAdView);
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            return new RecyclerView.ViewHolder(adView) {
            };
        }
        return new BookHolder(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof BookHolder)) {
            return;
        }
        BookHolder bookHolder = (BookHolder) holder;
        BookshelfManager.ShelfBean bean = BookshelfManager.getInstance()
                .getShelfItem(hasFirstAd() ? position - 1 : position);
        ShelfGridAdapter.bind(bookHolder.cover, bean, false);
        bookHolder.nameView.setText(bookHolder.cover.getTitle());
        if (bean != null && BookshelfManager.isFolder(bean)) {
            int count = bean.folderBooks == null ? 0 : bean.folderBooks.size();
            bookHolder.infoView.setText(context.getString(R.string.shelf_list_folder_count, count));
        } else {
            ShelfItem book = bean == null ? null : bean.book;
            bookHolder.infoView.setText(book == null || book.author == null ? "" : book.author);
        }
    }

    private class BookHolder extends RecyclerView.ViewHolder {
        final BookImageView cover;
        final TextView nameView;
        final TextView infoView;

        BookHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            cover = new BookImageView(context);
            // The cell is as wide as a grid column, so that the cell sizes it works out (shared by
            // every cell) are the grid's.
            row.addView(cover, new LinearLayout.LayoutParams(
                    context.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_with),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(Util.dipToPixel2(12), 0, Util.dipToPixel2(12), 0);
            nameView = new TextView(context);
            nameView.setTextSize(15);
            infoView = new TextView(context);
            infoView.setTextSize(12);
            texts.addView(nameView);
            texts.addView(infoView);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(cover, 0);
                    }
                }
            });
        }
    }
}
