/*
 * Builds the JSON payloads that upload reading history and reading time, and reads the server's
 * reply. Feature flags from ReadHistoryDb are combined with bits for the current reader settings,
 * then joined with history and grouped reading-time records. The result is wrapped as a
 * one-element array tagged with type 6. buildRequestParams turns a payload into signed request
 * parameters, and isUploadSuccess and parseResponseData read the response. The static
 * readTimeUploadDays is shared state: it is read from preferences on first use and then reused.
 */
package com.torbedor.iReader.task;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.ReadHistoryDb;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.thirdplatform.push.CustomMessageDispatcher;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadTimeUploader {
	/**
	 * Each feature ID is a 1-based bit position. ID n sets bit 1L << (n - 1) in a flag word, so ID
	 * 4 gives the value 8.
	 */
	public static final int FEATURE_ID_2 = 2;
    public static final int FEATURE_ID_7 = 7;
    public static final int FEATURE_ID_9 = 9;
    public static final int FEATURE_ID_10 = 10;
    public static final int FEATURE_ID_11 = 11;
    public static final int FEATURE_ID_8 = 8;
    public static final int FEATURE_ID_13 = 13;
    public static final int FEATURE_ID_14 = 14;
    public static final int FEATURE_ID_12 = 12;
    public static final int FEATURE_ID_6 = 6;
	public static final int FEATURE_ID_4 = 4;
	public static final int FEATURE_ID_3 = 3;
	public static final int FEATURE_ID_16 = 16;
	public static final int FEATURE_ID_23 = 23;
	public static final int FEATURE_ID_24 = 24;
	public static final int FEATURE_ID_21 = 21;
	public static final int FEATURE_ID_17 = 17;
	public static final int FEATURE_ID_19 = 19;
	public static final int FEATURE_ID_20 = 20;
	public static final int FEATURE_ID_22 = 22;
	public static final int FEATURE_ID_18 = 18;
	public static final int FEATURE_ID_5 = 5;
	public static final int FEATURE_ID_15 = 15;

	private static final String KEY_ALIAS = "alias";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_PLATFORM_ID = "platformId";
	private static final String KEY_DATA = "data";
	private static final String KEY_CODE = "code";

	private static final String KEY_TYPE = "type";

	// 阅读时长上报的最大天数，-1 表示尚未从配置读取
	public static int readTimeUploadDays = -1;

	/**
	 * Every character passed through the two XOR helpers is XORed with this same value, not with a
	 * rolling key.
	 */
	private static final int KEY_SEED = 0xd02163a;

    public static final int TYPE_ONE = 1;

    // 上报数据类型标识
    private static final int TYPE_DATA_CODE = 6;

    public static final String KEY_FORMAT = "format"; // 格式
    public static final String KEY_BID = "bid"; // 书目ID
    public static final String KEY_TIME = "time"; // 阅读时间
    public static final String KEY_D1 = "d1";
    public static final String KEY_RES_TYPE = "resType";

    // 阅读历史
    public static final String KEY_HISTORY = "history";
    /**
     * These are the JSON keys for the first three flag words. Any words past the third are not
     * written.
     */
    private static final String[] ENCODED_SLOTS = {"e1", "e2", "e3"};

    /**
     * Converts the value to its decimal digits and XORs each digit character with KEY_SEED. The
     * cast to char keeps only the low 16 bits. Applying the same XOR a second time restores the
     * input, which is why xorDecodeString has the same loop.
     */
    public static String xorIntToString(int value) {
        String digits = String.valueOf(value);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            int keyChar = KEY_SEED;
            result.append((char) (digits.charAt(i) ^ keyChar));
        }
        return result.toString();
    }

    public static String xorDecodeString(String encoded) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < encoded.length(); i++) {
            int keyChar = KEY_SEED;
            result.append((char) (encoded.charAt(i) ^ keyChar));
        }
        return result.toString();
    }

    /**
     * Accepts IDs from 1 to 23 and throws outside that range. On success it returns 0, so every
     * flag set through it lands in word 0 of the array. FEATURE_ID_24 is outside the range and
     * would throw.
     */
    public static int validateFeatureId(int featureId) throws IllegalArgumentException {
        if (featureId <= 0 || featureId > 23) {
            throw new IllegalArgumentException("Feature ID Error");
        }
        return 0;
    }

	/**
	 * Uses the same 1..23 range as validateFeatureId, but returns the ID itself. setFeatureBits
	 * uses that ID to compute the shift.
	 */
	public static int checkFeatureId(int featureId) throws IllegalArgumentException {
		if (featureId <= 0 || featureId > 23) {
			throw new IllegalArgumentException("Feature ID Error");
		}
		return featureId;
	}
    public static String buildFeaturePayload(String username, String recordType) throws Exception {
        JSONObject historyJson = new JSONObject();
        JSONObject result = new JSONObject();

        // setFeatureBits changes this array in place, so the setting bits are present when the
        // loop below reads it.
        long[] featureFlags = ReadHistoryDb.getInstance().getFeatureFlags();
        setFeatureBits(featureFlags);

        boolean hasAnyFlag = false;
        boolean hasReadingData = false;

        for (int i = 0; i < featureFlags.length && i < ENCODED_SLOTS.length; i++) {
            historyJson.put(ENCODED_SLOTS[i], featureFlags[i]);
            if (featureFlags[i] != 0) {
                hasAnyFlag = true;
            }
        }

        JSONArray recentReadings = ReadHistoryDb.getInstance().getReadHistory(username);
        if (recentReadings.length() > 0) {
            hasReadingData = true;
            historyJson.put(KEY_D1, recentReadings);
        }

        // The payload is returned when any flag word is non-zero, the history is non-empty, or the
        // activity records are non-empty. Otherwise the method returns an empty string, which
        // callers can treat as nothing to upload.
        boolean shouldUpload = hasAnyFlag || hasReadingData;

        JSONArray activityReadings = ReadHistoryDb.getInstance().getReadRecords(username, recordType);
        result.put(KEY_D1, activityReadings);

        boolean hasActivityData = activityReadings.length() > 0;
        if (shouldUpload || hasActivityData) {
            return wrapAsTypedArray(result);
        }

        return "";
    }

	/**
	 * ORs one bit into the flag words for each enabled reader or app setting. Night mode uses ID
	 * 9, giving 1L << 8 = 256. With eye protection also on, word 0 gains 8 | 256 = 264. A null or
	 * empty array is left unchanged.
	 */
	private static void setFeatureBits(long[] featureFlags) {
		if (featureFlags != null && featureFlags.length != 0) {
			boolean eyeProtection = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
			boolean fullScreen = ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
			boolean nightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
			boolean appLock = ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock;

			if (eyeProtection) {
				int featureId = checkFeatureId(FEATURE_ID_4);
				int idx = validateFeatureId(FEATURE_ID_4);
				long bit = 1L << (featureId - 1);
				// idx is always 0 here, so this check only fails for an array that has no slots.
				if (idx < featureFlags.length) {
					featureFlags[idx] |= bit;
				}
			}

			if (fullScreen) {
				int featureId = checkFeatureId(FEATURE_ID_15);
				int idx = validateFeatureId(FEATURE_ID_15);
				long bit = 1L << (featureId - 1);
				if (idx < featureFlags.length) {
					featureFlags[idx] |= bit;
				}
			}

			if (nightMode) {
				int featureId = checkFeatureId(FEATURE_ID_9);
				int idx = validateFeatureId(FEATURE_ID_9);
				long bit = 1L << (featureId - 1);
				if (idx < featureFlags.length) {
					featureFlags[idx] |= bit;
				}
			}

			if (appLock) {
				int featureId = checkFeatureId(FEATURE_ID_14);
				int idx = validateFeatureId(FEATURE_ID_14);
				long bit = 1L << (featureId - 1);
				if (idx < featureFlags.length) {
					featureFlags[idx] |= bit;
				}
			}
		}
	}

	/**
	 * 上报请求参数
	 */
	protected static Map<String, String> buildRequestParams(String userName, String dataJson) throws Exception {
		// The entries are data, user name, a fixed platform ID and the push alias.
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put(KEY_DATA, dataJson);
		paramsMap.put(KEY_USER_NAME, userName);
		paramsMap.put(KEY_PLATFORM_ID, "501656");
		paramsMap.put(KEY_ALIAS, CustomMessageDispatcher.getAlias());
		// The signature call runs last, so the map it receives already holds all four entries.
		BaseAccountHandler.addSignature(paramsMap);
		return paramsMap;
	}

	/**
	 * 将数据包装成 [{"type":6,"data":...}] 形式的字符串
	 */
	private static String wrapAsTypedArray(JSONObject dataObject) throws Exception {
        // For example, {"d1":[...]} becomes [{"type":6,"data":{"d1":[...]}}].
        JSONArray finalArray = new JSONArray();
        JSONObject container = new JSONObject();
        container.put(KEY_TYPE, TYPE_DATA_CODE);
        container.put(KEY_DATA, dataObject);
        finalArray.put(container);
        return finalArray.toString();
    }

	public static boolean isUploadSuccess(String responseStr) {
		if (TextUtils.isEmpty(responseStr)) {
			return false;
		}

		// Stays at -1 when the response is not valid JSON or has no integer "code". That makes the
		// upload count as failed.
		int responseCode = -1;
        boolean isSuccess = false;

        try {
            JSONObject json = new JSONObject(responseStr);
            responseCode = json.getInt(KEY_CODE);
        } catch (JSONException e) {
            LOG.E("LOG", "Task Upload Response JSON Error");
        }

        // Only a code of exactly 0 counts as success. Any other code is logged.
        if (responseCode == 0) {
            isSuccess = true;
        }

        if (!isSuccess) {
            LOG.I("LOG", "Task Upload Response Code:" + responseCode);
        }

        return isSuccess;
    }

	public static String buildUploadPayload(String username) throws Exception {
        JSONObject result = new JSONObject();

        // Both helpers run before the test on the next line. Each one adds its own keys to the
        // same result object.
        boolean hasHistory = appendReadHistory(username, result);
        boolean hasReadTimes = appendReadTimes(username, result);

        // An empty string means there is neither history nor read-time data to send.
        return hasHistory | hasReadTimes ? wrapAsTypedArray(result) : "";
    }

	/**
	 * 上报阅读兴趣习惯与阅读历史数据
	 */
	private static boolean appendReadHistory(String uniqueKey, JSONObject collector) throws Exception {
		JSONObject historyData = new JSONObject();
		boolean hasFeatures = false;
		boolean hasHistoryRecords = false;
		long[] featureFlags = ReadHistoryDb.getInstance().getFeatureFlags();
		setFeatureBits(featureFlags);
		for (int i = 0; i < featureFlags.length && i < ENCODED_SLOTS.length; i++) {
			historyData.put(ENCODED_SLOTS[i], featureFlags[i]);
			if (featureFlags[i] != 0) {
				hasFeatures = true;
			}
		}
		JSONArray historyArray = ReadHistoryDb.getInstance().getReadHistory(uniqueKey);
		if (historyArray.length() > 0) {
			historyData.put(KEY_D1, historyArray);
			hasHistoryRecords = true;
		}
		boolean hasData = hasFeatures || hasHistoryRecords;
		if (hasData) {
			collector.put(KEY_HISTORY, historyData);
		}
		return hasData;
	}

	/**
	 * Adds one entry per group key, each holding a d1 array of sessions. It returns true whenever
	 * the map is non-empty, even if every group is empty.
	 */
	private static boolean appendReadTimes(String uniqueKey, JSONObject collector) throws Exception {
		// 分组的阅读时长记录，每个 key 对应一组阅读记录
		Map<String, List<ReadTimeItem>> readTimeMap = ReadHistoryDb.getInstance().getReadTimeMap(uniqueKey);
		int map_count = readTimeMap.size();
		if (map_count == 0) {
			return false;
		}

		int index = 1;
        Set<String> keys = readTimeMap.keySet();
        for (String key : keys) {
            // The limit is loaded once and defaults to 7. Later calls reuse the cached static
            // value.
            if (readTimeUploadDays == -1) {
                readTimeUploadDays = SPHelperTemp.getInstance().getInt("readTimeUploadDays", 7);
            }

            // index counts only groups that were actually written. With a limit of 7 and nine
            // non-empty groups, the first seven in the map's iteration order are sent and the loop
            // stops.
            if (index > readTimeUploadDays) {
                break;
            }

			List<ReadTimeItem> dayUsageList = readTimeMap.get(key);
			if (dayUsageList.size() > 0) {
				JSONObject dayData = new JSONObject();
				JSONArray sessionList = new JSONArray();
				// If building a session fails, the error is printed and the sessions built so far
				// are still added under this group's key.
				try {
					for (ReadTimeItem usage : dayUsageList) {
						JSONObject sessionData = new JSONObject();
						sessionData.put(KEY_BID, usage.bookId);
						sessionData.put(KEY_FORMAT, usage.format);
						sessionData.put(KEY_TIME, usage.time);
						// A null or empty resType is sent as "".
						sessionData.put(KEY_RES_TYPE, TextUtils.isEmpty(usage.resType) ? "" : usage.resType);
						sessionList.put(sessionData);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

				dayData.put(KEY_D1, sessionList);
				collector.put(key, dayData);
				index++;
			}
		}
		return true;
	}

	/**
	 * Expects a JSON array whose first element has a "data" object. Invalid JSON, an empty array
	 * or a non-object first element all end in null. A missing "data" key also gives null.
	 */
	public static JSONObject parseResponseData(String response) {
        try {
            JSONArray root = new JSONArray(response);
            JSONObject firstObj = root.optJSONObject(0);
            return firstObj.optJSONObject("data");
		} catch (Throwable ignored) {
        }
        return null;
    }
}
