package com.torbedor.iReader.batch.ui.view;

public class CoverView extends android.view.View {

    public CoverView(android.content.Context context) {
        super(context);
    }

    public CoverView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}
