/*
 * Builds banner view holders by inflating the shelf banner item layout. View type 0 and every
 * other view type produce the same ShelfBannerHolder.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.bookshelf.item.ShelfBanner;

public class ShelfBannerHolderFactory {

	/**
	 * create ViewHolder
	 */
	private static Holder<ShelfBanner> createHolder(ViewGroup parent) {
		// Inflates with attachToRoot false, because RecyclerView attaches item views itself.
		View root = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_shelf_banner_layout, parent, false);
		return new ShelfBannerHolder(root);
	}


	public static Holder createViewHolder(ViewGroup parent, int viewType) {
		Holder viewHolder;
		switch (viewType) {
			case 0:
				viewHolder = createHolder(parent);
				break;
			default:
				viewHolder = createHolder(parent);
				break;
		}
		return viewHolder;
	}
}
