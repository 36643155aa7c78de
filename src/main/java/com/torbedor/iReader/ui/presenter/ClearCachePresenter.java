package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.setting.ui.CacheCleanTask;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;
import com.vellelor.cata.zyts.R;

/**
 * The "storage low / slow" help page: clearCache empties the app's caches (CacheCleanTask, which
 * ends by sending 900 to this presenter's handler), goClear opens the system's storage settings.
 */
public class ClearCachePresenter extends FragmentPresenter<ClearCacheFragment> {
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> handleMessage(msg));
    private CacheCleanTask cacheCleanTask;

    public ClearCachePresenter(ClearCacheFragment view) {
        super(view);
    }

    /** One clean at a time: taps while one runs are ignored. */
    public void clearCache() {
        if (cacheCleanTask == null) {
            cacheCleanTask = new CacheCleanTask(handler, PATH.getCacheDir());
            cacheCleanTask.start();
        }
    }

    public void goClear() {
        Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getView().getActivity().startActivity(intent);
        } catch (Exception e) {
            APP.showToast(R.string.clear_cache_no_settings);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 900) {
            cacheCleanTask = null;
            APP.showToast(APP.getString(R.string.clean_cache_succ));
            return true;
        }
        return super.handleMessage(msg);
    }
}
