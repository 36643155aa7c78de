/*
 * Backs a list widget with TTSVoice entries, one inflated row per voice showing its name and a
 * marker image. selectVoice sets the selected flag by id on the stored voices, and getView turns
 * that flag into the row's styling. Neither selectVoice nor setVoices notifies the adapter, so
 * callers must call notifyDataSetChanged to redraw.
 */
package com.torbedor.iReader.read.TtsNew.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.TtsNew.bean.TTSVoice;

import java.util.List;

public class VoiceAdapter extends BaseAdapter {

    private List<TTSVoice> voices;

    @Override
    public int getCount() {
        return voices != null ? voices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return voices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when there is no row to recycle, using the application context;
            // recycled rows are fully restyled below, so both branches of the selection styling
            // are needed.
            convertView = LayoutInflater.from(APP.getAppContext()).inflate(R.layout.tts_voice_item, parent, false);
        }
        TTSVoice ttsVoice = voices.get(position);
        TextView textView = convertView.findViewById(R.id.tv_voice);
        ImageView imageView = convertView.findViewById(R.id.iv_voice);
        textView.setText(ttsVoice.getVoiceName());
        // Selected row: bold 18sp text and a visible marker; other rows: normal 15sp text with the
        // marker GONE, so it takes no space.
        if (ttsVoice.isSelected()) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setTextSize(18);
            imageView.setVisibility(View.VISIBLE);
        } else {
            textView.setTypeface(Typeface.DEFAULT);
            textView.setTextSize(15);
            imageView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setVoices(List<TTSVoice> voices) {
        this.voices = voices;
    }

    public void selectVoice(String voiceId) {
        if (voices != null && voiceId != null) {
            for (int i = 0; i < voices.size(); i++) {
                TTSVoice ttsVoice = voices.get(i);
                if (ttsVoice != null) {
                    // voiceId.equals tolerates voices whose id is null, which are simply
                    // deselected; if no id matches, every voice ends up deselected.
                    ttsVoice.setSelected(voiceId.equals(ttsVoice.getVoiceId()));
                }
            }
        }
    }
}
