package com.torbedor.iReader.bookshelf.ui2;

import android.view.animation.Animation;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * When the animation ends, the follow-up work is posted to the main handler instead of running
 * inside the animation callback.
 */
class ToolsShelfFragment$HideShelfAnimListener implements Animation.AnimationListener {
    final ToolsShelfFragment this$0;
    final boolean val$b;

    ToolsShelfFragment$HideShelfAnimListener(ToolsShelfFragment fragment, boolean b) {
        this.this$0 = fragment;
        this.val$b = b;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        IreaderApplication.getInstance().getMainHandler().post(new ToolsShelfFragment$HideShelfAnimListener$HideShelfAnimTask(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
