/*
 * Shared base for plugin list screens. onCreate calls initContent, which inflates the list layout,
 * reads the screen density and the "downloads" string array from the launching intent, then calls
 * initListView to look up the list. showActionDialog chooses between a cancel-download dialog and
 * a delete dialog by download status. Each dialog calls the empty onCancelDownload or onDeleteFile
 * hook, which subclasses override. handleMessage passes message code 99999, which carries a
 * FileDownloadInfor, to the abstract refreshItem, and finish adds a slide-right exit transition.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadTask;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;

import java.util.Map;

/*
 *  插件列表界面基类
 */
public abstract class ActivityPluginBase extends ActivityBase {
    protected          float            displayDensity;
    protected          ListView         listView;
    private            View             skinAndFontView;
    protected          FileDownloadTask downloadTask;
    /**
     * Stays null when the activity was started without an intent or without the "downloads" extra,
     * because getStringArrayExtra yields null for a missing key.
     */
    protected          String[]         downloads;
    /**
     * Subclasses can attach this to a close control. It finishes the activity, which also plays
     * the slide-out transition from finish below, then reports the click to the analytics tracker.
     */
    protected View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };


    protected void setToolbarTitle(String title) {
        mToolbar.setTitle(title);
    }


    /**
     * 弹出取消下载 或者删除
     */
    protected void showActionDialog(final FileDownloadInfor infor) {
        // A null entry opens no dialog at all.
        if (infor == null) {
            return;
        }
        // 4: 下载完成
        if (infor.mDownload_INFO.downloadStatus != 4) {
            showCancelDialog(infor);
        } else {
            showDeleteDialog(infor);
        }
    }


    /**
     * 取消下载
     */
    private void showCancelDialog(final FileDownloadInfor infor) {
        // Option key 6 is the command that the listener below matches against the clicked item's
        // id.
        Map<Integer, String> normalOptions = new ArrayMap<>();
        normalOptions.put(6, APP.getString(R.string.cancel_download));
        // Stored in the inherited mListDialogHelper field, replacing any earlier helper, because
        // the click listener reads it back to call updateView.
        mListDialogHelper = new ListDialogHelper(this, normalOptions);
        OnZYItemClickListener itemClickListener = new OnZYItemClickListener() {

            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {
                // updateView receives the position, while the command is taken from the item id.
                mListDialogHelper.updateView(position);
                int cmd = (int) id;
                switch (cmd) {
                    case 6:
                        onCancelDownload(infor);
                        break;
                    default:
                        break;
                }
            }
        };

        mListDialogHelper.buildDialogSys(this, itemClickListener).show();
    }

    /**
     * 删除文件
     */
    private void showDeleteDialog(final FileDownloadInfor infor) {
        Map<Integer, String> normalOptions = new ArrayMap<>();
        // Only mType 6 and 17 add an option, both under key 5 with different labels. Any other
        // type leaves the map empty, so no item can reach onDeleteFile.
        switch (infor.mType) {
            case 6:
                normalOptions.put(5, APP.getString(R.string.market_delete_file));
                break;
            case 17:
                normalOptions.put(5, APP.getString(R.string.plugin_uninstall));
                break;
            default:
                break;
        }
        mListDialogHelper = new ListDialogHelper(this, normalOptions);
        OnZYItemClickListener itemClickListener = new OnZYItemClickListener() {

            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {
                mListDialogHelper.updateView(position);
                int cmd = (int) id;
                switch (cmd) {
                    case 5:
                        onDeleteFile(infor);
                        break;
                    default:
                        break;
                }
            }
        };

        mListDialogHelper.buildDialogSys(this, itemClickListener).show();
    }

    protected void initContent() {
        // Subclasses that set their own layout after super.onCreate replace this one; views looked
        // up here belong to this layout.
        setContentView(R.layout.plugin_list_manager);
        skinAndFontView = findViewById(R.id.themell_skin_and_font);
        displayDensity = DeviceInfor.displayDensity(getApplicationContext());

        Intent intent = getIntent();
        if (intent != null) {
            downloads = intent.getStringArrayExtra("downloads");
        }

        initListView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initContent and initListView run inside super.onCreate for subclasses, so their
        // overrides execute before the subclass's own onCreate body continues.
        initContent();
    }

    protected void initListView() {
        listView = (ListView) findViewById(R.id.plugin_main_list);
    }

    public abstract void refreshItem(FileDownloadInfor infor);

    /**
     * Empty hook run when the cancel option is chosen; subclasses override it to act on the
     * download.
     */
    protected void onCancelDownload(FileDownloadInfor infor) {

    }

    protected void onDeleteFile(FileDownloadInfor infor) {

    }

    @Override
    public void assembleToolbar() {
        // ActivitySkin overrides this to set a title and does not call super, so this theme
        // refresh does not run there.
        mToolbar.onThemeChanged(true);
    }


    @Override
    public void finish() {
        super.finish();
        // Applied right after super.finish so the slide-right animation replaces the default exit
        // transition.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            // Consumed even when obj is null, so a 99999 message never reaches the superclass. A
            // non-null obj must be a FileDownloadInfor or the cast fails.
            case 99999:
                if (msg.obj != null) {
                    refreshItem((FileDownloadInfor) msg.obj);
                }
                result = true;
                break;
            default:
                break;
        }
        // Unhandled codes fall through to the superclass handler.
        if (result) {
            return true;
        }
        return super.handleMessage(msg);
    }
}
