package com.torbedor.iReader.read.task.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The thirty-minute reading task dialog for the special tasks (those that are not the plain
 * reading task): the same dialog, bound to the special task's data.
 */
public class ThirtyTaskRewardDialog extends ThirtyTaskDialog {

    public ThirtyTaskRewardDialog(@NonNull Context context) {
        super(context);
    }
}
