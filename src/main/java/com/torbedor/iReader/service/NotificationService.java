/*
 * Relays in-app notice broadcasts to the NoticeManager singleton, which adds an item under an int
 * key, removes by key or clears all. On ACTION_NOTIFY_START it schedules NoticeHelper.startNotify
 * after a random delay. The receiver is registered in onCreate and unregistered in onDestroy. The
 * handler's pending start messages are dropped at destruction, so no notify runs after the service
 * is gone.
 */
package com.torbedor.iReader.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.LOG;

import java.util.Random;

public class NotificationService extends Service {
    public static final String ACTION_NOTIFY_START = "action_notify_start";
    private NoticeReceiver noticeReceiver;
    private NoticeHelper noticeHelper;
    /**
     * The message "what" for a delayed start; any other message is ignored.
     */
    private final int START_DELAY_CODE = 1;
    /**
     * The no-argument Handler binds to the looper of the thread constructing the service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_DELAY_CODE: {
                    // noticeHelper is normally set in onCreate; this rebuilds it if it is null
                    // when the delayed start fires.
                    if (noticeHelper == null) {
                        initNoticeHelper();
                    }
                    noticeHelper.startNotify();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The crash handler and Device are initialised before NoticeHelper, which gets the application
     * context and the system NotificationManager.
     */
    private void initNoticeHelper() {
        CrashHandler.getInstance().init(NotificationService.this, true);
        Device.init();
        noticeHelper = new NoticeHelper(this.getApplicationContext());
        noticeHelper.setNotificationManager((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.service.notice.add");
        filter.addAction("com.torbedor.iReader.service.notice.remove");
        filter.addAction("com.torbedor.iReader.service.notice.clear");
        filter.addAction("INTENT_NOTICE_ITEM");
        filter.addAction(ACTION_NOTIFY_START);
        return filter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        noticeReceiver = new NoticeReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later, RECEIVER_NOT_EXPORTED keeps the dynamic receiver to this app's
            // broadcasts.
            registerReceiver(noticeReceiver, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 the manifest's signature permission keeps other apps' broadcasts out.
            registerReceiver(noticeReceiver, createIntentFilter(),
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // The helper must exist before init() is called on it.
        initNoticeHelper();
        noticeHelper.init();
    }

    @Override
    public void onDestroy() {
        // Unregisters first, then removeCallbacksAndMessages(null) drops every pending delayed
        // start.
        unregisterReceiver(noticeReceiver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        LOG.I("LOG", "---------onDestroy----------");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class NoticeReceiver extends BroadcastReceiver {
        /**
         * Created lazily on the first start request and reused for later ones.
         */
        private Random random;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            // 添加 需要显示的 通知
            if (action.equals("com.torbedor.iReader.service.notice.add")) {

                Bundle bundle = intent.getExtras();
                // The int key comes from the "Action" extra, and the item from the "Serializable"
                // extra; getInt yields 0 when the key is absent.
                int key = bundle.getInt("Action");
                NotificationItem item = (NotificationItem) bundle.getSerializable("Serializable");
                NoticeManager.getInstance().addNotice(key, item);

            }
            // 清除 所有通知
            else if (action.equals("com.torbedor.iReader.service.notice.clear")) {
                NoticeManager.getInstance().clearNotices();
            }
            // 清除 某一种通知
            else if (action.equals("com.torbedor.iReader.service.notice.remove")) {
                Bundle bundle = intent.getExtras();
                int key = bundle.getInt("Action");
                // Removal reads the same "Action" key that the add branch used.
                NoticeManager.getInstance().removeNotice(key);
            } else if (ACTION_NOTIFY_START.equals(action)) {
                if (random == null) {
                    random = new Random();
                }
                // nextInt(58) gives 0 to 57, so the delay is 1 to 58 seconds. For example, a draw
                // of 9 gives 10 × 1000 = 10000 ms. Each broadcast queues its own message, so
                // repeated starts each run startNotify.
                handler.sendEmptyMessageDelayed(START_DELAY_CODE, (random.nextInt(58) + 1) * 1000);

            }
        }

    }
}
