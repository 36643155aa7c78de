/*
 * Receives the reply of an ad wall started by onGoldAdWallUnlock and applies the same bundle
 * checks as the ad video ad wall callback. A matching command value with a positive reward count
 * posts the order reload to the UI thread. A matching value without a reward rebinds the order to
 * an UnlockOrderView. No pending flag is touched here.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

class BookBrowserFragment$UnlockActionListener$GoldAdWallCallback
        implements Callback
{

    final BookBrowserFragment$UnlockActionListener this$1;
    final View view;
    final ReadOrder order;

    @Override
    public void onReply(Bundle bundle, Object... aobj)
    {
        boolean flag1;
        boolean flag2;
        if(bundle != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2")))
            flag1 = true;
        else
            flag1 = false;
        // The reward count defaults to 0 when absent. For example, a count of 1 gives a reload,
        // while a missing count gives only the rebind.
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
            PluginRely.runOnUiThread(new BookBrowserFragment$UnlockActionListener$GoldAdWallCallback$GoldAdWallRunnable(this));
    }

    BookBrowserFragment$UnlockActionListener$GoldAdWallCallback(BookBrowserFragment$UnlockActionListener listener, View view1, ReadOrder readorder)
    {
        this$1 = listener;
        view = view1;
        order = readorder;
    }
}
