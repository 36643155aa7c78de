/*
 * Shows a reward pop-up for a thirty-day task. Its layout depends on the task type, and its open
 * button leads through login to the welfare tab of the main page. onCreate builds the views and
 * registers the dialog for account-change callbacks, and bindData then fills in the amount and
 * starts the enter animation. The shared GlobalFieldRely.isShowingGlobalDialog flag is set in show
 * and cleared by the dismiss listener, which also unregisters the account callback. Exposure and
 * button clicks are sent as analytics events, with position_id 1 for type-one data and 2
 * otherwise.
 */
package com.torbedor.iReader.read.task.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellelor.cata.zyts.recommend.RecommendGuideManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 30日任务关书弹窗
 */
public class ThirtyTaskDialog extends BaseTaskDialog implements View.OnClickListener, IAccountChangeCallback {

    /**
     * Created in onCreate with the pattern "0.#", which keeps at most one decimal digit: 2.0
     * prints as "2" and 1.5 prints as "1.5".
     */
    private DecimalFormat amountFormat;
    private ThirtyTaskData taskData;
    /**
     * Set to true only by onAfterAccountChange, and read by the login callback to decide whether
     * the claim may go on.
     */
    private boolean accountChanged; // 是否切换了登录账号

    public ThirtyTaskDialog(@NonNull Context context) {
        super(context);
    }

    public void bindData(ThirtyTaskData taskData) {
        this.taskData = taskData;
        // Null data leaves every view as it is and skips the enter animation.
        if (this.taskData != null) {
            if (taskData.isTypeOne()) {
                try {
                    // If formatting throws, for example because amountFormat is still null when
                    // onCreate has not run, the raw float text is shown instead, so 2.0 appears as
                    // "2.0".
                    getAmountView().setText(amountFormat.format(taskData.amount));
                } catch (Exception e) {
                    getAmountView().setText(String.valueOf(taskData.amount));
                }
            }
            // Type-one data shows the reward, amount, coin and red-envelope views and hides the
            // title and fallback views. Other types get the reverse.
            showRewardState(taskData.isTypeOne());
            if (getEnterAnimator() != null) {
                getEnterAnimator().start();
            }
        }
    }

    private void showRewardState(boolean showReward) {
        if (showReward) {
            Util.showViews(getRewardContainer(), getAmountView(), getCoinContainer(), getRedEnvelopeContainer());
            Util.invisibleView(getTitleView(), getFallbackContainer());
        } else {
            Util.invisibleView(getRewardContainer(), getAmountView(), getCoinContainer(), getRedEnvelopeContainer());
            Util.showViews(getTitleView(), getFallbackContainer());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayout());

        getTitleView().setText(PluginRely.getAppName());

        getCloseButton().setOnClickListener(this);
        getOpenButton().setOnClickListener(this);
        amountFormat = new DecimalFormat("0.#");

        // Dismissal clears the flag that show set and removes the account callback added below, so
        // account changes are no longer recorded once the dialog is gone.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
                MineRely.removeGlobalAccountChangeCallback(ThirtyTaskDialog.this);
                RecommendGuideManager.Companion.getInstance().completeIfNotDone();
            }
        });
        // Registered here so that an account switch during the login started from the open button
        // is caught in accountChanged.
        MineRely.addGlobalAccountChangeCallback(this);
    }

    @Override
    public void show() {
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_show", true);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat clicks are ignored but still passed to the auto-tracker, which every path
        // through this method reaches before it returns.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == getCloseButton()) {
            // 关闭
            dismiss();
            onButtonClick("关闭");
        } else if (v == getOpenButton()) {
            loginAndClaim();
            onButtonClick("打开红包");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void loginAndClaim() {

        // A user who is already logged in goes straight to the welfare tab. Otherwise login starts
        // with a bundle holding the trigger position and the month amount, plus the one-off amount
        // for type-one data.
        if (PluginRely.isLoginSuccess()) {
            jumpToWelfareTab();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("loginTriggerPosition", "30日任务关书弹窗");
            if (taskData.isTypeOne()) {
                bundle.putFloat("newUser_red_envelope_coin", taskData.amount);
            }
            bundle.putFloat("newUser_red_envelope_month_coin", taskData.monthAmount);
            MineRely.login(APP.getCurrActivity(), bundle, new Runnable() {
                @Override
                public void run() {
                    // After login the claim goes on only if no account change was seen. A
                    // different account gets a toast, and the dialog closes without jumping.
                    if (!accountChanged) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("UserThirtyTask_dialog", "登录后账号没变化，跳转到福利Tab");
                        }
                        jumpToWelfareTab();
                    } else {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("UserThirtyTask_dialog", "登录后账号变更！！！！直接认为失败了");
                        }
                        APP.showToast("您登录的账号不符合领取条件");
                        dismiss();
                    }
                }
            }, null);
        }
    }

    private void jumpToWelfareTab() {
        try {
            // Dismisses only while the dialog is still showing, because this path can also run
            // from the login callback. Any exception is logged, so the navigation below still
            // happens.
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        Bundle bundle = new Bundle();
        String extra = "&page_origin=bookstore";
        bundle.putString("param_update_welfare_show_pop", extra);
        // The same extra string goes to the main page in the bundle and again in the local
        // broadcast below, which asks for the welfare pop-up to open.
        PluginRely.jumpToMainPage(APP.getCurrActivity(), bundle, MineRely.parseTabIndex("welfare"));

        // 发广播，打开福利弹窗
        Intent intent = new Intent();
        intent.setAction("dj.action.welfare.showpop");
        intent.putExtra("param_update_welfare_show_pop", extra);
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public boolean onBeforeAccountChange(String newName, String oldName) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String newName, String oldName) {
        // An empty new name, or one that differs from the old one ignoring case, counts as a
        // change, so "Reader" to "reader" is not a change.
        if (TextUtils.isEmpty(newName) || !newName.equalsIgnoreCase(oldName)) {
            // 账号变更了
            accountChanged = true;
        }
        return false;
    }

    @Override
    public void onExposed() {
        // Without bound data no exposure event is sent. JSON and tracking exceptions are
        // swallowed.
        if (taskData == null) {
            return;
        }
        try {
            JSONObject ext = new JSONObject();
            ext.put("block", "window");
            ext.put("position", "30日任务首日关书弹窗");
            ext.put("position_id", taskData.isTypeOne() ? 1 : 2);
            SensorsTracker.trackEvent("popup_Window", ext);
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_dialog", "曝光事件：" + ext.toString());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onButtonClick(@NonNull String triggerBtn) {
        if (taskData == null) {
            return;
        }
        try {
            JSONObject ext = new JSONObject();
            ext.put("block", "window");
            ext.put("position", "30日任务首日关书弹窗");
            // Same payload as the exposure event, plus the button label passed in by onClick.
            ext.put("button", triggerBtn);
            ext.put("position_id", taskData.isTypeOne() ? 1 : 2);
            SensorsTracker.trackEvent("click_Window", ext);
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_dialog", "点击事件：" + ext.toString());
            }
        } catch (Exception e) {
        }
    }
}
