/*
 * Lets the user pick one of three switch modes (1, 2 or 3) and a topic mode (debug or formal), and
 * edit optional simulate-config, channel, internal version and custom host values. All of this
 * state lives in DgConfigPresenter: the radio groups write switchMode and checkTopicType into it
 * as the user picks, and the commit button passes the four text fields to commitConfig.
 * onViewCreated first looks up the views and wires the listeners, then mirrors the presenter's
 * state into the UI. Checking radios during that step fires onCheckedChanged, which writes the
 * same values back. finish also calls APP.onAppExit, so every exit from this screen goes through
 * it.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountClearListener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppMode;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DgConfigPresenter;

public class DgConfigFragment extends BaseFragment<DgConfigPresenter> implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * The presenter is attached in the constructor, so mPresenter is ready before any lifecycle
     * callback reads it.
     */
    public DgConfigFragment() {
        super();
        setPresenter(new DgConfigPresenter(this));
    }

    /**
     * Must run after the layout is inflated, because findViewById reads from it. Listeners are
     * attached here, before updateConfigInfo, so the setChecked calls there already reach
     * onCheckedChanged.
     */
    private void initViews() {
        urlTypeText = (TextView) findViewById(R.id.current_urltype);
        currentPhpBase = (TextView) findViewById(R.id.current_php_base);
        // setFlags replaces the whole flag set, leaving only DITHER_FLAG. Any flags the TextView
        // had before, such as anti-aliasing, are cleared.
        currentPhpBase.getPaint().setFlags(Paint.DITHER_FLAG);
        currentInfo = (TextView) findViewById(R.id.current_info);
        moreConfigTip = findViewById(R.id.more_config_tip);
        dgCommit = findViewById(R.id.dg_commit);
        resetCommit = findViewById(R.id.reset_commit);
        dgCommit.setOnClickListener(this);
        moreConfigTip.setOnClickListener(this);
        resetCommit.setOnClickListener(this);

        // Both radio groups use this fragment as their listener. onCheckedChanged tells them apart
        // by the checked id alone, not by the group.
        RadioGroup switchGroup = (RadioGroup) findViewById(R.id.switch_group);
        switchHuidu = (RadioButton) findViewById(R.id.switch_huidu);
        switchSimulate = (RadioButton) findViewById(R.id.switch_simulate);
        switchFormal = (RadioButton) findViewById(R.id.switch_formal);
        switchGroup.setOnCheckedChangeListener(this);
        simulateConfigLayout = findViewById(R.id.simulate_confiture_layout);
        simulateConfigEdit = (EditText) findViewById(R.id.simulate_configure_edit);

        channelConfigLayout = findViewById(R.id.channel_confiture);
        channelEdit = (EditText) findViewById(R.id.channnel_configure_edit);

        innerVersionLayout = findViewById(R.id.inner_version_config);
        innerVersionEdit = (EditText) findViewById(R.id.inner_version_edit);

        customHostLayout = findViewById(R.id.custom_host);
        customHostEdit = (EditText) findViewById(R.id.custom_host_edit);

        checkTopicLayout = findViewById(R.id.check_topic_layout);
        checkTopicDebug = (RadioButton) findViewById(R.id.check_topic_debug);
        checkTopicFormal = (RadioButton) findViewById(R.id.check_topic_fomal);
        RadioGroup topicGroup = (RadioGroup) findViewById(R.id.check_topic_group);
        topicGroup.setOnCheckedChangeListener(this);

    }

    private void updateConfigInfo() {
        // An empty tip hides the view. Nothing here makes it visible again.
        if (TextUtils.isEmpty(mPresenter.tipText)) {
            currentPhpBase.setVisibility(View.GONE);
        } else {
            currentPhpBase.setText(mPresenter.tipText);
        }

        // Values are joined with plain string concatenation, so a null channel or version shows up
        // as "null".
        currentInfo.setText("渠道：" + mPresenter.channel + "，内部版本号：" + mPresenter.innerVersion);

        // modeNames is indexed by the mode number. For example, with switchMode 2 the label
        // becomes that mode's name followed by the channel number.
        String currentModeName = mPresenter.modeNames.get(mPresenter.switchMode);
        // A mode outside 1–3 checks no radio, and the label is then just whatever modeNames holds
        // for that key.
        switch (mPresenter.switchMode) {
            case 1:
                switchHuidu.setChecked(true);
                break;
            case 2:
                switchSimulate.setChecked(true);
                currentModeName += "，通道号：" + mPresenter.channelNumber;
                break;
            case 3:
                switchFormal.setChecked(true);
                break;
        }
        urlTypeText.setText(currentModeName);

        // Only MODE_DEBUG and MODE_FORMAL select a topic radio. Other values leave both
        // unchecked, and checkTopicType is then left alone.
        switch (AppMode.currentMode) {
            case AppMode.MODE_DEBUG:
                checkTopicDebug.setChecked(true);
                break;
            case AppMode.MODE_FORMAL:
                checkTopicFormal.setChecked(true);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_dgconfig, null);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle("DG环境配置");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        updateConfigInfo();
    }

    private TextView urlTypeText;
    private TextView currentPhpBase;
    private TextView currentInfo;
    private View simulateConfigLayout;
    private EditText simulateConfigEdit;
    private RadioButton switchFormal;
    private RadioButton switchHuidu;
    private RadioButton switchSimulate;
    private EditText channelEdit;
    private View channelConfigLayout;
    private View moreConfigTip;
    private View dgCommit;
    private View resetCommit;
    private View innerVersionLayout;
    private EditText innerVersionEdit;
    private View customHostLayout;
    private EditText customHostEdit;
    private View checkTopicLayout;
    private RadioButton checkTopicDebug;
    private RadioButton checkTopicFormal;

    @Override
    protected String getFragmentTitle() {
        return "DG环境配置";
    }

    @Override
    protected String getFragmentScreenName() {
        return "DG环境配置";
    }

    @Override
    public void finish() {
        super.finish();
        APP.onAppExit(false, true);//关闭后杀死进程
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v == dgCommit) {
            // Fields are passed in the order simulate config, channel, inner version, custom host.
            // Hidden fields still pass their current text, which may be empty.
            mPresenter.commitConfig(simulateConfigEdit.getText().toString(), channelEdit.getText().toString(), innerVersionEdit.getText().toString(), customHostEdit.getText().toString());
            // In mode 1, finish is deferred until the account logout reports completion. Any
            // success value or response code leads to finish.
            if (mPresenter.switchMode == 1) {
                Account.getInstance().logoutWithCallback(true, new AccountClearListener() {
                    @Override
                    public void onClearing() {
                        APP.showToast("正在清理账号,完成后会自动重启");
                    }

                    @Override
                    public void onClearFinished(boolean success, int responseCode) {
                        DgConfigFragment.this.finish();
                    }
                });
            } else {
                finish();
            }

        } else if (v == resetCommit) {
            // Resets through the presenter and leaves immediately, without updating the UI.
            mPresenter.resetConfig();
            finish();
        } else if (v == moreConfigTip) {
            // Once this tip is hidden, onCheckedChanged uses its GONE state as the sign that the
            // advanced fields are expanded.
            moreConfigTip.setVisibility(View.GONE);
            channelConfigLayout.setVisibility(View.VISIBLE);
            innerVersionLayout.setVisibility(View.VISIBLE);
            // The custom host row is shown here whatever mode is selected, including mode 3.
            customHostLayout.setVisibility(View.VISIBLE);
            checkTopicLayout.setVisibility(View.VISIBLE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.switch_huidu:
                mPresenter.switchMode = 1;
                simulateConfigLayout.setVisibility(View.GONE);
                // Custom host is revealed only if the advanced section is already expanded.
                // Otherwise it stays as it was.
                if (moreConfigTip.getVisibility() == View.GONE) {
                    customHostLayout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.switch_simulate:
                mPresenter.switchMode = 2;
                simulateConfigLayout.setVisibility(View.VISIBLE);
                if (moreConfigTip.getVisibility() == View.GONE) {
                    customHostLayout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.switch_formal:
                mPresenter.switchMode = 3;
                simulateConfigLayout.setVisibility(View.GONE);
                // Mode 3 hides both the simulate config row and the custom host row.
                customHostLayout.setVisibility(View.GONE);
                break;
            case R.id.check_topic_debug:
                mPresenter.checkTopicType = AppMode.MODE_DEBUG;
                break;
            case R.id.check_topic_fomal:
                mPresenter.checkTopicType = AppMode.MODE_FORMAL;
                break;
            // Any other id, including -1 when a group is cleared, changes no state.
            default:
                break;
        }

        // Tracking runs for every checked change, including the ones set from updateConfigInfo.
        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
    }
}
