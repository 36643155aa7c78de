/*
 * Gives each login-platform row equal horizontal spacing on both sides, chosen once from mode: 35
 * dp when mode is 2, 11.33 dp for any other value, converted to pixels through Util.dipToPixel2.
 */
package com.torbedor.iReader.account.Login.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.tools.Util;

public class LoginPlatformRecyclerViewDecoration extends RecyclerView.ItemDecoration {
    private final int wideOffset = Util.dipToPixel2(35);
    private final int narrowOffset = Util.dipToPixel2(11.33f);

    private int mode;
    private int offset;
    public LoginPlatformRecyclerViewDecoration(int mode) {
        this.mode = mode;
        if (mode == 2) {
            offset = wideOffset;
        } else {
            offset = narrowOffset;
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Left and right get the same offset, so two neighbouring rows end up 2 × offset apart,
        // for example 70 dp in mode 2. Top and bottom stay untouched.
        outRect.right = outRect.left = offset;
    }
}
