package com.torbedor.iReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.ContentMode;
import com.torbedor.iReader.View.box.Line_SlideText;
import com.torbedor.iReader.View.box.listener.ListenerSlideText;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.DgConfigFragment;
import com.torbedor.iReader.ui.fragment.DgViewFragment;

import app.crypto.StringChecker;

import f5.FeatureSwitch;

import app.support.SupportFlags;

import org.json.JSONException;
import org.json.JSONObject;

import q4.BookReaderLauncher;

import v4.ReadEventStat;

public class ActivityAbout extends ActivityBase {
    /**
     * Created on the first onResume and reused; its three page keys are rewritten on every resume
     * before being handed to PluginRely.
     */
    public Bundle pageInfo;
    public Line_SlideText legalProvisionItem;      //法律规定
    public Line_SlideText serviceHotlineItem;      //客服热线
    public Line_SlideText networkDiagnoseItem;     //网络诊断
    public Line_SlideText privacyPolicyItem;       //隐私协议
    public Line_SlideText dgConfigItem;             //DG配置
    public Line_SlideText pluginInfoItem;           //插件信息
    public Line_SlideText qqItem;           //官方QQ群

    public TextView copyrightView;

    /**
     * One listener for every row, so a row is found by comparing the clicked view with the fields
     * by reference; a view matching none of them does nothing.
     */
    public ListenerSlideText slideListener = new ListenerSlideText() {
        @Override
        public void onSlideClick(View v) {
            if (legalProvisionItem == v) {
                // Only one channel id gets its own agreement page; every other channel uses the
                // page under URL.URL_BASE_PHP.
                if ("321009".equals(Device.getChannelId())) {
                    BookReaderLauncher.openUrl("https://ah2.novelsite.example/fe3/zybook/other/statement/agreement_mjb.html");
                } else {
                    BookReaderLauncher.openUrl(URL.URL_BASE_PHP+"/fe3/zybook/other/statement/agreement_jb.html");
                }
            } else if (serviceHotlineItem == v) {
                // Logs the "mu0801" event with set=3 before dialing, so the event is recorded even
                // when no dialer can be started.
                ArrayMap<String, String> param = new ArrayMap<>();
                param.put("set", "3");
                BEvent.event("mu0801", param);
                // The number comes from the about_telphone resource, and ACTION_DIAL only prefills
                // the dialer without placing a call.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + APP.getString(R.string.about_telphone));
                    intent.setData(data);
                    startActivity(intent);
                    Util.overridePendingTransition(ActivityAbout.this, R.anim.push_left_in, R.anim.push_left_out);
                } catch (Exception e) {
                    APP.showToast(R.string.telphone_null);
                }
            } else if (v == networkDiagnoseItem) {
                ArrayMap<String, String> param = new ArrayMap<>();
                // Same event as the hotline row but with set=4, which tells the two clicks apart.
                param.put("set", "4");
                BEvent.event("mu0801", param);

                Intent intent = new Intent(ActivityAbout.this, NetworkDiagnoseActivity.class);
                startActivity(intent);
                Util.overridePendingTransition(ActivityAbout.this, R.anim.push_left_in, R.anim.push_left_out);
            } else if (v == privacyPolicyItem) {
                // Uses the same channel test as the legal row, so both agreement pages switch
                // together.
                if ("321009".equals(Device.getChannelId())) {
                    BookReaderLauncher.openUrl("https://ah2.novelsite.example/fe3/zybook/other/statement/privacyagreement_mjb.html");
                } else {
                    BookReaderLauncher.openUrl("http://ah2.bookhost.example/agreement-service/formal/jiben/4060c930.html");
                }
            } else if (v == dgConfigItem) {
                // Both DG rows open a new fragment on the cover fragment manager instead of
                // starting an activity.
                DgConfigFragment dgConfigFragment = new DgConfigFragment();
                getCoverFragmentManager().startFragment(dgConfigFragment);
            } else if (v == pluginInfoItem) {
                DgViewFragment dgViewFragment = new DgViewFragment();
                getCoverFragmentManager().startFragment(dgViewFragment);
            } else if (v == qqItem) {
                joinQqGroup();
            }
        }
    };

    /**
     * An empty or null name returns false without asking the package manager. getPackageInfo
     * throws when the package is not found, and that exception, like any other, becomes false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the version line as "label：version (channel)" or "label：version (channel,rom)". For
     * example, with version V, channel C and an empty ROM id the text is "label：V (C)".
     */
    private void setVersionText() {
        TextView aboutText = findViewById(R.id.aboutVersion);
        PackageManager packageManager = getPackageManager();
        // Device.APP_UPDATE_VERSION is the fallback, kept only if the app's own package cannot be
        // looked up.
        String versionName = Device.APP_UPDATE_VERSION;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 16384);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(e);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.about_version)).append("：")
                .append(versionName).append(" (");
        // The ROM id is appended after a comma only when it is not empty.
        if (!StringChecker.isEmpty(DeviceInfor.getRomId())) {
            builder.append(Device.getChannelId() + "," + DeviceInfor.getRomId());
        } else {
            builder.append(Device.getChannelId());
        }
        builder.append(")");
        aboutText.setText(builder.toString());
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.about_back_title);
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // Needs the layout set just above, because it looks up R.id.aboutVersion.
        setVersionText();

        legalProvisionItem = findViewById(R.id.about_legal_provision);
        serviceHotlineItem = findViewById(R.id.about_service_hotline);
        networkDiagnoseItem = findViewById(R.id.about_network_diagnose);
        privacyPolicyItem = findViewById(R.id.about_privacy_policy);
        dgConfigItem = findViewById(R.id.about_dg_config);
        pluginInfoItem = findViewById(R.id.about_dg_view);
        qqItem = findViewById(R.id.about_qq);
        copyrightView = (TextView)findViewById(R.id.copyright);

        legalProvisionItem.setListenerSlideText(slideListener);
        serviceHotlineItem.setListenerSlideText(slideListener);
        networkDiagnoseItem.setListenerSlideText(slideListener);
        privacyPolicyItem.setListenerSlideText(slideListener);
        dgConfigItem.setListenerSlideText(slideListener);
        pluginInfoItem.setListenerSlideText(slideListener);
        qqItem.setListenerSlideText(slideListener);
        // The QQ row gets its label and listener but is hidden right away; joinQqGroup stays
        // reachable only through this row.
        qqItem.build(APP.getString(R.string.official_QQ), "");
        qqItem.setVisibility(View.GONE);

        legalProvisionItem.build(APP.getString(R.string.about_legal_provision), "");
        serviceHotlineItem.build(APP.getString(R.string.about_service_hotline), APP.getString(R.string.about_telphone));
        networkDiagnoseItem.build(APP.getString(R.string.diagnose_network_button), "");
        privacyPolicyItem.build(APP.getString(R.string.privacy_policy), "");
        dgConfigItem.build("DG环境配置", "");
        pluginInfoItem.build("插件信息", "");

        legalProvisionItem.setRightIcon(R.drawable.arrow_next);
        serviceHotlineItem.setRightIcon(R.drawable.icon_phone);
        networkDiagnoseItem.setRightIcon(R.drawable.arrow_next);
        privacyPolicyItem.setRightIcon(R.drawable.arrow_next);
        dgConfigItem.setRightIcon(R.drawable.arrow_next);

        if (copyrightView != null) {
            if ("321009".equals(Device.getChannelId())) {
                copyrightView.setText(R.string.app_copyright_other2);
            } else {
                copyrightView.setText(R.string.app_copyright);
            }
        }


        // The DG config row, the plugin row and their divider start hidden; onResume may show the
        // plugin row again.
        dgConfigItem.setVisibility(View.GONE);
        pluginInfoItem.setVisibility(View.GONE);
        findViewById(R.id.about_item_divider_dg).setVisibility(View.GONE);

        // Run last so the feature switch overrides the VISIBLE or GONE state of the legal and
        // privacy rows.
        updateItemVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageInfo == null) {
            pageInfo = new Bundle();
        }
        pageInfo.putString("page", "关于页");
        pageInfo.putString("page_type", "regards");
        pageInfo.putString("page_key", "none");

        // the plugin info entry is shown once per request
        if (SupportFlags.showPluginInfo) {
            pluginInfoItem.setVisibility(View.VISIBLE);
            SupportFlags.showPluginInfo = false;
        } else {
            pluginInfoItem.setVisibility(View.GONE);
        }

        // The enter event is sent only when PluginRely accepts the page info.
        if (PluginRely.getResultBySetPageInfo(pageInfo)) {
            trackEvent("enter_regards_page", "1679", "none", "关于追读");
        }
    }

    /**
     * When the feature switch is on, both agreement rows are hidden; otherwise both are shown, so
     * the two always share the same visibility.
     */
    public void updateItemVisibility() {
        if (FeatureSwitch.isOn()) {
            legalProvisionItem.setVisibility(View.GONE);
            privacyPolicyItem.setVisibility(View.GONE);
        } else {
            legalProvisionItem.setVisibility(View.VISIBLE);
            privacyPolicyItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appended unchanged to the end of the percent-encoded URI in joinQqGroup.
     */
    public static final String QQ_GROUP_KEY = "3Ekm2FaU5iqA-WYujqTzK64X4LAMn4BQ";
    public void joinQqGroup() {
        // Checks for the package first, so a missing app gets a toast without an activity lookup.
        boolean hasInstalledQQ = isAppInstalled(this, "com.tencent.mobileqq");
        if (hasInstalledQQ) {
            Intent intent = new Intent();
            Uri data = Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D"
                    + QQ_GROUP_KEY);
            intent.setData(data);
            // FLAG_ACTIVITY_NEW_TASK opens the target app in its own task instead of on top of
            // this activity's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package can be installed yet unable to handle the URI; that exception reuses the
            // not-installed toast and event, and the click event is sent only after startActivity
            // returns.
            try {
                startActivity(intent);
                trackEvent("click_regards_content", "1680", new ContentMode.ContentBuilder()
                        .setContentType("button").setContentId("none").setContent("官方QQ群").setContentNumber("none").build().toJsonString(), "关于追读");
            } catch (Exception e) {
                APP.showToast("未安装QQ，无法跳转");
                trackEvent("get_regards_content", "1691", "none", "未安装QQ");
            }
        } else {
            APP.showToast("未安装QQ，无法跳转");
            trackEvent("get_regards_content", "1691", "none", "未安装QQ");
        }
    }

    public void trackEvent(String contentId, String pointId, String contents, String position) {
        // Does nothing while ReadEventStat is disabled, so callers need no check of their own.
        if (!ReadEventStat.enabled) return;
        // "block" is always "none"; putOpt skips null values, so a null position or contents
        // leaves that key out rather than failing.
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("pointId", pointId);
            jo.putOpt("block", "none");
            jo.putOpt("position", position);
            jo.putOpt("contents", contents);
            ReadEventStat.track(contentId, jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
