/*
 * Holds the JSON keys and task ids shared by the message channel and builds the task request
 * query. It also finds tasks that have no backup file, using BackupStore paths over one fixed list
 * of default task ids. An instance keeps the application context, a per-task lock pool, an alarm
 * manager and a pending broadcast for ACTION_MSG, and it hands the listener to MsgDispatcher when
 * built. registerReceiver arms the alarm that sends that broadcast, and cancelAlarm removes it
 * through the same pending intent.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class MsgScheduler {
    /**
     * Action of the broadcast that the alarm sends.
     */
    public static final String ACTION_MSG = "com.torbedor.iReader.msg";

    /**
     * Field names of the JSON that MsgTask writes and BackupStore reads and rewrites.
     */
    public static final String KEY_TASK = "task";
    public static final String KEY_INTERVAL = "interval";
    public static final String KEY_VERSION = "version";
    public static final String KEY_PRE_TIME = "preTime";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_DATA = "data";
    public static final String KEY_ROUTE = "route";
    public static final String KEY_SHELF_MSG_SWITCH = "shelfMsgSwitch";
    public static final String KEY_MAA_SWITCH = "maaSwitch";
    public static final String KEY_THIRD_AD_SWITCH = "thirdAdSwitch";
    public static final String KEY_THIRD_AD_TIME_OUT = "thirdAdTimeOut";
    public static final String KEY_EVEN_END_MAA_SWITCH = "evenEndMaaSwith";
    public static final String KEY_CALL_LIBRARY_RISK_SWITCH = "callLibraryRiskSwitch";
    public static final String KEY_THIRD_AD_SHOW_TIME = "7.7thirdAdShowTime";

    public static final int TASK_ID_0 = 0;
    public static final int TASK_ID_1 = 1;
    public static final int TASK_ID_2 = 2;
    public static final int TASK_ID_3 = 3;
    public static final int TASK_ID_4 = 4;
    public static final int TASK_ID_5 = 5;
    public static final int TASK_ID_6 = 6;
    public static final int TASK_ID_7 = 7;
    public static final int TASK_ID_8 = 8;
    public static final int TASK_ID_9 = 9;
    public static final int TASK_ID_10 = 10;
    public static final int TASK_ID_11 = 11;
    public static final int TASK_ID_12 = 12;
    public static final int TASK_ID_13 = 13;
    public static final int TASK_ID_14 = 14;
    public static final int TASK_ID_18 = 18;
    public static final int TASK_ID_19 = 19;
    public static final int TASK_ID_20 = 20;
    public static final int TASK_ID_21 = 21;
    public static final int TASK_ID_26 = 26;
    public static final int TASK_ID_27 = 27;

    /**
     * Task ids 0, 1, 9 and 27 are the alarm tasks checked by isAlarmTask.
     */
    private static ArrayList<Integer> ALARM_TASK_IDS = new ArrayList<>();

    static {
        ALARM_TASK_IDS.add(TASK_ID_0);
        ALARM_TASK_IDS.add(TASK_ID_1);
        ALARM_TASK_IDS.add(TASK_ID_9);
        ALARM_TASK_IDS.add(TASK_ID_27);
    }

    public static boolean isAlarmTask(int taskId) {
        return ALARM_TASK_IDS.contains(taskId);
    }

    /**
     * Builds tasks=<ids>&versions=<zeros>, sending every version as 0. It appends &data=<plugin
     * JSON> when task 26 is listed and the plugin JSON is not null. With the default list this
     * gives tasks=0,1,6,8,9,11,13,26,20,27&versions=0,0,0,0,0,0,0,0,0,0 followed by the plugin
     * data.
     */
    protected static String buildRequestParams() {
        int[] task = defaultTaskIds();
        StringBuilder a = new StringBuilder();
        StringBuilder b = new StringBuilder();
        int n = task != null ? task.length : 0;
        a.append("tasks=");
        b.append("&versions=");
        boolean hasPlugin = false;
        for (int i = 0; i < n; i++) {
            if (task[i] == TASK_ID_26) {
                hasPlugin = true;
            }
            a.append(task[i] + ",");
            b.append(0 + ",");
        }
        JSONObject plugin = null;
        if (hasPlugin) {
            plugin = PluginManager.getDefaultPluginJson();
        }
        if (n > 0) {
            // Drops the trailing comma that each loop pass leaves on both lists.
            a.deleteCharAt(a.length() - 1);
            b.deleteCharAt(b.length() - 1);
            if (plugin != null) {
                return a.toString() + b.toString() + "&data=" + plugin.toString();
            }
            return a.toString() + b.toString();
        }
        // Reached only when the task list is empty.
        return "";
    }

    private static int[] defaultTaskIds() {
        return new int[]{TASK_ID_0, TASK_ID_1, TASK_ID_6, TASK_ID_8, TASK_ID_9, TASK_ID_11, TASK_ID_13, TASK_ID_26, TASK_ID_20, TASK_ID_27};
    }

    /**
     * Returns the default ids whose backup file does not exist, in list order, or null when all
     * exist. For example, with only the files for 6 and 26 absent it returns {6, 26}.
     */
    protected static Integer[] getMissingTasks() {
        int[] task = defaultTaskIds();
        ArrayList<Integer> missing = new ArrayList<>();
        for (int i = 0; i < task.length; i++) {
            String p = BackupStore.getInstance().getBackupPath(String.valueOf(task[i]));
            if (!FILE.isExist(p)) {
                missing.add(task[i]);
            }
        }
        if (missing.isEmpty()) {
            return null;
        }
        Integer[] result = new Integer[missing.size()];
        return missing.toArray(result);
    }

    public static final int INITIAL_DELAY_MS = 1000;
    /**
     * 300000 ms, five minutes, the period of the fallback repeating alarm.
     */
    public static final int REPEAT_INTERVAL_MS = 5 * 60 * 1000;
    public static final int SENTINEL_ID = 999;
    final Context context;
    final TaskLockPool lockPool;
    final Map<Integer, Integer> taskVersions;
    final AlarmManager alarmManager;
    final PendingIntent pendingIntent;
    final MsgListener listener;
    String mode;
    final ArrayList<Integer> pendingTasks;

    public MsgScheduler(Context context, MsgListener listener, String channel) {
        // Keeps the application context, so the scheduler holds no shorter-lived context.
        this.context = context.getApplicationContext();
        this.lockPool = new TaskLockPool();
        this.taskVersions = new ArrayMap<>();
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and this action identify the alarm, so cancelAlarm removes whatever
        // registerReceiver set.
        this.pendingIntent = PendingIntent.getBroadcast(this.context, 0,
                new Intent(MsgScheduler.ACTION_MSG),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        this.listener = listener;
        MsgDispatcher.getInstance().setListener(listener);
        this.mode = channel;
        this.pendingTasks = new ArrayList<>();
        // Task 6 starts out pending.
        this.pendingTasks.add(TASK_ID_6);
    }

    public void cancelAlarm() {
        alarmManager.cancel(pendingIntent);
    }

    public void disable() {
        // Only sets the channel mode to "N"; the alarm is not cancelled here.
        mode = "N";
    }

    /**
     * From KitKat on, sets a one-shot exact alarm at now plus delay ms. If that throws, and always
     * on older versions, it falls back to a repeating alarm that starts one second from now and
     * fires every five minutes, ignoring delay. RTC alarms do not wake a sleeping device.
     */
    public void registerReceiver(long delay) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                alarmManager.setExact(AlarmManager.RTC,
                        System.currentTimeMillis() + delay,
                        pendingIntent);
            } catch (Throwable e) {
                e.printStackTrace();
                alarmManager.setRepeating(AlarmManager.RTC,
                        System.currentTimeMillis() + MsgScheduler.INITIAL_DELAY_MS,
                        MsgScheduler.REPEAT_INTERVAL_MS,
                        pendingIntent);
            }
        } else {
            alarmManager.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis() + MsgScheduler.INITIAL_DELAY_MS,
                    MsgScheduler.REPEAT_INTERVAL_MS,
                    pendingIntent);
        }
    }
}
