package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.ui.fetcher.ChapterEndConfigFetcher;
import com.vellelor.cata.zyts.config.ReadingConfig;

/**
 * Loads the chapter-end tips' configuration (when and how often a book is recommended at the end
 * of a chapter) from the server and keeps it for the reader.
 */
public class TipManager {
    public static final TipManager INSTANCE = new TipManager();

    private volatile ReadingConfig config;
    private boolean loading;

    public void loadTips() {
        if (loading) {
            return;
        }
        loading = true;
        new ChapterEndConfigFetcher(new ChapterEndConfigFetcher.ConfigCallback() {
            @Override
            public void onSuccess(ReadingConfig readingConfig) {
                config = readingConfig;
                loading = false;
            }

            @Override
            public void onFail() {
                loading = false;
            }
        }).fetch();
    }

    /** The configuration last loaded; null before the first answer. */
    ReadingConfig getConfig() {
        return config;
    }
}
