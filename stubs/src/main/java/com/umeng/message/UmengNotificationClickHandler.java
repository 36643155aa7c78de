// Stand-in for the Umeng push SDK's notification click handler base class (apps override what they handle).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage message) {
    }

    public void openActivity(Context context, UMessage message) {
    }
}
