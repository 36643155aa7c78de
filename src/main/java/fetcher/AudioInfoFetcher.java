/*
 * Requests a book's audio edition and reports the result through OnLoadListener. Event 0 from
 * PluginRely calls onFail. Event 5 parses the answer and calls either onLoaded, with the body
 * mapped to a BookBrowserAudioBean, or onFail. AutoPlayListener is a listener that passes a loaded
 * edition on to BookBrowserPresenter.playAudioBook.
 */
package fetcher;

import app.presenter.BookBrowserPresenter;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fetcher.BookBrowserAudioBean;

import org.json.JSONObject;

/**
 * Loads the audio edition of a book (URL_SAME_AUDIO_INFO) for the reader's listen entrance. A
 * failed request, a code other than 0 or a book without one goes to onFail.
 */
public class AudioInfoFetcher {

    public interface OnLoadListener {
        void onLoaded(BookBrowserAudioBean audioBean);

        void onFail();
    }

    /** Plays the loaded audio edition through the presenter (autoPlay starts its first chapter). */
    public static class AutoPlayListener implements OnLoadListener {
        private final BookBrowserPresenter presenter;
        private final boolean autoPlay;

        public AutoPlayListener(BookBrowserPresenter presenter, boolean autoPlay) {
            this.presenter = presenter;
            this.autoPlay = autoPlay;
        }

        @Override
        public void onLoaded(BookBrowserAudioBean audioBean) {
            // The answer can arrive after the view has gone, so the presenter is asked to play
            // only while its view is attached.
            if (presenter.isViewAttached()) {
                presenter.playAudioBook(audioBean, autoPlay);
            }
        }

        @Override
        public void onFail() {
        }
    }

    public void load(String bookId, final OnLoadListener listener) {
        // bookId is put into the bid parameter as given, without encoding.
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_SAME_AUDIO_INFO + "?bid=" + bookId),
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public <T> void onHttpEvent(int event, Object data, Object... params) {
                        // Only events 0 and 5 reach the listener; every other event is ignored.
                        if (event == 0) {
                            listener.onFail();
                        } else if (event == 5) {
                            try {
                                JSONObject json = new JSONObject(String.valueOf(data));
                                JSONObject body = json.optJSONObject("body");
                                // Three cases fail here: a code other than 0 (a missing code reads
                                // as -1), no body object, or a missing or empty bookId. For
                                // example, {"code":0,"body":{}} leads to onFail.
                                if (json.optInt("code", -1) != 0 || body == null || body.optString("bookId").isEmpty()) {
                                    listener.onFail();
                                    return;
                                }
                                listener.onLoaded(JSON.parseObject(body.toString(), BookBrowserAudioBean.class));
                            } catch (Exception e) {
                                listener.onFail();
                            }
                        }
                    }
                }, null);
    }
}
