/*
 * Receives the reply of an ad wall started by onAdWallUnlock. It first releases the listener's
 * pending guard, then inspects the bundle. A matching command value with a positive reward count
 * schedules the order reload on the UI thread. A matching value with no reward rebinds the
 * captured order to the view, if that view is an UnlockOrderView.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

class BookBrowserFragment$UnlockActionListener$AdWallUnlockCallback
        implements Callback
{

    final BookBrowserFragment$UnlockActionListener this$1;
    final View view;
    final ReadOrder order;

    @Override
    public void onReply(Bundle bundle, Object... aobj)
    {
        // Cleared before the bundle is checked, so a null or unrewarded reply still lets a new ad
        // wall start.
        this$1.adWallPending = false;
        boolean flag1;
        boolean flag2;
        if(bundle != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2")))
            flag1 = true;
        else
            flag1 = false;
        // Example: a matching command value and a count of 2 set both flags and trigger the
        // reload. A missing count reads as 0, so only the rebind happens.
        if(bundle != null && flag1 && bundle.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0) > 0)
            flag2 = true;
        else
            flag2 = false;
        if(!flag2)
        {
            if(flag1 && (view instanceof UnlockOrderView))
                ((UnlockOrderView)view).bindOrder(order);
        }
        else
            PluginRely.runOnUiThread(new BookBrowserFragment$UnlockActionListener$AdWallUnlockCallback$AdWallUnlockRunnable(this));
    }

    BookBrowserFragment$UnlockActionListener$AdWallUnlockCallback(BookBrowserFragment$UnlockActionListener listener, View view1, ReadOrder readorder)
    {
        this$1 = listener;
        view = view1;
        order = readorder;
    }
}
