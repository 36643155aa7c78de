/*
 * Backs the settings fragment: each user action starts a tool or screen and logs a click event
 * tagged with page_type setting. Cache clearing runs on a CacheCleanTask whose completion message
 * 900 comes back to handleMessage through the view's handler, and handleMessage then drops the
 * task reference so a later clear can start. Logout and user-data editing put off their work until
 * a dialog callback fires or a runnable runs after login.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityAbout;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class SettingPresenter extends FragmentPresenter<FragmentSetting> {

    /**
     * Non-null while a clean is running; clearCache checks it so a second task is not started, and
     * handleMessage resets it.
     */
    private CacheCleanTask cacheCleanTask;
    /**
     * Created lazily on the first setNightMode call.
     */
    private ConfigChanger configChanger;

    public SettingPresenter(FragmentSetting view) {
        super(view);
        mView = view;
    }

    /**
     * Like trackClick, but adds an ext map with a single type entry, for example night_mode with
     * type open.
     */
    private void trackClickWithExt(String cli_res_type, String ext) {
        EventMapData data = new EventMapData();
        data.page_type = "setting";
        data.cli_res_type = cli_res_type;
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("type", ext);
        data.ext = map;
        Util.clickEvent(data);
    }

    private void trackClick(String cli_res_type) {
        EventMapData data = new EventMapData();
        data.page_type = "setting";
        data.cli_res_type = cli_res_type;
        Util.clickEvent(data);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean processed = false;

        switch (msg.what) {
            // Posted by CacheCleanTask when clearing ends.
            case 900:
                processed = true;

                // Drop the finished task so the next clearCache call builds a new one, since a
                // Thread cannot be restarted.
                cacheCleanTask = null;
                APP.sendEmptyMessage(4);
                APP.showToast(APP.getResources().getString(R.string.clean_cache_succ));
                break;
            case 1111113:
                processed = true;

                SoftUpdateManager.showUpdateDialog(getView().getActivity());
                break;
            default:
                break;
        }

        // Codes not handled here fall through to the base presenter.
        return processed || super.handleMessage(msg);
    }

    public void checkUpdate() {
        SoftUpdateManager.checkUpdateManually();
        trackClick("update");
    }

    public void openPrivacyPolicy() {
        // Both statement pages open as web pages under URL_BASE_PHP, and no click is logged for
        // them.
        EntranceNavigator.openWebPage(URL.URL_BASE_PHP + "/fe3/zybook/other/statement/privacy_v3.html");
    }
    
    public void openAbout() {
        APP.startActivity(new Intent(getView().getActivity(), ActivityAbout.class));
        Util.overridePendingTransition(getView().getActivity(), R.anim.push_left_in,
                R.anim.push_left_out);
        trackClick("about");
    }

    public void openFont() {
        Plugin.startFont(getView().getActivity(), null, 0, false);
        trackClick("font");
    }

    public void openUserAgreement() {
        EntranceNavigator.openWebPage(URL.URL_BASE_PHP + "/fe3/zybook/other/statement/agreement.html");
    }

    public void clearCache() {
        // Repeated taps while a clean runs do not start another task, though each tap is still
        // logged.
        if (cacheCleanTask == null) {
            cacheCleanTask = new CacheCleanTask(getView().getHandler(), PATH.getCacheDir());
            cacheCleanTask.start();
        }
        trackClick("clear_cache");
    }

    public void logout() {
        BEvent.event("exit_login");
        ((ActivityBase) getView().getActivity()).setDialogEventListener(new IDefaultFooterListener() {
            @Override
            public void onEvent(int dialogAction, Object data) {
                // 11 为确认按钮
                if (dialogAction == 11) {
                    // 暂停下载logic任务
                    BatchDownloaderManager.instance().stopAllDownloads();

                    // Downloads are stopped before the account is logged out, and then the view
                    // and the bookshelf cache are refreshed.
                    Account.getInstance().logout(true);
                    SettingPresenter.this.mView.refreshAfterLogout();
                    // 刷新缓存
                    BookshelfManager.getInstance().refreshCache();
                }
            }
        }, null);
        ((ActivityBase) getView().getActivity()).getAlertDialogController()
                .showBaseContentTxtAndBtnDialog(getView().getActivity(),
                        APP.getString(R.string.logout_account_tip), "取消", "确定", true, true,
                        false);
        trackClick("logoff");
    }

    public void setNightMode(boolean night) {
        if (configChanger == null) {
            configChanger = new ConfigChanger();
        }
        configChanger.enableNightMode(night, false);
        // true logs open and false logs close.
        String ext = night == true ? "open" : "close";
        trackClickWithExt("night_mode", ext);
    }

    public void editUserData() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The runnable may run after a login screen returns, when the fragment may be
                // gone, so the view is checked first.
                if (getView() == null || getView().getActivity() == null) {
                    return;
                }
                String url = Util.pinUrlParam(URL.URL_USER_INFO, "");
                DynPluginLauncher.startPage(getView().getActivity(), url, null);
            }
        };
        // When logged in, the page opens now; otherwise the runnable is handed to
        // AccountHelper.startLogin.
        if (PluginRely.isLoginSuccess()) {
            runnable.run();
        } else {
            AccountHelper.startLogin(getView().getActivity(), runnable);
        }

        trackClick("data_edit");
    }
}
