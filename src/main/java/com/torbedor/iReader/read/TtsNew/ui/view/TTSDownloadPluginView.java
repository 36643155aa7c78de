package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * The dialog body of the listening plug-in's download (TTSilentSDownloadManager): what is being
 * done and how far (progressText), and the mark that cancels the download (progressImage), shown
 * while a download runs.
 */
public class TTSDownloadPluginView extends LinearLayout {

    public final TextView progressText;
    public final ImageView progressImage;

    public TTSDownloadPluginView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(16);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(0xCC000000);
        progressText = new TextView(context);
        progressText.setTextSize(14);
        progressText.setTextColor(0xFFFFFFFF);
        addView(progressText);
        progressImage = new ImageView(context);
        progressImage.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        progressImage.setVisibility(GONE);
        LayoutParams params = new LayoutParams(Util.dipToPixel2(20), Util.dipToPixel2(20));
        params.leftMargin = Util.dipToPixel2(8);
        addView(progressImage, params);
    }
}
