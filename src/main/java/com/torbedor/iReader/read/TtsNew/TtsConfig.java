package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * Settings of listening that other parts key their own settings by.
 */
public class TtsConfig {

    /**
     * The key of the offline voice now chosen (its code in the reading settings, "" for none):
     * the offline voice data kept for one voice is told apart from another's by it.
     */
    public static String getVoiceKey() {
        String voice = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
        return voice == null ? "" : voice;
    }
}
