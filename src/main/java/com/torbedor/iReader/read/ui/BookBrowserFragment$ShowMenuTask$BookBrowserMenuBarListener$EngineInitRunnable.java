/*
 * When run, opens the recorded book if `ChapterRecBookManager` asks for it and otherwise finishes
 * the reader. If the engine is still not ready while an EPUB counts as opened, it also reports a
 * failed engine-init task carrying the book id.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;

import java.util.HashMap;
import java.util.Map;

class BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$EngineInitRunnable implements Runnable {
    @Override
    public void run() {
        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
            listener.menuTask.owner.openRecordBook();
        } else {
            listener.menuTask.owner.finish();
        }
        if (!listener.menuTask.owner.engineReady && listener.menuTask.owner.isEpubOpened()) {
            Map<String, String> eventInfo = new HashMap<String, String>();
            // `is_download_book` is "true" only for a positive `downloadBookId`; 0 or a negative
            // value gives "false".
            if (IreaderApplication.downloadBookId > 0L) {
                eventInfo.put("is_download_book", "true");
            } else {
                eventInfo.put("is_download_book", "false");
            }
            SensorsTracker.trackTask("task_toufang_engineiniti_req", 6, "fail", "eng5", "" + listener.menuTask.owner.getBookIdString()
                   , eventInfo);
        }
    }

    /**
     * The fragment is reached through `listener.menuTask.owner`.
     */
    final BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener listener;

    BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$EngineInitRunnable(
            BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener menuBarListener) {
        super();
        listener = menuBarListener;
    }
}
