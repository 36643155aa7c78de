package com.torbedor.norrevo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.thirdplatform.push.NotificationChannels;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.EventActivity;

import java.util.List;
import java.util.Set;

import app.push.Message;
import app.push.MessageCallback;
import app.push.PushPacket;
import app.push.SafeMessageCallback;
import norrevo.client.NorrevoClient;
import norrevo.client.NorrevoPushAgent;

/**
 * Host service of the norrevo push connection. NorrevoPushAgent starts it with a "do_command"
 * extra (3: start, 2: restart); either runs NorrevoPushAgent.initPush, which now finds the push
 * requested and connects to the push gateway. Each message the connection receives (its reading
 * thread acknowledges it) is handed on as the app's push: its content is a PushPacket, and a valid
 * one is shown as a notification whose tap opens, through EventActivity, the page that the
 * packet's data names ("url").
 */
public class NorrevoService extends Service {

    private static final MessageCallback LISTENER = new SafeMessageCallback(new PushListener());
    private static boolean listening;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int command = intent == null ? 0 : intent.getIntExtra("do_command", 0);
        if (command != 0) {
            if (!listening) {
                listening = true;
                NorrevoClient.getInstance().addPushListener(LISTENER);
            }
            NorrevoPushAgent.getInstance().initPush();
        }
        return START_STICKY;
    }

    /** Shows the pushed messages as notifications. */
    private static class PushListener implements MessageCallback {

        @Override
        public void onConnect() {
        }

        @Override
        public void onMessage(Message message) {
            PushPacket packet = PushPacket.parse(message.getContent(), false);
            if (packet == null || !packet.isValid()) {
                return;
            }
            Context context = APP.getAppContext();
            Intent click = new Intent(context, EventActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EventActivity.EXTRA_URL, JSON.parseObject(packet.body.data).getString("url"));
            Notification notification = new Notification.Builder(context,
                    NotificationChannels.getChannelId(NotificationChannels.TYPE_ACTIVITY))
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(message.getTitle())
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, (int) message.getId(), click,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .build();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify((int) message.getId(), notification);
        }

        @Override
        public void onMessageList(List<Message> messages) {
            for (Message message : messages) {
                onMessage(message);
            }
        }

        @Override
        public void onDisconnect() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onMessageIdsRemoved(Set<String> idSet) {
        }
    }
}
