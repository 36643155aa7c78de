package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;

/**
 * After a chapter was unlocked by a reward video (ChapterUnlockManager): offers another video for
 * more chapters. It shows how many chapters the videos unlocked so far and how many one more
 * unlocks; the owner handles the unlock and close buttons.
 */
public class UnlockDialog extends Dialog {

    private final View contentView;
    private final TextView countView;
    private final TextView unlockButton;
    private final View closeButton;

    /** chapId: the chapter whose lock started the unlocking. */
    public UnlockDialog(Activity activity, int chapId) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        contentView = View.inflate(activity, R.layout.dialog_unlock_more, null);
        countView = contentView.findViewById(R.id.unlock_more_count);
        unlockButton = contentView.findViewById(R.id.unlock_more_unlock);
        closeButton = contentView.findViewById(R.id.unlock_more_close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
    }

    /** How many chapters one more video unlocks. */
    public void setRewardChapterNums(int nums) {
        unlockButton.setText(getContext().getString(R.string.unlock_more_video, nums));
    }

    /** How many chapters the videos have unlocked so far. */
    public void setChapterCount(int count) {
        countView.setText(getContext().getString(R.string.unlock_more_count, count));
    }

    public void setOnUnlockClickListener(View.OnClickListener listener) {
        unlockButton.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
