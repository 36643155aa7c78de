package com.torbedor.iReader.theme.loader;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.listener.ThemeChangeListener;

/**
 * The app's theme (skin): the colours, drawables and values that themed screens take from it.
 * Mode 0 is the default theme, which takes them from the app's own resources. The mode chosen is
 * kept across starts.
 */
public class ThemeManager {
    public static final int MODE_DEFAULT = 0;
    static final String KEY_THEME_MODE = "theme_mode";

    private static volatile ThemeManager sInstance;

    private int themeMode;

    private ThemeManager() {
        themeMode = SPHelper.getInstance().getInt(KEY_THEME_MODE, MODE_DEFAULT);
    }

    public static ThemeManager getInstance() {
        if (sInstance == null) {
            synchronized (ThemeManager.class) {
                if (sInstance == null) {
                    sInstance = new ThemeManager();
                }
            }
        }
        return sInstance;
    }

    private Resources resources() {
        return APP.getResources();
    }

    public int getColor(int colorId) {
        return resources().getColor(colorId);
    }

    public Drawable getDrawable(int drawableId) {
        return resources().getDrawable(drawableId);
    }

    public boolean getBoolean(int boolId) {
        return resources().getBoolean(boolId);
    }

    public int getDimensionPixelSize(int dimenId) {
        return resources().getDimensionPixelSize(dimenId);
    }

    public String getString(int stringId) {
        return resources().getString(stringId);
    }

    public boolean isDefaultTheme() {
        return themeMode == MODE_DEFAULT;
    }

    /**
     * Switches to theme mode, whose skin package is at skinPath (null for the default theme), and
     * tells listener how it went. Only the default theme's resources are built in, so any other
     * mode fails and the theme stays as it was.
     */
    public void setThemeMode(int mode, String skinPath, ThemeChangeListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        if (mode != MODE_DEFAULT) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        themeMode = mode;
        SPHelper.getInstance().setInt(KEY_THEME_MODE, mode);
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
