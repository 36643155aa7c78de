package com.torbedor.iReader.read.task;

import android.text.TextUtils;

/**
 * What the exit-read dialog (ExitReadDialog) shows for one task: the task's key and the task, a
 * title (the task's name unless set), a line under it, the left button that leaves the book and the
 * right one that keeps reading (or does what the task asks, such as adding the book to the shelf).
 */
public class ExitDialogData {
    static final String DEFAULT_TITLE = "阅读福利";
    static final String LEFT_TEXT = "退出阅读";
    static final String RIGHT_TEXT = "继续阅读";

    private final String key;
    private final ReadGoldTask task;
    private final String title;
    private final String content;
    private final String leftText;
    private final String rightText;

    private ExitDialogData(Builder builder) {
        this.key = builder.key;
        this.task = builder.task;
        String title = builder.title;
        if (TextUtils.isEmpty(title) && task != null) {
            title = task.getShowName();
        }
        this.title = TextUtils.isEmpty(title) ? DEFAULT_TITLE : title;
        this.content = builder.subTitle == null ? "" : builder.subTitle;
        this.leftText = LEFT_TEXT;
        this.rightText = TextUtils.isEmpty(builder.buttonText) ? RIGHT_TEXT : builder.buttonText;
    }

    public String getKey() {
        return key;
    }

    public ReadGoldTask getTask() {
        return task;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public static class Builder {
        private final String key;
        private final ReadGoldTask task;
        private String title;
        private String subTitle;
        private String buttonText;

        public Builder(String key, ReadGoldTask task) {
            this.key = key;
            this.task = task;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        /** The text of the right button. */
        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public ExitDialogData build() {
            return new ExitDialogData(this);
        }
    }
}
