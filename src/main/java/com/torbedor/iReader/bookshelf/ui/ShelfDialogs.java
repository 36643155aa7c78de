package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.office.OfficeOpener;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.vellelor.cata.zyts.R;

/**
 * The shelf's prompts for a missing reader plug-in: opening a PDF without the PDF plug-in, or an
 * office document without the office plug-in, asks to install it first; confirm installs it.
 */
public class ShelfDialogs {

    /** Opens the main screen on the tab named page ("bookshelf", "bookstore", "welfare", "mine"). */
    public static void openPage(android.content.Context context, String page) {
        if (context instanceof android.app.Activity) {
            com.torbedor.iReader.plugin.PluginRely.jumpToMainPage((android.app.Activity) context,
                    com.torbedor.iReader.plugin.MineRely.parseTabIndex(page));
        }
    }

    public static void showPdfPluginDialog() {
        APP.showDialog(APP.getString(R.string.shelf_plugin_title), APP.getString(R.string.shelf_pdf_plugin_tip),
                R.array.alert_btn_d, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object data) {
                        if (which == BUTTON_CONFIRM) {
                            Plugin.startPluginPDF(APP.getCurrActivity());
                        }
                    }
                }, null);
    }

    public static void showOfficePluginDialog() {
        APP.showDialog(APP.getString(R.string.shelf_plugin_title), APP.getString(R.string.shelf_office_plugin_tip),
                R.array.alert_btn_d, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object data) {
                        if (which == BUTTON_CONFIRM) {
                            PluginManager.installAssetPlugin(OfficeOpener.PLUGIN_OFFICE);
                        }
                    }
                }, null);
    }
}
