// Stand-in for the Baidu Mobads SDK's BDAdConfig (the SDK is not in this build; init reports failure).
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class BDAdConfig {

    public interface BDAdInitListener {
        void success();

        void fail();
    }

    private final BDAdInitListener initListener;

    private BDAdConfig(Builder builder) {
        this.initListener = builder.initListener;
    }

    /**
     * The Baidu SDK cannot run here, so init reports failure to the listener, if one was given.
     */
    public void init() {
        if (initListener != null) {
            initListener.fail();
        }
    }

    public static class Builder {
        private BDAdInitListener initListener;

        public Builder setAppsid(String appsid) {
            return this;
        }

        public Builder setWXAppid(String wxAppid) {
            return this;
        }

        public Builder setBDAdInitListener(BDAdInitListener listener) {
            this.initListener = listener;
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(this);
        }
    }
}
