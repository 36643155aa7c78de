/*
 * Builds a wrap-content frame with a 72-size picture and an 18-size close mark pinned top-right,
 * all created in the constructor. setFloatInfo is the only way data gets in: it keeps the pendant,
 * loads its image URL into the picture, and shows or hides the close mark. Both click handlers
 * read the kept pendant and the listener from setOnFloatListener only when tapped, so the two
 * setters can be called in either order.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.PendantInfo;

/**
 * The operation float on the shelf: the pendant's picture, and a close mark in its corner when
 * the pendant may be closed. Taps on either are told to the listener with the pendant.
 */
public class OperateFloatView extends FrameLayout {

    /** Told of a tap on the float's picture, and of a tap on its close mark. */
    public interface OnFloatListener {
        void onFloatClick(OperateFloatView view, PendantInfo info);

        void onFloatClose(OperateFloatView view, PendantInfo info);
    }

    private final ImageView imageView;
    private final TextView closeView;
    private PendantInfo floatInfo;
    private OnFloatListener listener;

    public OperateFloatView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(Util.dipToPixel2(72), Util.dipToPixel2(72)));
        closeView = new TextView(context);
        closeView.setText("\u00d7");
        closeView.setGravity(Gravity.CENTER);
        addView(closeView, new LayoutParams(Util.dipToPixel2(18), Util.dipToPixel2(18), Gravity.TOP | Gravity.RIGHT));
        // The mark starts hidden and is shown only when setFloatInfo gets a closeable pendant.
        closeView.setVisibility(GONE);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any pendant is set, or after setFloatInfo(null), is dropped rather
                // than passed on with a null pendant.
                if (listener != null && floatInfo != null) {
                    listener.onFloatClick(OperateFloatView.this, floatInfo);
                }
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && floatInfo != null) {
                    listener.onFloatClose(OperateFloatView.this, floatInfo);
                }
            }
        });
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setFloatInfo(PendantInfo info) {
        this.floatInfo = info;
        // Null clears the kept pendant but leaves the last picture and close mark as they were.
        // The view can then still look filled while its taps do nothing.
        if (info == null) {
            return;
        }
        Util.setCover(imageView, info.getImageUrl());
        // The mark is set again on every call, so a pendant that is not closeable hides a mark
        // left visible by an earlier one.
        closeView.setVisibility(info.isCloseable() ? VISIBLE : GONE);
    }

    public PendantInfo getFloatInfo() {
        return floatInfo;
    }

    public void setOnFloatListener(OnFloatListener listener) {
        this.listener = listener;
    }
}
