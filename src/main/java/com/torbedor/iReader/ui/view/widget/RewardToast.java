package com.torbedor.iReader.ui.view.widget;

import com.torbedor.iReader.app.APP;

/** Tells the user what a task gave them ("获得10金币~"), as a toast. */
public class RewardToast {

    public static void show(String text) {
        APP.showToast(text);
    }
}
