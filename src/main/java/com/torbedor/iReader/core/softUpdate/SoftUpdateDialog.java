package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The dialog that offers a new version: its name, what it brings (the server's Updateinfo lines)
 * and one button that downloads it, shows the download's progress, and installs it once it is
 * here (SoftUpdateManager.handleDownloadClick). A forced update can't be dismissed.
 */
public class SoftUpdateDialog implements SoftUpdatePage {

    private final BaseFragment fragment;
    private AlertDialog dialog;
    private Activity activity;
    private String desc;
    private String versionName;

    public SoftUpdateDialog(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Shows it over the fragment's screen, unless the bookshelf has a dialog of its own up: then
     * the bookshelf shows this one when its own closes.
     */
    public void showFromFragment(Activity activity, String desc, String versionName) {
        this.activity = activity;
        this.desc = desc;
        this.versionName = versionName;
        if (!BookshelfManager.getInstance().deferDialog(this)) {
            return;
        }
        show();
    }

    public void show(Activity activity, String desc, String versionName) {
        this.activity = activity;
        this.desc = desc;
        this.versionName = versionName;
        show();
    }

    @Override
    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        boolean force = SoftUpdateManager.isForceUpdate();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(versionName == null || versionName.isEmpty() ? "发现新版本" : "发现新版本 " + versionName)
                .setMessage(describe(desc))
                .setPositiveButton(buttonText(), null)
                .setCancelable(!force)
                .create();
        if (!force) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "以后再说", (DialogInterface.OnClickListener) null);
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoftUpdateManager.handleDownloadClick(activity);
                            refresh();
                        }
                    });
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                SoftUpdateManager.clearPageRef();
            }
        });
        dialog.show();
    }

    /** The bookshelf's check offers every update, not only forced ones. */
    @Override
    public boolean showUpdateOnlyForce() {
        return false;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Shows the download's state again (after a click, a finished download, a new answer). */
    public void refresh() {
        if (!isShowing()) {
            return;
        }
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setText(buttonText());
        }
    }

    /** Shows how much of the update has arrived. */
    public void updateProgress() {
        refresh();
    }

    private String buttonText() {
        if (activity == null) {
            return "立即更新";
        }
        int status = SoftUpdateManager.getDownloadStatus(activity);
        switch (status) {
            case 1:
                FileDownloadInfor info = FileDownloadManager.getInstance().getProperty(SoftUpdateManager.getApkPath());
                if (info == null) {
                    info = FileDownloadManager.getInstance().getProperty(SoftUpdateManager.getDiffFilePath());
                }
                if (info != null && info.mDownload_INFO.fileTotalSize > 0) {
                    return "下载中 " + (int) (100L * info.mDownload_INFO.fileCurrSize / info.mDownload_INFO.fileTotalSize) + "%";
                }
                return "下载中";
            case 4:
                return "立即安装";
            case 2:
                return "继续下载";
            default:
                return "立即更新";
        }
    }

    /** The Updateinfo lines, one per line; text that is not a JSON array is shown as it is. */
    static String describe(String desc) {
        if (desc == null) {
            return "";
        }
        try {
            JSONArray lines = new JSONArray(desc);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < lines.length(); i++) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(lines.optString(i));
            }
            return sb.toString();
        } catch (JSONException e) {
            return desc;
        }
    }
}
