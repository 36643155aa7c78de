package com.torbedor.iReader.read.TtsNew;

import android.text.TextUtils;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ConfigRead;

/**
 * The voices of listening: the mode (0 local, 1 online), the chosen voice of each mode, and the
 * voices to choose from in each (codes with their names). There is no speech engine on the device
 * to offer more voices, so each mode offers the voice the reading settings hold.
 */
public class TtsVoiceInfo {

    private static final String[] MODE_NAMES = {"本地语音", "在线语音"};

    /** The mode, -1 when unknown. */
    public int type = -1;
    public String voiceLocal;
    public String voiceOnline;

    private String[] localCodes = new String[0];
    private String[] localNames = new String[0];
    private String[] onlineCodes = new String[0];
    private String[] onlineNames = new String[0];

    /** The voices and choices held by the reading settings. */
    public static TtsVoiceInfo fromConfig() {
        ConfigRead config = ConfigMgr.getInstance().getReadConfig();
        TtsVoiceInfo info = new TtsVoiceInfo();
        info.type = config.mTTSMode == 0 ? 0 : 1;
        info.voiceLocal = config.mTTSVoiceL;
        info.voiceOnline = config.mTTSVoiceO;
        if (!TextUtils.isEmpty(config.mTTSVoiceL)) {
            info.localCodes = new String[]{config.mTTSVoiceL};
            info.localNames = new String[]{TextUtils.isEmpty(config.mTTSVoiceNameL) ? config.mTTSVoiceL : config.mTTSVoiceNameL};
        }
        if (!TextUtils.isEmpty(config.mTTSVoiceO)) {
            info.onlineCodes = new String[]{config.mTTSVoiceO};
            info.onlineNames = new String[]{TextUtils.isEmpty(config.mTTSVoiceNameO) ? config.mTTSVoiceO : config.mTTSVoiceNameO};
        }
        return info;
    }

    public String[] getLocalCodes() {
        return localCodes;
    }

    public String[] getLocalNames() {
        return localNames;
    }

    public String[] getOnlineCodes() {
        return onlineCodes;
    }

    public String[] getOnlineNames() {
        return onlineNames;
    }

    public String[] getModeNames() {
        return MODE_NAMES;
    }

    public void setMode(int mode) {
        type = mode;
    }

    /** The voice chosen in the current mode. */
    public void setVoiceCode(String code) {
        if (type == 0) {
            voiceLocal = code;
        } else if (type == 1) {
            voiceOnline = code;
        }
    }
}
