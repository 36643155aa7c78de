/*
 * An animation listener that sets the fragment's guideShown to true while an animation runs and to
 * false at its end. At the end it posts a ShowShelfAnimTask, which reads the flag and callback
 * held here.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.animation.Animation;

import com.vellelor.cata.zyts.shelf.ShelfCallback;
import com.torbedor.iReader.app.IreaderApplication;

class ToolsShelfFragment$ShowShelfAnimListener implements Animation.AnimationListener {
    final ToolsShelfFragment this$0;
    final boolean val$b;
    final ShelfCallback val$callback;

    ToolsShelfFragment$ShowShelfAnimListener(ToolsShelfFragment fragment, boolean b, ShelfCallback shelfCallback) {
        this.this$0 = fragment;
        this.val$b = b;
        this.val$callback = shelfCallback;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.this$0.guideShown = false;
        // Posting to the main handler runs the follow-up on a later main-loop pass, not inside the
        // animation callback.
        IreaderApplication.getInstance().getMainHandler().post(new ToolsShelfFragment$ShowShelfAnimListener$ShowShelfAnimTask(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.this$0.guideShown = true;
    }
}
