/*
 * Builds the novel recommendation tip from its layout and restyles it for a dark or a light theme.
 * createView must run first, since both theme methods and every setter use the views it finds.
 * createView sets no background itself, so one of the theme methods supplies it.
 */
package com.vellelor.cata.zyts.tip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.tools.Util;

public class NovelRecommendTip {
    private Context context;

    private View rootView;
    private TextView labelView;
    private ImageView closeView;
    private View bottomView;

    public NovelRecommendTip(Context context) {
        this.context = context;
    }

    public View createView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.novel_recommendation_tip, null);
        }
        closeView = (ImageView) rootView.findViewById(R.id.close);
        labelView = (TextView) rootView.findViewById(R.id.label);
        bottomView = rootView.findViewById(R.id.bottom);

        return rootView;
    }

    /**
     * Translucent grey rounded background with a 16dp radius, white label text and the white close
     * icon.
     */
    public void applyDarkTheme() {
        Drawable selector = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(16),
                Color.parseColor("#FAA6A6A6"));
        rootView.setBackground(selector);

        labelView.setTextColor(Color.WHITE);
        closeView.setImageResource(R.drawable.ic_novel_recommend_guide_close_white);
    }

    /**
     * Where the dark theme passes zeros as the first two helper arguments, this passes 0.3dp and a
     * translucent black, over a white fill with the same 16dp radius. The label takes its color
     * from a resource and the close icon switches to the gray variant.
     */
    public void applyLightTheme() {
        Drawable selector = Util.getShapeRoundBg(Util.dipToPixel2(0.3F), Color.parseColor("#26000000"),
                Util.dipToPixel2(16), Color.WHITE);
        rootView.setBackground(selector);

        labelView.setTextColor(context.getResources().getColor(R.color.shelf_login_guide_font_color));
        closeView.setImageResource(R.drawable.ic_novel_recommend_guide_close_gray);
    }

    public void setCloseListener(View.OnClickListener l) {
        closeView.setOnClickListener(l);
    }

    public void setRootClickListener(View.OnClickListener l) {
        rootView.setOnClickListener(l);
    }

    public void setLabelText(String labelText) {
        labelView.setText(labelText);
    }
}
