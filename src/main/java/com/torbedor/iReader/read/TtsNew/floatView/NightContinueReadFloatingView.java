/*
 * Adapts the voice floating player for the reading screen: it stays fixed in place and uses its
 * own night backgrounds. It hides itself when nothing is playing and the TTS helper has no book
 * info. setListener lets the parent apply the new book and status first, then judges visibility
 * from the resulting playStatus.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsHelper;

public class NightContinueReadFloatingView extends VoiceFloatingView {


    public NightContinueReadFloatingView(@NonNull Context context) {
        super(context);
        this.setDraggable(false);
        setVisibility(View.VISIBLE);
        nightMask.setBackgroundResource(R.drawable.float_round_player_read_layer_night);
    }

    @Override
    public void updateNightMode() {
        boolean enableNight = PluginRely.getEnableNight();
        nightMask.setVisibility(enableNight ? VISIBLE : INVISIBLE);
        rootLayout.setBackgroundResource(enableNight ? R.drawable.float_round_player_read_bg_night :
                R.drawable.float_round_player_bg);
    }

    @Override
    public void setListener(FloatBookInfo data) {


        super.setListener(data);

        // Status 0 with no helper instance or empty book info leaves nothing to resume, so the
        // view hides; every other combination shows it.
        if (playStatus == 0
                && (TtsHelper.getInstance() == null
                || TtsHelper.getInstance().bookInfo == null
                || TtsHelper.getInstance().bookInfo.isEmpty())
        ) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }
}
