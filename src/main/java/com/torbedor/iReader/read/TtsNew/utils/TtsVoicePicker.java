/*
 * Builds a view in code: a row of mode labels above a ListView of voices. Taps on either are sent
 * to a VoicePickListener. Callers pass parallel code and name arrays for each mode with
 * setVoiceData and the current mode and voices with setCurrentVoice. They then call bindList,
 * which makes the labels and calls refresh. refresh rebuilds the adapter's TTSVoice list from the
 * current mode's arrays and marks the stored voice. Mode 0 uses the local arrays; any other mode
 * value uses the online arrays.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.read.TtsNew.adapter.VoiceAdapter;
import com.torbedor.iReader.read.TtsNew.bean.TTSVoice;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice sheet of the listening player: a row of modes (local, online) and the voices of the
 * mode shown. Picking a mode asks the listener first (it may refuse, e.g. offline); picking a
 * voice hands its code and name to the listener.
 */
public class TtsVoicePicker {

    /** Hears the picks. onModeChanged returns false to refuse the switch. */
    public interface VoicePickListener {
        boolean onModeChanged(int index, String option);

        void onVoiceChanged(int mode, String code, String name);
    }

    private final LinearLayout rootView;
    private final LinearLayout modeRow;
    private final ListView voiceList;
    private final VoiceAdapter adapter = new VoiceAdapter();
    private VoicePickListener listener;

    /**
     * Codes and names are parallel arrays: voice i pairs codes[i] with names[i]. setVoiceData
     * turns null arrays into empty ones.
     */
    private String[] localCodes = new String[0];
    private String[] localNames = new String[0];
    private String[] onlineCodes = new String[0];
    private String[] onlineNames = new String[0];
    private String[] modeNames = new String[0];

    /**
     * 0 selects the local arrays and localVoice; every other value selects the online ones.
     */
    private int mode;
    private String localVoice;
    private String onlineVoice;

    public TtsVoicePicker(Activity activity) {
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        modeRow = new LinearLayout(activity);
        modeRow.setOrientation(LinearLayout.HORIZONTAL);
        modeRow.setGravity(Gravity.CENTER_VERTICAL);
        rootView.addView(modeRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(48)));
        voiceList = new ListView(activity);
        voiceList.setAdapter(adapter);
        // The position is an index into the current mode's arrays; onVoiceClicked checks it
        // against both arrays.
        voiceList.setOnItemClickListener((parent, view, position, id) -> onVoiceClicked(position));
        rootView.addView(voiceList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setVoiceData(String[] localCodes, String[] localNames, String[] onlineCodes, String[] onlineNames, String[] modeNames) {
        this.localCodes = localCodes == null ? new String[0] : localCodes;
        this.localNames = localNames == null ? new String[0] : localNames;
        this.onlineCodes = onlineCodes == null ? new String[0] : onlineCodes;
        this.onlineNames = onlineNames == null ? new String[0] : onlineNames;
        this.modeNames = modeNames == null ? new String[0] : modeNames;
    }

    /** The mode shown and the chosen voice of each mode. */
    public void setCurrentVoice(int mode, String localVoice, String onlineVoice) {
        // Only stores the values; nothing is redrawn until bindList or refresh runs.
        this.mode = mode;
        this.localVoice = localVoice;
        this.onlineVoice = onlineVoice;
    }

    /** Marks the voice of this code as chosen in the mode shown. */
    public void setCurrentVoiceName(String code) {
        // The code is stored for the mode shown, so a later refresh keeps marking it.
        if (mode == 0) {
            localVoice = code;
        } else {
            onlineVoice = code;
        }
        // Moves the mark at once without rebuilding the voice list.
        adapter.selectVoice(code);
        adapter.notifyDataSetChanged();
    }

    public void setOnVoiceSelectListener(VoicePickListener listener) {
        this.listener = listener;
    }

    /** Builds the mode row and the list of the mode shown. */
    public void bindList() {
        // The labels are rebuilt so their indices match modeNames after setVoiceData.
        modeRow.removeAllViews();
        for (int i = 0; i < modeNames.length; i++) {
            final int index = i;
            TextView modeView = new TextView(rootView.getContext());
            modeView.setText(modeNames[i]);
            modeView.setPadding(Util.dipToPixel2(16), 0, Util.dipToPixel2(16), 0);
            modeView.setOnClickListener(v -> onModeClicked(index));
            modeRow.addView(modeView);
        }
        refresh();
    }

    /** Shows the current mode's voices, the chosen one marked. */
    public void refresh() {
        // Bolds the label whose index equals mode; no label is bold if mode is past the label
        // count.
        for (int i = 0; i < modeRow.getChildCount(); i++) {
            ((TextView) modeRow.getChildAt(i)).setTypeface(i == mode ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        String[] codes = mode == 0 ? localCodes : onlineCodes;
        String[] names = mode == 0 ? localNames : onlineNames;
        List<TTSVoice> voices = new ArrayList<>();
        // Stops at the shorter array: 3 codes and 2 names give 2 voices.
        for (int i = 0; i < codes.length && i < names.length; i++) {
            voices.add(new TTSVoice(codes[i], names[i]));
        }
        adapter.setVoices(voices);
        adapter.selectVoice(mode == 0 ? localVoice : onlineVoice);
        adapter.notifyDataSetChanged();
    }

    private void onModeClicked(int index) {
        // Tapping the mode already shown does nothing and does not ask the listener.
        if (index == mode) {
            return;
        }
        // When the listener returns false, mode stays as it was and nothing is redrawn.
        if (listener != null && !listener.onModeChanged(index, modeNames[index])) {
            return;
        }
        mode = index;
        refresh();
    }

    /**
     * Picking a voice only notifies the listener; the mark moves when the caller calls
     * setCurrentVoiceName.
     */
    private void onVoiceClicked(int position) {
        String[] codes = mode == 0 ? localCodes : onlineCodes;
        String[] names = mode == 0 ? localNames : onlineNames;
        if (position < 0 || position >= codes.length || position >= names.length) {
            return;
        }
        if (listener != null) {
            listener.onVoiceChanged(mode, codes[position], names[position]);
        }
    }

    public View getView() {
        return rootView;
    }

    public void release() {
        // Clears the listener and the adapter's voices; the stored arrays and the view remain.
        listener = null;
        adapter.setVoices(new ArrayList<TTSVoice>());
    }
}
