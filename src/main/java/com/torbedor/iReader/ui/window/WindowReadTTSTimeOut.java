/*
 * Shows a sleep-timer dialog with four fixed durations (15, 30, 60, 90 minutes) and a cancel
 * entry, styled with ReadMenuAdapter colors. build inflates the layout and routes all five entries
 * to one click handler. The handler reports the chosen minutes, or -1 for cancel, to the
 * ListenerTTSTimeout and then closes the window.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.ui.extension.view.listener.ListenerTTSTimeout;

public class WindowReadTTSTimeOut extends WindowBase {

    private TextView titleView;
    private TextView option15View;
    private TextView option30View;
    private TextView option60View;
    private TextView option90View;
    private TextView cancelView;
    /**
     * Set by init; the handler below never reads it.
     */
    private int presetTimeout;
    private ListenerTTSTimeout timeoutListener;

    public WindowReadTTSTimeOut(Context context) {
        super(context);
    }

    @Override
    protected void addBottomBackground() {
        // 不要默认的背景色
    }

    @Override
    public void build(int type) {
        super.build(type);

        enableAnimation();// 开启进场动画

        ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.pop_read_tts_timeout, null);
        view.setBackgroundResource(ReadMenuAdapter.getTTSWindowBgRes());
        titleView = view.findViewById(R.id.title);
        option15View = view.findViewById(R.id.tts_timeout_value1);
        option30View = view.findViewById(R.id.tts_timeout_value2);
        option60View = view.findViewById(R.id.tts_timeout_value3);
        option90View = view.findViewById(R.id.tts_timeout_value4);
        cancelView = view.findViewById(R.id.tts_timeout_value5);

        titleView.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
        option15View.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
        option30View.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
        option60View.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
        option90View.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
        cancelView.setTextColor(ReadMenuAdapter.getReadMenuText333Color());

        option15View.setOnClickListener(optionClickListener);
        option30View.setOnClickListener(optionClickListener);
        option60View.setOnClickListener(optionClickListener);
        option90View.setOnClickListener(optionClickListener);
        cancelView.setOnClickListener(optionClickListener);

        addButtom(view);

    }


    public void init(int curTimeout) {
        presetTimeout = curTimeout;
    }

    public void setListener(ListenerTTSTimeout l) {
        timeoutListener = l;
    }

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener a tap does nothing and the window stays open.
            if (v == null || timeoutListener == null) {
                return;
            }
            // 0 is the "no match" marker, so it can never be a real choice; cancel uses -1 so it
            // still passes the check below.
            int selectItem = 0;
            if (v.equals(option15View)) {
                selectItem = 15;
            } else if (v.equals(option30View)) {
                selectItem = 30;
            } else if (v.equals(option60View)) {
                selectItem = 60;
            } else if (v.equals(option90View)) {
                selectItem = 90;
            } else if (v.equals(cancelView)) {
                selectItem = -1;
            }

            if (selectItem != 0) {
                // The listener is notified before close, so it sees the value while the window is
                // still attached.
                timeoutListener.onChangeTTSTimeout(selectItem);
                WindowReadTTSTimeOut.this.close();
            }
        }
    };
}
