/*
 * Groups the callback interfaces for NetworkClient.executeAsync, which takes a Callback2. Each one
 * here extends that empty interface so it can be passed there, and each method also receives an
 * Object context.
 */
package com.vellelor.cata.zyts.network2;

import anetwork.channel.aidl.ParcelableInputStream;

import java.util.List;
import java.util.Map;

/**
 * 对网络库回调的封装
 */
public class Callbacks {

	 public static interface HeaderCallback extends Callback2{
	        public void onHeader(ResponseInfo.DataChunk dataChunk, Object context);
	 }
	 
	 public static interface ResponseCodeCallback extends Callback2{
	        public boolean onResponseCode(int code, Map<String, List<String>> headers, Object context);
	 }

	 public static interface FinishedCallback extends Callback2{
		 public void onFinished(ResponseInfo.Statistic statistic, Object context);
    } 
	
	 public static interface InputStreamCallback extends Callback2{
		 public void onInputStreamGet(ParcelableInputStream inputStream, Object context);
	 }
	
	
}
