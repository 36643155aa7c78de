/*
 * A TextView whose text follows an int state given to setState, and whose tap reports that state
 * to one listener, which decides what to do (for example, retry).
 */
package com.torbedor.iReader.ui.view.message;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;

/**
 * The loading line of a message list: state 0 idle (more may come), 1 loading, 2 all loaded,
 * 3 loading failed. A tap on it tells the StateChangeListener its state (in state 3: try again).
 */
public class MessageLoadingView extends TextView {
    private int state;
    private StateChangeListener stateChangeListener;

    public interface StateChangeListener {
        void onStateChanged(int newState);
    }

    public MessageLoadingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12dp padding on every side, converted with the screen density; for example, 36 px at
        // density 3.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setTextColor(0xff999999);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateChangeListener != null) {
                    // Reports the current state, not a new one, and does so in every state,
                    // including idle and all loaded.
                    stateChangeListener.onStateChanged(state);
                }
            }
        });
    }

    public void setStateChangeListener(StateChangeListener listener) {
        stateChangeListener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 1:
                setText(R.string.message_loading);
                break;
            case 2:
                setText(R.string.message_load_all);
                break;
            case 3:
                setText(R.string.message_load_fail_retry);
                break;
            default:
                // Any value other than 1 to 3, including 0, clears the text.
                setText("");
                break;
        }
    }
}
