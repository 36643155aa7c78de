/*
 * Asks the server for the state of a reading task and hands the parsed task configuration back
 * through a TaskStatusCallback. requestStatus builds a signed URL for the current user and starts
 * an asynchronous request, and its listener turns the JSON reply into ConfigItem objects. Success
 * and failure are both delivered on the UI thread, and failures are also sent as custom error
 * reports or events. The codes -2 to -5 are set here, while any other failure code is the server's
 * own.
 */
package com.vellelor.cata.zyts.gold;

import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.EventStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskStatusFetcher {
	/**
	 * Posts onFail to the UI thread; a null callback is skipped there, so callers may pass null.
	 */
	private void notifyFail(final TaskStatusCallback cb, final int code, final String sMsg) {
		PluginRely.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (cb != null) {
					cb.onFail(code, sMsg);
				}
			}
		});
	}

	/**
	 * Sends a custom error under the read_task_status tag, carrying the request URL and the
	 * response text.
	 */
	private void reportError(String type, String uri, String info, Throwable e) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("url", uri);
		data.put("net_result", info);
		if (e == null) {
			e = new Exception(type);
		}
		PluginRely.reportCustomErr(type, "read_task_status", data);
	}

	/**
	 * Only usr and the signature fields are encoded into the query before type=1 and the task id
	 * are appended; the call returns at once and the result arrives later through the callback.
	 */
	public void requestStatus(int id, TaskStatusCallback callbackArg) {
		Map<String, String> mData = new HashMap<String, String>();
		mData.put("usr", PluginRely.getUserName());
		BaseAccountHandler.addSignatureWithServerTime(mData);
		final TaskStatusCallback cb = callbackArg;
		String url = PluginRely.appendURLParamAndBoxId(URL.URL_GOLD_STATUS + com.vellelor.cata.zyts.util.UrlParamUtil.toUrlParams(mData, "usr"));
		url = (new StringBuilder()).append(url).append("&type=1").append("&taskId=").append(id).toString();
		LOG.I("time_stamp_Gold2", (new StringBuilder()).append("getGoldStatus：url = ").append(url).toString());
		final String url2 = url;
		PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {

			@Override
			public void onHttpEvent(int status, Object obj, Object... params) {
				// Status 0 means a network failure and 5 a received reply; any other status is
				// ignored and the callback is not called.
				switch (status) {
				case 0:
					LOG.I("time_stamp_Gold2", "getGoldStatus：onHttpEvent: error");
					notifyFail(cb, -2, "网络异常，稍后重试");
					EventStatistics.reportEvent("EVENT_ON_ERROR", "read_task_status", url2, null, String.valueOf(obj));
					break;

				case 5:
					try {
						LOG.I("time_stamp_Gold2", (new StringBuilder()).append(
								"getGoldStatus：onHttpEvent: data = ")
								.append(obj.toString()).toString());
						JSONObject jData = new JSONObject(String.valueOf(obj));
						int code = jData.optInt("code", -1);
						// Code 0 is success, yet a missing body (-4) or a missing or empty config
						// array (-5) is still reported as failure.
						if(code == 0) {
							JSONObject body = jData.optJSONObject("body");
							if(body == null) {
								reportError("接口响应信息", url2, jData.toString(), null);
								notifyFail(cb, -4, "body == null");
								return;
							}
							JSONArray arr = body.optJSONArray("config");
							if(arr == null || arr.length() == 0) {
								reportError("接口响应信息", url2, jData.toString(), null);
								notifyFail(cb, -5, "未获取到任务完成状态");
								return;
							}
							List<ConfigItem> config = new ArrayList<ConfigItem>();
							if (PluginRely.isDebuggable()) {
								LOG.D("ReadTaskProgressManager", "请求任务状态结果：" + jData.toString());
							}
							int size = arr.length();
							for (int i = 0; i < size; i++) {
								// A null element makes the optInt calls throw, which the catch
								// below turns into code -3.
								JSONObject item = arr.optJSONObject(i);
								ConfigItem task = new ConfigItem();
								task.setId(item.optInt("id"));
								// A timeUnit of 1 keeps time as given; any other value multiplies
								// by 60, so time 5 becomes 300.
								if (item.optInt("timeUnit") == 1) {
									task.setTime(item.optInt("time"));
								} else {
									task.setTime(item.optInt("time") * 60);
								}
								task.setCoin(item.optInt("coin"));
								task.setStatus(item.optInt("status"));
								task.setType(item.optInt("type"));
								task.setPrestigeNum(item.optInt("prestigeNum"));
								task.setNoAdTime(item.optInt("noAdTime"));
								task.setCoin2Cash(item.optInt("coin2Cash"));
								// Absent fields default to a step time of 30 and a receive
								// multiple of 1.0; other missing numbers become 0.
								task.setStepTime(item.optInt("stepTime", 30));
								task.setReceiveMultiple((float) item.optDouble("receive_multiple", 1.0));
								config.add(task);
							}
							final List<ConfigItem> items = config;
							// The finished list is handed to onSuccess on the UI thread.
							PluginRely.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (cb != null) {
										cb.onSuccess(items);
									}
								}
							});
						}
						else {
							reportError("接口响应信息", url2, jData.toString(), null);
							notifyFail(cb, code, jData.optString("msg"));
						}
					}
					catch (Exception e) {
						// Any parse error, including a reply that is not JSON, is reported with
						// the raw text and ends as code -3.
						reportError("解析异常", url2, String.valueOf(obj), e);
						notifyFail(cb, -3, "服务异常，稍后重试");
					}
					break;
				}
			}

		};
		
		if (PluginRely.isDebuggable()) {
			LOG.D("ReadTaskProgressManager", "请求任务状态URL：" + url);
		}
		PluginRely.getUrlString(true, false, url, listener, null);
	}

	/**
	 * Receives at most one result per request, on the UI thread.
	 */
	public static interface TaskStatusCallback {

		public abstract void onFail(int code, String msg);

		public abstract void onSuccess(List<ConfigItem> config);
	}

}
