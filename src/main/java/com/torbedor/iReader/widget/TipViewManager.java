/*
 * Shows one tip at a time inside a caller-supplied container: a rating or post-success tip from a
 * shared ReadPageTip, or a login tip from LoginGuideTip. show() attaches the view for the
 * requested type, restarts an auto-hide timer posted to HideHandler and reports onShow; dismiss()
 * cancels the timer, detaches the view and reports onHide. Caller listeners are stored in fields
 * and handed to the tip objects right away when those already exist, or by the type-specific show
 * methods after show() has created them. The container and its layout params must be set first, or
 * show() does nothing.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.view.RatingBar2;
import com.vellelor.cata.zyts.tip.LoginGuideTip;
import com.vellelor.cata.zyts.tip.ReadPageTip;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * TipView显示控制类（目前有登录引导与评分引导两种）
 * ----------------- 使用步骤 -----------------
 *   1.使用前需要先设置父容器：setContainer(father, lp);
 *   2.设置相关点击监听事件：每个按钮的点击事件--setActionClickListener、setRatingChangeListener、setLoginClickListener
 *   3.设置关闭时隐藏时长：setTimeout（默认10000ms）
 *   4.调用对应操作（评分 or 登录）：showLoginTip()、showPostSuccess()、showRateTip()
 */

public class TipViewManager {
    /** 自动隐藏默认时长：10000 ms **/
    public static final long DEFAULT_TIMEOUT_MS = 10000;
    /** 无超时（即常驻） **/
    public static final long NO_TIMEOUT = -1 ;
    // 父容器
    private ViewGroup container;
    // 父容器排版
    private ViewGroup.LayoutParams containerLayoutParams;
    // 当前设置的超时时长(默认值：DEFAULT_TIMEOUT_MS)
    private long timeoutMs ;

    //评论点击事件
    private View.OnClickListener actionClickListener;
    //关闭点击事件
    private View.OnClickListener dismissListener;
    //登录点击事件
    private View.OnClickListener loginClickListener;

    //打分事件
    private RatingBar2.RatingChangeListener ratingChangeListener;
    //隐藏可视状态变化
    private TipViewManager.VisibilityListener visibilityListener;

    // 当前显示view
    private View currentView;
    
    // 当前显示类型
    private int currentType;
    public static final int TYPE_POST_SUCCESS = 1;	// 想法发布成功
    public static final int TYPE_RATE = 2;			// 打分弹窗
    public static final int TYPE_LOGIN = 3;			// 登录弹窗
    private static final int TYPE_NONE = 0;
    // 是否显示
    private boolean showing;

    private Context context;
    private HideHandler hideHandler;
    private LoginGuideTip loginView;
    private ReadPageTip ratingView;

    public TipViewManager(Context context){
        this.context = context;
        hideHandler = new HideHandler(this);
        dismissListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        timeoutMs = DEFAULT_TIMEOUT_MS;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Holds the manager only weakly so a pending delayed hide does not keep it reachable; message
     * 0 is the auto-hide request and runs dismiss. The implicit no-argument Handler constructor
     * binds it to the looper of the thread that creates the manager.
     */
    public static class HideHandler extends Handler{
        WeakReference<TipViewManager> managerRef;
        public HideHandler(TipViewManager manager){
            managerRef = new WeakReference<>(manager);
        }
        @Override
        public void handleMessage(Message msg) {
            TipViewManager manager = managerRef.get();
            if(manager == null){
                return;
            }
            switch (msg.what){
                case 0:
                    manager.dismiss();
                    break;
            }
        }
    }


    /**
     * Detaches the current view from whatever parent holds it, which need not be container; the
     * view object itself is kept for reuse.
     */
    private void removeCurrentView(){
        if(currentView == null){
            return;
        }
        ViewParent parent = currentView.getParent();
        if(parent instanceof ViewGroup){
            ((ViewGroup)parent).removeView(currentView);
        }
    }
    /**
     * Both rating types share one ReadPageTip, switched by setMode; any other type yields null,
     * which makes show() return without displaying.
     */
    private View createViewForType(int type){
        View ret = null;
        if(type == TYPE_POST_SUCCESS || type == TYPE_RATE){
            if(ratingView == null){
                ratingView = new ReadPageTip(getContext());
            }
            ratingView.setMode(type);
            ret = ratingView.getRootView();
        }else if(type == TYPE_LOGIN){
            if(loginView == null){
                loginView = new LoginGuideTip(getContext());
            }
            ret = loginView.createView();
        }
        return ret;

    }

    /**
     * Builds a click event for the login guide with the pressed button name; any exception while
     * building or sending it is caught, so analytics never interrupts the tip.
     */
    private void trackButtonClick(String button){
        try{
            JSONObject sensor = new JSONObject();
            sensor.put("position","登录");
            sensor.put("content","登录引导");
            sensor.put("item_type","button");
            sensor.put("button",button);
            MineRely.sensorsTrack("click_Item",sensor);
        }catch (Exception e){

        }
    }
    /**
     * Same event fields without a button name, sent as an exposure event each time showLoginTip
     * runs.
     */
    private void trackExposure(){
        try{
            JSONObject sensor = new JSONObject();
            sensor.put("position","登录");
            sensor.put("content","登录引导");
            sensor.put("item_type","button");
            MineRely.sensorsTrack("get_Item",sensor);
        }catch (Exception e){

        }
    }
    /**
     * The timeout message is removed first so a pending delayed hide cannot fire later on a newly
     * shown view. currentView stays set, so show() can reuse it for the same type.
     */
    public void dismiss(){
        if(currentView == null){
            return;
        }
        hideHandler.removeMessages(0);
        currentView.setVisibility(View.GONE);
        removeCurrentView();
        showing = false;
        if(visibilityListener!=null){
            visibilityListener.onHide();
        }
    }

    /**
     * NO_TIMEOUT keeps the tip until dismiss is called; the value is read only when show() runs,
     * so it affects the next show, not a tip already visible.
     */
    public void setTimeout(long timeoutMs){
        this.timeoutMs = timeoutMs;
    }

    /**
     * Applied straight to an existing login tip, where it replaces the tracking wrapper that
     * showLoginTip installed, until the next showLoginTip call.
     */
    public void setLoginClickListener(View.OnClickListener listener){
        loginClickListener = listener;
        if(loginView != null){
            loginView.setRootClickListener(listener);
        }
    }
    public boolean isShowing(){
        return showing;
    }
    public void setContainer(ViewGroup viewGroup , ViewGroup.LayoutParams layoutParams){
        this.container = viewGroup;
        this.containerLayoutParams = layoutParams;
    }
    public void setActionClickListener(View.OnClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
        if(ratingView!=null){
            ratingView.setRemarkClickListener(actionClickListener);
        }
    }

    public void setRatingChangeListener(RatingBar2.RatingChangeListener ratingChangeListener) {
        this.ratingChangeListener = ratingChangeListener;
        if(ratingView != null){
            ratingView.setRatingListener(ratingChangeListener);
        }
    }
    /**
     * show() runs first because it creates ratingView on first use; the label and listeners are
     * applied afterwards on every call.
     */
    public void showRateTip(){
        show(TYPE_RATE);
        if(ratingView != null){
            ratingView.setLabelText("给这本书打分");
            ratingView.setCloseListener(dismissListener);
            ratingView.setRatingListener(ratingChangeListener);
        }
    }
    public void showPostSuccess(){
        show(TYPE_POST_SUCCESS);
        if(ratingView != null){
            ratingView.setLabelText("想法发布成功啦～");
            ratingView.setCloseListener(dismissListener);
            ratingView.setRemarkClickListener(actionClickListener);
        }
    }
    public void show(int type) {
        if (getContext() == null || container==null || containerLayoutParams ==null){
            return;
        }
        // The same type reuses the cached view; a different type detaches the old one and builds a
        // new view. currentType starts at TYPE_NONE, so the first call always builds.
        if(currentType == type){
            if(currentView == null){
                currentView = createViewForType(type);
            }
        }else{
            if (currentView!=null) {
                // 清除当前View
                removeCurrentView();
            }
            currentView = createViewForType(type);

        }
        currentType = type;
        if (currentView == null) {
            return;
        }
        // A tip already visible is dismissed first, so a visibility listener sees onHide before
        // the next onShow.
        if (isShowing()) {
            dismiss();
        }
        // Detaching again covers a view still attached but not marked showing, since addView
        // throws for a child that already has a parent.
        removeCurrentView();
        currentView.setVisibility(View.VISIBLE);
        currentView.setLayoutParams(containerLayoutParams);
        container.addView(currentView);
        showing = true;
        // 清除之前未执行的自动隐藏消息
        hideHandler.removeMessages(0);
        // Any timeout other than NO_TIMEOUT is posted as message 0, which HideHandler turns into
        // dismiss.
        if(timeoutMs != NO_TIMEOUT){
            hideHandler.sendEmptyMessageDelayed(0,timeoutMs);
        }
        if(visibilityListener!=null){
            visibilityListener.onShow();
        }
    }
    public void showLoginTip(){
        show(TYPE_LOGIN);
        if(loginView!=null){
            loginView.setLabelText("登录后书籍在云端永不丢失");
            // The close and root listeners are replaced on each showLoginTip with wrappers that
            // forward to the stored listeners and log which button was pressed.
            loginView.setCloseListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if(dismissListener!=null){
                        dismissListener.onClick(v);
                    }
                    trackButtonClick("关闭");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            loginView.setRootClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if(loginClickListener!=null){
                        loginClickListener.onClick(v);
                    }
                    trackButtonClick("登录");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        trackExposure();
    }
    public interface VisibilityListener{
        void onShow();
        void onHide();
    }
    public void setVisibilityListener(TipViewManager.VisibilityListener visibilityListener){
        this.visibilityListener = visibilityListener;
    }
    /**
     * Empty implementations let callers override only the callback they need.
     */
    public static class VisibilityListenerAdapter implements TipViewManager.VisibilityListener{
        @Override
        public void onShow() {

        }
        @Override
        public void onHide() {

        }
    }
}
