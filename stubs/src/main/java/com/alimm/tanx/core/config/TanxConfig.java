// Stand-in for the Alimama Tanx ad SDK's config.
package com.alimm.tanx.core.config;

/**
 * Every builder setter here ignores its argument and build() returns an empty config, unlike the
 * Tanx SDK's builder, which keeps the values.
 */
public class TanxConfig {
    private TanxConfig() {
    }

    public static class Builder {
        public Builder appName(String appName) {
            return this;
        }

        public Builder appId(String appId) {
            return this;
        }

        public Builder appKey(String appKey) {
            return this;
        }

        public Builder oaidSwitch(boolean on) {
            return this;
        }

        public Builder imeiSwitch(boolean on) {
            return this;
        }

        public Builder idAllSwitch(boolean on) {
            return this;
        }

        public Builder netDebug(boolean on) {
            return this;
        }

        public Builder debug(boolean on) {
            return this;
        }

        public Builder oaid(String oaid) {
            return this;
        }

        public Builder imei(String imei) {
            return this;
        }

        public TanxConfig build() {
            return new TanxConfig();
        }
    }
}
