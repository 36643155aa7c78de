package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.vellelor.cata.zyts.R;

/**
 * The eye-protection page of the reading settings: one switch for the reader's eye-protection
 * mode (ConfigRead.mProtectEyes, through ConfigChanger). The settings list re-reads it when it
 * shows again.
 */
public class ActivitySettingProtectEyes extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ConfigChanger configChanger = new ConfigChanger();
        Switch protectEyes = new Switch(this);
        protectEyes.setText(R.string.setting_title_protect_eyes);
        protectEyes.setChecked(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        protectEyes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configChanger.enableProtectEyes(isChecked);
            }
        });
        setContentView(protectEyes);
    }
}
