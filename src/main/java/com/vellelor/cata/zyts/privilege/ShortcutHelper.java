/*
 * Adds a home-screen shortcut that opens WelcomeActivity with a deep link built from a fixed
 * prefix plus the given game URL. All four inputs are checked first, and any empty or unusable one
 * is logged and stops the call. Below API 26 the method broadcasts the legacy launcher install
 * intent. From API 26 it asks ShortcutManager to pin a ShortcutInfo keyed by uniqueId, with a
 * broadcast PendingIntent as the callback.
 */
package com.vellelor.cata.zyts.privilege;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

public class ShortcutHelper {
    private final static String URL_PREFIX = "ireader://8000/openadgame?";

    public static void createShortcut(String gameUrl, Bitmap iconData, String name ,String uniqueId) {
        if (TextUtils.isEmpty(gameUrl)){
            LOG.E("xyz_shorcut","快捷方式启动跳转链接配置为空");
            return;
        }

        // A recycled bitmap can no longer be drawn, so it is rejected along with null.
        if (iconData == null || iconData.isRecycled()) {
            LOG.E("xyz_shorcut","快捷方式配置icon不可用");
            return;
        }

        if (TextUtils.isEmpty(name)) {
            LOG.E("xyz_shorcut","快捷方式配置name为空");
            return;
        }

        // Checked on every API level, although only the API 26 path uses it.
        if (TextUtils.isEmpty(uniqueId)) {
            LOG.E("xyz_shorcut","快捷方式配置gameId为空");
            return;
        }



        //android8.0以上适配
        if (Build.VERSION.SDK_INT < 26){
            Intent installShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconData);
            // The launched intent carries the deep link, the launcher category and navPosition 0.
            Intent miniProgramIntent = new Intent(APP.getAppContext(),WelcomeActivity.class);
            miniProgramIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            miniProgramIntent.setAction(Intent.ACTION_VIEW);
            miniProgramIntent.setData(Uri.parse(URL_PREFIX + gameUrl));
            miniProgramIntent.putExtra("navPosition", 0);

            installShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", miniProgramIntent);
            APP.getAppContext().sendBroadcast(installShortcutIntent);
        }else if (Build.VERSION.SDK_INT >= 26) {// 8.0
            ShortcutManager shortcutManager = (ShortcutManager) APP.getAppContext().getSystemService(Context.SHORTCUT_SERVICE);
            // If the manager is missing or pinning is unsupported, the method returns with no log.
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {

                Intent intent = new Intent(APP.getAppContext(),WelcomeActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.setData(Uri.parse(URL_PREFIX + gameUrl));
                intent.putExtra("navPosition", 0);

                // uniqueId becomes the shortcut id and name its short label.
                ShortcutInfo info = new ShortcutInfo.Builder(APP.getAppContext(), uniqueId)
                        .setIcon(Icon.createWithBitmap(iconData))
                        .setShortLabel(name)
                        .setIntent(intent)
                        .build();

                // The callback action is the package name joined directly to the suffix. Request
                // code 0 with FLAG_UPDATE_CURRENT makes repeated calls share one PendingIntent,
                // and an explicit mutability flag is required from API 31.
                PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(APP.getAppContext(),0,
                        new Intent(APP.getPackageName() + "ad.game.add.shortcut"),PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                shortcutManager.requestPinShortcut(info,shortcutCallbackIntent.getIntentSender());

            }
        }
    }

}
