/*
 * Theme list screen. onCreate shows the default theme plus installed themes that pass a version
 * floor, then starts a network fetch whose result rebuilds the grid. buildThemeList is where the
 * list is assembled: it puts a built-in default entry first, fills empty categories and, when the
 * configured reader skin is not in the list, resets the theme mode so the default title is saved
 * in config. Tapping an item opens ThemeDetailFragment with the title, preview URLs and local file
 * path. refreshItem forwards download updates from the base class's message handling to that page.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.FileDownloadTask;
import com.torbedor.iReader.fileDownload.ThemeListRecyclerAdapter;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.ThemeDetailFragment;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/*
 *  皮肤管理界面
 */
public class ActivitySkin extends ActivityPluginBase {

    public static final String skinPosKey = "skin_pos";

    private RecyclerView recyclerView;

    /**
     * Reused by every buildThemeList call, which clears and refills it; the adapter receives a
     * separate list holding the same objects.
     */
    private ArrayList<FileDownloadInfor> themeList = new ArrayList<>();

    /**
     * The last detail page opened. refreshItem updates it, and it is cleared when entering
     * multi-window mode closes it.
     */
    private ThemeDetailFragment detailFragment;

    private ThemeListRecyclerAdapter themeAdapter;

    private final String defaultThemeTitle = APP.getString(R.string.theme_default_title);

    private final String previewUrlFirst = "http://images.example/preview/theme_default_1.jpg";
    private final String previewUrlSecond = "http://images.example/preview/theme_default_2.jpg";
    private final String previewUrlThird = "http://images.example/preview/theme_default_3.jpg";


    /**
     * Version floor compared numerically with BigDecimal, which accepts this exponent form:
     * 1.6000003E7 equals 16000003, so an mApplyVer of "16000003" passes and "15999999" is dropped.
     */
    private final String minVersion = "1.6000003E7";

    /**
     * 皮肤点击监听
     */
    private ThemeListRecyclerAdapter.ThemeItemClickListener itemClickListener = new ThemeListRecyclerAdapter.ThemeItemClickListener() {
        @Override
        public void onItemClick(View view, int position, FileDownloadInfor infor) {
            // In multi-window mode the detail page is not opened; onCustomMultiWindowChanged
            // closes one that is already open.
            if (APP.isInMultiWindowMode) {
                APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
                return;
            }
            Bundle bundle = new Bundle();
            // Position feeds the default-theme rule in parsePreviewImages. With the default entry
            // at index 0 from buildThemeList, an empty mPreviewImg there yields the three built-in
            // preview images.
            ArrayList<String> preUrls = parsePreviewImages(infor.mPreviewImg, position);
            bundle.putString("title", infor.mShowName);
            bundle.putStringArrayList("url", preUrls);
            DOWNLOAD_INFO download_info = infor.mDownload_INFO;
            // filePath is left out of the bundle when the entry has no download info.
            if (download_info != null) {
                bundle.putString("filePath", download_info.filePathName);
            }
            detailFragment = ThemeDetailFragment.newInstance(bundle);
            getCoverFragmentManager().startFragment(detailFragment);
            // Reports the tap as a click event tagged with the theme settings page and the theme's
            // display name.
            ArrayMap<String, String> customMap = new ArrayMap<>();
            customMap.put("page_type", "theme_setting");
            customMap.put("page_name", "主题设置");
            customMap.put("cli_res_type", "theme");
            customMap.put("cli_res_name", infor.mShowName);
            BEvent.clickEvent(customMap, true, null);
        }
    };


    private ThemeChangeListener themeModeListener = new ThemeChangeListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFailed() {
        }

        @Override
        public void onSuccess() {
            // Runs only after a successful reset started by buildThemeList. It stores the default
            // title as the reader skin, so the next build finds a match.
            ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(defaultThemeTitle);
        }
    };

    /**
     * 初始化view
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_list);
        themeAdapter = new ThemeListRecyclerAdapter(this);
        // The grid has 3 columns on tablets and 2 otherwise.
        GridLayoutManager mLinLayoutManager = new GridLayoutManager(this, DeviceInfor.isTabletDevice() ? 3 : 2, RecyclerView.VERTICAL, false);
        themeAdapter.setItemClickListener(itemClickListener);
        recyclerView.setLayoutManager(mLinLayoutManager);
        recyclerView.setAdapter(themeAdapter);
        themeAdapter.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * 从本地加载已安装皮肤数据
     */
    private ArrayList<FileDownloadInfor> loadInstalledThemes() {
        FileDownloadManager manager = FileDownloadManager.getInstance();
        // Type 2 is the same type passed to the theme download task in fetchThemeList.
        ArrayList<FileDownloadInfor> list = manager.getFilePropertys(2);
        // Returns null rather than an empty list when nothing is installed; buildThemeList accepts
        // both.
        if (list == null || list.size() == 0) {
            return null;
        }
        //用版本过滤下已安装皮肤数据
        ArrayList<FileDownloadInfor> themes = new ArrayList<>();
        BigDecimal supportV = new BigDecimal(minVersion);
        for (int i = 0; i < list.size(); i++) {
            // Null entries and entries without mApplyVer are skipped, so a theme lacking a version
            // never appears.
            if (list.get(i) != null && list.get(i).mApplyVer != null) {
                BigDecimal ver = new BigDecimal(list.get(i).mApplyVer);
                if (ver.compareTo(supportV) >= 0) {
                    themes.add(list.get(i));
                }
            }
        }
        return themes;
    }

    /**
     * 构建皮肤列表
     * 加了默认皮肤
     * 检查当前正在使用的皮肤有效性
     */
    private ArrayList<FileDownloadInfor> buildThemeList(ArrayList<FileDownloadInfor> downloadThemeList) {
        themeList.clear();
        String name = defaultThemeTitle;
        String category = APP.getString(R.string.theme_default_category);
        // Built-in default entry: its show name and skin name are both the default title, with
        // version "1.0" and the default category.
        FileDownloadInfor theme = new FileDownloadInfor(2, null,
                2304, null, null, name, "", "1.0", null, null, 0.0, defaultThemeTitle, false, null, category, null);
        themeList.add(0, theme); //默认主题，排在第一个
        if (downloadThemeList != null && downloadThemeList.size() > 0) {
            themeList.addAll(downloadThemeList);
        }

        ArrayList<FileDownloadInfor> trueThemeList = new ArrayList<FileDownloadInfor>();
        boolean extis = false;
        for (int i = 0, size = themeList.size(); i < size; i++) {
            FileDownloadInfor infor = themeList.get(i);
            if (TextUtils.isEmpty(infor.mCategory)) {  //空分类 添加一个默认分类
                // Sets the category on the entry itself, not on a copy made here.
                infor.mCategory = APP.getString(R.string.theme_other_category);
            }
            trueThemeList.add(infor);

            //检查当前皮肤有效性
            if (!TextUtils.isEmpty(infor.mShowName) &&
                    infor.mShowName.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)) {
                extis = true;
            }
        }

        // If no entry matches, theme mode 0 is applied on the UI thread, and on success
        // themeModeListener writes the default title into config. A fetch result that omits the
        // current skin also triggers this.
        if (!extis) {//当前正在使用皮肤已被删除 还原为默认皮肤
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ThemeManager.getInstance().setThemeMode(0, null, themeModeListener);
                }
            });
        }
        return trueThemeList;
    }

    /**
     * 刷新皮肤列表
     */
    private void showThemes(ArrayList<FileDownloadInfor> mData) {
        themeAdapter.setData(mData);
        themeAdapter.notifyDataSetChanged();
    }

    private ArrayList<String> parsePreviewImages(String info, int pos) {
        // For empty preview data, position 0 gets three fixed preview image addresses and any
        // other position gets null.
        if (TextUtils.isEmpty(info)) {
            if (pos == 0) {
                // 默认皮肤的预览图直接显示
                ArrayList<String> preUrls = new ArrayList<>();
                preUrls.add(previewUrlFirst);
                preUrls.add(previewUrlSecond);
                preUrls.add(previewUrlThird);
                return preUrls;
            } else {
                return null;
            }
        } else {
            // Each element is read with optString, which returns elements as strings. If the text
            // is not a JSON array, the constructor throws before the loop and an empty list is
            // returned.
            ArrayList<String> preUrls = new ArrayList<>();
            try {
                JSONArray jsonArr = new JSONArray(info);
                int len = jsonArr.length();
                for (int i = 0; i < len; i++) {
                    preUrls.add(jsonArr.optString(i));
                }
            } catch (JSONException e) {
                LOG.e("previewImg json exception");
            }
            return preUrls;
        }
    }

    private void updateThemeList(boolean mRefresh, final ArrayList<FileDownloadInfor> mData) {
        // true is passed from onCreate, which already runs on the UI thread. Otherwise, as for the
        // download callback, the update is posted with runOnUiThread.
        if (mRefresh) {
            showThemes(mData);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showThemes(mData);
                }
            });
        }
    }

    /**
     * 请求皮肤列表
     */
    private void fetchThemeList() {
        // Cancelling the progress dialog cancels whatever task is in downloadTask at that moment.
        // The field is assigned just below, and it is read when cancel happens, not when this
        // listener is created.
        APP.showProgressDialog(ActivitySkin.this.getString(R.string.dealing_tip), new APP.ProgressCancelListener() {
            @Override
            public void onCancel(Object obj) {
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
            }
        }, null);

        downloadTask = new FileDownloadTask(downloadListener);
        // Requests the theme list with type 2; status changes arrive in downloadListener.
        downloadTask.start(URL.URL_THEME, 2);
    }

    private FileDownloadTask.DownloadListener downloadListener = new FileDownloadTask.DownloadListener() {
        @Override
        public void onStatusChanged(int state, ArrayList<FileDownloadInfor> list) {
            switch (state) {
                // State 5 rebuilds the list from the fetched themes plus the default entry,
                // replacing the installed themes shown at startup. State 0 reports a network error
                // and keeps the current list. Other states leave the progress dialog showing.
                case 5:
                    APP.showToast(R.string.theme_list_over);
                    updateThemeList(false, buildThemeList(list));
                    APP.hideProgressDialog();
                    break;
                case 0:
                    APP.showToast(R.string.tip_net_error);
                    APP.hideProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void assembleToolbar() {
        // Overrides the base toolbar setup; the toolbar only gets its title here.
        setToolbarTitle(APP.getString(R.string.theme_title));
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            // 910035 redraws every item and 910036 shows a download network error. Both are
            // consumed, and other codes go to ActivityPluginBase, which handles 99999 through
            // refreshItem.
            case 910035:
                themeAdapter.notifyDataSetChanged();
                result = true;
                break;
            case 910036:
                APP.showToast(R.string.download_net_error_tips);
                result = true;
                break;
            default:
                break;
        }
        if (result) {
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void refreshItem(FileDownloadInfor infor) {
        // Updates go only to an open detail page; the grid itself is redrawn through message
        // 910035.
        if (detailFragment != null) {
            detailFragment.updateItem(infor);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onCreate", true);
        super.onCreate(savedInstanceState);
        // Replaces the layout inflated by the base initContent during super.onCreate. initView has
        // to follow this call so that recycler_list is found.
        setContentView(R.layout.layout_theme_list);
        initView();
        // Installed themes appear at once, before the network fetch below replaces them.
        updateThemeList(true, buildThemeList(loadInstalledThemes()));
        fetchThemeList();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onCreate", false);
    }


    /**
     * 多窗口模式改变时回调
     * 已经进入多窗口模式, 关闭detailFragment
     */
    @Override
    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
        super.onCustomMultiWindowChanged(isInMultiWindowMode);
        //已经进入多窗口模式, 关闭detailFragment
        if (isInMultiWindowMode && detailFragment != null) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            // Clearing the field afterwards stops refreshItem from updating a page that has been
            // closed.
            getCoverFragmentManager().finishFragmentWithAnimation(detailFragment);
            detailFragment = null;
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
