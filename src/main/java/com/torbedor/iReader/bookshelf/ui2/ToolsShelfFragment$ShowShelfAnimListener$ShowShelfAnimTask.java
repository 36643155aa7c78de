/*
 * A Runnable posted when the shelf animation ends: it hides the fragment's edit bottom layout if
 * the listener's flag is true, or else exits edit mode with the listener's callback.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.View;

class ToolsShelfFragment$ShowShelfAnimListener$ShowShelfAnimTask implements Runnable {
    final ToolsShelfFragment$ShowShelfAnimListener this$1;

    ToolsShelfFragment$ShowShelfAnimListener$ShowShelfAnimTask(ToolsShelfFragment$ShowShelfAnimListener listener) {
        this.this$1 = listener;
    }

    @Override
    public void run() {
        if (this.this$1.val$b) {
            this.this$1.this$0.editBottomLayout.setVisibility(View.INVISIBLE);
        } else {
            this.this$1.this$0.exitEditMode(this.this$1.val$callback);
        }
    }
}
