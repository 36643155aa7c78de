/*
 * Fills in the membership-expired dialog's buttons and message after the ad-wall check replies,
 * choosing one of three layouts: ad wall plus membership, reward video plus membership, or a
 * single centred membership button. It keeps an accepted ad-wall reply on the manager, where the
 * right button's click handler later reads it to decide between the ad wall and a video. It also
 * reports which entrance was offered.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.Util;

class AdWallRunnable implements Runnable {
    final AdWallCallback callback;
    final Bundle reply;

    AdWallRunnable(AdWallCallback callback, Bundle reply) {
        this.callback = callback;
        this.reply = reply;
    }

    @Override
    public void run() {
        // A null reply counts as no ad wall, so the video or membership-only branch runs instead.
        boolean showAdWall = false;
        if (reply != null) {
            showAdWall = reply.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
        }
        if (showAdWall) {
            // Saved so a later click on the right button starts the ad wall with this same bundle
            // instead of a reward video.
            callback.owner.adWallBundle = reply;
            callback.leftButton.setVisibility(View.VISIBLE);
            callback.rightButton.setVisibility(View.VISIBLE);
            callback.rightButton.setText("浏览资讯");
            // The minutes come from the ad-wall reply itself, not from the video config bundle the
            // callback carries.
            callback.contentView.setText("开会员无限听\n浏览资讯加" + AdUtil.getAdWallRewardCount(reply) + "分钟");
            ADEvent.adEvent2AdWallEntrance("VIDEOUNLOCKTIME_GGQ");
            callback.rightButton.setBackground(Util.getShapeRoundBg(0,0,Util.dipToPixel2(20)
                    ,0xFFFFD76E));
            callback.leftButton.setBackground(Util.getShapeRoundBg(0,0,Util.dipToPixel2(20)
                    ,0x0D333333));

        } else {
            // The membership line is always shown. The video branch appends a second line with
            // minutes from the config bundle, so a configured 30 yields a two-line message ending
            // in 30 minutes.
            String string = "开会员无限听";
            //展示视频
            if (TtsTimeDialogManager.isRewardVideoAvailable(callback.owner.rewardPosition, callback.owner.videoEntrance)
                    && callback.bundle != null) {
                callback.rightButton.setVisibility(View.VISIBLE);
                callback.rightButton.setBackground(Util.getShapeRoundBg(0,0,Util.dipToPixel2(20)
                        ,0xFFFFD76E));
                callback.leftButton.setVisibility(View.VISIBLE);
                callback.leftButton.setBackground(Util.getShapeRoundBg(0,0,Util.dipToPixel2(20)
                        ,0x0D333333));
                // Zero horizontal margins let the two buttons sit side by side. The
                // membership-only branch below uses 30dp on each side instead.
                callback.owner.setViewMargins(callback.leftButton, 0, 0);
                int timeMinute = callback.bundle.getInt("param_tts_video_single_convert_duration");
                string = string + "\n看视频加" + timeMinute + "分钟";
                ADEvent.adEvent2VideoEntrance(callback.owner.videoEntrance);
            } else {
                //只展示会员按钮，居中展示
                callback.rightButton.setVisibility(View.GONE);
                callback.leftButton.setVisibility(View.VISIBLE);
                callback.owner.setViewMargins(callback.leftButton, Util.dipToPixel2(30), Util.dipToPixel2(30));
                // With the right button gone, the left one takes the highlight colour that the
                // right button carries in the two-button layouts.
                callback.leftButton.setBackground(Util.getShapeRoundBg(0,0,Util.dipToPixel2(20)
                        ,0xFFFFD76E));
            }
            callback.contentView.setText(string);
        }
    }
}
