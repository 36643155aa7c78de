/*
 * Initializes AiClkAdManager once per process with a QMConfig whose custom control denies app-list
 * access and lets FeatureSwitch decide Android ID and phone-state access.
 */
package app.ads;

import android.content.Context;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.QMConfig;
import com.qumeng.advlib.core.QMCustomControl;
import com.torbedor.iReader.plugin.PluginRely;

import app.config.FeatureSwitch;

public class QumengAdInitializer {
    public static boolean initialized;

    public static void init(Context context) {
        if (!initialized) {
            // Any Throwable from building or applying the config is wrapped and sent to
            // PluginRely.captureException instead of reaching the caller.
            try {
                AiClkAdManager.getInstance().init(new QMConfig.Builder()
                        .versionName("1.1.4")
                        .customControl(new QMCustomControl() {

                             @Override
                             public boolean isCanUseAppList() {
                                 return false;
                             }

                             @Override
                             public boolean isCanUseAndroidId() {
                                 return FeatureSwitch.isEnabled();
                             }

                             @Override
                             public boolean isCanUsePhoneState() {
                                 return FeatureSwitch.isEnabled();
                             }

                        }).build(context));
            } catch (Throwable throwable) {
                PluginRely.captureException(new Exception("oaid异常-初始化失败-InitRunnable.run", throwable));
            }
            // Set outside the try, so a failed init is also marked done and later calls do not
            // retry it.
            initialized = true;
        }
    }
}
