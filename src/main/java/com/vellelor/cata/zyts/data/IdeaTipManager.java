package com.vellelor.cata.zyts.data;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Whether the reader still shows the tip on paragraphs that nobody has written ideas on yet: once
 * the ideas of a paragraph have come from the server (HighLightIdeaLoader), the tip is no longer
 * needed. Kept in the preferences.
 */
public class IdeaTipManager {
    private static final String KEY_SHOW_TIP = "idea_show_tip";
    private static final IdeaTipManager INSTANCE = new IdeaTipManager();

    public static IdeaTipManager getInstance() {
        return INSTANCE;
    }

    public void setShowTip(boolean show) {
        SPHelper.getInstance().setBoolean(KEY_SHOW_TIP, show);
    }
}
