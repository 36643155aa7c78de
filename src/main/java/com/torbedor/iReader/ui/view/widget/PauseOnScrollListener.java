/*
 * Pauses or resumes the RecyclerView context's Glide requests for each scroll state, then forwards
 * every callback to an optional external listener. The two pause flags are fixed at construction.
 * A pause only lasts until a later state resumes requests.
 */
package com.torbedor.iReader.ui.view.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

/**
 * Pauses image loading of a RecyclerView's context while it is dragged (pauseOnScroll) or flung
 * (pauseOnFling), resumes it when the list settles, and passes every event on to the wrapped
 * listener.
 */
public class PauseOnScrollListener extends RecyclerView.OnScrollListener {

    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final RecyclerView.OnScrollListener externalListener;

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.OnScrollListener customListener) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.externalListener = customListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // Settling always resumes requests, so any pause from dragging or flinging ends
                // here.
                Glide.with(recyclerView.getContext()).resumeRequests();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                } else {
                    // This resumes rather than leaving the state unchanged, so a drag paused under
                    // pauseOnScroll is lifted when a fling follows with pauseOnFling false.
                    Glide.with(recyclerView.getContext()).resumeRequests();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                } else {
                    Glide.with(recyclerView.getContext()).resumeRequests();
                }
                break;
            default:
                break;
        }
        // Forwarded after the Glide call; a null listener is allowed.
        if (externalListener != null) {
            externalListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (externalListener != null) {
            externalListener.onScrolled(recyclerView, dx, dy);
        }
    }
}
