package com.torbedor.iReader.uploadicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The user's avatar picture, as a view in a layout.
 */
public class AvatartFrameView extends ImageView {
    public AvatartFrameView(Context context) {
        super(context);
    }

    public AvatartFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
