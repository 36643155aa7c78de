/*
 * Runnable that reloads whichever chapter the manager holds when it runs, reading bookId and
 * chapterId then, not when posted.
 */
package com.torbedor.iReader.voice.media;

class PlayRetryTask implements Runnable {

    final TokenRequestCallback callback;

    PlayRetryTask(TokenRequestCallback tokenRequestCallback) {
        callback = tokenRequestCallback;
    }

    @Override
    public void run() {
        callback.manager.loadChapter(callback.manager.bookId, callback.manager.chapterId);
    }
}
