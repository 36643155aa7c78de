package com.torbedor.iReader.read.TtsNew.bean;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * One option of a select sheet (speed or sleep timer): its label and its value, the minutes of a
 * timer (-1 off, -2 end of chapter) or the speed setting. The row's views are kept while the sheet
 * shows and cleared when it is released (TtsSpeedHelper).
 */
public class TTSSelectBean {
    public String content;
    public int duration;
    public ImageView imageView;
    public TextView textView;
}
