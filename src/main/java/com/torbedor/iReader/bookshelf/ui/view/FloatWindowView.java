package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;

import com.torbedor.iReader.ui.fetcher.PendantInfo;

/**
 * The book library's float window (书城浮层): the shelf's operation float (OperateFloatView) under
 * the names the library uses.
 */
public class FloatWindowView extends OperateFloatView {

    /** Told of a tap on the float, and of a tap on its close mark. */
    public interface OnFloatActionListener {
        void onClick(FloatWindowView v, PendantInfo info);

        void onClose(FloatWindowView v, PendantInfo info);
    }

    public FloatWindowView(Context context) {
        super(context);
    }

    public void setPendantInfo(PendantInfo info) {
        setFloatInfo(info);
    }

    public PendantInfo getPendantInfo() {
        return getFloatInfo();
    }

    public void setOnFloatActionListener(final OnFloatActionListener listener) {
        setOnFloatListener(listener == null ? null : new OnFloatListener() {
            @Override
            public void onFloatClick(OperateFloatView view, PendantInfo info) {
                listener.onClick(FloatWindowView.this, info);
            }

            @Override
            public void onFloatClose(OperateFloatView view, PendantInfo info) {
                listener.onClose(FloatWindowView.this, info);
            }
        });
    }
}
