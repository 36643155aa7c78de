package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.read.Config.ConfigChanger;

/**
 * The settings of the notes (ideas) the user publishes from the reader. After a post that the
 * server turned down, the settings are marked to be read again.
 */
public class IdeaSettingsManager {

    private static final IdeaSettingsManager INSTANCE = new IdeaSettingsManager();

    private boolean needRefresh;

    public static IdeaSettingsManager getInstance() {
        return INSTANCE;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** An idea was published: the idea lists load anew. */
    public void onIdeaPublished() {
        needRefresh = true;
    }

    /** Ideas are sent for the writer alone (not shown to others), or to all. */
    public void setOnlyForSelf(boolean onlyForSelf) {
        new ConfigChanger().enableSendIdeaOnlyForself(onlyForSelf);
    }
}
