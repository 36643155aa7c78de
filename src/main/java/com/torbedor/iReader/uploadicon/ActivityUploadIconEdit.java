package com.torbedor.iReader.uploadicon;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The screen that crops a picture for the user's icon; it keeps its navigation bar colour by day and by night (SystemBarUtil).
 */
public class ActivityUploadIconEdit extends ActivityBase {
}
