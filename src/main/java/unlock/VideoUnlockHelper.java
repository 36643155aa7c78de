package unlock;

import android.os.Bundle;

import com.torbedor.iReader.ad.video.VideoUnlock;
import com.torbedor.iReader.module.idriver.Callback;

import java.util.HashSet;
import java.util.Set;

/**
 * The video-unlock state of one book in the reader: which chapters a watched video unlocked, and
 * the unlock request (VideoUnlock). Unlocking needs a video ad; with no ad shown no chapter is
 * unlocked.
 */
public class VideoUnlockHelper {
    private final String bookId;
    private final Set<Integer> unlocked = new HashSet<>();
    private boolean released;

    public VideoUnlockHelper(String bookId) {
        this.bookId = bookId;
    }

    /** The line the video-lock page shows under its button. */
    public String getTip() {
        return "—— 观看广告即可解锁后续章节 ——";
    }

    /**
     * Asks the server to unlock the chapter; the reply bundle's "param_result" says whether it
     * was unlocked.
     */
    public void unlock(String bookId, String chapterId, final int chapterIndex, final Callback callback) {
        VideoUnlock.unlock(bookId, 1, chapterId, new VideoUnlock.RewardCallback() {
            @Override
            public void onSuccess(int num) {
                unlocked.add(chapterIndex);
                reply(callback, true);
            }

            @Override
            public void onFail(int code, String msg) {
                reply(callback, false);
            }
        });
    }

    private static void reply(Callback callback, boolean result) {
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("param_result", result);
            callback.onReply(bundle);
        }
    }

    /**
     * Whether the chapter still waits for a video unlock: a book with a video-lock page (popUrl)
     * whose chapter no video unlocked yet.
     */
    public boolean isChapterLocked(String popUrl, int chapterIndex) {
        return !released && popUrl != null && !popUrl.isEmpty() && !unlocked.contains(chapterIndex);
    }

    /** Whether the helper still serves its book (until release). */
    public boolean isEnabled() {
        return !released && bookId != null && !bookId.isEmpty();
    }

    public void release() {
        released = true;
        unlocked.clear();
    }
}
