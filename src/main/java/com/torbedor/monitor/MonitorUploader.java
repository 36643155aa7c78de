/*
 * Static helpers that build LogSender instances and start uploads of the monitor logs. uploadLogs
 * runs on its own named thread. When its flag is set, it first parses the monitor config. It then
 * builds a JSON metadata string with the account's user name, creates the monitor sender and
 * uploads, reporting any exception together with the sender's file id. The monitor sender's
 * listener asks the write thread to flush queued entries when an upload starts, while the
 * error-log sender deletes its directory's files after a successful upload. The maximum size and
 * upload URL are read from preferences once and cached in static fields.
 */
package com.torbedor.monitor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.cata.zyts.logupload.LogTopics;
import com.vellelor.cata.zyts.report.ErrorReporter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import java.io.FileInputStream;

public class MonitorUploader
{
	public static final String INNER_CONFIG_FILE = "inner_monitor_config.txt";

	@SuppressLint("SdCardPath")
	public static final String SDCARD_CONFIG_PATH = "/sdcard/monitor.conf";

	public static final String UPLOAD_THREAD_NAME = "Thread_MonitorUpload";
	public static final String UPLOAD_ENABLE_KEY = "mt_channel_err_upload_enable";
	public static final String MAX_SIZE_KEY = "mt_channel_err_maxsize";
	public static final String TIMEOUT_KEY = "mt_channel_err_timeout";
	public static final String UPLOAD_URL_KEY = "mt_channel_err_upload_url";
	public static final String DEFAULT_UPLOAD_URL = URL.URL_LOG_AGENT;
	public static final int DEFAULT_MAX_SIZE = 100 * 1024;
	public static final String EMPTY = "";
	public static final int LOG_MAX_FILES = 3;
	public static final int META_MAX_FILES = 2;

	public final static int TYPE_NONE = 0;
	/**
	 * Entry type used by LogWriteThread.requestFlush for its wake-up marker, whose content is
	 * null.
	 */
	public final static int TYPE_FLUSH = 1;

	public static int cachedMaxSize = 0;
	public static String cachedUploadUrl = null;

	/**
	 * A cached value of 0 or less counts as not loaded, so a stored non-positive value is read
	 * again on every call. The default is 102400 bytes.
	 */
	public static int getMaxSize()
	{
		if (MonitorUploader.cachedMaxSize <= 0)
			MonitorUploader.cachedMaxSize = SPHelper.getInstance().getInt(MAX_SIZE_KEY, MonitorUploader.DEFAULT_MAX_SIZE);
		return MonitorUploader.cachedMaxSize;
	}

	/**
	 * The URL is cached only once it is non-empty; an empty stored URL is read again each time.
	 */
	protected static String getUploadUrl()
	{
		if (TextUtils.isEmpty(MonitorUploader.cachedUploadUrl))
			MonitorUploader.cachedUploadUrl = SPHelper.getInstance().getString(MonitorUploader.UPLOAD_URL_KEY, MonitorUploader.DEFAULT_UPLOAD_URL);
		return MonitorUploader.cachedUploadUrl;
	}

	public static final void uploadLogs(final boolean uploadSkipFlag)
	{
		Thread uploadThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				LogSender channelSender = null;
				try
				{
					if (uploadSkipFlag)
					{
						// the config on the sdcard takes precedence over the bundled one
						MonitorConfigParser configer = new MonitorConfigParser();
						String configTxt = null;
						configTxt = FILE.isExist(MonitorUploader.SDCARD_CONFIG_PATH) ? Util.readString(new FileInputStream(MonitorUploader.SDCARD_CONFIG_PATH)) : Util.readString(APP.getAppContext().getAssets().open(INNER_CONFIG_FILE));
						configer.parse(configTxt);
					}

					// For example, user name "reader01" gives {"user_id":"reader01"}; the name is
					// inserted as is.
					String metaData = "{" + "\"user_id\":" + "\"" + Account.getInstance().getUserName() + "\"" + "}";
					channelSender = MonitorUploader.createMonitorSender(metaData);
					channelSender.upload();
				} catch (Exception e)
				{
					// If the sender was never created, the report carries an empty file id.
					String fileId = MonitorUploader.EMPTY;
					if (channelSender != null)
						fileId = channelSender.getFileId();

					ErrorReporter.getInstance().report(fileId, e, 0);
				}
			}
		});
		uploadThread.setName(UPLOAD_THREAD_NAME);
		uploadThread.start();

	}

	/**
	 * May return null, or a sender without options, because any Throwable during setup is caught
	 * and printed. Unlike the monitor sender, this one uses the configurable upload URL.
	 */
	public static final LogSender createErrLogSender()
	{
		LogSender sender = null;
		try
		{
			sender = new LogSender(PATH.getMonitorHttpChannelErrLogPath(), MonitorUploader.EMPTY, MonitorUploader.getUploadUrl(), LogTopics.networkExceptionEvent);
			sender.setListener(new LogSender.LogSenderListener()
			{
				@Override
				public void onUploadFinish(LogSender sender, boolean success)
				{
					if (success)
					{
						FILE.deleteFilesInDirectory(PATH.getMonitorHttpChannelErrLogPath());
					}
				}

				@Override
				public void onUploadStart(LogSender sender)
				{
				}
			});
			Bundle bundle = MonitorUploader.buildErrLogOptions();
			sender.setOptions(bundle);
		} catch (Throwable t)
		{
			t.printStackTrace();
		}
		return sender;
	}

	/**
	 * maxSize comes from getMaxSize, so it follows the stored preference value.
	 */
	private static final Bundle buildErrLogOptions()
	{
		Bundle args = new Bundle();
		args.putBoolean("compress", true);
		args.putBoolean("encrypt", true);
		args.putInt("maxFiles", MonitorUploader.LOG_MAX_FILES);
		args.putInt("maxSize", MonitorUploader.getMaxSize());
		return args;
	}

	/**
	 * No maxSize entry is set here; the metadata string travels to the sender inside the options.
	 */
	private static final Bundle buildMetaOptions(String metaData)
	{
		Bundle args = new Bundle();
		args.putString("metaData", metaData);
		args.putBoolean("compress", true);
		args.putBoolean("encrypt", true);
		args.putInt("maxFiles", MonitorUploader.META_MAX_FILES);
		return args;
	}

	public static final LogSender createMonitorSender(final String metaInfoJson)
	{
		// Uploads the monitor log directory that LogWriteThread writes to, using the fixed agent
		// URL.
		LogSender sender = new LogSender(PATH.getMonitorLogPath(), MonitorUploader.EMPTY, URL.URL_LOG_AGENT, LogTopics.userFeedbackEvent);
		sender.setListener(new LogSender.LogSenderListener()
		{
			LogWriteThread writeThread;

			{
				// This instance initializer fetches the write thread when the listener is created,
				// not when the upload starts.
				writeThread = APP.getMonitorQueueHandler();
			}

			@Override
			public void onUploadFinish(LogSender sender, boolean success)
			{
				if (writeThread != null)
					writeThread.onIdle();
			}

			@Override
			public void onUploadStart(LogSender sender)
			{
				// write out queued entries before the log files are uploaded
				if (writeThread != null)
				{
					// Blocks the calling thread for up to 5 seconds while the pending batch is
					// written to disk.
					writeThread.requestFlush();
				}
			}
		});
		Bundle bundle = MonitorUploader.buildMetaOptions(metaInfoJson);
		sender.setOptions(bundle);
		return sender;
	}
}
