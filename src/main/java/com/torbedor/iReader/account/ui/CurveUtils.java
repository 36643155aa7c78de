/*
 * Holds fixed numeric constants and two float helpers: one parses text into a float and falls back
 * to 0 instead of throwing, and one divides two floats. ExperienceCurveView uses both helpers to
 * turn per-hour read counts into shares of a total. It parses each count and divides it by the
 * sum. The constants are plain static finals with no shared state.
 */
package com.torbedor.iReader.account.ui;

public class CurveUtils {
    /**
     * Public static constants, each fixed at its literal value. Several names share one value,
     * such as CONST_40 and CONST_40_ALT, or INT_6 through INT_6_ALT3, so changing one does not
     * change its twin.
     */
    public static final int INT_7 = 7;
    public static final float CONST_3600 = 3600.0F;
    public static final float CONST_1 = 1.0F;
    public static final float CONST_10 = 10.0F;
    public static final float CONST_32 = 32.0F;
    public static final float CONST_25 = 25.0F;
    public static final float CONST_16 = 16.0F;
    public static final float CONST_13 = 13.0F;
    public static final float CONST_20 = 20.0F;
    public static final float CONST_17 = 17.0F;
    public static final float CONST_0_POINT_75 = 0.75F;
    public static final float CONST_0_POINT_3 = 0.3F;
    public static final float CONST_0_POINT_6 = 0.6F;
    public static final float CONST_0_POINT_95 = 0.95F;
    public static final float CONST_7 = 7.0F;
    public static final float CONST_13_ALT = 13.0F;
    public static final float CONST_22 = 22.0F;
    public static final float CONST_19 = 19.0F;
    public static final float CONST_36 = 36.0F;
    public static final float CONST_0 = 0.0F;
    public static final float CONST_2 = 2.0F;
    public static final float CONST_4161960 = 4.16196E06F;
    public static final float CONST_202800420 = 2.0280042E08F;
    public static final float CONST_2099009900 = 2.0990099E09F;
    public static final int INT_1 = 1;
    public static final float CONST_9478440 = 9.47844E06F;
    public static final float CONST_4 = 4.0F;
    public static final float CONST_40 = 40.0F;
    public static final float CONST_40_ALT = 40.0F;
    public static final float CONST_4_ALT = 4.0F;
    public static final float CONST_7_ALT = 7.0F;
    public static final float CONST_85 = 85.0F;
    public static final float CONST_50 = 50.0F;
    public static final float CONST_1_ALT = 1.0F;
    public static final float CONST_16_ALT = 16.0F;
    public static final int INT_6 = 6;
    public static final float CONST_1_POINT_5 = 1.5F;
    public static final float CONST_1_POINT_2 = 1.2F;
    public static final float CONST_1_POINT_5_ALT = 1.5F;
    public static final int INT_6_ALT = 6;
    public static final int INT_5 = 5;
    public static final float CONST_3 = 3.0F;
    public static final float CONST_1_POINT_2_ALT = 1.2F;
    public static final int INT_2 = 2;
    public static final int INT_2_ALT = 2;
    public static final float CONST_35 = 35.0F;
    public static final float CONST_15 = 15.0F;
    public static final float CONST_30 = 30.0F;
    public static final float CONST_10_ALT = 10.0F;
    public static final float CONST_20_ALT = 20.0F;
    public static final float CONST_30_ALT = 30.0F;
    public static final float CONST_79 = 79.0F;
    public static final float CONST_227 = 227.0F;
    public static final float CONST_27 = 27.0F;
    public static final float CONST_30_ALT2 = 30.0F;
    public static final float CONST_25_ALT = 25.0F;
    public static final float CONST_45 = 45.0F;
    public static final float CONST_959 = 959.0F;
    public static final float CONST_0_POINT_9 = 0.9F;
    public static final float CONST_10_ALT2 = 10.0F;
    public static final float CONST_5000 = 5000.0F;
    public static final float CONST_499140 = 499140.0F;
    public static final float CONST_398 = 398.0F;
    public static final float CONST_100000 = 100000.0F;
    public static final float CONST_166 = 166.0F;
    public static final float CONST_287 = 287.0F;
    public static final float CONST_460 = 460.0F;
    public static final float CONST_83 = 83.0F;
    public static final int INT_6_ALT2 = 6;
    public static final float CONST_1488060 = 1.48806E06F;
    public static final int INT_6_ALT3 = 6;
    public static final float CONST_60 = 60.0F;
    public static final float CONST_508 = 508.0F;

    // 解析失败时返回0
    public static float parseFloatSafe(String content) {
        // The result starts at 0 and is only replaced by a successful parse, so null, empty or
        // non-numeric text yields 0.0F.
        float res = 0f;
        try {
            // Float.parseFloat trims surrounding whitespace and also accepts forms such as "1e3"
            // or "NaN". Null input throws a NullPointerException, which the catch below also
            // handles.
            res = Float.parseFloat(content);
        } catch (Exception e) {
            // The error is only printed, not rethrown, so callers never see a parse failure.
            e.printStackTrace();
        }
        return res;
    }

    public static float divide(float dividend, float divisor) {
        // There is no check on the divisor: by Java float rules 5/0 gives Infinity and 0/0 gives
        // NaN, so callers must rule out a zero divisor, as ExperienceCurveView does when the total
        // is zero.
        return dividend / divisor;
    }


}
