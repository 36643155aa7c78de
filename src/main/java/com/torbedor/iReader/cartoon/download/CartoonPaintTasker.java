/*
 * Manages the download of one paint of a cartoon book and reports each state change to
 * CartoonDownloadManager. A tasker built with a URL downloads straight away. Otherwise startTask
 * first queues a HeadDownloadTask with CartoonHeadManager, and its EVENT_LOADED event reads the
 * head file to get the epub URL before the paint download continues. The inner PaintDownload
 * forwards error, finish, progress, cancel, pause, wait and start events to the manager. After a
 * finished download, or when the paint file already exists, completeTask runs an
 * EpubDecompressTask if no epub exists yet.
 */
package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import ec.StringUtils;

import j7.CartoonPaths;

import o6.CartoonDownloadInfo;
import o6.CartoonDownloadStore;
import o6.EpubDecompressTask;

import t6.CartoonHeadManager;
import t6.HeadDownloadListener;
import t6.HeadDownloadTask;

public class CartoonPaintTasker {
	public String taskTag;
	public String bookId;
	public int paintId;
	public String paintPath;
	public String headPath;
	public String savePath;
	public PaintDownload paintDownload;
	public HeadDownloadTask downloadTask;
	public boolean cacheHead;

	/**
	 * Uses the head route: the download URL is empty, so startTask queues a head download with
	 * this tag and save path.
	 */
	public CartoonPaintTasker(String bookId, int paintId, String taskTag, String savePath) {
		this.bookId = bookId;
		this.paintId = paintId;
		this.taskTag = taskTag;
		this.savePath = savePath;

		paintDownload = new PaintDownload();
		paintDownload.init("", PATH.getPaintPath(bookId, String.valueOf(paintId)), 0, true);
		cacheHead = false;
	}

	/**
	 * Uses the direct route: the URL is set here, so startTask skips the head download, and
	 * taskTag and savePath are not used.
	 */
	public CartoonPaintTasker(String bookId, int paintId, String url) {
		this.bookId = bookId;
		this.paintId = paintId;
		this.taskTag = "";

		paintDownload = new PaintDownload();
		paintDownload.init(URL.appendURLParam(url), PATH.getPaintPath(bookId, String.valueOf(paintId)), 0, true);
		cacheHead = false;
	}

	/**
	 * downloadTask is null on the direct route, so only the paint download is cancelled there.
	 */
	public void cancelTask() {
		if (downloadTask != null) {
			downloadTask.cancel();
		}
		if (paintDownload != null) {
			paintDownload.cancel();
		}
	}

	public DOWNLOAD_INFO getDownloadInfo() {
		if (paintDownload == null) {
			return null;
		}
		return paintDownload.mDownloadInfo;
	}

	public void markWaiting() {
		if (paintDownload != null) {
			paintDownload.waiting();
		}
	}

	public void pauseTask() {
		if (paintDownload != null) {
			paintDownload.pause();
		}
	}

	public void setCacheHead(boolean cacheHead) {
		this.cacheHead = cacheHead;
	}

	public void startTask() {
		// The URL stored at construction decides the route: a non-empty URL downloads directly,
		// while an empty URL fetches the head first.
		if (!StringUtils.isEmpty(paintDownload.mDownloadInfo.mDownloadURL)) {
			startDownloadOrSkip(PATH.getPaintPath(bookId, String.valueOf(paintId)), paintDownload.mDownloadInfo.mDownloadURL);
			return;
		}

		String headPath_ = PATH.getCartoonPaintHeadPath(bookId, String.valueOf(paintId));
		String paintPath_ = PATH.getPaintPath(bookId, String.valueOf(paintId));
		// The head path is put into the task info so that EVENT_LOADED can later load the head
		// from info.headPath.
		CartoonDownloadInfo.TaskInfo mTaskInfo = new CartoonDownloadInfo.TaskInfo(bookId, paintId, 0, paintPath_, 11, headPath_);
		downloadTask = new HeadDownloadTask(taskTag, mTaskInfo);
		downloadTask.setSavePath(savePath);

		CartoonHeadManager.getInstance().addTask(downloadTask);

		// The listener is attached before the manager starts the task by key, so it is in place
		// when the task is started.
		downloadTask.setListener(downloadListener);
		CartoonHeadManager.getInstance().startTask(downloadTask.getTaskKey());
	}

	private void cancelRegistration() {
		// Every PaintDownload state override calls this after its super call, so the manager sees
		// the new status.
		CartoonDownloadManager.getInstance().onTaskStatusChange(this);
	}

	private void removeFromManager() {
		CartoonDownloadManager.getInstance().removeTask(this);
	}

	private void logProgress() {
		// getDownloadInfo is not null here because this runs only from PaintDownload.onRecv, which
		// means paintDownload exists.
		LOG.I("1Tasker", " Status:" + getDownloadInfo().downloadStatus + " PaintId:" + paintId);

		CartoonDownloadManager.getInstance().onTaskProgress(this);
	}

	private void completeTask() {
		CartoonDownloadManager.getInstance().onTaskFinish(this);
		// The manager is told the task is finished before decompression starts, and bookId must
		// parse as an int, otherwise parseInt throws.
		String epubpPath = CartoonPaths.getEpubPath(Integer.parseInt(bookId), paintId);
		if (!FILE.isExist(epubpPath)) {
			EpubDecompressTask decompriseEpub = new EpubDecompressTask(bookId, paintId, false, new EpubDecompressTask.Callback());
			decompriseEpub.execute();
		}
	}

	// 开始下载或者跳过
	private void startDownloadOrSkip(String epubpPath, String url) {
		if (StringUtils.isEmpty(url)) {
			removeFromManager();
			return;
		}
		// The file checked is the paint path passed in; when it exists, completeTask runs without
		// starting a download.
		if (FILE.isExist(epubpPath)) {
			// 本地已经存在，直接按下载完成处理
			completeTask();
			return;
		}
		if (paintDownload != null) {
			paintDownload.setURL(url);
			paintDownload.start();
		}
	}

	public HeadDownloadListener downloadListener = new HeadDownloadListener() {
		@Override
		public void onEvent(int flag, CartoonDownloadInfo.TaskInfo info) {
			// EVENT_LOADED loads the head and continues to the paint download. EVENT_FAILED drops
			// the tasker. EVENT_LOCAL only notifies the manager. Any other flag is ignored.
			switch (flag) {
			case HeadDownloadTask.EVENT_LOADED:
				CartoonPaintHead head = CartoonHeadManager.getInstance().loadHead(info.headPath);
				if (head == null) {
					removeFromManager();// 如果拿不到Head直接从列表中删除
					return;
				}
				startDownloadOrSkip(info.paintPath, head.mEpubURL);
				// Caching runs only after the download has been started or skipped, and only when
				// setCacheHead(true) was called.
				if (cacheHead) {
					CartoonHeadManager.getInstance().cacheHead(info.headCacheKey, info, head);
				}
				break;
			case HeadDownloadTask.EVENT_FAILED:
				removeFromManager();
				break;
			case HeadDownloadTask.EVENT_LOCAL:
				CartoonDownloadManager.getInstance().notifyPaint(bookId, info.paintId);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 单画下载，下载状态变化时通知管理器
	 */
	@SuppressWarnings("serial")
	public class PaintDownload extends Download {

		@Override
		public void onError() {
			super.onError();
			removeFromManager();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			completeTask();
		}

		@Override
		public void onRecv() {
			super.onRecv();
			logProgress();
		}

		@Override
		public void cancel() {
			super.cancel();
			cancelRegistration();
		}

		@Override
		public void pause() {
			super.pause();
			cancelRegistration();
		}

		@Override
		public void waiting() {
			super.waiting();
			cancelRegistration();
		}

		@Override
		public void start() {
			// Any exception from the start or from the manager notification is logged and
			// swallowed, so startTask returns normally.
			try {
				super.start();
				cancelRegistration();
			} catch (Exception e) {
				LOG.e(e);
			}

		}

		@Override
		public void save() {
			super.save();
			String headPath_ = PATH.getCartoonPaintHeadPath(bookId, String.valueOf(paintId));
			CartoonPaintHead head = CartoonHeadManager.getInstance().loadHead(headPath_);
			// When no head can be loaded from the head path, no download record is saved.
			if (head != null) {
				CartoonDownloadStore.saveRecord(bookId, paintId, 1, head.mBookName);
			}
		}

		@Override
		public void cancelDownload() {
			super.cancelDownload();
			cancelRegistration();

		}

	}
}
