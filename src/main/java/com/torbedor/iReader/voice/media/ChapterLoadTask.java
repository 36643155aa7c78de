/*
 * Runnable posted to the manager's handler that reloads the chapter held by the given buy
 * callback, using that chapter's own ids.
 */
package com.torbedor.iReader.voice.media;

class ChapterLoadTask implements Runnable {
    final ChapterBuyCallback callback;

    ChapterLoadTask(ChapterBuyCallback chapterBuyCallback) {
        callback = chapterBuyCallback;
    }

    @Override
    public void run() {
        callback.manager.loadChapter(callback.chapter.mBookId, callback.chapter.mChapterId);
    }
}
