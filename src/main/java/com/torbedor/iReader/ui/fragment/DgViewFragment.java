/*
 * Builds a read-only diagnostics list in a vertical container. Each entry is a padded TextView
 * followed by a thin divider, and long-pressing an entry copies its text to the clipboard. On view
 * creation it adds entries in a fixed order: a summary of the certificate loaded by OAIDHelper,
 * fixed app and channel facts, and the TTS plugin state. It then asks DgViewPresenter to load
 * plugin info. addInfoView and addManifestView are public, so entries can also be appended from
 * outside. Padding and divider sizes are computed in onCreate, before any entry is added.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.OAIDHelper;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DgViewPresenter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

public class DgViewFragment extends BaseFragment<DgViewPresenter> implements View.OnLongClickListener {

    public DgViewFragment() {
        super();
        setPresenter(new DgViewPresenter(this));
    }

    private LinearLayout contentLayout;
    /**
     * Pixel sizes used by every entry. They stay 0 until initDimensions runs.
     */
    int padding;
    int dividerHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dg_view, null);
    }

    private void initDimensions() {
        // Converted from 5 dp and 0.5 dp using the activity. This relies on getActivity being
        // non-null when onCreate calls this method.
        padding = Util.dipToPixel(getActivity(), 5);
        dividerHeight = Util.dipToPixel(getActivity(), 0.5f);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be found before any add call, since every entry is appended to this layout.
        contentLayout = (LinearLayout) findViewById(R.id.dg_view_content_layout);
        String oaidCertString = OAIDHelper.loadPemFromOAIDFile();
        // The order of these calls sets the order of entries on screen.
        addInfoView(parseOaidCertificate(oaidCertString));
        addInfoView(buildAppInfo());
        addInfoView(buildTtsPluginInfo());
        mPresenter.loadPluginInfo();
    }

    private String buildTtsPluginInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("TTS插件信息：");
        AbsPlugin plugin = PluginFactory.createPlugin("plugin_tts");
        // The stored version is read only when the plugin exists and reports installed. If no
        // version was ever stored, the default 0.0 is shown.
        if (plugin != null && plugin.isInstall(0.0, false)) {
            builder.append(SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0f));
        } else {
            builder.append("插件未安装");
        }
        return builder.toString();
    }

    private String buildAppInfo() {
        StringBuffer buffer = new StringBuffer();
        // Every value here except the internal version and the channel id is a literal, not read
        // from the installed package.
        buffer.append("应用包名: ").append("com.vellelor.cata.zyts").append("\n");
        buffer.append("内部版本号: ").append(Device.APP_UPDATE_VERSION).append("\n");
        buffer.append("versionName: ").append("1.1.4.1").append("\n");
        buffer.append("versionCode: ").append(40001156).append("\n");
        buffer.append("渠道号：").append(Device.CHANNEL_ID).append("\n");
        buffer.append("神策project：").append("production").append("\n");
        buffer.append("IS_PROMOTE: ").append(false).append("\n");
        buffer.append("GIT_HASH: ").append("5d39be1");
        return buffer.toString();
    }

    /**
     * Same row-and-divider layout as addInfoView, but with no empty check. The text comes from the
     * manifest's toString.
     */
    public void addManifestView(Plug_Manifest manifest) {
        TextView textView = new TextView(getActivity());
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(manifest.toString());
        textView.setOnLongClickListener(this);
        contentLayout.addView(textView);

        View divider = new View(getActivity());
        divider.setBackgroundResource(R.drawable.drawable_common_divide_line);
        contentLayout.addView(divider, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
    }

    public void addInfoView(String string) {
        // Null or empty text adds nothing, so a failed lookup leaves no blank row and no extra
        // divider.
        if (TextUtils.isEmpty(string)) {
            return;
        }
        TextView textView = new TextView(getActivity());
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(string);
        textView.setOnLongClickListener(this);
        contentLayout.addView(textView);

        View divider = new View(getActivity());
        divider.setBackgroundResource(R.drawable.drawable_common_divide_line);
        contentLayout.addView(divider, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
    }

    public String parseOaidCertificate(String oaidCert) {
        String notValid = "";
        // Converts the text with the platform default charset; PEM content is ASCII.
        InputStream inputStream = new ByteArrayInputStream(oaidCert.getBytes());
        CertificateFactory cf;
        X509Certificate cert;
        try {
            cf = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) cf.generateCertificate(inputStream);
        } catch (CertificateException e) {
            return "[OAID证书信息 Cert Format Error]";
        }
        String subjectInfo = cert.getSubjectX500Principal().getName();
        // Dates are formatted in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String notBefore = simpleDateFormat.format(cert.getNotBefore());
        String notAfter = simpleDateFormat.format(cert.getNotAfter());
        // Checked against the device clock. The three outcomes produce the same text and differ
        // only in the final status suffix, for example "[Expired]" once the end date has passed.
        try {
            cert.checkValidity(); // 当前时间有效性校验，如果未在有效期以内会抛出异常
        } catch (CertificateExpiredException e) {
            // 手机的当前时间大于证书有效期的结束日期
            notValid = "\n[Expired]";
            return "OAID证书信息: \nSubjectName: " + subjectInfo +
                    "\nNot Before: " + notBefore +
                    "\nNot After: " + notAfter + notValid;
        } catch (CertificateNotYetValidException e) {
            // 手机的当前时间小于证书有效期的开始日期
            notValid = "\n[NotYetValid]";
            return "OAID证书信息: \nSubjectName: " + subjectInfo +
                    "\nNot Before: " + notBefore +
                    "\nNot After: " + notAfter + notValid;
        }
        notValid = "\n[Valid] 有效";
        return "OAID证书信息: \nSubjectName: " + subjectInfo +
                "\nNot Before: " + notBefore +
                "\nNot After: " + notAfter + notValid;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only TextViews created in this class are given this listener, so the cast holds for
        // them.
        String text = ((TextView) v).getText().toString();
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
        Vibrator mVibrator = (Vibrator) APP.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        // A 30 ms buzz confirms the copy. This needs the app to hold the vibrate permission.
        mVibrator.vibrate(30);
        APP.showToast("文本已复制到粘贴板");
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dimensions are computed here, before onViewCreated builds any rows.
        initDimensions();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected String getFragmentTitle() {
        return "PluginInfo";
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.plugin_info);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle("PluginInfo");
    }
}
