/*
 * Builds and shows the reader's pop-up menu bar, or closes it if it is already open. When it
 * opens, a fresh ReadMenu_Bar replaces owner.mReadMenuBar, carrying over the previous bar's
 * progress range and position, and is filled from fragment state, the reading config and TTS
 * helpers before its listeners are attached and mControl shows it under id 900000000. The one-shot
 * owner.mSkipMenuCheck flag changes the download checks and the fly listener and is cleared right
 * after showing.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsHelper;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击呼出的阅读菜单
 */
class BookBrowserFragment$ShowMenuTask implements Runnable {
    final BookBrowserFragment owner;
    final boolean immersive;
    final String text;

    BookBrowserFragment$ShowMenuTask(BookBrowserFragment owner, boolean immersive, String text) {
        this.owner = owner;
        this.immersive = immersive;
        this.text = text;
    }

    public void run() {
        // An open menu makes this task act as a toggle: it closes the menu and builds nothing.
        if (owner.mControl.canCloseMenu()) {
            owner.mControl.dissmiss(900000000);
            return;
        }
        // When the menu cannot open, the build only goes on if the 900000004 window is showing and
        // is closed first.
        if (!owner.mControl.canOpenMenu()) {
            if (!owner.mControl.isShowing(900000004)) {
                return;
            }
            // 关闭写评论窗口后继续打开菜单
            owner.mControl.dissmiss(900000004);
        }
        // Progress stays 0/0/0 when no earlier menu bar exists; otherwise the old bar's values are
        // copied before it is replaced below.
        int etMax = 0;
        int etMin = 0;
        int progress = 0;
        SystemBarUtil.openNavigationBar(owner.getActivity());
        owner.updateStatusBarLightMode();
        if (owner.mReadMenuBar != null) {
            etMax = owner.mReadMenuBar.mMaxValue;
            etMin = owner.mReadMenuBar.mMinValue;
            progress = owner.mReadMenuBar.mCurProgress;
        }
        // With mSkipMenuCheck set both checks are skipped: the bar is told chapters still need
        // download and that no download task runs.
        boolean hasNeedDownChap = owner.mSkipMenuCheck ? true : owner.hasChapterToDownload();
        boolean downHasTask = owner.mSkipMenuCheck ? false : Util.hasTask(owner.mBook);
        // The third argument allows writing ideas only when the current page supports it and the
        // fragment has not disabled it.
        owner.mReadMenuBar = new ReadMenu_Bar(owner.getActivity(), owner.mBook.getBookItem().mBookID,
                owner.layoutCore.isCurtPageSupportWriteIdea() && !owner.isWriteIdeaDisabled(), false);
        owner.mReadMenuBar.setHasTask(downHasTask);
        owner.mReadMenuBar.setHasNeedDownChap(hasNeedDownChap);
        owner.mReadMenuBar.setIsShowListen(TtsUtils.canListen(owner.mBook));
        owner.mReadMenuBar.setIsShowFloatWindow(TtsHelper.isShowFloatWindow());
        owner.mReadMenuBar.setProgress(etMax, etMin, progress);
        // The boolean returned by dismissPopups(false) becomes the bar's VIP-or-assets flag.
        owner.mReadMenuBar.setHasVipOrAssets(owner.dismissPopups(false));
        owner.mReadMenuBar.isImmersive = this.immersive;
        // The add-to-shelf button shows only in portrait and only for books not yet on the shelf.
        owner.mReadMenuBar.setAddBkVisible(!owner.isAddedToShelf() && !owner.isLandscape());
        owner.mReadMenuBar.setHasAddBkStatus(owner.isAddedToShelf());
        owner.mReadMenuBar.setShowWriteChapterComment(!owner.isChapterCommentDisabled());
        owner.mReadMenuBar.setIdeaOnClickListener(v -> {
            owner.dismissWindow(BookBrowserFragment.WINDOW_READ_MENU);
            owner.showIdeaDialog();
        });
        // The fly listener is attached only on an open with skipped checks while writing ideas is
        // disabled.
        if (owner.mSkipMenuCheck && owner.isWriteIdeaDisabled()) {
            owner.mReadMenuBar.setFlyListener(new BookBrowserFragment$ShowMenuTask$PageFlyListener(this));
        }
        // The night check comes from the theme name prefix, while the brightness pick below uses
        // isNightMode.
        owner.mIsNightTheme = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        owner.mReadMenuBar.setNightCheck(owner.mIsNightTheme);
        boolean autoBrightness = false;
        float brightness = 0.0F;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // Stored brightness is multiplied by 100 and truncated by the cast, e.g. 0.456 gives 45.
        owner.mReadMenuBar.initBright((int)(100 * brightness), autoBrightness);
        owner.mReadMenuBar.setListenerBright(new BookBrowserFragment$ShowMenuTask$BrightnessListener(this));
        owner.mReadMenuBar.setMenuOpenCloseListener(new BookBrowserFragment$ShowMenuTask$MenuOpenCloseListener(this));
        owner.showMoreMenuHint();
        LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
        // System bars are set up only when the reader config hides them; in multi-window mode
        // HarmonyOS devices get them disabled, every other case enabled.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            if (APP.isInMultiWindowMode) {
                if (!DeviceInfor.isHarmonyOs()) {
                    SystemBarUtil.setSystemBarEnabled(owner.mActivity, true);
                } else {
                    SystemBarUtil.setSystemBarEnabled(owner.mActivity, false);
                }

            } else {
                SystemBarUtil.setSystemBarEnabled(owner.mActivity, true);
            }
            SystemBarUtil.setNavigationBarColor(owner.getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
            owner.mSystemBarHelper.showSystemStatusBar();
            if (!APP.isInMultiWindowMode) {
                int statusBarHei = com.torbedor.iReader.app.ui.IMenu.MENU_HEAD_HEI;
                // A non-positive MENU_HEAD_HEI falls back to 28 dip converted to pixels.
                statusBarHei = (statusBarHei <= 0) ? Util.dipToPixel2(28) : statusBarHei;
                owner.mReadMenuBar.setBarPadding(statusBarHei);
            } else {
                // In multi-window mode the bar padding uses the device status bar height instead.
                int statusBarHei = Util.getHWStatusBarHeight();
                owner.mReadMenuBar.setBarPadding(statusBarHei);
            }
        }
        owner.mReadMenuBar.setMenus(com.torbedor.iReader.app.ui.IMenu.initReadMenu());
        owner.layoutCore.getPageContent();
        owner.mReadMenuBar.setListenerWindowStatus(new BookBrowserFragment$ShowMenuTask$WindowStatusListener(this));
        owner.mReadMenuBar.setListenerMenuBar(new BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener(this));
        owner.mReadMenuBar.setIWindowMenu(new BookBrowserFragment$ShowMenuTask$WindowMenuListener(this));
        owner.mReadMenuBar.setIRedPointListener(new BookBrowserFragment$ShowMenuTask$RedPointListener(this));
        try {
            JSONObject jo = new JSONObject();
            owner.fillTrackParams(jo);
            jo.put("position", "负一屏");
            MineRely.sensorsTrack("v3_get_Item", jo);
        } catch (JSONException e) {
        }
        // Shown only after every listener is set, under the same id the close path at the top
        // dismisses.
        owner.mControl.show(900000000, owner.mReadMenuBar);
        // The skip flag covers just this one open.
        owner.mSkipMenuCheck = false;
        // Book types 10 and 24 get the pack-order entry.
        if (owner.mBook.getBookItem().mType == 10
                || owner.mBook.getBookItem().mType == 24) {
            owner.mReadMenuBar.VISIBLEPackOrder();
        }
        // Books without cache support have the cache entry hidden.
        if (!owner.isCacheSupported()) {
            owner.mReadMenuBar.setCacheGone();
        }
    }
}
