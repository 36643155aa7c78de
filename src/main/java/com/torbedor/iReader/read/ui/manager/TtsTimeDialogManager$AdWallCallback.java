/*
 * Passes the manager, the expiry dialog's two buttons, its message view and the video config
 * bundle into the ad-wall check. Its reply is not applied inside onReply; it is wrapped in an
 * AdWallRunnable and posted through the application object.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;

class AdWallCallback implements Callback {
    final TtsTimeDialogManager owner;
    final TextView leftButton;
    final TextView rightButton;
    final TextView contentView;
    final Bundle bundle;

    AdWallCallback(TtsTimeDialogManager owner, TextView leftButton, TextView rightButton, TextView contentView, Bundle bundle) {
        this.owner = owner;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.contentView = contentView;
        this.bundle = bundle;
    }

    @Override
    public void onReply(Bundle reply, Object... objects) {
        // The reply may be null. AdWallRunnable treats a null reply as no ad wall.
        IreaderApplication.getInstance().post(new AdWallRunnable(this, reply));
    }
}
