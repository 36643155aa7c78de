/*
 * Concrete title bar whose initView makes it fill the parent's width at the height from
 * ViewShelfHeadParent.titleBarHeight, laying children out horizontally.
 */
package com.torbedor.iReader.sign;

import android.content.Context;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.torbedor.iReader.bookshelf.ui.ViewShelfHeadParent;

public class ShelfHeadTitleBar extends BaseShelfTitleBar {

    public ShelfHeadTitleBar(Context context) {
        super(context);
    }


    @Override
    protected void initView(Context context) {
        // The height is read once, when the bar is constructed.
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, ViewShelfHeadParent.titleBarHeight);
        setLayoutParams(layoutParams);
        setOrientation(HORIZONTAL);
    }


}
