package com.torbedor.iReader.setting.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The reading settings' screen: the settings page that the "setting_type" extra names ("pdf" for
 * PDF books, "notification" for the notification switches, the reading settings otherwise), given
 * the intent's extras (the book it was opened from).
 */
public class ActivityReaderSetting extends ActivityBase {
    public static final String TYPE_PDF = "pdf";
    public static final String TYPE_NOTIFICATION = "notification";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(android.R.id.content + 1);
        setContentView(root);
        if (savedInstanceState == null) {
            Fragment fragment = createPage(getIntent().getStringExtra("setting_type"));
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(root.getId(), fragment).commit();
        }
    }

    static Fragment createPage(String type) {
        if (TYPE_PDF.equals(type)) {
            return new FragmentSettingPDF();
        }
        if (TYPE_NOTIFICATION.equals(type)) {
            return new FragmentSettingNotification();
        }
        return new FragmentSettingDefault();
    }
}
