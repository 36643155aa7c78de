package app.config;

import android.content.Context;

import bc.JsCommandHelper;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class PushClickHandler extends UmengNotificationClickHandler {
    public static final String TAG = "UmengPushAgent.PushUmengClickHandler";
    public static PushClickHandler instance = new PushClickHandler();

    public static PushClickHandler getInstance() {
        return instance;
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage message) {
        LOG.I(TAG, "====== dealWithCustomAction ======");
        if (message == null) {
            LOG.E(TAG, "uMessage is null");
            return;
        }
        String pushMessage = null;
        Map<String, String> extras = message.extra;
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                LOG.I(TAG, "extra -> key= " + key);
                if ("msg".equals(key)) {
                    LOG.I(TAG, "pushMessage valid");
                    pushMessage = value;
                }
            }
        } else {
            LOG.E(TAG, "uMessage extra is null");
        }
        try {
            JsCommandHelper.handleCommand(context, pushMessage, "");
        } catch (Exception ex) {
            LOG.E(TAG, "\u5904\u7406\u5382\u5546\u901a\u9053push\u53d1\u751f\u9519\u8bef\uff1a\n" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void openActivity(Context context, UMessage message) {
        LOG.I(TAG, "====== openActivity ======");
        dealWithCustomAction(context, message);
    }
}
