// Stand-in for the JD ad SDK's config.
package com.jd.ad.sdk.bl.initsdk;

public class JADYunSdkConfig {
    private JADYunSdkConfig() {
    }

    /**
     * Every setter here ignores its argument, unlike the JD SDK's builder, which keeps it, so
     * build gives an empty config.
     */
    public static class Builder {
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setEnableLog(boolean enable) {
            return this;
        }

        public Builder setPrivateController(JADPrivateController controller) {
            return this;
        }

        public JADYunSdkConfig build() {
            return new JADYunSdkConfig();
        }
    }
}
