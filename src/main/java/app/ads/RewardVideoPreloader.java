/*
 * Asks the ad proxy to preload a reward video for a given position. Each method gets an AdProxy
 * from ProxyFactory and packs a Bundle with the preload action, the position, the preload flag
 * and, in the second method, a code id. It sends that Bundle with transact. The reply is only
 * logged, and nothing is sent when no proxy is returned.
 */
package app.ads;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.tools.LOG;

public class RewardVideoPreloader {

    public static RewardVideoPreloader instance;

    /**
     * Lazy singleton created under a class lock, with a second null check so two racing callers
     * construct only one instance.
     */
    public static RewardVideoPreloader getInstance() {
        if (instance == null) {
            synchronized (RewardVideoPreloader.class) {
                if (instance == null) {
                    instance = new RewardVideoPreloader();
                }
            }
        }
        return instance;
    }

    public void preloadRewardVideo(String position) {
        LOG.D("GZGZ", "performPreLoadRewardVideo " + position);
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle extra = new Bundle();
            extra.putInt(RewardVideoKeys.KEY_ACTION, RewardVideoKeys.PRELOAD_ACTION);
            extra.putString(RewardVideoKeys.KEY_POSITION, position);
            extra.putBoolean(RewardVideoKeys.KEY_PRE_LOAD, true);
            adProxy.transact(extra, new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    LOG.D("GZGZ", "onReply " + bundle.toString());
                }
            });
        }
    }

    /**
     * Sends the same request as preloadRewardVideo plus the given codeId under KEY_CODE_ID; a null
     * codeId is stored in the Bundle as a null string.
     */
    public void preloadRewardVideoWithCode(String position, String codeId) {
        LOG.D("GZGZ", "performPreLoadRewardVideo " + position);
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy != null) {
            Bundle extra = new Bundle();
            extra.putInt(RewardVideoKeys.KEY_ACTION, RewardVideoKeys.PRELOAD_ACTION);
            extra.putString(RewardVideoKeys.KEY_POSITION, position);
            extra.putBoolean(RewardVideoKeys.KEY_PRE_LOAD, true);
            extra.putString(RewardVideoKeys.KEY_CODE_ID, codeId);
            adProxy.transact(extra, new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    LOG.D("GZGZ", "onReply " + bundle.toString());
                }
            });
        }
    }
}
