package com.torbedor.iReader.theme.loader;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.listener.ThemeChangeListener;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The app's theme (skin): the colours, drawables and values that themed screens take from it.
 * Mode 0 is the default theme, which takes them from the app's own resources; another mode takes
 * the colours its downloaded skin file gives. The mode chosen (and its skin file) is kept across
 * starts.
 */
public class ThemeManager {
    public static final int MODE_DEFAULT = 0;
    static final String KEY_THEME_MODE = "theme_mode";

    private static volatile ThemeManager sInstance;

    static final String KEY_SKIN_PATH = "theme_skin_path";

    private int themeMode;
    /** The skin's colours by resource name (none for the default theme). */
    private Map<String, Integer> skinColors = new HashMap<>();

    private ThemeManager() {
        themeMode = SPHelper.getInstance().getInt(KEY_THEME_MODE, MODE_DEFAULT);
        if (themeMode != MODE_DEFAULT) {
            Map<String, Integer> colors = readSkin(SPHelper.getInstance().getString(KEY_SKIN_PATH, null));
            if (colors == null) {
                themeMode = MODE_DEFAULT;
            } else {
                skinColors = colors;
            }
        }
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
        Integer skin = skinColors.isEmpty() ? null : skinColors.get(resources().getResourceEntryName(colorId));
        return skin != null ? skin : resources().getColor(colorId);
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
     * Switches to theme mode, whose skin file is at skinPath (null for the default theme), and
     * tells listener how it went. A skin file holds lines "name=#RRGGBB": the colours it gives
     * in place of the app's colour resources of those names. A skin that can't be read, or that
     * gives no colour, fails and the theme stays as it was.
     */
    public void setThemeMode(int mode, String skinPath, ThemeChangeListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        Map<String, Integer> colors = mode == MODE_DEFAULT ? new HashMap<String, Integer>() : readSkin(skinPath);
        if (colors == null) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        themeMode = mode;
        skinColors = colors;
        SPHelper.getInstance().setInt(KEY_THEME_MODE, mode);
        SPHelper.getInstance().setString(KEY_SKIN_PATH, skinPath);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /** The colours of the skin file at path, by resource name; null when it gives none. */
    private static Map<String, Integer> readSkin(String path) {
        Properties skin = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            skin.load(reader);
        } catch (Exception e) {
            return null;
        }
        Map<String, Integer> colors = new HashMap<>();
        for (String name : skin.stringPropertyNames()) {
            try {
                colors.put(name, Color.parseColor(skin.getProperty(name).trim()));
            } catch (IllegalArgumentException e) {
                // Not a colour (the skin's own name): no resource takes it.
            }
        }
        return colors.isEmpty() ? null : colors;
    }
}
