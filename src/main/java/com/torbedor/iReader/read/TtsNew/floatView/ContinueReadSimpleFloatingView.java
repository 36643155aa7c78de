/*
 * Sets up a fixed, non-draggable continue-reading floating view that starts visible and ignores
 * reset requests.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;
import android.view.View;

public class ContinueReadSimpleFloatingView extends ContinueReadFloatingView {


    public ContinueReadSimpleFloatingView(Context context) {
        super(context);
        this.setDraggable(false);
        setVisibility(View.VISIBLE);
    }

    //当前悬浮球样式位置固定, 不需要重置
    @Override
    public void onReset() {
    }
}
