/*
 * Loads the mine tab data. fetch first replays the cached JSON through the callback, then posts
 * the user name and sign parameters to the tab URL with this object as listener. A network reply
 * is parsed into a MineResponse and handed to onSuccess; only after a successful parse is the raw
 * JSON written back to the cache on a background thread. The fetching flag stops overlapping
 * fetches and is cleared on events 0 and 5 or when encoding fails. The callback can therefore get
 * onSuccess twice per fetch, once from the cache and once from the network.
 */
package app.mine;

import com.torbedor.net.HttpEvent;
import http.HttpListener;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import account.auth.AccountResponseHandler;
import executor.BackgroundExecutor;
import app.mine.data.MineResponse;

public class MineDataFetcher implements HttpListener {

    public static final String TAG = "MineDataFetcher";
    /**
     * Static lock shared by every instance and returned by getLock, so cache writes from different
     * fetchers do not interleave on the same file.
     */
    public static Object LOCK = new Object();
    public boolean fetching;
    public HttpChannel channel;
    public Callback callback;

    public MineDataFetcher(Callback callback) {
        this.callback = callback;
    }

    private String getCachePath() {
        // The file name is the hash code of the converted tab URL, so it depends only on that URL,
        // not on the posted user parameters.
        return PATH.getCacheDir() + URL.toConversion(URL.appendURLParamNoSign(MineUrls.MY_TAB_URL)).hashCode();
    }

    public void loadCache() {
        String json = FILE.read(getCachePath());
        if (!TextUtils.isEmpty(json)) {
            parseResponse(json, true);
        }
    }

    public void fetch() {
        if (fetching) {
            return;
        }
        fetching = true;
        Map<String, String> param = new HashMap<>();
        param.put("usr", Account.getInstance().getUserName());
        AccountResponseHandler.addUserSignParam(param);
        String data = Util.getUrledParamStr(param);
        channel = new HttpChannel();
        channel.setHttpListener(this);
        try {
            // Runs synchronously before the request is posted, so cached data reaches the callback
            // first.
            loadCache();
            channel.postUrl(URL.appendURLParamNoSign(MineUrls.MY_TAB_URL), data.getBytes("UTF-8"));
            LOG.D(TAG, "fetch param:" + data);
        } catch (UnsupportedEncodingException e) {
            fetching = false;
            LOG.E("log", e.getMessage());
            callback.onError(e);
        }
    }

    @Override
    public void onHttpEvent(HttpEvent event, int what, Object msgobj) {
        switch (what) {
            case 0:
                fetching = false;
                callback.onError(new NetworkErrorException());
                break;
            case 5:

                fetching = false;
                parseResponse((String) msgobj, false);
                break;
            default:
                break;
        }
    }

    private boolean parseResponse(String json, boolean fromCache) {
        LOG.D(TAG, "parseResponse json  " + json);
        try {
            MineResponse response = new MineResponse(json);
            callback.onSuccess(response);
            if (!fromCache) {
                // Saved only after MineResponse has parsed, so an unparsable reply never replaces
                // a good cache file.
                saveToFile(getCachePath(), json);
            }
            return true;
        } catch (JSONException | JSONCodeException e) {
            LOG.E("log", e.getMessage());
            // A bad cache file is skipped silently; only parse failures of network replies reach
            // onError.
            if (!fromCache) {
                callback.onError(e);
            }
        }
        return false;
    }

    private void saveToFile(final String path, final String content) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (getLock()) {
                    FILE.createDirWithFile(path);
                    FILE.writeFile(content.getBytes(), path);
                }
            }
        });
    }

    public static Object getLock() {
        return LOCK;
    }

    public interface Callback {

        void onSuccess(MineResponse response);

        void onError(Exception e);
    }
}
