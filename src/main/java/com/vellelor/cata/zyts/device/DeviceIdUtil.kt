package com.vellelor.cata.zyts.device

/**
 * 设备标识工具类
 * 用于统一判断和验证设备ID/盒子ID的格式和类型
 */
object DeviceIdUtil {

    /**
     * 检查是否是盒子ID格式
     *
     * 盒子ID格式要求：
     * - 以"B"开头
     * - 总长度为89字符
     *
     * @param deviceId 设备ID或盒子ID
     * @return true表示是盒子ID格式，false表示不是
     */
    fun hasBoxIdFormat(deviceId: String?): Boolean {
        // Null and empty ids are rejected here, so a null id is never treated as a box id.
        if (deviceId.isNullOrEmpty()) {
            return false
        }
        // Needs exactly 89 characters: a "B" id of 88 or 90 characters is not a box id.
        return deviceId.startsWith("B") && deviceId.length == 89
    }

    /**
     * 检查是否具有长D前缀特征
     *
     * 长D前缀标识特征：
     * - 以"D"开头
     * - 长度大于89字符
     *
     * @param deviceId 设备ID
     * @return true表示具有长D前缀特征，false表示不是
     */
    private fun hasLongDPrefix(deviceId: String?): Boolean {
        if (deviceId.isNullOrEmpty()) {
            return false
        }
        // Strictly longer than 89, so a "D" id of exactly 89 characters falls through to type 2.
        return deviceId.startsWith("D") && deviceId.length > 89
    }

    /**
     * 获取设备ID类型
     *
     * @param deviceId 设备ID
     * @return 0 = 盒子ID, 1 = 长D前缀特征, 2 = 其他
     */
    fun getType(deviceId: String?): Int {
        return when {
            // The "B" and "D" prefixes exclude each other, so this order only decides nothing;
            // null or empty yields 2.
            hasBoxIdFormat(deviceId) -> 0  // 盒子ID
            hasLongDPrefix(deviceId) -> 1  // 长D前缀特征
            else -> 2  // 其他
        }
    }

    /**
     * 获取描述字符串
     *
     * @param deviceId 设备ID
     * @return 描述字符串
     */
    fun describe(deviceId: String?): String {
        return when {
            hasBoxIdFormat(deviceId) -> "boxId:${deviceId?.length}"
            hasLongDPrefix(deviceId) -> "boxData${deviceId?.length}"
            else -> "deviceId为空"
        }
    }
}
