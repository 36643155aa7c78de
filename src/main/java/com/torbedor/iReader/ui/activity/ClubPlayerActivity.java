/*
 * Shows the current chapter of the shared VoiceMediaManager and toggles its playback: the button
 * pauses while playing, otherwise replays the current chapter, and refresh then redraws the title
 * and button from the manager's state.
 */
package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoiceMediaManager;
import com.vellelor.cata.zyts.R;

/**
 * The audio book player: shows the chapter being played and plays or pauses it. Opened with the
 * album in its extras ("albumId", "isPlay", "FilePath"), and from the playing notification.
 */
public class ClubPlayerActivity extends ActivityBase {
    private TextView titleView;
    private TextView playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_player);
        titleView = findViewById(R.id.club_player_title);
        playButton = findViewById(R.id.club_player_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceMediaManager manager = VoiceMediaManager.getInstance();
                // Only the playing state pauses; any other state plays, and only when a chapter is
                // current, so with no chapter a click changes nothing.
                if (manager.getPlayState() == VoiceMediaManager.STATE_PLAYING) {
                    manager.pause();
                } else if (manager.getCurrentChapter() != null) {
                    manager.play(manager.getCurrentChapter());
                }
                refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback may have changed while the screen was away, for example from the notification,
        // so the view is read again each time it returns.
        refresh();
    }

    private void refresh() {
        ChapterBean chapter = VoiceMediaManager.getInstance().getCurrentChapter();
        // With no current chapter the title is empty and, below, the button is disabled.
        titleView.setText(chapter == null ? "" : chapter.mChapterName);
        playButton.setText(VoiceMediaManager.getInstance().getPlayState() == VoiceMediaManager.STATE_PLAYING
                ? R.string.club_player_pause : R.string.club_player_play);
        playButton.setEnabled(chapter != null);
    }
}
