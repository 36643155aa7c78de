package app.mine;

import com.torbedor.iReader.app.URL;

/**
 * 我的tab相关的接口
 */
public class MineUrls {
    /**
     * 我的tab红点标记
     */
    public static final String ME_RED_POINT_TAG = "me_red_point";
    /**
     * 获取我的tab数据
     */
    public static final String MY_TAB_URL = URL.URL_BASE_PHP + "/zyapi/bookstore/user/mytab";

    /**
     * 我的资产
     */
    public static final String ASSETS_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User.Assets";

    /**
     * 礼物中心
     */
    public static final String GIFT_CENTER_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User_GiftCenter.Index";

    /**
     * vip特权
     */
    public static final String VIP_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Vip.Index";

    /**
     * svip特权
     */
    public static final String SVIP_URL = URL.URL_BASE_PHP + "/zytc/public/index.php?ca=Svip.Index&source=client";

    /**
     * 充值
     */
    public static final String RECHARGE_URL = URL.URL_BASE_PHP + "/zytc/public/index.php?ca=Recharge.Index";

    /**
     * 个性偏好
     */
    public static final String PREFER_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Personality.Prefer";

    /**
     * 积分兑换等级
     */
    public static final String POINTS_TO_GRADING_URL = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=User_Grading.PointsToGrading";

}
