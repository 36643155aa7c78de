/*
 * Initializes the UMConfigure SDK and push registration according to the user's privacy choices.
 * preInit runs only after privacy agreement. init also proceeds when only the network warning was
 * shown, calling preInit first and then UMConfigure.init once. initPushAgent runs init and, if it
 * completed, configures and registers the PushAgent. Volatile flags record each stage.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.thirdplatform.push.PushConfig;
import com.torbedor.iReader.thirdplatform.push.UmengPushHandler;
import com.torbedor.iReader.tools.LOG;

public class UmengHelper {
    public static final String TAG = "umeng_helper";

    /**
     * Set only after UMConfigure.init returns. It stays false when consent is missing, so a later
     * call can retry.
     */
    private static volatile boolean sInitialized = false;
    private static volatile boolean sPreInitialized = false;

    public static synchronized void init(Context context) {
        // Either condition alone lets init continue.
        if (!PrivacyDialogHelper.isNetWarnShown() && !PrivacyDialogHelper.isPrivacyAgreed()) {
            // 未经过用户授权，不能初始化。除UMConfigure.preInit()外
            LOG.E(TAG, "用户未授权获取网络权限,不可初始化，UMConfigure.init");
            return;
        }
        if (!sInitialized) {
            String appKey =  PushConfig.getConfig( "UMENG_APPKEY");
            String messageSecret = PushConfig.getConfig( "UMENG_MESSAGE_SECRET" );
            UMConfigure.setLogEnabled(false);
            // When only the network warning was shown, preInit logs or does nothing, and
            // UMConfigure.init still runs after it.
            preInit(context);
            UMConfigure.init(context, appKey, Device.CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, messageSecret);
            sInitialized = true;
        }
    }

    public static boolean getInitialized(){
        return sInitialized;
    }

    public static synchronized void initPushAgent(Context context) {
        // init may return early without consent, and registration below is then skipped. Both methods
        // hold the class lock, and this nested call re-enters it.
        init(context);
        if (!sInitialized) {
            return;
        }
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setResourcePackageName("com.vellelor.iReaderFree");
        // 自定义消息的回调方法
        mPushAgent.setMessageHandler( UmengPushHandler.getInstance());
        try {
            // Any Throwable from register is swallowed, and both callbacks are empty, so the
            // outcome of registration is not recorded here.
            mPushAgent.register(new UPushRegisterCallback() {

                @Override
                public void onSuccess(String deviceToken) {
                    //注册成功会返回device token
                }

                @Override
                public void onFailure(String errCode, String errDesc) {

                }
            });
        }
        catch (Throwable ignore) {
        }

    }


    // 友盟预初始化
    public static void preInit(Context context) {
        if (!PrivacyDialogHelper.isPrivacyAgreed()) {
            boolean debug = PluginRely.isDebuggable();
            if (debug) {
                LOG.I(TAG, "用户针对《隐私政策》《用户协议》弹窗，不同意，不UMConfigure.preInit");
            }
        } else {
            // preInit holds no lock of its own. Called from init it runs under init's class lock,
            // while a direct call relies only on this volatile check.
            if (!sPreInitialized) {
                UMConfigure.preInit(context, PushConfig.getConfig( "UMENG_APPKEY"), Device.CHANNEL);
                sPreInitialized = true;
            }
        }
    }
}
