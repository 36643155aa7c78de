/*
 * Integer codes for reward types, from 0 for a notice with no reward through video, coin and
 * free-ad time to 4 for other, with one equality check per code.
 */
package com.torbedor.iReader.module.driver.main.dialog;

public class RewardType {

    public static final int TYPE_NONE = 0;       //只提示，不带任何奖励
    public static final int TYPE_VIDEO = 1;         //广告视频
    public static final int TYPE_COIN  =2;        //书币
    public static final int TYPE_FREE_AD  =3;        //免广时长

    public static final int TYPE_OTHER = 4;        //其他

    /**
     * Each check compares against a single constant, so values outside 0 to 4 match none of them.
     */
    public static boolean isTypeNone(int type){
        return type == TYPE_NONE;
    }

    public static boolean isTypeOther(int type){
        return type == TYPE_OTHER;
    }

    public static boolean isTypeCoin(int type){
        return type == TYPE_COIN;
    }

    public static boolean isTypeVideo(int type){
        return type == TYPE_VIDEO;
    }

    public static boolean isTypeFreeAd(int type){
        return type == TYPE_FREE_AD;
    }


}
