package com.torbedor.iReader.Slide;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Switches for the shelf's document (slide/PDF) handling that the server hands down and the app
 * keeps in its preferences.
 */
public class SlideConfig {

    public static final String KEY_PDF_UPDATE = "slide_pdf_update_enabled";

    private static final SlideConfig INSTANCE = new SlideConfig();

    public static SlideConfig getInstance() {
        return INSTANCE;
    }

    /** Whether opening a PDF first checks that the PDF plug-in is new enough (on unless turned off). */
    public boolean isPdfUpdateEnabled() {
        return SPHelper.getInstance().getBoolean(KEY_PDF_UPDATE, true);
    }
}
