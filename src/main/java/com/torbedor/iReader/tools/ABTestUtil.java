/*
 * Holds A/B experiment results in a process-wide map from experiment key to result string, and
 * answers feature questions by comparing stored results with the value constants. fetchAbGroup
 * first replays the last saved server response and the VIP settings from SPHelper into that map.
 * Unless only the cache is asked for, it then posts the experiment key list to the server, and
 * parseUserGroupResponse fills the map from the reply and saves the raw JSON for the next cache
 * load. Several keys are chosen from AppMode at call time, so debug and release modes request and
 * read different keys. Readers that run before any load see null and take their false or default
 * branch.
 */
package com.torbedor.iReader.tools;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppMode;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ExemptAdTimeManager;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  AB实验
 *
 */
public class ABTestUtil {

    private static final String TAG = "ABTestUtil";
    /**
     * Experiment results by key, written by putConfigValue and read by every getter.
     * ConcurrentHashMap lets the HTTP callback and readers use it without locking, but it rejects
     * null keys and values, so callers must pass non-null strings.
     */
    private static ConcurrentHashMap<String, String> CONFIG_VALUES = new ConcurrentHashMap<>();
    /**
     * Separate map written only through putLocalValueIfAbsent, where the first value for a key
     * wins, and emptied by clearConfigCache.
     */
    private static ConcurrentHashMap<String, String> LOCAL_CACHE = new ConcurrentHashMap<>();

    public static final String TF_READ_QUIT_KEY = "tfReadQuit";
    public static final String COMPONENT_KEY = "component";
    public static final String WITHDRAW_PROCESS_KEY = "withdrawProcess";
    public static final String KEY_2F0501FF = "f_2F0501FF48894B508EF4D4E72DFBF106";
    public static final String KEY_0689D395 = "f_0689D395E6034A6D9BE574A3CBCECE55";
    public static final String KEY_933F9E09 = "f_933F9E09E3D14191AF5F1DE47969F3A7";
    public static final String KEY_CA150085 = "f_CA1500855E7F41E0B263648F865829D3";
    public static final String KEY_922EA96C = "f_922EA96C73344B4CA09AAD4E249AF83D";

    public static final String KEY_30FABF6F = "f_30FABF6F7CB74A9D8B2C6D1767C4831F";

    public static final String KEY_33CA15D2 = "f_33CA15D2951F4DDF9EBCDFC1D72E6C6D";

    public static final String KEY_837AF12A = "f_837AF12A46984D2798CC597291ADD8BF";

    @Deprecated
    public static final String KEY_9F316DF0 = "f_9F316DF037DE4944A3F8CDBD53A56562";
    public static final String KEY_1520EF28 = "f_1520EF2813474E23AD7E1AC444C1A854";
    public static final String KEY_486CC019 = "f_486CC01992344A9183ABABDBB16D3E00";
    public static final String KEY_2DC61D99 = "f_2DC61D9988B146A0BA563BA475B962D2";
    public static final String KEY_61C8CE9B = "f_61C8CE9B9C864D1DBC09B45A6125C525";
    public static final String KEY_E97823CE = "f_E97823CE44CE4F8E97A9F5CEC812A19E";
    public static final String KEY_1CE4D72C = "f_1CE4D72C7A8F489D81B08253503AF502";
    public static final String KEY_ADF131E5 = "f_ADF131E57C054198B034ABB28366077E";
    public static final String KEY_E8B1F3D8 = "f_E8B1F3D89B0F4D1DAC36EEC231A39A89";
    public static final String KEY_E6FB454E = "f_E6FB454E426E463E94F4827D27F7CEDD";
    public static final String KEY_5931ECDA = "f_5931ECDA2FCF405CB42CE8FFF0B8ECAD";
    public static final String KEY_890B752C = "f_890B752CB8D34D8B8289A456AC660FE1";
    public static final String KEY_38AC0751 = "f_38AC07513AD34B388FA999475FF80121";
    public static final String KEY_4166CE9C = "f_4166CE9CF98D4B50A00774A63FC09EE3";
    public static final String KEY_6A86F201 = "f_6A86F201CF9D48FB8189B7EFED8CB2EB";
    public static final String KEY_58CB1090 = "f_58CB1090300F4A68990DE6F6C4AF4A1D";
    public static final String KEY_0D52CB4E = "f_0D52CB4EA16C4EA5846A4F38CB76CD11";
    public static final String KEY_1F359588 = "f_1F359588CA1E458F913EB8768914F402";
    public static final String KEY_E3F0E541 = "f_E3F0E54160254DDB91B2A266F5C95618";
    public static final String KEY_CAE0408D = "f_CAE0408DED414DD483E7CB3615BDB89F";
    public static final String KEY_4C1CB9CD = "f_4C1CB9CDA3E745EE9B7F8B827F95C992";
    public static final String KEY_19F83A8D = "f_19F83A8D653A4E1D9295706F6675DC7A";
    public static final String KEY_36A8D71C = "f_36A8D71C988A41E5B21FEB60F09DA24F";
    @Deprecated
    public static final String KEY_2CC432BF = "f_2CC432BFC28646A4BACB3D288142E932";
    @Deprecated
    public static final String KEY_D43A6D77 = "f_D43A6D77A09F4DB8904BBEB5F4D21F95";


    public static final String VIP_ENTRANCE_KEY = "vipEntrance";
    public static final String VIP_EXPIRE_KEY = "vipExpire";
    public static final String VIP_PAGE_KEY = "vipPage";
    public static final String BROWSE_TASK_KEY = "browseTask";
    public static final String CONTINUE_READING_KEY = "continueReading";
    public static final String VIP_WEBVIEW_KEY = "vipWebview";
    public static final String SEVEN_DAYS_AD_KEY = "sevenDaysAd";
    public static final String READ_TOP_STYLE_KEY = "readTopStyle";
    private static final String CONTINUE_READING_3_STYLE_KEY = "continueReading3Style";
    public static final String NO_READ_NOTICE_BAR_KEY = "noReadNoticeBar";
    public static final String CONTINUE_READ_BUTTON_KEY = "continueReadButton";
    public static final String EMOJI_INTERACTION_KEY = "emojiInteraction";
    public static final String BOOK_END_KEY = "bookEnd";
    public static final String READ_GOLD_STYLE_KEY = "readGoldStyle";


    public static final String OLD_VALUE = "old";
    public static final String NEW_VALUE = "new";
    public static final String NEW1_VALUE = "new1";
    public static final String NEW2_VALUE = "new2";
    public static final String NEW3_VALUE = "new3";
    public static final String NEWSTYLE_GROUP_VALUE = "newstyle_group";
    public static final String NON_GROUP_VALUE = "non_group";
    public static final String ONLINE_GROUP_VALUE = "online_group";
    public static final String YES_VALUE = "Y";
    public static final String NO_VALUE = "N";
    public static final String BT0_VALUE = "bt0";
    public static final String BT1_VALUE = "bt1";
    public static final String BT2_VALUE = "bt2";

    public static final String BT0_VALUE_ALT = "bt0";
    public static final String BT1_VALUE_ALT = "bt1";

    public static final String BT0_VALUE_ALT2 = "bt0";
    public static final String BT1_VALUE_ALT2 = "bt1";
    public static final String BT2_VALUE_ALT2 = "bt2";

    /**
     * Reads the result under the mode-dependent key from getKey837A, so debug and release builds
     * read different experiments.
     */
    private static String getCurrentGroupValue() {
        return getConfigValue(getKey837A());
    }

    /**
     * The first call with no stored stamp records the current time and returns false. Later calls
     * return true once DATE.getOffsetDay reports an offset of 3 or more between now and that
     * stamp. This method never rewrites an existing stamp.
     */
    public static boolean isContinueReadTimeoutReached() {
        long lastTime = SPHelper.getInstance().getLong("SP_KEY_CONTINUE_READ_TIME", 0L);
        long now = Util.getServerTimeOrPhoneTime();
        int diff = DATE.getOffsetDay(now, lastTime);
        if (lastTime > 0) {
            return diff >= 3;
        } else {
            SPHelper.getInstance().setLong("SP_KEY_CONTINUE_READ_TIME", now);
            return false;
        }
    }

    /**
     * 从本地缓存预加载VIP相关配置
     * 通过{@link #putConfigValue(String, String)}回填
     * 使用getter直接获取
     */
    public static void loadVipSettings() {
        // Missing preferences come back as "", so the map holds empty strings for these keys
        // rather than no entry.
        String vipEntrance = SPHelper.getInstance().getString("sp_key_user_group_vip_entrance", "");
        ABTestUtil.putConfigValue(VIP_ENTRANCE_KEY, vipEntrance);

        String vipExpire = SPHelper.getInstance().getString("sp_key_user_group_vip_expire", "");
        ABTestUtil.putConfigValue(VIP_EXPIRE_KEY, vipExpire);

        String vipPage = SPHelper.getInstance().getString("sp_key_user_group_vip_page", "");
        ABTestUtil.putConfigValue(VIP_PAGE_KEY, vipPage);
    }

    /**
     * Null or empty keys are dropped without error. A later write for the same key overwrites the
     * earlier one, which is how a network result replaces the value loaded from cache.
     */
    public static void putConfigValue(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (CONFIG_VALUES == null) {
            CONFIG_VALUES = new ConcurrentHashMap<>();
        }
        CONFIG_VALUES.put(key, value);
    }

    /**
     * Keeps the first value stored for a key and ignores later ones until clearConfigCache empties
     * the map.
     */
    private static void putLocalValueIfAbsent(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (LOCAL_CACHE == null) {
            LOCAL_CACHE = new ConcurrentHashMap<>();
        }
        if (!LOCAL_CACHE.containsKey(key)) {
            LOCAL_CACHE.put(key, value);
        }
    }


    private static void clearConfigCache() {
        if (LOCAL_CACHE != null) {
            LOCAL_CACHE.clear();
        }
    }

    /**
     * Returns null for a key that was never stored. The key must be non-null, because
     * ConcurrentHashMap.get throws on null.
     */
    public static String getConfigValue(String key) {
        if (CONFIG_VALUES != null) {
            return CONFIG_VALUES.get(key);
        }
        return null;
    }

    public static String getLocalValue(String key) {
        if (LOCAL_CACHE != null) {
            return LOCAL_CACHE.get(key);
        }
        return null;
    }

    // 服务端未返回值时的默认值
    private static String getOldValueForKey(String key) {
        // parseUserGroupResponse passes this as the optString fallback for top-level body fields.
        // withdrawProcess and tfReadQuit fall back to "old", and every other key falls back to "".
        switch (key) {
            case WITHDRAW_PROCESS_KEY:
                return OLD_VALUE;
            case TF_READ_QUIT_KEY:
                return OLD_VALUE;
            default:
                return "";
        }
    }

    /**
     * Source retention makes these constants documentation only. fetchAbGroup compares raw ints,
     * so any value other than 0 or 1 behaves like FIRST_CACHE_THEN_NET.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FetcherModel{
        /**
         * 仅缓存
         */
        int ONLY_CACHE = 0;
        /**
         * 仅网络
         */
        int ONLY_NET = 1;
        /**
         * 优先缓存 然后网络
         */
        int FIRST_CACHE_THEN_NET = 2;
    }

    /**
     * @param fetchModel
     * <PRE>
     *     {@link FetcherModel#ONLY_CACHE}
     *     {@link FetcherModel#ONLY_NET}
     *     {@link FetcherModel#FIRST_CACHE_THEN_NET}
     * </PRE>
     */
    public static void fetchAbGroup(int fetchModel) {
        // Runs for ONLY_CACHE and FIRST_CACHE_THEN_NET. saveAB is false here, so the cached
        // response is not written back and no failure message is posted when the cache is empty or
        // bad.
        if (fetchModel != FetcherModel.ONLY_NET) {
            //加载缓存
            String abResponse = SPHelper.getInstance().getString("sp_key_user_group", null);
            parseUserGroupResponse(abResponse, false);

            loadVipSettings();
        }

        if (fetchModel == FetcherModel.ONLY_CACHE) {
            return;
        }

        String url = PluginRely.appendURLParam(URL.URL_GET_USER_ABGROUP);
        try {
            StringBuilder keysString = new StringBuilder();
            // Builds the comma-separated list sent as the ab_keys form body. The mode-dependent
            // keys come from the same getters the readers use, so within one mode the key
            // requested is the key later read.
            keysString.append("f_C145F56E73EA47C0B8DF1617BCA099C6").append(",")
                    .append(KEY_36A8D71C).append(",")
                    .append(KEY_CA150085).append(",")
                    .append(KEY_933F9E09).append(",")
                    .append(KEY_E3F0E541).append(",")
                    .append(KEY_1F359588).append(",")
                    .append(KEY_4C1CB9CD).append(",")
                    .append(KEY_CAE0408D).append(",")
                    .append(KEY_0689D395).append(",")
                    .append(KEY_922EA96C).append(",")
                    .append(KEY_922EA96C).append(",")
                    .append(KEY_30FABF6F).append(",")
                    .append(KEY_19F83A8D).append(",")
                    .append(KEY_2F0501FF).append(",")
                    .append(KEY_5931ECDA).append(",")
                    .append(KEY_E6FB454E).append(",")
                    .append(KEY_58CB1090).append(",")
                    .append(KEY_0D52CB4E).append(",")
                    .append(KEY_38AC0751).append(",")
                    .append(getVersionKeyC()).append(",")
                    .append(getVersionKeyA()).append(",")
                    .append(getKey2DC6()).append(",")
                    .append(getVersionKeyB()).append(",")
                    .append(KEY_890B752C).append(",")
                    .append(getKey837A());

            // Event 5 carries the reply body, which is parsed with saveAB true so it is persisted.
            // Event 0 only logs, and other events are ignored. An exception while building or
            // posting the request is dropped, which leaves the map as the cache load left it.
            PluginRely.postUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int what, Object param, Object... objects) {
                    switch (what) {
                        case 5:
                            LOG.I(TAG, "ABTestUtil#fetcherABGroup   实验结果:" + param.toString());
                            parseUserGroupResponse(param.toString(), true);
                            break;
                        case 0:
                            LOG.E(TAG, "ABTestUtil   ab 实验结果 error:");
                            break;
                    }
                }
            }, null, "ab_keys=" + keysString);

        } catch (Exception e) {
        }
    }

    /**
     * Expects {"code":0,"body":{...}}. Each element of body.ab_results contributes its "key"
     * mapped to its "result", and any other body field is stored under its own name. Example:
     * {"code":0,"body":{"ab_results":[{"key":"k","result":"new"}],"tfReadQuit":"new"}} stores
     * k=new and tfReadQuit=new. Message 210012 is posted only for network responses, on empty
     * input, a non-zero code or a JSON error.
     */
    private static void parseUserGroupResponse(String abResponse, boolean saveAB) {
        if (TextUtils.isEmpty(abResponse)) {
            if (saveAB)
                APP.sendEmptyMessage(210012);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(abResponse);
            int resultCode = jsonObject.optInt("code");
            if (resultCode != 0) {
                if (saveAB)
                    APP.sendEmptyMessage(210012);
                return;
            }
            // Saving happens only after the code check passes, so a failing reply never replaces
            // the last good cached response.
            if (saveAB)
                SPHelper.getInstance().setString("sp_key_user_group", abResponse);

            JSONObject body = jsonObject.optJSONObject("body");
            if (body != null) {
                final Iterator<String> iterator = body.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if ("ab_results".equals(key)) {
                        JSONArray array = body.optJSONArray(key);
                        if (array != null) {
                            for (int i = 0, size = array.length(); i < size; i++) {
                                JSONObject object = array.optJSONObject(i);
                                // A missing "key" yields "", which putConfigValue drops. A missing
                                // "result" is stored as "".
                                ABTestUtil.putConfigValue(object.optString("key"), object.optString("result"));
                            }
                        }
                    } else {
                        ABTestUtil.putConfigValue(key, body.optString(key, getOldValueForKey(key)));
                    }
                }
            }
            // Posted after every parse with code 0, including cache loads and replies with no
            // body. With FIRST_CACHE_THEN_NET it can therefore be posted twice.
            APP.sendEmptyMessage(210005);

        } catch (JSONException e) {
            if (saveAB)
                APP.sendEmptyMessage(210012);
        }
    }

    public static boolean isVipWebviewBt1() {
        String value = getConfigValue(VIP_WEBVIEW_KEY);
        return "bt1".equals(value);
    }

    public static boolean isEmojiInteractionNew() {
        String value = getConfigValue(EMOJI_INTERACTION_KEY);
        return NEW_VALUE.equals(value);
    }

    /**
     * A stored "test4" matches any matchValue. Otherwise the match is exact, so a missing value
     * gives false. matchValue must be non-null.
     */
    public static boolean isContinueReadButtonMatch(String matchValue) {
        String temp = getConfigValue(CONTINUE_READ_BUTTON_KEY);
        if("test4".equals(temp)){
            return true;
        }
        return matchValue.equals(temp);
    }

    /**
     * A missing or empty result counts as not new.
     */
    public static boolean isTfReadQuitNew() {
        String value = getConfigValue(TF_READ_QUIT_KEY);
        if (TextUtils.isEmpty(value)) return false;
        else return value.equals(NEW_VALUE);
    }

    /**
     * Same rule as above: a missing or empty result gives false.
     */
    public static boolean isWithdrawProcessNew() {
        String value = getConfigValue(WITHDRAW_PROCESS_KEY);
        if (TextUtils.isEmpty(value)) return false;
        else return value.equals(NEW_VALUE);
    }

    public static boolean isNewstyleGroup() {
        if (NEWSTYLE_GROUP_VALUE.equalsIgnoreCase(getNewstyleGroupName())) {
            return true;
        }
        return false;
    }

    /**
     * Both sides compare against getNewstyleGroupName, which returns a fixed name, so the result
     * does not depend on the server.
     */
    public static boolean isNotGroupStyle() {
        String groupName = getNewstyleGroupName();
        return !(NEWSTYLE_GROUP_VALUE.equalsIgnoreCase(groupName)) &&
                !(NON_GROUP_VALUE.equalsIgnoreCase(groupName));
    }

    /**
     * Case-sensitive exact match. A missing value gives false.
     */
    public static boolean isTest1Group() {
        String temp = getConfigValue(KEY_1F359588);
        if ("test1".equals(temp)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When AppMode.mode is MODE_DEBUG the first key is chosen, otherwise the second. The mode is
     * read on every call, so the key follows the current mode.
     */
    public static String getKeyE978() {
        // Returns KEY_E97823CE in debug mode and KEY_1CE4D72C otherwise.
        return AppMode.mode == AppMode.MODE_DEBUG ? KEY_E97823CE : KEY_1CE4D72C;
    }

    /**
     * True only for an exact "N". A missing value is not treated as disabled.
     */
    public static boolean isFlagDisabled() {
        String value = getConfigValue(KEY_0689D395);
        return NO_VALUE.equals(value);
    }

    public static String getReadGoldValue() {
        return getConfigValue(KEY_933F9E09);
    }

    public static String getFlagE3() {
        return getConfigValue(KEY_E3F0E541);
    }
    public static boolean isFlagYesA() {
        String value = getConfigValue(KEY_30FABF6F);
        return YES_VALUE.equals(value);

    }

    public static boolean isFlag5931New() {
        String temp = getConfigValue(KEY_5931ECDA);
        return NEW_VALUE.equals(temp);
    }

    /**
     * Reads the mode-dependent group key. TextUtils.equals is null-safe, so a missing value gives
     * false.
     */
    public static boolean isBt1OrBt2() {
        String value = getCurrentGroupValue();
        return TextUtils.equals(value, BT1_VALUE) || TextUtils.equals(value, BT2_VALUE);
    }
    /**
     * Same comparison as isBt1OrBt2, but reads the fixed key KEY_890B752C instead of the
     * mode-dependent one.
     */
    public static boolean isBt1OrBt2Alt() {
        String value = getDefaultGroupValue();
        return TextUtils.equals(value, BT1_VALUE) || TextUtils.equals(value, BT2_VALUE);
    }

    public static boolean isNotGroupStyleAlt() {
        String groupName = getNewstyleGroupName();
        return !(NEWSTYLE_GROUP_VALUE.equalsIgnoreCase(groupName)) &&
                !(NON_GROUP_VALUE.equalsIgnoreCase(groupName));
    }

    public static boolean isGroupNewStyleA() {
        String temp = getConfigValue(KEY_2F0501FF);
        return NEW_VALUE.equals(temp);
    }

    public static boolean isBt2Group() {
        String value = getCurrentGroupValue();
        return TextUtils.equals(value, BT2_VALUE);
    }

    /**
     * Debug mode picks the first key and any other mode picks the second, evaluated on each call.
     * The three version getters and getKey2DC6 below follow the same pattern.
     */
    public static String getKey837A() {
        return AppMode.mode == AppMode.MODE_DEBUG ? KEY_837AF12A : KEY_33CA15D2;
    }

    public static String getVersionKeyA() {
        return AppMode.mode == AppMode.MODE_DEBUG ? KEY_ADF131E5 : KEY_E8B1F3D8;
    }

    public static String getVersionKeyB() {
        return AppMode.mode == AppMode.MODE_DEBUG ? KEY_1520EF28 : KEY_486CC019;
    }

    public static String getVersionKeyC() {
        return AppMode.mode == AppMode.MODE_DEBUG ? KEY_4166CE9C : KEY_6A86F201;
    }

    public static String getKeyCA15() {
        return getConfigValue(KEY_CA150085);
    }

    public static String getKey2DC6() {
        return AppMode.mode == AppMode.MODE_DEBUG ? KEY_2DC61D99 : KEY_61C8CE9B;
    }

    /**
     * Reads whichever key getVersionKeyA picks for the current mode, so switching AppMode changes
     * which result is checked.
     */
    public static boolean isGroupEnabled() {
        String temp = getConfigValue(getVersionKeyA());
        return NEW_VALUE.equals(temp);
    }

    public static boolean isNewStyleByKeyB() {
        String temp = getConfigValue(getVersionKeyB());
        return NEW_VALUE.equals(temp);
    }

    public static boolean isNewStyleByKeyC() {
        String temp = getConfigValue(getVersionKeyC());
        return NEW_VALUE.equals(temp);
    }

    @Deprecated
    public static boolean isFeatureEnabledLegacy() {
        return true;
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    /** The listening player shows its new header (with the time bubble) instead of the old one. */
    public static boolean isNewPlayerHeader() {
        return isFeatureEnabled();
    }

    /** The player's ad entrance shows the membership and video buttons side by side. */
    public static boolean isNewAdEntranceStyle() {
        return isFeatureEnabled();
    }

    /** The unlock card of the listening player reports its exposure. */
    public static boolean isUnlockExposureTrackEnabled() {
        return isFeatureEnabled();
    }

    /**
     * The three player checks above delegate here, so they all report true.
     */
    public static boolean isFeatureEnabled() {
        return true;
    }


    @Nullable
    public static String getFlowVersion() {
        return "flow2";
    }

    public static boolean isFeatureOn() {
        return true;
    }

    /**
     * The reading-time experiment: its red line is the reading time of the day (minutes, config
     * value "read_red_line_time") from which the last chapter may end in a full-page entry.
     */
    public static class ReadTimeConfig {
        public static final String RED_LINE_KEY = "read_red_line_time";

        /** Today's reading time has reached the red line; false while no red line is configured. */
        public static boolean isReachRedLineTime() {
            int minutes;
            try {
                // A missing or non-numeric value makes parseInt throw, so the method returns
                // false.
                minutes = Integer.parseInt(getConfigValue(RED_LINE_KEY));
            } catch (Exception e) {
                return false;
            }
            // The red line is converted from minutes to seconds before comparing. For example, 30
            // gives a threshold of 1800. A red line of zero or below never counts as reached.
            return minutes > 0 && PluginRely.getTodayReadingTime() >= minutes * 60;
        }
    }

    /**
     * Holds the rush-update key and value names. Both checks return fixed results.
     */
    public static class RushUpdateFlags {
        public static final String RUSH_UPDATING_KEY = "rushUpdating";
        public static final String NEW_1_VALUE = "new-1";
        public static final String NEW_2_VALUE = "new-2";

        public static boolean isRushUpdateEnabled() {
            return true;
        }

        public static boolean isRushUpdating() {
            String value = getConfigValue(RUSH_UPDATING_KEY);
            return false;
        }
    }

    public static boolean isFlowRelimit() {
        String value = getConfigValue(KEY_922EA96C);
        return YES_VALUE.equals(value);
    }

    /**
     * Gives the same result as getConfigValue(KEY_4C1CB9CD).
     */
    public static String getCachedValue4C1C() {
        if (CONFIG_VALUES != null) {
            return CONFIG_VALUES.get(KEY_4C1CB9CD);
        }
        return null;
    }
    private static String getDefaultGroupValue() {
        return getConfigValue(KEY_890B752C);
    }
    private static String getDefaultFlag19() {
        return getConfigValue(KEY_19F83A8D);
    }
    /**
     * Returns a fixed name, so isNewstyleGroup is always true and both isNotGroupStyle variants
     * are always false.
     */
    private static String getNewstyleGroupName() {
        return "newstyle_group";
    }

    /**
     * Keys and values are appended in the same pass over the map, so the nth item of standby1
     * pairs with the nth item of standby2. Every item, including the last, is followed by a comma,
     * so {a=x} gives "a," and "x,". An empty map gives two empty strings.
     */
    public static void appendStandbyInfo(JSONObject params) {
        if (params != null) {
            StringBuilder standby1 = new StringBuilder();
            StringBuilder standby2 = new StringBuilder();
            for (Map.Entry<String, String> entry : CONFIG_VALUES.entrySet()) {
                standby1.append(entry.getKey()).append(",");
                standby2.append(entry.getValue()).append(",");
            }
            try {
                params.put("standby1", standby1.toString());
                params.put("standby2", standby2.toString());
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    /**
     * Only an exact "bt1" shows the widget. Empty or missing values hide it. The debug log runs
     * only in debuggable builds.
     */
    public static boolean isSmallComponentShown() {
        String value = getConfigValue(COMPONENT_KEY);
        if (TextUtils.isEmpty(value)) {
            if (PluginRely.isDebuggable())
                LOG.D("widget_read_abTest", "AB配置为空，默认不显示");
            return false;
        } else {
            if (PluginRely.isDebuggable())
                LOG.D("widget_read_abTest", "AB配置为：" + value + "-->显示小组件：" + value.equals("bt1"));
            return value.equals("bt1");
        }
    }

    /**
     * Shows the entrance only when KEY_19F83A8D holds exactly "new" and ExemptAdTimeManager
     * reports a non-VIP user.
     */
    public static boolean shouldShowFreeAdEntrance() {
        String value = getDefaultFlag19();
        boolean isFreeAdEntranceNewStyle = !TextUtils.isEmpty(value) && NEW_VALUE.equals(value);
        boolean isVip = ExemptAdTimeManager.getInstance().isVip();
        LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " isFreeAdEntranceNewStyle "
                + isFreeAdEntranceNewStyle + " isVip " + isVip);
        return isFreeAdEntranceNewStyle && (!isVip);
    }

}
