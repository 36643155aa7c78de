/*
 * Records the details of a single touch gesture as click macro values so they can be substituted
 * into click tracking URLs. handleClickParameter writes every value into AllParameter, the map
 * inherited from EvvitraBaseParameterReplace, while URL replacement itself is left entirely to the
 * parent class. Coordinates are stored twice: once as raw pixels and once converted to dp using
 * the density of the SDK's application.
 */
package cn.evvitra.ad.inland.base.util.handle;

import cn.evvitra.ad.inland.ad.javabean.EvvitraCustomAdData;
import cn.evvitra.ad.inland.base.TouchInfo;
import cn.evvitra.ad.inland.base.util.DensityUtil;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

import java.util.List;

/**
 * 描述：点击的参数替换
 **/
public class EvvitraClickParameterReplace extends EvvitraBaseParameterReplace {
    /**
     * The ad type and macro values are passed unchanged to the parent, which keeps them for
     * replacement.
     */
    public EvvitraClickParameterReplace(String adType, List<EvvitraCustomAdData.SeatbidBean.BidBean.McBean.macroValues> macroValues) {
        super(adType, macroValues);
    }

    @Override
    public String handleReplace(String url) {
        // Adds no behaviour of its own; substitution is exactly the parent's.
        return super.handleReplace(url);
    }

    @Override
    public void handleClickParameter(TouchInfo touch_info) {
        // A null gesture writes nothing, so any earlier values in AllParameter stay as they were.
        if (touch_info == null) return;
        try {
            LogEvvitra.e("宏替换:   distanceX : " + Math.abs(touch_info.distanceX)
                    + "  distanceY : " + Math.abs(touch_info.distanceY));
            // A swipe is a move of more than 10 on either axis, in either direction. For example,
            // distanceX -12 gives 12 > 10, so the value is "1", while 10 exactly gives "0".
            if (Math.abs(touch_info.distanceX) > 10 || Math.abs(touch_info.distanceY) > 10) {
                AllParameter.put("__SLD__", "1");
                LogEvvitra.e("宏替换:   1 - 滑动点击 : ");
            } else {
                AllParameter.put("__SLD__", "0");
                LogEvvitra.e("宏替换:   0 - 常规触屏点击 ");
            }
            // Set to "1" for every gesture, whether it was a swipe or a tap.
            AllParameter.put("__CLICK_MODE__", "1");
            AllParameter.put("__TS__", String.valueOf(touch_info.downTimestamp));   //点击时间（毫秒时间戳）
            AllParameter.put("__TS_S__", String.valueOf(touch_info.downTimestamp / 1000));   //点击时间（秒时间戳）
            AllParameter.put("__TS_END__", String.valueOf(touch_info.upTimestamp));   //滑动结束时间
            AllParameter.put("__TS_END_S__", String.valueOf(touch_info.upTimestamp / 1000));   //滑动时间结束时间戳（秒级别）
            AllParameter.put("__PNT_DOWN_X__", String.valueOf(touch_info.downX));   //按下时的x坐标
            AllParameter.put("__PNT_DOWN_Y__", String.valueOf(touch_info.downY));   //按下时的y坐标
            AllParameter.put("__PNT_UP_X__", String.valueOf(touch_info.upX));      //点击时的x坐标
            AllParameter.put("__PNT_UP_Y__", String.valueOf(touch_info.upY));      //点击时的y坐标
            // The __DP_PNT_ keys convert the downX/downY/upX/upY fields, while the __DP_ keys
            // below convert the rawDown/rawUp fields.
            AllParameter.put("__DP_PNT_DOWN_X__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), touch_info.downX)));   //按下时的x坐标
            AllParameter.put("__DP_PNT_DOWN_Y__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), touch_info.downY)));   //按下时的y坐标
            AllParameter.put("__DP_PNT_UP_X__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), touch_info.upX)));      //点击时的x坐标
            AllParameter.put("__DP_PNT_UP_Y__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), touch_info.upY)));      //点击时的y坐标
            AllParameter.put("__DP_DOWN_X__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), touch_info.rawDownX)));   //按下时的x坐标
            AllParameter.put("__DP_DOWN_Y__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), touch_info.rawDownY)));   //按下时的y坐标
            AllParameter.put("__DP_UP_X__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), touch_info.rawUpX)));      //点击时的x坐标
            AllParameter.put("__DP_UP_Y__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), touch_info.rawUpY)));      //点击时的y坐标
            // These carry the same raw fields as the __DP_ keys above, but as unconverted pixels.
            AllParameter.put("__DOWN_X__", String.valueOf(touch_info.rawDownX));   //按下时的x坐标
            AllParameter.put("__DOWN_Y__", String.valueOf(touch_info.rawDownY));   //按下时的y坐标
            AllParameter.put("__UP_X__", String.valueOf(touch_info.rawUpX));      //点击时的x坐标
            AllParameter.put("__UP_Y__", String.valueOf(touch_info.rawUpY));      //点击时的y坐标
        } catch (Throwable ex) {
            // Any throwable, including one from the dp conversion, is reported rather than
            // rethrown. Keys written before the failure stay in the map, and the later ones are
            // missing.
            EvvitraSDkManager.getInstance().upLoadCatchException(ex);
        }
    }
}
