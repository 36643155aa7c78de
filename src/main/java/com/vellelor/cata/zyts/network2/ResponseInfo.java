/*
 * Groups the response views passed to callbacks: DataChunk carries bytes with their size, index
 * and chunk count, and Statistic carries a status code and StatisticData.
 */
package com.vellelor.cata.zyts.network2;

import anetwork.channel.statist.StatisticData;

/**
 * 对原始引用的网络库Response的封装
 */
public class ResponseInfo {
    public static interface DataChunk {
        public int getSize();
        public int getIndex();
        public byte[] getData();
        public String getDesc();
        public int getChunkCount();
    }

    public static interface Statistic {
        public String getDesc();
        public int getStatusCode();
        public StatisticData getStatisticData();
    }
}
