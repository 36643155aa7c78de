package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.vellelor.cata.zyts.R;

/**
 * The purchase (fee) page: a panel that shows the store's order page, given by the "feeUrl"
 * extra, in the app's web page fragment. Its result (RESULT_OK) tells the opener that an order
 * went through.
 */
public class ActivityFee extends ActivityBase {
    public static final String KEY_FEE_URL = "feeUrl";
    public static final String KEY_START_FROM = "start_from";
    public static final String KEY_SHOW_VIDEO_DIALOG = "param_close_fee_is_show_video_dialog";
    public static final String KEY_AUTO_TTS = "need_auto_tts";
    public static final String KEY_HEIGHT_RATIO = "fee_height_ratio";
    /** The app's web page fragment, by name. */
    static final String WEB_FRAGMENT = "com.torbedor.iReader.ui.fragment.WebFragment";

    /**
     * Opens the fee page for url from activity. from: which screen asks; showVideoDialog: offer
     * the watch-a-video alternative when the page is closed; autoTts: start listening after a
     * purchase; heightRatio: part of the screen height the panel takes (0 for the default);
     * extras: more for the page.
     */
    public static void startActivityFee(Activity activity, String url, int from, boolean showVideoDialog,
                                        boolean autoTts, float heightRatio, Bundle extras) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, ActivityFee.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(KEY_FEE_URL, url);
        intent.putExtra(KEY_START_FROM, from);
        intent.putExtra(KEY_SHOW_VIDEO_DIALOG, showVideoDialog);
        intent.putExtra(KEY_AUTO_TTS, autoTts);
        intent.putExtra(KEY_HEIGHT_RATIO, heightRatio);
        activity.startActivityForResult(intent, 4096);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee);
        String url = getIntent().getStringExtra(KEY_FEE_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            args.putString("url", url);
            Fragment page = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), WEB_FRAGMENT);
            page.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fee_container, page)
                    .commit();
        }
    }
}
