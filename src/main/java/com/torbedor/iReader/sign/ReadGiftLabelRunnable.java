/*
 * Relabels the read-gift button by storing one fixed label in the gift's buttonText and showing
 * the same text on the progress bar.
 */
package com.torbedor.iReader.sign;

public class ReadGiftLabelRunnable implements Runnable {
    public final ReadGiftOpenRunnable parent;

    public ReadGiftLabelRunnable(ReadGiftOpenRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.parent.gift.buttonText = "查看礼包";
        ShelfNewUserView.getProgressBar(parent.parent.view).setText("查看礼包");
    }
}
