// Stand-in for the Maplehaze ad SDK's config.
package com.maplehaze.adsdk;

import java.util.List;

public class MaplehazeAdConfig {
    public void setAppId(String appId) {
    }

    public void setDebug(boolean debug) {
    }

    public void setAppList(List<AppData> appList) {
    }

    public void setOaid(String oaid) {
    }
}
