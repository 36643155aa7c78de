/*
 * Builds the login guide tip view from its layout and lets callers set its label and click
 * listeners. createView must run before any setter, since the setters use the views it looks up.
 */
package com.vellelor.cata.zyts.tip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.tools.Util;

public class LoginGuideTip {
    private Context context;

    private View rootView;
    private TextView labelView;
    private View closeView;
    private View bottomView;

    public LoginGuideTip(Context context) {
        this.context = context;
    }

    /**
     * Inflates only on the first call and reuses that view afterwards, but each call reapplies the
     * grey rounded background with a 16dp radius and finds the child views again. The null parent
     * means the caller sets the layout params when adding the view.
     */
    public View createView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.login_guide_tip, null);
        }

        Drawable selector = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(16),
                Color.parseColor("#999999"));
        rootView.setBackground(selector);

        closeView = rootView.findViewById(R.id.close);
        labelView = (TextView) rootView.findViewById(R.id.label);
        bottomView = rootView.findViewById(R.id.bottom);

        return rootView;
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
