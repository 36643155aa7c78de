/*
 * Shows a bottom-anchored exit prompt for a reading-page coin task, filling its title, text and
 * two buttons from an ExitDialogData. A click on either button dismisses the dialog, clears the
 * global dialog-showing flag and calls the matching listener method. It then sends a click
 * analytics event if tracking is on. Tracking stays off until setTrackParams is called, which also
 * maps the data key to a position name. Call it before show(), because show() sends the popup
 * event, sets the global flag and saves the task time for the key.
 */
package com.torbedor.iReader.read.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.bookshelf.ui.DrawableUtil;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * 阅读界面的退出弹窗
 */
public class ExitReadDialog extends AlertDialog {
    private Activity                activity;
    private NightShadowLinearLayout dialogView;
    private ImageView               backButton;
    private TextView                titleText;
    private TextView                contentText;
    private TextView                rightButton;
    private TextView                leftButton;

    private ExitDialogData        dialogData;
    private OnExitDialogClickListener listener;

    /**
     * The layout is inflated and bound here rather than in onCreate, so dialogData must be
     * complete when the dialog is constructed.
     */
    public ExitReadDialog(@NonNull Activity activity, @NonNull ExitDialogData dialogData, OnExitDialogClickListener listener) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = activity;
        this.dialogData = dialogData;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        String type = dialogData.getKey();
        dialogView = (NightShadowLinearLayout) View.inflate(activity, R.layout.exit_continue_read_dialog_layout, null);
        dialogView.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);
        backButton = dialogView.findViewById(R.id.exit_read_dialog_back);
        titleText = dialogView.findViewById(R.id.exit_read_dialog_title);
        contentText = dialogView.findViewById(R.id.exit_read_dialog_content);
        leftButton = dialogView.findViewById(R.id.Id_left_btn);
        rightButton = dialogView.findViewById(R.id.Id_right_btn);

        titleText.setText(dialogData.getTitle());
        contentText.setText(dialogData.getContent());
        leftButton.setText(dialogData.getLeftText());
        rightButton.setText(dialogData.getRightText());

        backButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);

        // Both buttons carry the task key as their tag, so code that receives only the clicked
        // View can tell which task it belongs to.
        leftButton.setTag(type);
        rightButton.setTag(type);

        leftButton.setBackground(DrawableUtil.createRadiusDrawable(Util.dipToPixel2(20), 0x0D333333));
        rightButton.setBackground(DrawableUtil.createRadiusDrawable(Util.dipToPixel2(20), activity.getResources().getColor(R.color.color_read_history_bg)));
    }

    /**
     * Maps the data key to a tracking position name in two steps; an unknown key leaves
     * positionName null. The key must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    private void resolvePosition() {
        int type = -1;
        String key = dialogData.getKey();
        switch (key) {
            case "wastage_task":
                type = 0;
                break;
            case "new_user_reading_task":
                type = 1;
                break;
            case "reading_task":
                type = 2;
                break;
            case "add_bookshelf_task":
                type = 3;
                break;
            default:
                type = -1;
        }
        switch (type) {
            case 0:
                positionName = "预流失用户金币-退出";
                break;
            case 1:
                positionName = "新人阅读福利-退出";
                break;
            case 2:
                positionName = "累计阅读时长任务";
                break;
            case 3:
                positionName = "加入书架任务";
                break;
            default:
                positionName = null;
        }
    }

    private String pageName;//页面名称
    private String positionName;//坑位名称
    private int itemId;//书籍id
    private int chapterId;//章节id
    private String fromPageName;//上一个页面名称
    /**
     * False until setTrackParams runs; both track methods return early while it is false.
     */
    private boolean trackEnabled;

    /**
     * 弹窗按钮点击埋点
     *
     * @param btnName 按钮名称
     */
    public void sendClickTrack(String btnName) {
        if (!trackEnabled) return;
        // JSON or tracking failures are printed and swallowed, so analytics problems never break a
        // click.
        try {
            JSONObject obj = new JSONObject();
            obj.put("from_page", fromPageName);
            obj.put("page", pageName);
            obj.put("block", "弹窗");
            obj.put("position", positionName);
            obj.put("content", "金币任务");
            obj.put("button", btnName);
            obj.put("item_id", itemId);
            obj.put("chapters_id", chapterId);
            MineRely.sensorsTrack("click_Window", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendPopupTrack() {
        if (!trackEnabled) return;
        try {
            JSONObject obj = new JSONObject();
            obj.put("from_page", fromPageName);
            obj.put("page", pageName);
            obj.put("block", "弹窗");
            obj.put("position", positionName);
            obj.put("content", "金币任务");
            obj.put("item_id", itemId);
            obj.put("chapters_id", chapterId);
            MineRely.sensorsTrack("popup_Window", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets trackEnabled and reads dialogData through resolvePosition. Calling it again simply
     * overwrites every tracking field.
     */
    public void setTrackParams(String pageName, int itemId, int chapterId, String fromPageName) {
        trackEnabled = true;
        this.pageName = pageName;
        resolvePosition();
        this.itemId = itemId;
        this.chapterId = chapterId;
        this.fromPageName = fromPageName;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dialogView);
        // Outside taps can still cancel the dialog even though the back key is blocked below.
        setCanceledOnTouchOutside(true);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for KEYCODE_BACK consumes the key, so the back key never
                // dismisses the dialog. Other keys fall through to the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Rapid repeat clicks are dropped, but the click is still reported to the auto-track
            // helper before returning.
            if (Util.inQuickClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Dismissing before the callbacks means the dialog is gone and the global flag is
            // cleared by the time the listener runs.
            dismiss();
            GlobalFieldRely.isShowingGlobalDialog = false;
            if (v == leftButton) {
                if (ExitReadDialog.this.listener != null) {
                    ExitReadDialog.this.listener.onLeftClick(v, dialogData);
                }
                sendClickTrack(dialogData.getLeftText());
            } else if (v == rightButton) {
                if (ExitReadDialog.this.listener != null) {
                    ExitReadDialog.this.listener.onRightClick(v, dialogData);
                }
                sendClickTrack(dialogData.getRightText());
            } else if (v == backButton) {
                dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void show() {
        try {
            Window window = getWindow();
            SystemBarUtil.dialogWindowFocusNotAle(window);
            super.show();
            SystemBarUtil.dialogWindowHideNavigationBar(window);
            SystemBarUtil.dialogWindowClearFocusNotAle(window);
            // The attributes are changed after super.show(). They anchor the window at the bottom
            // of the screen, at full width and content height.
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.animation_default_dialog_buttom);
            // These steps run only after a successful show. Any exception above skips them, gets
            // logged, and is reported as a custom crash instead of being thrown.
            GlobalFieldRely.isShowingGlobalDialog = true;
            ReadTaskManager.getInstance().saveTaskTime(dialogData.getKey());
            sendPopupTrack();
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_ExitReadDialog",e);
        }
    }

    /**
     * Both callbacks run after the dialog is dismissed and receive the same dialogData instance
     * that was passed to the constructor.
     */
    public interface OnExitDialogClickListener {
        /**
         * @param v          View
         * @param dialogData 弹窗数据
         */
        void onLeftClick(View v, @NonNull ExitDialogData dialogData);

        void onRightClick(View v, @NonNull ExitDialogData dialogData);
    }
}
