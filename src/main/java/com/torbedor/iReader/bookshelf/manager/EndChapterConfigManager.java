package com.torbedor.iReader.bookshelf.manager;

import com.vellelor.cata.zyts.config.ReadingConfig;

/**
 * The chapter-end recommendation's configuration, as the main screen's TipManager loaded it.
 */
public class EndChapterConfigManager {

    public static ReadingConfig getRecommendConfig() {
        return TipManager.INSTANCE.getConfig();
    }
}
