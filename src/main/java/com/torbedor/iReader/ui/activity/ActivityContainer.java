/*
 * Hosts a single BaseFragment, built by FragmentFactory from the intent's "url" and extras, inside
 * a frame layout. onCreate first reads the intent options for the finish animation, night support,
 * orientation and gesture, then creates the fragment and finishes at once when none can be made.
 * finish, onActivityResult and the start/stop callbacks later act on those stored options and on
 * the top cover fragment.
 */
package com.torbedor.iReader.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.WrapNoSaveStateFrameLayout;

import org.json.JSONObject;

import p9.FragmentFactory;

public class ActivityContainer extends ActivityBase {
    public boolean fromLogin;
    public boolean enableGesture = true;
    public boolean autoFlag = true;

    public static final String KEY_SHOW_FINISH_ANIM = "isShowFinishAnim";
    public static final String KEY_FULL_SCREEN_CONTENT = "isFullScreenContent";
    public static final String KEY_PORTRAIT = "isPortrait";
    public static final String KEY_OUT_ANIM = "outAnim";
    /**
     * These defaults stay in place until onCreate copies the matching intent extras, which also
     * default to true.
     */
    public boolean showFinishAnim = true;
    public boolean fullScreenContent = true;
    public boolean portrait = true;
    /**
     * A value of zero or below makes finish fall back to push_right_out.
     */
    public int outAnim;
    /**
     * Set in onStart and onStop, so it is true only while the activity is not visible.
     */
    public boolean stopped;

    @Override
    public boolean isEnableGuesture() {
        return enableGesture;
    }

    @Override
    public boolean isSupportNight() {
        // Night support follows the full-screen flag, so a caller that passes false also turns
        // night mode off.
        return fullScreenContent;
    }

    @Override
    public void finish() {
        super.finish();
        // Turning the flag off means no animation at all, not the default one. An outAnim of 0,
        // for example, still gives push_right_out.
        if (!showFinishAnim) {
            Util.overridePendingTransition(this, 0,0);
        } else {
            Util.overridePendingTransition(this, R.anim.push_right_in, outAnim <= 0 ? R.anim.push_right_out : outAnim);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true when the caller does not pass isFromLogin.
        fromLogin = getIntent().getBooleanExtra("isFromLogin", true);
        showFinishAnim = getIntent().getBooleanExtra(KEY_SHOW_FINISH_ANIM, true);
        fullScreenContent = getIntent().getBooleanExtra(KEY_FULL_SCREEN_CONTENT, true);
        portrait = getIntent().getBooleanExtra(KEY_PORTRAIT, true);
        outAnim = getIntent().getIntExtra(KEY_OUT_ANIM, R.anim.push_right_out);
        // Orientation is locked either way, landscape only when the intent asks for it.
        if (!portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        WrapNoSaveStateFrameLayout frameLayout = new WrapNoSaveStateFrameLayout(this);
        setContentView(frameLayout);
        String url = getIntent().getStringExtra("url");
        // Gesture support can be switched off by the url itself. With enableGesture=false in the
        // query it becomes false; with no such parameter it stays true.
        if (!TextUtils.isEmpty(url)) {
            enableGesture = Uri.parse(url).getBooleanQueryParameter("enableGesture", true);
        }
        // Copies the source page keys into this screen's sensor page info when they exist.
        JSONObject jsonObject = getSensorPageInfo();
        if (jsonObject != null) {
            setSensorPageInfo(jsonObject.optString("from_page"), jsonObject.optString("from_page_type"), jsonObject.optString("from_page_key"));
        }
        BaseFragment fragment = FragmentFactory.createFragment(url, getIntent().getExtras());
        // Finishes and returns before the manager is ever given a null fragment.
        if (fragment == null) {
            finish();
            return;
        }
        getCoverFragmentManager().startFragment(fragment, frameLayout);
    }

    /** The sign-in the page's script starts from this screen (JsLoginBridge, 28672) reports to the page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment page = getCoverFragmentManager().getTopFragment();
        // Only the sign-in result is forwarded to the top fragment; other request codes stop at
        // the base class.
        if (requestCode == 28672 && page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
