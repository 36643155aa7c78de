/*
 * Follow-up of the welfare task: if the gift can be drawn, the view's GiftDrawHelper draws it
 * using the activity info, task and gift. Otherwise a fixed welfare page under
 * PluginRely.URL_BASE_PHP is opened.
 */
package com.torbedor.iReader.sign;

import newuser.GiftDrawHelper;

import com.torbedor.iReader.plugin.PluginRely;

public class WelfareDrawRunnable implements Runnable {
    public final WelfareTaskRunnable parent;

    public WelfareDrawRunnable(WelfareTaskRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.gift.canDraw) {
            GiftDrawHelper helper = ShelfNewUserView.getHelper(parent.view);
            helper.drawGift(parent.actInfo, parent.task, parent.gift);
        } else {
            ShelfNewUserView.openUrl(parent.view, PluginRely.URL_BASE_PHP + "/zyam/app/app.php?ca=Perks.Index&Act=welfare");
        }
    }
}
