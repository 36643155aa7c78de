/*
 * Receives custom Umeng push messages and forwards them to CustomMessageDispatcher on the main
 * thread, but only while Umeng is the configured push platform. One eagerly created instance is
 * shared through getInstance.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class UmengPushHandler extends UmengMessageHandler {
    public static final String TAG = "push_PushUmengHandler";
    private static UmengPushHandler INSTANCE = new UmengPushHandler();

    public static UmengPushHandler getInstance() {
        return INSTANCE;
    }

    private UmengPushHandler() {
    }

    @Override
    public void dealWithCustomMessage(final Context context, final UMessage uMessage) {
        // The platform check and dispatch run later on the main looper, not on the thread that
        // delivered the message.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The name is compared ignoring case, so while any other platform is active the
                // message is dropped.
                if (!"youmeng".equalsIgnoreCase
                        (PushConfigManager.getInstance().getPlatformName())) {
                    return;
                }
                CustomMessageDispatcher.dispatch(uMessage.custom, uMessage.getRaw().toString());
            }
        });
    }
}
