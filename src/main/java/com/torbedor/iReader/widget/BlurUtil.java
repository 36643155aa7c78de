/*
 * The source pixels are copied into an int array and blurred in place, bouncing between two
 * buffers. Each pass averages across rows into a scratch array, then down columns back into the
 * first array. The result is written into a fresh ARGB_8888 bitmap, and the source bitmap is not
 * changed.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap (the shelf's backdrop behind an open folder) with a box blur of the given
 * radius, run twice across and down. Returns a new bitmap; null in gives null.
 */
public class BlurUtil {

    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // A radius of 0 or below becomes 1, so every window spans at least three pixels.
        int r = Math.max(1, radius);
        int[] tmp = new int[w * h];
        // After each pair of calls the result is back in pixels, which is the array copied out
        // below.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                long a = 0, red = 0, g = 0, b = 0;
                int n = 0;
                // The window is clipped at the edges, so edge pixels average fewer values: with r
                // = 2 and i = 0, k runs over 0..2 and n is 3. Every output sums its whole window
                // again, so the cost grows with the radius.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps the sign bit from spreading into alpha; the other
                    // channels are masked to 8 bits.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                // Each channel is averaged on its own, and integer division rounds down.
                out[idx] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
            }
        }
    }
}
