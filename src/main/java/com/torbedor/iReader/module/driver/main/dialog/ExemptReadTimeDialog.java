/*
 * Concrete no-ad reading-time popup for the reading page: createContentView2 builds an
 * ExemptReadTimeContentView, and bindBundle fills the base-class fields and wires the three
 * buttons to the base onClick. The predicates then tell the base class which button was tapped.
 * The title field comes from the bundle and from changeTitle, and updateTimeText shows the
 * countdown and chooses the title from the remaining time. After dismissDialog clears contentView,
 * the view helpers fall back to empty, false or null results, and onClick only tracks.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class ExemptReadTimeDialog extends AbstractExemptAdDialog {
    /**
     * Bundle keys for the book id and the minutes added per video; both are read as strings.
     */
    public static final  String KEY_BOOK_ID                    = "DIALOG_BOOK_ID_KEY";
    public static final  String KEY_SINGLE_ADD_EXEMPT_AD_TIME  = "dialog_single_add_exempt_ad_time_key";
    private ExemptReadTimeContentView contentView;
    private String                    title;
    private String                    bookId;


    /**
     * No-op when the view has not been built or has been released.
     */
    private void setTitleText(String text) {
        if(contentView!=null){

            TextView  titleText  = contentView.titleText;
            if(titleText!=null){
                titleText.setText(text);
            }
        }
    }

    /**
     * Drops the view after the parent dismisses, so later countdown ticks and clicks find no view
     * and skip their work.
     */
    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if(contentView!=null){
            contentView = null;
        }
    }


    /**
     * Maps the source value 领取 or 赠送 to a full title; any other value, including a null bundle,
     * keeps the current title, which is then reapplied.
     */
    public void changeTitle(Bundle result) {
        String title = "";
        if(result !=null ){
            title = result.getString("no_ad_time_from", "");
        }

        LOG.APM_D("[EXEMPT_AD_TIME]", "  --->>>> changeTitle: " + title);
        if ("领取".equals(title)) {
            this.title = "领取无广告阅读时长";
        } else if ("赠送".equals(title)) {
            this.title = "已赠送无广告阅读福利";
        }
        setTitleText(this.title);
    }

    @Override
    public void updateCountdown(Bundle bundle) {
        if(bundle == null){
            return;
        }
        long ms = bundle.getLong("param_exempt_ad_read_time_tick_time", 0);
        String timeTxt = AdUtil.getTimeFormatNoZero(ms);
        LOG.APM_D("[EXEMPT_AD_TIME]","更新倒计时："+timeTxt+" noAdTime "+ms+" ms");
    }

    @Override
    void updateTimeText(long ms,String timeTxt) {
        if(contentView !=null){

            contentView.setTimeText(timeTxt);
            if (ms == 0) {
                setTitleText("无广告阅读时长已用完");
            } else {
                if (!TextUtils.isEmpty(title) &&
                        (title.contains("已赠送") || title.contains("领取"))) {
                    setTitleText(title);
                } else {
                    setTitleText("无广告阅读中");
                }
            }
        }

    }

    @Override
    public void setButtonText(String actionText) {
        LOG.APM_D("[EXEMPT_AD_TIME]", "按钮最终展示文案：" + actionText);
        if(contentView !=null){

            contentView.setActionText(actionText);
        }
    }



    /**
     * Reports the popup view with the stored title field, which may differ from the on-screen text
     * after a countdown update.
     */
    @Override
    public void onShown() {
        super.onShown();
        try {
            JSONObject obj = new JSONObject();
            obj.put("page", "阅读页");
            obj.put("position", "阅读页免广告弹窗");
            obj.put("content", title);
            obj.put("block", "弹窗");
            MineRely.sensorsTrack("popup_window",obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getVideoPosition() {
        return "VIDEO_READ_PAGE";
    }

    /**
     * Unlike onShown, reads the title from the on-screen text, so it reflects what updateTimeText
     * last set.
     */
    @Override
    public void trackClick(View v, String text) {
        try {
            String title = contentView!=null && contentView.titleText!=null?  contentView.titleText.getText().toString().trim():"";
            JSONObject obj = new JSONObject();
            obj.put("position", "阅读页免广告弹窗");
            obj.put("content", title);
            obj.put("button",text);
            obj.put("page", "阅读页");
            obj.put("block", "弹窗");
            MineRely.sensorsTrack("click_window",obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    String getVipButtonText() {
        if(contentView != null?true:false){
            return contentView.vipButton.getText().toString();
        }else{
            return "";
        }

    }

    /**
     * Does nothing until createContentView2 has built the view, leaving the base-class fields
     * unset.
     */
    @Override
    public void bindBundle(Bundle bundle) {
        if(contentView == null){
            return;
        }
        title = bundle.getString("DIALOG_TITLE_KEY", "");
        rewardAmount = bundle.getString(KEY_SINGLE_ADD_EXEMPT_AD_TIME, "");
        bookId = bundle.getString(KEY_BOOK_ID, "");
        remainExemptAdTime = bundle.getLong(ExemptReadTimeDialog.KEY_REMAIN_EXEMPT_AD_TIME, 0);
        // Decides in the base class whether the click count and the first-show time are recorded.
        dialogType = bundle.getString("DIALOG_TYPE", "");
        contentView.titleText.setText(title);//标题
        contentView.actionButton.setOnClickListener(this);//按钮
        contentView.closeButton.setOnClickListener(this);
        contentView.vipButton.setOnClickListener(this);

        String timeFormat = AdUtil.getTimeFormatNoZero(remainExemptAdTime);
        LOG.APM_D("[EXEMPT_AD_TIME]", "初始化弹窗的倒计时值为：" + timeFormat + " title: " + title + " 按钮奖励值: " +
                rewardAmount + " 分钟  " + "bookId: " + bookId + " 剩余免广告时长: " + remainExemptAdTime + " 毫秒 ");

        // Later ticks update this text through updateTimeText.
        contentView.setTimeText(timeFormat);
    }

    @Override
    boolean isContentClick(View v) {
        return contentView!=null && v == contentView.vipButton ;
    }

    @Override
    boolean isCloseButton(View view) {
        return contentView!=null && view == contentView.closeButton ;
    }

    @Override
    boolean isActionButton(View view) {
        return contentView!=null && view == contentView.actionButton ;
    }

    /**
     * Builds the view once and reuses it on later calls; returns null when there is no current
     * activity.
     */
    @Override
    public View createContentView2() {
        if (PluginRely.getCurrActivity() != null) {
            if(contentView == null) {
                contentView = new ExemptReadTimeContentView(PluginRely.getCurrActivity()) {
                    @Override
                    protected void dispatchDraw(Canvas canvas) {
                        super.dispatchDraw(canvas);
                        // In night mode the dialog's paint is drawn over the whole view after its
                        // children.
                        if (PluginRely.getEnableNight()) {
                            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), ExemptReadTimeDialog.this.paint);
                        }
                    }
                };
            }
            return contentView;
        } else {
            return null;
        }
    }

    @Override
    String getActionText() {
        return contentView!=null?  contentView.actionButton.getText().toString():null;
    }

    /**
     * Without a view every predicate returns false, so the click is only tracked and not passed to
     * the base class.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        if (contentView == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        super.onClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }




}
