/*
 * Reacts only to the refresh action by calling ThirdAuthManager.getInstance(context) and ignoring
 * the result. The call is made purely for what getInstance does itself. A null, empty or different
 * action returns without any work.
 */
package com.vellelor.iReader.dj.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.thirdAuthor.ThirdAuthManager;
import com.torbedor.iReader.tools.StringUtil;

public class WxRegisterReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (StringUtil.isEmpty(action) || !action.equals("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")) {
            return;
        }

        ThirdAuthManager.getInstance(context);
    }
}
