/*
 * Forwards the finished gender choice from Select2Fragment as a handler message with what 920020
 * and the gender as obj. It prefers the fragment's handler and falls back to the application's
 * current one. Nothing is sent when the view is not attached or neither handler exists.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class Select2Presenter extends FragmentPresenter<Select2Fragment> {

    public Select2Presenter(Select2Fragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public void notifyPreferenceComplete(int gender) {
        String common_Select = "common_reyun_Select";
        LOG.E(common_Select, "选男女结束了");
        if (isViewAttached()) {
            LOG.E(common_Select, "getHandler to sendMessage");
            Handler handler = mView.getHandler();
            if (handler == null){
                handler = APP.getCurrHandler();
            }
            if (handler != null){
                final Message message = Message.obtain();
                message.what = 920020;
                // The int is autoboxed, so receivers get an Integer in obj.
                message.obj = gender;
                LOG.E(common_Select, "sendMessage MSG_NEW_USER_PREFERENCE_COMPLETE");
                handler.sendMessage(message);
            }
        }
    }
}
