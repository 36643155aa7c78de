package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.vellelor.cata.zyts.R;

/**
 * The subscription being played, opened from its playing notification (SubscribeService): the
 * notification hands on the extras it was shown with, its title and message.
 */
public class SubscribeDetailActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_detail);
        TextView titleView = findViewById(R.id.subscribe_detail_title);
        TextView messageView = findViewById(R.id.subscribe_detail_message);
        titleView.setText(getIntent().getStringExtra(AudioNotificationServiceBase.KEY_TITLE));
        messageView.setText(getIntent().getStringExtra(AudioNotificationServiceBase.KEY_MESSAGE));
    }
}
