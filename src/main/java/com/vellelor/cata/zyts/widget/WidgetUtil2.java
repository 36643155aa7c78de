/*
 * Shared widget constants and helpers. They cover fixed millisecond durations, a 360 degree angle,
 * a count of 6 and pixel sizes converted from dp once at class load through the app context. It
 * also holds an index shuffle, an expiry test and an avatar icon loader.
 */
package com.vellelor.cata.zyts.widget;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.AvatarDrawable;

import java.util.Random;

public class WidgetUtil2 {

    public static final float fullAngle = 360;
    public static final int maxCount = 6;
    public static final long durationHalfSecond = 500;
    /**
     * Milliseconds: 4*1000 is 4 s and 6*1000 is 6 s, and durationExpiry is 300000 ms, five
     * minutes.
     */
    public static final long durationShort = 4 * 1000;
    public static final long durationLong = 6 * 1000;
    public static final long durationExpiry = 5 * 60 * 1000;
    /**
     * Computed when the class first loads, so APP.getAppContext must already return a context by
     * then.
     */
    public static final int iconSize = Util.dipToPixel(APP.getAppContext(), 30);
    public static final int marginSmall = Util.dipToPixel(APP.getAppContext(), 5);
    public static final int marginMedium = Util.dipToPixel(APP.getAppContext(), 2 * 7);
    public static final int paddingLarge = Util.dipToPixel(APP.getAppContext(), 20 * 2);

    /**
     * Returns a permutation of 0..length-1. It starts from the identity and swaps each slot with a
     * random slot anywhere in the array. Length 0 gives an empty array, and a negative length
     * throws NegativeArraySizeException.
     */
    public static int[] shuffledIndices(int length) {
        int[] shuffled = new int[length];
        for (int i = 0; i < length; i++) {
            shuffled[i] = i;
        }

        Random rand = new Random();
        for (int i = 0; i < length; i++) { // Iterate through all indices
            int randomIndex = rand.nextInt(length); // Get a random index
            int tempValue = shuffled[i]; // Save the current value
            shuffled[i] = shuffled[randomIndex]; // Assign a new value
            shuffled[randomIndex] = tempValue; // Move the saved value to the random index
        }

        return shuffled;
    }

    /**
     * True only when the current time is strictly past timeCreated + duration. For example,
     * created at 1000 with durationShort, it is false at 5000 and true from 5001.
     */
    public static boolean isTimeExpired(long timeCreated, long duration) {
        return System.currentTimeMillis() > timeCreated + duration;
    }

    public static void loadCachedIcon(final AvatarDrawable avatarDrawable, final String icon) {
        // All work is posted to the current handler, so the cache lookup and the bitmap update run
        // later, on that handler's thread. An empty icon does nothing.
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(icon)) {
                    String key = PluginRely.getDownloadFullIconPathHashCode(icon);
                    Bitmap cachedBitmap = VolleyLoader.getInstance().getCachedBitmap(key);
                    // An invalid cached bitmap starts a fetch through volleyGetWh with the same
                    // key. A valid one is set at once with setBitmap, while a fetched one goes
                    // through updateBitmap(…, true).
                    if (BitmapUtil.isInvalid(cachedBitmap)) {
                        PluginRely.volleyGetWh(new ImageListener() {
                            @Override
                            public void onErrorResponse(ErrorVolley error) {
                            }

                            @Override
                            public void onResponse(ImageContainer response, boolean isImmediate) {
                                // Load errors and invalid results are ignored, so the drawable
                                // keeps whatever it showed before.
                                if (!BitmapUtil.isInvalid(response.mBitmap) && avatarDrawable != null)
                                    avatarDrawable.updateBitmap(response.mBitmap, true);
                            }
                        }, icon, key, 0, 0, Bitmap.Config.RGB_565);

                    } else {
                        if (avatarDrawable != null)
                            avatarDrawable.setBitmap(cachedBitmap);
                    }
                }
            }
        });
    }

}
