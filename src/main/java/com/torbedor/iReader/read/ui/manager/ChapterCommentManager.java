package com.torbedor.iReader.read.ui.manager;

/**
 * The state of the chapter comment being written in ChapterCommentDialog: whether its post is a
 * super submit, the task id it is sent for (0: none) and whether the last post failed. The dialog
 * clears it on dismiss for the next comment.
 */
public class ChapterCommentManager {

    private static final ChapterCommentManager INSTANCE = new ChapterCommentManager();

    private boolean superSubmit;
    private int taskId;
    private boolean submitFailed;

    public static ChapterCommentManager getInstance() {
        return INSTANCE;
    }

    public boolean isSuperSubmit() {
        return superSubmit;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setSubmitFailed(boolean submitFailed) {
        this.submitFailed = submitFailed;
    }

    public void reset() {
        superSubmit = false;
        taskId = 0;
        submitFailed = false;
    }
}
