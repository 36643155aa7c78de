package app.base;

import android.content.Context;

import z0.BaseView;

public class AppBaseView extends BaseView {
    public AppBaseView(Context context) {
        super(context, 1);
    }
}
