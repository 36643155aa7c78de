/*
 * Sends open-book failure events to a logging endpoint on one background HandlerThread, shared
 * through a lazily created singleton. submit queues the params map; upload wraps it with the
 * buffered error log and device or user fields, signs the result, posts it, and only logs the
 * outcome. The error log is a StringBuilder that appendErrorLog and clearErrorLog change through
 * the application's post. buildFailurePayload takes it and resets it under the same instance lock,
 * so each entry goes out in one upload at most.
 */
package com.vellelor.cata.zyts.report;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.repair.ReportDataUtil;
import com.torbedor.iReader.Platform.Collection.behavior.repair.ReportRequest;
import com.torbedor.iReader.Platform.Collection.behavior.repair.ReportResponse;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.report.ReportDispatcher;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenBookUploader {

	/**
	 * All uploads run one after another on this single background looper.
	 */
	private HandlerThread uploadThread;
	private Handler uploadHandler;

	/**
	 * Null means there is nothing buffered. It is guarded by this object's monitor.
	 */
	private StringBuilder errorLog;

	/**
	 * The holder class is loaded on the first getInstance call, so the thread starts then and only
	 * once.
	 */
	private static class InstanceHolder {
		public final static OpenBookUploader INSTANCE = new OpenBookUploader();
	}

	public static OpenBookUploader getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private OpenBookUploader() {
		uploadThread = new HandlerThread("OpenBookSlientUploader", Process.THREAD_PRIORITY_BACKGROUND);
		// Registered with the crash handler before start.
		CrashHandler.getInstance().wrapIgnoreThread(uploadThread);
		uploadThread.start();
		uploadHandler = new Handler(uploadThread.getLooper());
	}

	/**
	 * The network check and the null check both run on the upload thread when the task runs, not
	 * at submit time. Dropped params are not kept.
	 */
	public void submit(final Map<String, String> params) {
		uploadHandler.post(new Runnable() {
			@Override
			public void run() {
				if (Device.getNetworkType() != DeviceInfor.NET_TYPE_NONE && params != null) {
					upload(params);
				}
			}
		});
	}

	/**
	 * Returns an empty string if building fails, and the upload still goes ahead with it.
	 */
	private String buildPublicParams() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", Account.getInstance().getUserName());
			jsonObject.put("device_id", ReportDataUtil.getDeviceId(APP.getAppContext()));
			jsonObject.put("app_version", Device.APP_UPDATE_VERSION);
			jsonObject.put("network", DeviceInfor.getNetAndApnType(APP.getAppContext()) + "");
			jsonObject.put("channel_id", Device.channelId);
			jsonObject.put("app_platform", "501656");
			jsonObject.put("model_number", DeviceInfor.mModelNumber + "");
			jsonObject.put("android_release", Build.VERSION.RELEASE + "");
			jsonObject.put("ts", System.currentTimeMillis() + "");
			return jsonObject.toString();
		} catch (JSONException e) {
			LOG.e("OpenBookSlientUploader : buildPublicParams fail::", e);
		}
		return "";
	}

	private void upload(Map<String, String> params) {
		// Checked again, since this may also run in a later task after the network has dropped.
		if (Device.getNetworkType() == DeviceInfor.NET_TYPE_NONE) {
			return;
		}
		try {
			boolean uploadSuccess = false;
			// The map's entries become the fields of the event's data object.
			JSONObject eventInfo = new JSONObject(params);
			String data = buildFailurePayload(eventInfo);
			ReportRequest request = new ReportRequest(1);
			
			ArrayMap<String, String> uploadParams = new ArrayMap<>();
			uploadParams.put("data", data);
			uploadParams.put("public_params", buildPublicParams());
			uploadParams.put("topic", "android.ireader.failed.slient");
			uploadParams.put("sign_type", "MD5");
			// The signature is computed before the sign entry itself is added.
			String sign = ReportDataUtil.signParams(uploadParams, "topic");
			uploadParams.put("sign", sign);
			
			request.setParams(uploadParams);
			ReportResponse response = request.execute(ReportDispatcher.pickDomain() + "log_agent/rlog");
			// Success needs HTTP 200 and a body code of 0; a body without a code reads as -1. A
			// failure is only logged and never retried, and the error log taken for this payload
			// is not restored.
			if (response != null && response.code == 200) {
				String bodyText = response.bodyText;
				JSONObject bodyJson = new JSONObject(bodyText);
				int code = bodyJson.optInt("code", -1);
				if (code == 0) {
					uploadSuccess = true;
				}
				if (uploadSuccess) {
					LOG.d("OpenBookSlientUploader : upload success");
				} else {
					LOG.e("OpenBookSlientUploader : upload fail because of return code is not zero");
				}
			} else {
				LOG.e("OpenBookSlientUploader : upload fail because of HTTP code is not 200");
			}
		} catch (IOException e) {
			LOG.e("OpenBookSlientUploader : upload fail because of IOException");
		} catch (JSONException e) {
			LOG.e("OpenBookSlientUploader : upload fail because of JSONException");
		} catch (NullPointerException e) {
			LOG.e("OpenBookSlientUploader : upload fail because of NullPointerException");
		} catch (Exception e) {
			LOG.e("OpenBookSlientUploader : upload fail because of Exception");
		}
	}

	/**
	 * Produces {event_id, params: {data, error_record, p26: SDK_INT}}, with error_record "" when
	 * nothing is buffered.
	 */
	private String buildFailurePayload(JSONObject eventInfo) throws JSONException {
		JSONObject dataObject = new JSONObject();
		dataObject.put("data", eventInfo);
		String errorLog;
		synchronized (this) {
			if (this.errorLog != null) {
				errorLog = this.errorLog.toString();
				// The buffer is taken and cleared under the same lock as appends, so later
				// entries are kept for the next upload.
				this.errorLog = null;
			} else {
				errorLog = "";
			}
		}
		dataObject.put("error_record", errorLog);
		dataObject.put("p26", Build.VERSION.SDK_INT);

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("event_id", "android.ireader.openbook.fail");
		jsonObject.put("params", dataObject);
		return jsonObject.toString();
	}

	/**
	 * Runs later through the application's post, so an append posted earlier still lands before
	 * the clear.
	 */
	public void clearErrorLog() {
		IreaderApplication.getInstance().post(new Runnable() {
			@Override
			public void run() {
				synchronized (OpenBookUploader.this) {
					errorLog = null;
				}
			}
		});
	}

	/**
	 * Entries are joined by CRLF and "## ". Example: appending "A" and then "B" gives "A,
	 * time=<t>)\r\n## B, time=<t>)", where each time is formatted to milliseconds.
	 */
	public void appendErrorLog(final String errorMsg) {
		IreaderApplication.getInstance().post(new Runnable() {
			@Override
			public void run() {
				synchronized (OpenBookUploader.this) {
					if (errorLog == null) {
						errorLog = new StringBuilder();
					} else {
						errorLog.append("\r\n## ");
					}
					errorLog.append(errorMsg);
					errorLog.append(", time=");
					errorLog.append(Util.getTimeFormatStr(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss SSS"));
					errorLog.append(")");
				}
			}
		});
	}
}
