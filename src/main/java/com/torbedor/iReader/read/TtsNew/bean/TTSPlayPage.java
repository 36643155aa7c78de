/*
 * Serializable data beans for the text-to-speech player page. The outer bean carries the header
 * play info and two recommendation sections. The nested HolderBean subclasses each return their
 * own fixed type string from getHolderType.
 */
package com.torbedor.iReader.read.TtsNew.bean;

import android.view.View;

import com.torbedor.iReader.read.TtsNew.ui.view.PlayControllerLayout;

import java.io.Serializable;
import java.util.List;

public class TTSPlayPage implements Serializable {

    public VoicePlay playInfo;
    public RecommendBean bookTypeRecommend;
    public RecommendBean recommendBook;

    /**
     * Header data: book and chapter identity, voice, flags for which controls appear, and the
     * remaining free time.
     */
    public static class VoicePlay extends HolderBean implements Serializable {
        public String bookId;
        public String bookName;
        public String chapterName;
        public String voiceName;
        public String bookCoverUrl;
        public boolean isForbidTTS;
        public boolean isShowTimer;
        public boolean isShowManRead;
        public int manReadId;
        public boolean isInBookShelf;
        public boolean canUnlock;
        public long remainFreeTime;

        @Override
        public String getHolderType() {
            return "type_player_header";
        }
    }

    /**
     * State of the playback controls; each field holds the value to display, not the player's own
     * state.
     */
    public static class ControlBean extends HolderBean implements Serializable {
        public String voiceName;
        public String speed;
        public String alarmText;
        public int playStatus;
        /**
         * Default label until a count replaces it.
         */
        public String menuCount = "目录";
        public boolean isHasNextChap;
        public boolean isHasPreChap;
        public boolean isHasDownload;
        public int totalDuration;
        public int progress;
        public String downloadText;
        /**
         * The download area starts hidden until a caller sets another visibility.
         */
        public int downloadVisible = View.GONE;
        public boolean isSeekEnable;
        /**
         * Callbacks are carried in the bean, so whoever binds it can forward seek and button
         * events.
         */
        public PlayControllerLayout.OnStopTrackingThumbListener onStopTrackingThumbListener;
        public PlayControllerLayout.OnPlayControlClickedListener onPlayControlClickedListener;


        @Override
        public String getHolderType() {
            return "type_player_control";
        }
    }

    public static class RecommendBean extends HolderBean implements Serializable {
        public String title;
        public List<RecommendItemBean> books;

        @Override
        public String getHolderType() {
            return "type_player_recommend";
        }
    }

    /**
     * Plain item inside a recommendation list, not a holder; isExposed marks items already
     * reported as shown.
     */
    public static class RecommendItemBean implements Serializable {
        public String id;
        public String name;
        public String cover;
        public String url;
        public boolean isExposed;
    }

    public static class OtherInfo implements Serializable {
        public boolean isFree;
        public String listenBookUrl;
        public int listenBookId;
    }

    /**
     * Feed ad slot; position and exposed are stored per ad.
     */
    public static class FeedAdBean extends HolderBean implements Serializable {
        public int position;
        public boolean exposed;

        @Override
        public String getHolderType() {
            return "type_player_feed_ad";
        }
    }

}
