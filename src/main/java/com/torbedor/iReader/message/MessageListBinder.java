package com.torbedor.iReader.message;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Joins a message list to its pre-loading scroll listener.
 */
public class MessageListBinder {

    public static void bind(RecyclerView recyclerView, PreLoadRecyclerViewScrollListener listener) {
        if (recyclerView != null && listener != null) {
            recyclerView.addOnScrollListener(listener);
        }
    }
}
