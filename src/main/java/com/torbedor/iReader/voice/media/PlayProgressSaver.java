/*
 * Saves listening progress by writing each chapter as JSON to a per-book file, updating the book's
 * database row and adding a read-history entry. Saves run on a dedicated HandlerThread when
 * playback starts, when it stops or pauses after playing, and at most once per 30 seconds of
 * position updates. Loading a different chapter deletes the book's saved chapter file. Media
 * errors are shown as toasts.
 */
package com.torbedor.iReader.voice.media;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.logic.DownloadDataManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.exception.MediaException;
import com.vellelor.cata.zyts.history.ReadHistoryManager;
import com.vellelor.cata.zyts.progress.ReadProgressRecorder;

public class PlayProgressSaver implements PlayTasker {
	/**
	 * Previous state seen by onPlayerStateChanged, used to detect leaving PLAYING.
	 */
	private int lastState = 0;
	/**
	 * Starts at 0, so the first position update always triggers a save.
	 */
	private long lastSaveTime;
	private HandlerThread saveThread;
	private Handler saveHandler;
	/**
	 * Starts the save thread at construction; posted saves run on its looper one at a time, in
	 * posting order.
	 */
	public PlayProgressSaver() {
		saveThread = new HandlerThread("进度保存线程");
		saveThread.start();
		saveHandler = new Handler(saveThread.getLooper());
	}

	public static void saveChapter(ChapterBean albumInfo) {
		saveProgress(albumInfo, -1);
	}

	/**
	 * A chaptercount of zero or less, such as the -1 from saveChapter, leaves the book's stored
	 * total chapter count unchanged.
	 */
	public static void saveProgress(final ChapterBean albumInfo, int chaptercount) {
		if (albumInfo != null) {
			int position = albumInfo.mPosition;
			int duration = albumInfo.mDuration;
			String chapterJson = JsonUtil.toJson(albumInfo);
			if (!TextUtils.isEmpty(chapterJson)) {
				String path = DownloadDataManager.getInstance().getPathProvider(albumInfo.mType)
						.getPath(String.valueOf(albumInfo.mBookId));
				// Looks up the book row using type 26; if it is missing, a history entry is built
				// from the chapter itself.
				BookItem book = DBAdapter.getInstance().queryBookID(albumInfo.mBookId, 26);
				if (book != null) {
					book.mCurChapName = albumInfo.mChapterName;
					book.mCurChapIndex = albumInfo.mChapterId;
					// A book counts as read once the current chapter index is non-zero.
					if (book.mCurChapIndex != 0) {
						book.mHasRead = 1;
					}
					if (chaptercount > 0) {
						book.mTotalChapCount = chaptercount;
					}
					book.mReadPercent = albumInfo.percent;
					ReadHistoryManager.getInstance().addHistory(ReadHistoryModel.create(book, 26));
					DBAdapter.getInstance().updateBook(book);
				} else {
					ReadHistoryManager.getInstance().addHistory(new ReadHistoryModel(albumInfo, VoiceMediaManager.getInstance().bookType));
				}
				// The JSON file is written whether or not a book row exists, but only when
				// serialization gives a non-empty string.
				FILE.writeFile(chapterJson.getBytes(), path);
			}
		}
	}

	@Override
	public void loadFeeTasker(ChapterBean albumInfo) {

	}

	@Override
	public void loadFeeTaskerFinish(ChapterBean albumInfo) {

	}

	/**
	 * Deletes the saved chapter file when the stored chapter differs from the requested one; for
	 * example, stored chapter 12 with cid 13 deletes it, and no stored chapter does nothing.
	 */
	@Override
	public void loadPlayTasker(int bookid, int cid) {
		ChapterBean chapter = VoiceMediaManager.getInstance().getChapter(bookid);
		if (chapter != null) {
			if (chapter.mChapterId != cid) {
				String path = DownloadDataManager.getInstance().getPathProvider(chapter.mType)
						.getPath(String.valueOf(bookid));
				FILE.delete(path);
			}
		}
	}

	@Override
	public void loadPlayTaskerFinish(ChapterBean albumInfo, String filepath) {
		ReadProgressRecorder.getInstance().recordChapter(albumInfo.mBookId, albumInfo.mChapterId);
		saveChapter(albumInfo);
	}

	@Override
	public void cancel(int bookid, int cid) {

	}

	/**
	 * Saves on PLAYING, or on STOPPED or PAUSED right after PLAYING; PAUSED followed by STOPPED
	 * does not save, and lastState updates every time.
	 */
	@Override
	public void onPlayerStateChanged(final ChapterBean current, String mediaPath, int state) {
		if (current == null) {
			return;
		}
		// save when playback starts, or when it stops or pauses after playing
		if (state == VoiceMediaManager.STATE_PLAYING || (lastState == VoiceMediaManager.STATE_PLAYING && (state == VoiceMediaManager.STATE_STOPPED || state == VoiceMediaManager.STATE_PAUSED))) {
			saveHandler.post(new Runnable() {
				@Override
				public void run() {
					saveChapter(current);
				}
			});
		}
		lastState = state;
	}

	@Override
	public void onPlayPositionChanged(final ChapterBean current, int position) {
		// 30秒保存一次
		if (System.currentTimeMillis() - lastSaveTime > 1000 * 30) {
			saveHandler.post(new Runnable() {
				@Override
				public void run() {
					saveChapter(current);
				}
			});
			// The timer resets when the save is posted, not when it finishes.
			lastSaveTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onBufferingProgressChanged(ChapterBean current, int percent) {

	}

	@Override
	public void onCompletion(ChapterBean next) {
	}

	@Override
	public void onMediaParepared(ChapterBean current, int duration) {

	}

	/**
	 * Only a MediaException produces a toast, using its own message; other exceptions show
	 * nothing.
	 */
	@Override
	public void onMediaError(int bookid, int cid, Exception e) {
		boolean isMediaError = e instanceof MediaException;
		String msg = isMediaError ? e.getMessage() : (e instanceof NetworkErrorException ? APP.getString(R.string.reminder_update_fail) : e.getMessage());
		if (isMediaError) {
			APP.showToast(msg);
		}
	}

	@Override
	public int getWeight() {
		return 0;
	}

	@Override
	public void setWeight(int mWeight) {

	}
}
