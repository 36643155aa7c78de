package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the reader's setting controls (seek bars with a subject line). Each constructor hands
 * the attributes to init, where a subclass inflates its layout, calls super.init and reads its
 * colours (mSubjectColor, mValueColor) and subject text from the attributes.
 */
public abstract class ABSPluginView extends LinearLayout {

    /** Colour of the subject line and its value; 0 when none was given. */
    protected int mSubjectColor;
    /** Colour of the value text; 0 when none was given. */
    protected int mValueColor;

    public ABSPluginView(Context context) {
        this(context, null);
    }

    public ABSPluginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ABSPluginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
    }

    public void setSubjectColor(int subjectColor) {
        mSubjectColor = subjectColor;
    }
}
