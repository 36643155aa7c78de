/*
 * Background writer that takes LogEntry objects from MonitorQueue, joins their content into
 * batches of lines ending in "\r\n", and appends each batch to numbered files in the monitor log
 * directory. requestFlush, called from another thread, sets drainRequested, queues a marker entry
 * to wake the blocked take, and waits on lock. collectBatch then drains the queue and sets
 * batchReady. writeBytes clears that flag and notifies the waiter once the batch is written.
 */
package com.torbedor.monitor;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

public class LogWriteThread extends Thread {
	private OutputStream outputStream;
	private LogEntry lastEntry;
	private StringBuilder batchBuffer;
	private Object lock;
	private volatile boolean batchReady;
	private volatile boolean drainRequested;
	private boolean quit;
	private String currentPath;
	private static final int ROTATE_FILE_COUNT = 5;
	/**
	 * 1000 / 20 = 50 entries per batch. Without a flush request, nothing is written until 50
	 * non-empty entries have arrived.
	 */
	private static final int MAX_LINES_PER_BATCH = 1000 / 20;
	private static final int MAX_WAIT_MS = 10000;
	/**
	 * 200 * 1024 = 204800 bytes, the size at which a new log file is started.
	 */
	private static final int MAX_FILE_SIZE = 200 * 1024;

	public LogWriteThread() {
		batchBuffer = new StringBuilder();
		lock = new Object();
		setName("Thread_Monitor");
	}

	/**
	 * File names are integers appended directly to the log path, so that path must end with a
	 * separator. For example, with files 3 to 7 and file 7 at 210000 bytes, the size exceeds
	 * 204800 and there are five files, so file 3 is deleted and file 8 is opened. With no files,
	 * the first one is named 0.
	 */
	private OutputStream openLogFile() {

		String rootPath = PATH.getMonitorLogPath();
		LogFileInfo fileInfo = scanLogFiles(rootPath);
		int size = (int) FILE.getSize(fileInfo.newestPath);
		String openPath;

		if (size > MAX_FILE_SIZE && fileInfo.fileCount >= ROTATE_FILE_COUNT) {
			FILE.delete(fileInfo.oldestPath);
		}

		boolean createNew = TextUtils.isEmpty(fileInfo.newestPath) || size >= MAX_FILE_SIZE;
		openPath = createNew ? (rootPath + (fileInfo.newestIndex + 1)) : fileInfo.newestPath;

		try {
			// The open stream is reused while the target file stays the same, so a new stream is
			// opened only when the file changes.
			if (outputStream != null && openPath.equals(currentPath)) {
				return outputStream;
			}
			File file = new File(openPath);
			if (!file.exists()) {
				if (file.createNewFile()) {

				} else {
					throw new IOException();
				}
			}
			LOG.E("LOG", "LogFile:" + openPath);

			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
			currentPath = openPath;
			return outputStream = new BufferedOutputStream(new FileOutputStream(file, true));
		} catch (Exception e) {
			return null;
		}
	}

	private void writeBytes(OutputStream os, byte[] bytes) {
		if (os != null) {
			if (bytes != null) {
				try {
					os.write(bytes);
					os.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// This runs even when nothing was written, so a thread waiting in requestFlush is also
		// released after an empty batch.
		if (batchReady) {
			batchReady = false;
			synchronized (lock) {
				lock.notify();
			}
		}

	}

	private String collectBatch() {

		batchBuffer.delete(0, batchBuffer.length());
		int entries = 0;
		boolean flushing = false;

		try {
			while (!quit && entries < MAX_LINES_PER_BATCH) {
				// take() blocks until an entry arrives. The flush marker has null content, so it
				// wakes the loop without adding a line.
				lastEntry = MonitorQueue.getQueue().take();
				if (lastEntry != null && !TextUtils.isEmpty(lastEntry.content)) {
					batchBuffer.append(lastEntry.content);
					batchBuffer.append("\r\n");
					entries++;
				}

				if (drainRequested) {
					flushing = true;
					break;
				}
			}

			if (flushing) {
				batchReady = true;
				drainRequested = false;

				// drain remaining entries from queue
				LinkedList<LogEntry> remaining = new LinkedList<>();
				MonitorQueue.getQueue().drainTo(remaining);
				for (LogEntry entry : remaining) {
					if (entry != null && !TextUtils.isEmpty(entry.content)) {
						batchBuffer.append(entry.content);
						batchBuffer.append("\r\n");
					}
				}
			}
		} catch (Exception e) {
		}
		return batchBuffer.toString();
	}

	public void onIdle() {

	}

	/**
	 * Files whose names don't parse as integers are skipped and not counted. An index of -1 means
	 * no numbered file was found.
	 */
	private LogFileInfo scanLogFiles(String path) {
		File rootDir = new File(path);
		LogFileInfo info = new LogFileInfo();

		if (rootDir.exists() && rootDir.isDirectory()) {

			File[] found = rootDir.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return pathname.isFile();
				}
			});

			if (found != null) {
				for (int i = 0; i < found.length; i++) {
					try {
						String name = found[i].getName();
						int index = Integer.parseInt(name);
						info.fileCount++;

						if (index > info.newestIndex) {
							info.newestIndex = index;
							info.newestPath = path + name;
						}

						if (index < info.oldestIndex || info.oldestIndex == -1) {
							info.oldestIndex = index;
							info.oldestPath = path + name;
						}
					} catch (Exception e) {
					}
				}
			}

		}
		return info;
	}

	public void requestFlush() {
		drainRequested = true;
		try {
			// the marker wakes the writer; wait until the pending batch has been written
			MonitorQueue.getQueue().put(new LogEntry(MonitorUploader.TYPE_FLUSH, null));

			// Waits only if the writer hasn't already finished the batch, and for at most 5
			// seconds.
			synchronized (lock) {
				if (drainRequested || batchReady) {
					lock.wait(5 * 1000);
				}
			}
		} catch (Exception e) {
		}
	}

	public void run() {

		while (!quit) {
			String content = collectBatch();
			if (TextUtils.isEmpty(content)) {
				writeBytes(null, null);
				continue;
			}

			try {
				byte[] bytes = content.getBytes("utf-8");
				OutputStream os = new WrappedOutputStream(openLogFile());
				writeBytes(os, bytes);
			} catch (Exception e) {
			}
		}

	}

	class LogFileInfo {
		int fileCount;
		String newestPath;
		String oldestPath;
		int oldestIndex = -1;
		int newestIndex = -1;
	}

}
