/*
 * Maintains per-book recommendation data on disk and reports each recommended page position to a
 * listener. updateRecommend first applies a downloaded zip from the book's temp path, unzipping it
 * into a directory named by its version; otherwise it applies the newest stored version directory.
 * On success it removes older versions, then starts a background refresh unless one is pending for
 * that book. Non-magazine refreshes are throttled by the modification time of an update flag file
 * against a delay in days read from SPHelper. Magazine refreshes use a download task without that
 * check.
 */
package com.vellelor.cata.zyts.recommend2;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.RecommendTask;
import com.torbedor.iReader.online.RecommendDownloadTask;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookPageInfo;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookRecommendUpdater {

	public interface RecommendListener {
		public void onRecommend(String path, int pageIndex, int offsetIndex);
	}

	private RecommendListener listener;
	private int updateDelayDays = 1;
	private static final int INVALID_VERSION = -1;
	private RecommendTask.Callback callback = new RecommendTask.Callback() {

		@Override
		public void onSuccess(String bookPath) {
			removePending(bookPath);
		}

		@Override
		public void onError(String bookPath) {
			removePending(bookPath);
		}
	};
	/**
	 * Books with a refresh in flight, shared by all instances and guarded by the class lock in the
	 * synchronized helpers; a path is added before a task starts and removed by the callback or on
	 * an exception.
	 */
	private static List<String> pendingPaths = new ArrayList<>();

	public BookRecommendUpdater() {
		updateDelayDays = SPHelper.getInstance().getInt("BookRecommendUpdateDelay", 1);
	}

	static void markPending(String bookPath) {
		addPending(bookPath);
	}

	private void deleteOldVersions(String bookRecomendPath) {
		String[] paths = FILE.getVersionDirBelowMax(bookRecomendPath);
		for (String path : paths) {
			if (!TextUtils.isEmpty(path) && FILE.isDirExist(path)) {
				FILE.deleteDirectory(new File(path));
			}
		}
	}

	private boolean applyRecommendInfo(int version, String recordPath) {
		String recablResultPath = PATH.getBookRecomendInfoFile(recordPath);
		if (!FILE.isExist(recablResultPath)) {
			FILE.deleteDirectory(new File(recordPath));
			return false;
		}
		int index = 0;
		List<BookPageInfo> pages = parseRecommendFiles(recordPath, recablResultPath);
		for (BookPageInfo page : pages) {
			if (page != null) {
				for (int pageIndex : page.pageOffsets) {
					if (listener != null) {
						// Offsets are numbered version * 1000 plus a running index across all
						// pages, so the third position of version 3 gets 3002.
						listener.onRecommend(page.bookName, pageIndex, version * 1000 + index++);
					}
				}
			}
		}
		return true;
	}

	private static synchronized void removePending(String bookPath) {
		if (TextUtils.isEmpty(bookPath)) {
			return;
		}
		pendingPaths.remove(bookPath);
	}

	private static synchronized void addPending(String bookPath) {
		if (TextUtils.isEmpty(bookPath)) {
			return;
		}
		pendingPaths.add(bookPath);
	}

	private static synchronized boolean isPending(String bookPath) {
		// An empty path counts as pending, so updateRecommend neither consumes the temp zip nor
		// starts a refresh for it.
		return TextUtils.isEmpty(bookPath) || pendingPaths.contains(bookPath);
	}

	private List<BookPageInfo> parseRecommendFiles(String recordPath, String recablResultPath) {
		List<BookPageInfo> pages = new ArrayList<BookPageInfo>();
		String json = Util.readJson(recablResultPath);
		try {
			// Expects {"files":[{"html":..., "position":[...]}]}; a parse error ends the loop
			// silently and returns the pages built so far.
			JSONArray array = new JSONObject(json).getJSONArray("files");
			for (int i = 0; i < array.length(); i++) {
				BookPageInfo page = new BookPageInfo();
				JSONObject file = (JSONObject) array.get(i);
				page.bookName = recordPath + file.getString("html");
				JSONArray offsets = file.getJSONArray("position");
				page.pageOffsets = new int[offsets.length()];
				for (int p = 0; p < offsets.length(); p++) {
					page.pageOffsets[p] = offsets.getInt(p);
				}
				pages.add(page);
			}
		} catch (Exception e) {
		}
		return pages;
	}

	private void scheduleUpdateCheck(final BookItem item, final ArrayList<String> list, final int position,
			final String bookPath, final String tmpPath, final int version) {
		ThreadPoolManager.execute2(new Runnable() {
			@Override
			public void run() {
				try {
					String flag = PATH.getBookRecomendUpdateFile(bookPath);
					long lastUpdate = FILE.getLastModified(flag);
					// 24L keeps the product in long; with the default of 1 day the window is
					// 86,400,000 ms since the flag file was last modified.
					if (System.currentTimeMillis() - lastUpdate < updateDelayDays * 24L * 3600 * 1000) {
						return;
					}
					FILE.createDir(bookPath);
					// Rewriting the flag file resets its modification time, starting the next
					// throttle window.
					FILE.writeFile(new byte[2], flag);
					markPending(item.mFile);
					RecommendTask task = new RecommendTask();
					task.setCallback(callback);
					task.update(item, list, position, tmpPath, version);
				} catch (Exception e) {
					e.printStackTrace();
					removePending(item.mFile);
				}
			}
		});
	}

	public void updateRecommend(BookItem item, ArrayList<String> list, int position) {
		if (item == null) {
			return;
		}
		boolean pending = isPending(item.mFile);
		boolean success = false;
		String recordPath = PATH.getBookRecomendPath(item.mFile);
		String tempPath = PATH.getBookRecomendTmpFile(item.mFile);
		String version_delete_signal = PATH.getBookRecomendDelSignalFile(item.mFile);
		// A delete-signal file wipes all stored versions before the newest one is looked up.
		if (FILE.isExist(version_delete_signal)) {
			FILE.deleteDirectory(new File(recordPath));
		}
		int version = FILE.getMaxVersion(recordPath);
		String maxVersionPath = FILE.getMaxVersionDir(recordPath);
		// While a refresh for this book is pending, the temp zip is left in place and the newest
		// version directory is applied instead.
		if (FILE.isExist(tempPath) && !pending) {
			version = readVersion(tempPath);
			if (version != INVALID_VERSION) {
				String path = recordPath + version + "/";
				FILE.createDir(path);
				ZipUtil u = new ZipUtil();
				u.unzip(tempPath, path, true);
				success = applyRecommendInfo(version, path);
			}
			// Deleted even when its version could not be read, so that download is not applied on
			// a later call.
			FILE.delete(tempPath);
		} else if (!TextUtils.isEmpty(maxVersionPath)) {
			success = applyRecommendInfo(version, maxVersionPath);
		}

		if (!success) {
			// On failure the refresh task receives version -1 instead of a stored version.
			version = -1;
		} else {
			deleteOldVersions(recordPath);
		}

		if (!pending) {
			if (item.isMagazine()) {
				fetchMagazineRecommend(item, recordPath, tempPath, version);
			} else {
				scheduleUpdateCheck(item, list, position, recordPath, tempPath, version);
			}
		}
	}

	private void fetchMagazineRecommend(final BookItem item, final String bookPath, final String tmpPath,
			final int version) {
		ThreadPoolManager.execute2(new Runnable() {
			@Override
			public void run() {
				try {
					// Unlike scheduleUpdateCheck there is no throttle check here, so a magazine
					// refresh starts on every call that finds no pending one.
					String flag = PATH.getBookRecomendUpdateFile(bookPath);
					FILE.createDir(bookPath);
					FILE.writeFile(new byte[2], flag);
					markPending(item.mFile);
					RecommendDownloadTask task = new RecommendDownloadTask(URL.URL_MAGAZINE_BOOK_RECOMEND);
					task.setCallback(callback);
					task.update(item, tmpPath, version);
				} catch (Exception e) {
					e.printStackTrace();
					removePending(item.mFile);
				}
			}
		});
	}

	private int readVersion(String path) {
		if (!FILE.isExist(path)) {
			return INVALID_VERSION;
		}
		ZipUtil u = new ZipUtil();
		// Reads the version from the info entry inside the zip without extracting it; a missing
		// file, an empty entry or bad JSON give INVALID_VERSION.
		String json = u.readEntry(path, PATH.getBookRecomendInfoFileName());
		if (TextUtils.isEmpty(json)) {
			return INVALID_VERSION;
		}
		int version = INVALID_VERSION;
		try {
			JSONObject jb = new JSONObject(json);
			version = jb.getInt("version");
		} catch (Exception e) {
		}
		return version;
	}

	public void setListener(RecommendListener l) {
		listener = l;
	}

}
