/*
 * Holds three private string constants, a model path prefix and two download tracking keys, none
 * reachable outside this class.
 */
package com.torbedor.iReader.read.util;

import org.jetbrains.annotations.NotNull;

public final class TtsConstants {
    @NotNull
    private static final String modelPrefix = "model/";

    @NotNull
    private static final String ttsPluginDownloadKey = "dev_Tts_Track_Plugin_Download";

    @NotNull
    private static final String ttsTrackDatDownloadKey = "dev_Tts_Track_DAT_Download";
}
