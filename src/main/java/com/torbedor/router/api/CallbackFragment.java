package com.torbedor.router.api;

import android.app.Fragment;
import android.content.Intent;

/**
 * A view-less fragment added to the starting activity: it starts the routed activity for a
 * result, so the result comes back here and goes to the listener instead of the activity.
 */
public class CallbackFragment extends Fragment {
    private ActivityResultListener listener;

    public CallbackFragment setListener(ActivityResultListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
