/*
 * Holds the read page tip view, which shows a label plus either a read-only star rating or a
 * remark view, and routes taps to the caller's listeners. The constructor builds the views at
 * once, so the setters can be used right after construction. Touches on the content layout are
 * consumed, so the root's click listener only fires for taps outside it.
 */
package com.vellelor.cata.zyts.tip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.ui.view.RatingBar2;

public class ReadPageTip {
    private Context context;

    private View rootView;
    private View contentLayout;
    private TextView labelView;
    private View closeView;
    private RatingBar2 ratingBar;
    private View remarkView;

    private int mode;

    private View.OnTouchListener consumeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;//keep touches on the content from reaching the root's click listener
        }
    };

    public ReadPageTip(Context context) {
        this.context = context;

        initViews();
    }

    private Context getContext() {
        return context;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Can be called again: it reuses the inflated view but makes it visible, resets the stars to 0
     * and non-editable, and reattaches the touch consumer.
     */
    public void initViews() {
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.read_page_tip, null);
        }
        rootView.setVisibility(View.VISIBLE);

        contentLayout = rootView.findViewById(R.id.content_layout);
        closeView = rootView.findViewById(R.id.close);
        labelView = (TextView) rootView.findViewById(R.id.label);
        remarkView = rootView.findViewById(R.id.remark_view);

        ratingBar = (RatingBar2) rootView.findViewById(R.id.start_view);
        ratingBar.setEditable(false);
        ratingBar.setStar(0);

        contentLayout.setOnTouchListener(consumeTouchListener);
    }

    public void setRemarkClickListener(View.OnClickListener l) {
        remarkView.setOnClickListener(l);
    }

    /**
     * Any value other than 1, for example 0, shows the rating bar and hides the remark view.
     */
    public void setMode(int contentMode) {
        mode = contentMode;

        // mode 1 shows the remark view instead of the rating bar
        if (mode == 1) {
            remarkView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        } else {
            remarkView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
        }
    }

    public void setRating(int star) {
        ratingBar.setStar(star);
    }

    public void setLabelText(String labelText) {
        labelView.setText(labelText);
    }

    /**
     * The same listener goes on the root and on the close view, so a tap on the close button or on
     * the area around the content runs it either way.
     */
    public void setCloseListener(View.OnClickListener l) {
        rootView.setOnClickListener(l);
        closeView.setOnClickListener(l);
    }

    public void setRatingListener(RatingBar2.OnRatingListener l) {
        ratingBar.setOnRatingListener(l);
    }
}
