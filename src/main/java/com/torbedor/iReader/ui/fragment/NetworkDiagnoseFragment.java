/*
 * Builds a scrolling column of result lines and two buttons in code, and starts the presenter's
 * checks once the view exists. Each line holds a pending text until its public result method
 * rewrites it with the verdict, the time and any detail, in green or red. onDiagnoseFinished
 * rewrites the last line with the overall verdict. The save button hands the presenter the scroll
 * view, whose child holds every line.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.NetworkDiagnosePresenter;

/**
 * The network diagnosis page: it starts the checks of NetworkDiagnosePresenter when shown and
 * writes each result on its own line (time in ms, address or host, and whether it went well),
 * then the overall verdict. It can save itself as a picture and open the system settings.
 */
public class NetworkDiagnoseFragment extends BaseFragment<NetworkDiagnosePresenter> {

    /**
     * Verdict colours: green for a passing check and red for a failing one, also used for the
     * final line.
     */
    private static final int COLOR_OK = Color.rgb(0x2E, 0x7D, 0x32);
    private static final int COLOR_FAIL = Color.rgb(0xC6, 0x28, 0x28);

    private ScrollView scrollView;
    private TextView dnsServerView;
    private TextView networkDnsView;
    private TextView networkHttpView;
    private TextView bookDnsView;
    private TextView bookHttpView;
    private TextView resultView;

    public NetworkDiagnoseFragment() {
        // The presenter is set in the constructor, so mPresenter exists before any view or click
        // handler uses it.
        setPresenter(new NetworkDiagnosePresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is converted to pixels, so at density 3 the padding is 48 px.
        int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        column.setPadding(pad, pad, pad, pad);
        dnsServerView = addLine(column, "DNS服务器：检测中");
        networkDnsView = addLine(column, "网络DNS：检测中");
        networkHttpView = addLine(column, "网络连接：检测中");
        bookDnsView = addLine(column, "书城DNS：检测中");
        bookHttpView = addLine(column, "书城连接：检测中");
        resultView = addLine(column, "诊断中…");

        Button save = new Button(inflater.getContext());
        save.setText("保存诊断结果");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the scroll view rather than the column; its single child is the whole
                // column, buttons included.
                mPresenter.saveScreenshot(scrollView);
            }
        });
        column.addView(save);
        Button setting = new Button(inflater.getContext());
        setting.setText("网络设置");
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.jumpToNetSetting();
            }
        });
        column.addView(setting);

        // The column is wrapped last so long results can scroll, and this scroll view is the
        // fragment's root view.
        scrollView = new ScrollView(inflater.getContext());
        scrollView.addView(column);
        return scrollView;
    }

    private static TextView addLine(LinearLayout column, String text) {
        TextView line = new TextView(column.getContext());
        line.setText(text);
        line.setTextColor(Color.rgb(0x22, 0x22, 0x22));
        column.addView(line);
        return line;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Checks start only while the presenter reports them unfinished, so a recreated view does
        // not run them again.
        if (!mPresenter.isFinished()) {
            mPresenter.startDiagnose();
        }
    }

    private static void show(TextView view, String name, long time, String what, boolean ok) {
        // The line reads name, verdict, time and then the detail if there is one;
        // onDnsServerError(30) gives "DNS服务器：异常  30ms" in red.
        view.setText(name + "：" + (ok ? "正常" : "异常") + "  " + time + "ms" + (what == null ? "" : "  " + what));
        view.setTextColor(ok ? COLOR_OK : COLOR_FAIL);
    }

    public void onDnsServerResult(long time, String dnsServer) {
        // A DNS server result always counts as passing; a failure comes through onDnsServerError
        // instead.
        show(dnsServerView, "DNS服务器", time, dnsServer, true);
    }

    public void onDnsServerError(long time) {
        show(dnsServerView, "DNS服务器", time, null, false);
    }

    public void onNetworkDnsResult(long time, String address, boolean ok) {
        show(networkDnsView, "网络DNS", time, address, ok);
    }

    public void onNetworkHttpResult(long time, String host, boolean ok) {
        show(networkHttpView, "网络连接", time, host, ok);
    }

    public void onBookDnsResult(long time, String address, boolean ok) {
        show(bookDnsView, "书城DNS", time, address, ok);
    }

    public void onBookHttpResult(long time, String host, boolean ok) {
        show(bookHttpView, "书城连接", time, host, ok);
    }

    public void onDiagnoseFinished(boolean ok) {
        resultView.setText(ok ? "诊断完成：网络正常" : "诊断完成：网络异常，请检查网络设置");
        resultView.setTextColor(ok ? COLOR_OK : COLOR_FAIL);
    }
}
