/*
 * String codes that name ad platforms. Each helper in this package returns one of them from its
 * getAdPlatform-style method, and that code is passed to AdUtil.canInitAdSdk to decide whether the
 * SDK may start.
 */
package com.torbedor.iReader.adThird;

/**
 * 广告平台
 */
public interface AdPlatform {
    @Deprecated
    String PLATFORM_UM = "UM";

    String PLATFORM_QM = "QM";

    String PLATFORM_DJ = "DJ";

    String PLATFORM_JD = "JD";
    /**
     * 穿山甲
     */
    String PLATFORM_CSJ = "CSJ";

    String PLATFORM_GDT = "GDT";

    String PLATFORM_BD = "BD";

    String PLATFORM_KS = "KS";

    String PLATFORM_HW = "HW";

    String PLATFORM_TOPON = "TOPON";

    String PLATFORM_ZGHD = "ZGHD";

    String PLATFORM_ALHC = "ALHC";

    String PLATFORM_CY = "CY";

    String PLATFORM_UBIX = "UBIX";

    @Deprecated
    String PLATFORM_PDD = "PDD";

    String PLATFORM_AL = "AL";

    String PLATFORM_FL = "FL";

    String PLATFORM_TAKU = "TAKU";

    String PLATFORM_XIAOMI = "XIAOMI";

    @Deprecated
    String PLATFORM_TXGAME = "TXGAME";

    String PLATFORM_APPIC = "APPIC";

    /**
     * Returns the platform code of an implementer, expected to be one of the constants above.
     */
    String getPlatform();
}
