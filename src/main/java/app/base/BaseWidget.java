package app.base;

import android.content.Context;

import k1.BaseComponent;

public class BaseWidget extends BaseComponent {
    public BaseWidget(Context context) {
        super(context);
    }
}
