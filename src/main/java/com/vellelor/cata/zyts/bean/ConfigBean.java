package com.vellelor.cata.zyts.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Read configuration parameters JSON object.
 */
public class ConfigBean {

    /**
     * Number of reads.
     */
    @JSONField(name = "readTimes")
    public int readTimes;

    /**
     * Lower bound of the read time.
     */

    @JSONField(name = "readTimeLower")
    public int readTimeLower;

    /**
     * Upper bound of the read time.
     */
    @JSONField(name = "readTimeUpper")
    public int readTimeUpper;

    /**
     * Fields missing from the JSON keep the int default, so they print as 0.
     */
    @Override
    public String toString() {
        return "ConfigBean{" +
                "readTimes=" + readTimes +
                ", readTimeLower=" + readTimeLower +
                ", readTimeUpper=" + readTimeUpper +
                '}';
    }
}
