/*
 * Builds a skin's detail page: its title, a download/apply status button and its preview images,
 * stacked in a vertical layout inside a ScrollView. The button's look comes from refresh, which
 * reads the skin's download record from FileDownloadManager by filePath. A click either applies
 * the skin, pauses its running download or starts it, then redraws the button. updateItem lets the
 * hosting screen push download changes, but only for this skin's own file.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.UI.UIDownloadStatuTextView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;

/**
 * A skin's page over the skin screen: its name, its preview images and its button (use it, or
 * pause / go on with its download). The arguments: "title", "url" (the preview addresses) and
 * "filePath" (its download; none for the built-in default skin).
 */
public class ThemeDetailFragment extends BaseFragment {

    private String title;
    private String filePath;
    private UIDownloadStatuTextView statusView;

    public static ThemeDetailFragment newInstance(Bundle bundle) {
        ThemeDetailFragment fragment = new ThemeDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With no arguments an empty Bundle stands in, so title, filePath and the URL list read as
        // null instead of throwing.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        title = args.getString("title");
        filePath = args.getString("filePath");
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(inflater.getContext());
        name.setText(title);
        root.addView(name);
        statusView = new UIDownloadStatuTextView(inflater.getContext());
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStatusClick();
            }
        });
        root.addView(statusView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ArrayList<String> urls = args.getStringArrayList("url");
        if (urls != null) {
            for (String url : urls) {
                final ImageView image = new ImageView(inflater.getContext());
                root.addView(image);
                // An image whose load fails, or whose container holds no bitmap, stays empty; no
                // error is shown.
                VolleyLoader.getInstance().get(url, url, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        if (response != null && response.mBitmap != null) {
                            image.setImageBitmap(response.mBitmap);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }
                });
            }
        }
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(root);
        // Runs only now that statusView exists; before this, refresh returns early.
        refresh();
        return scroll;
    }

    /** The skin's download changed (ActivitySkin.refreshItem): its button is shown anew. */
    public void updateItem(FileDownloadInfor infor) {
        // Download events for other files are ignored; with no filePath (default skin) nothing
        // here ever refreshes.
        if (infor != null && filePath != null && filePath.equals(infor.getFilePath())) {
            refresh();
        }
    }

    private FileDownloadInfor infor() {
        return filePath == null ? null : FileDownloadManager.getInstance().getProperty(filePath);
    }

    private void refresh() {
        // updateItem may arrive before onCreateView has built the button.
        if (statusView == null) {
            return;
        }
        FileDownloadInfor infor = infor();
        // No file means status 4, the state in which a click applies the skin; a file with no
        // download record gives 0.
        int status = filePath == null ? 4 : infor == null ? 0 : infor.mDownload_INFO.downloadStatus;
        double progress = 0;
        // A total size of 0 or less keeps progress at 0 and avoids dividing by zero; e.g. 250 of
        // 1000 bytes gives 0.25.
        if (infor != null && infor.mDownload_INFO.fileTotalSize > 0) {
            progress = (double) infor.mDownload_INFO.fileCurrSize / infor.mDownload_INFO.fileTotalSize;
        }
        // The last flag marks the skin as in use when its title equals the reader's current skin
        // name.
        statusView.updateStatus(status, progress,
                title != null && title.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin));
    }

    private void onStatusClick() {
        FileDownloadInfor infor = infor();
        // The default skin and a download in status 4 are applied; status 1 pauses, and any other
        // recorded status restarts the download.
        if (filePath == null || (infor != null && infor.mDownload_INFO.downloadStatus == 4)) {
            useSkin(title, filePath);
        } else if (infor != null && infor.mDownload_INFO.downloadStatus == 1) {
            FileDownload task = FileDownloadManager.getInstance().getTask(filePath);
            if (task != null) {
                task.pause();
            }
        } else if (infor != null) {
            // With no download record and a file path, a click does nothing but redraw.
            FileDownloadManager.getInstance().start(filePath);
        }
        refresh();
    }

    /**
     * Puts the skin to use: the built-in default (no file) as theme mode 0, a downloaded one as
     * mode 1 from its file. The reader's skin name is changed only when the switch worked.
     */
    public static void useSkin(final String name, String path) {
        // The listener's onSuccess and onFailed decide whether the reader's skin name changes, so
        // a failed switch keeps the old name.
        ThemeManager.getInstance().setThemeMode(path == null ? 0 : 1, path, new ThemeChangeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailed() {
                APP.showToast("皮肤应用失败");
            }

            @Override
            public void onSuccess() {
                ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(name);
                // Sent only after the config holds the new skin name.
                APP.sendEmptyMessage(910035);
            }
        });
    }
}
