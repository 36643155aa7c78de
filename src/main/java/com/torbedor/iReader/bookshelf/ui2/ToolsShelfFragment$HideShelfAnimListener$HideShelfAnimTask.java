package com.torbedor.iReader.bookshelf.ui2;

import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;

class ToolsShelfFragment$HideShelfAnimListener$HideShelfAnimTask implements Runnable {
    final ToolsShelfFragment$HideShelfAnimListener this$1;

    ToolsShelfFragment$HideShelfAnimListener$HideShelfAnimTask(ToolsShelfFragment$HideShelfAnimListener listener) {
        this.this$1 = listener;
    }

    @Override
    public void run() {
        // Removing pending messages with this code first leaves only the new one queued.
        APP.removeMessage(920046);
        APP.sendMessage(920046, 1, 0);
        // When val$b is true the container stays attached but invisible. Otherwise it is detached,
        // and both it and the animation reference are set to null.
        if (this.this$1.val$b) {
            this.this$1.this$0.bottomBarContainer.setVisibility(View.INVISIBLE);
            return;
        }
        BookSHUtil.removeFromParent(this.this$1.this$0.bottomBarContainer);
        this.this$1.this$0.bottomBarContainer = null;
        this.this$1.this$0.hideAnimation = null;
    }
}
