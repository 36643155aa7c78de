package com.torbedor.iReader.task.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * Tells the user how many gold coins a task gave ("+N 金币"), with the page it was earned on.
 */
public class CommonGoldCoinDialog extends Dialog {

    private final int goldNum;
    private final TextView textView;
    private String pageName;

    /** type: the kind of task the coins came from (0: a reward video). */
    public CommonGoldCoinDialog(Activity activity, int type, int goldNum) {
        super(activity);
        this.goldNum = goldNum;
        textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        int pad = Util.dipToPixel2(24);
        textView.setPadding(pad, pad, pad, pad);
        setContentView(textView);
        setCanceledOnTouchOutside(true);
        updateText();
    }

    /** The page the coins were earned on: its name as shown (pageTitle) and as reported (pageName). */
    public void setEventParams(String pageTitle, String pageName) {
        this.pageName = pageTitle;
        updateText();
    }

    private void updateText() {
        textView.setText((pageName == null ? "" : pageName + " ") + "+" + goldNum + " 金币");
    }
}
