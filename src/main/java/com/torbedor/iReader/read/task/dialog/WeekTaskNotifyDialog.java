/*
 * Shows a timed notification banner for a weekly task, filled from a JSON object whose ext part
 * holds the title, description, button text and jump target. Callers bind data first, and bindData
 * refuses while another global dialog is showing. show then sets the shared
 * GlobalFieldRely.isShowingGlobalDialog flag and reports exposure, and onDismiss clears the flag.
 * Tapping the banner follows the jump type and dismisses it; the tap, the close view and a swipe
 * each report a click event with their own label. The static isShowLimitReached checks stored show
 * counts for a given week.
 */
package com.torbedor.iReader.read.task.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.CommonDBAdapter;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.NotifyDialogView;
import com.torbedor.iReader.ui.view.widget.dialog.NotifyDialog;

import org.json.JSONObject;

public class WeekTaskNotifyDialog extends NotifyDialog implements View.OnClickListener {

    /**
     * Joined with the week number to form the key the show counts are read under, so week 12 gives
     * "week_task_notify_dialog_show_12".
     */
    public static final String weekTaskShowKeyPrefix = "week_task_notify_dialog_show_";

    private NotifyDialogView contentView;
    private JSONObject dialogData;
    private int position;

    public WeekTaskNotifyDialog(@NonNull Activity context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        NotifyDialogView notifyDialogView = new NotifyDialogView(context);
        notifyDialogView.bindClose(true, this);
        notifyDialogView.setOnClickListener(this);
        setContentView(notifyDialogView);
        contentView = notifyDialogView;

        // The banner lasts 6000 ms, and its offset is the status bar height plus 10 dp converted
        // to pixels.
        setDuration(6000L);
        setOffset(PluginRely.getStatusBarHeight() + Util.dipToPixel(context, 10));
    }

    public boolean bindData(int pos, JSONObject dialogData) {
        // Returns false without binding while another global dialog is up, when the data is null,
        // or when it has no ext object.
        if (GlobalFieldRely.isShowingGlobalDialog) {
            return false;
        }
        if (dialogData == null) {
            return false;
        }
        // Position and data are stored before the ext check, so a false return for missing ext
        // still leaves them set. The tracking methods then return early because ext is absent.
        this.position = pos;
        this.dialogData = dialogData;
        JSONObject ext = dialogData.optJSONObject("ext");
        if (ext == null) {
            return false;
        }
        contentView.bindTitle(ext.optString("title"));
        contentView.bindDesc(ext.optString("desc"));
        contentView.bindBtn(ext.optString("btn"), null);
        return true;
    }


    public void trackItemShow() {

        if (dialogData == null) {
            return;
        }
        JSONObject ext = dialogData.optJSONObject("ext");
        if (ext == null) {
            return;
        }
        try {
            JSONObject extSensor = new JSONObject();
            extSensor.put("block", "item");
            // The position label is showName plus the slot, so showName "weekly" at position 3
            // gives "weekly_3".
            extSensor.put("position", dialogData.optString("showName") + "_" + position);
            extSensor.put("position_number", position);
            extSensor.put("content", ext.optString("title"));
            MineRely.sensorsTrack("get_Item", extSensor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackItemClick(String triggerBtn) {
        if (dialogData == null) {
            return;
        }
        JSONObject ext = dialogData.optJSONObject("ext");
        if (ext == null) {
            return;
        }
        try {
            JSONObject extSensor = new JSONObject();
            extSensor.put("block", "item");
            extSensor.put("position", dialogData.optString("showName") + "_" + position);
            extSensor.put("position_number", position);
            extSensor.put("content", ext.optString("title"));
            extSensor.put("button", triggerBtn);
            MineRely.sensorsTrack("click_Item", extSensor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == contentView) {
            // For a tap on the banner, jumpType 1 opens jumpUrl as a page, 2 treats jumpUrl as a
            // tab key, and any other value only dismisses. Without ext, only the auto-track runs.
            JSONObject ext = dialogData.optJSONObject("ext");
            if (ext == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            final int jumpType = ext.optInt("jumpType");
            switch (jumpType) {
                case 1:
                    openPage(ext.optString("jumpUrl"));
                    break;
                case 2:
                    jumpToTab(ext.optString("jumpUrl"));
                    break;
            }
            dismiss();
            trackItemClick("跳转按钮");
        } else if (v == contentView.getCloseView()) {
            dismiss();
            trackItemClick("点击关闭");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void show() {
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        trackItemShow();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        GlobalFieldRely.isShowingGlobalDialog = false;
    }

    @Override
    public void onDragToDismiss(float percent) {
        super.onDragToDismiss(percent);
        // Only records the swipe close here. Resetting the flag is left to onDismiss.
        trackItemClick("滑动关闭");
    }

    private void openPage(String url) {
        Bundle bundle = new Bundle();
        // Asks for the target to start as a new activity from the current activity.
        bundle.putBoolean("newActivity", true);
        PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), url, bundle);
    }

    public static boolean isShowLimitReached(int week) {
        if ("124002".equals(Device.modelCode)) {
            // 5分钟内最多2次
            int maxLimit = 2;
            // For this one device model code, at most 2 shows are allowed in the last 5 minutes.
            // The window starts at server or phone time minus 300000 ms, and a count of 2 or more
            // means the limit is reached.
            long weekShowCount = CommonDBAdapter.getInstance().countEventsSince(weekTaskShowKeyPrefix + week, Util.getServerTimeOrPhoneTime() - 5 * 60 * 1000);
            if (weekShowCount >= maxLimit) {
                return true;
            }
        } else {
            // 1次
            if (CommonDBAdapter.getInstance().getWeekCount(weekTaskShowKeyPrefix + week) >= 1) {
                return true;
            }
        }
        return false;
    }

    private void jumpToTab(String tabKey) {
        int tabIndex = MineRely.parseTabIndex(tabKey);
        // A negative index means parseTabIndex matched no tab, so nothing happens. The jump also
        // needs a current activity.
        if (tabIndex < 0) {
            return;
        }
        if (PluginRely.getCurrActivity() == null) {
            return;
        }
        PluginRely.jumpToMainPage(PluginRely.getCurrActivity(), tabIndex);
    }
}
