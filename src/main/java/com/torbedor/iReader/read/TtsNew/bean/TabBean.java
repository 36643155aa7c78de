package com.torbedor.iReader.read.TtsNew.bean;

import android.view.View;

/**
 * A tab of a bottom dialog: its title and the prebuilt page view (TabAdapter).
 */
public class TabBean {
    private String title;
    private View view;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
