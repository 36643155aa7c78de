package com.torbedor.iReader.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers. The callers name the one test "is there no usable bitmap" in several ways:
 * isInvalid, isBitmapInvalid, isInvalidBitmap, isEmpty, isBitmapEmpty, isRecycled,
 * isBitmapRecycled and isBitmapValid all answer true for a null or recycled bitmap.
 */
public class BitmapUtil {

    /** Side length used for a drawable that has no size of its own (e.g. a colour shape). */
    private static final int DEFAULT_SIZE = 1;

    public static boolean isInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static boolean isBitmapInvalid(Bitmap bitmap) {
        return isInvalid(bitmap);
    }

    public static boolean isInvalidBitmap(Bitmap bitmap) {
        return isInvalid(bitmap);
    }

    public static boolean isEmpty(Bitmap bitmap) {
        return isInvalid(bitmap);
    }

    public static boolean isBitmapEmpty(Bitmap bitmap) {
        return isInvalid(bitmap);
    }

    public static boolean isRecycled(Bitmap bitmap) {
        return isInvalid(bitmap);
    }

    public static boolean isBitmapRecycled(Bitmap bitmap) {
        return isInvalid(bitmap);
    }

    /** True for a null or recycled bitmap, as its callers use it (see the class comment). */
    public static boolean isBitmapValid(Bitmap bitmap) {
        return isInvalid(bitmap);
    }

    /** The drawable as a bitmap: a BitmapDrawable's own bitmap, else the drawable drawn at its size. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return drawableToBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /** The drawable drawn into a new bitmap of the size (a size of 0 or less is taken as 1). */
    static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        int w = width > 0 ? width : DEFAULT_SIZE;
        int h = height > 0 ? height : DEFAULT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A copy of the bitmap with its corners rounded by radius pixels. */
    public static Bitmap toRoundCornerBitmap(Bitmap bitmap, int radius) {
        if (isInvalid(bitmap)) {
            return bitmap;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return out;
    }

    /** Writes bitmap as a JPEG of quality (0-100) to path; false when it cannot be written. */
    public static boolean saveToFile(Bitmap bitmap, String path, int quality) {
        OutputStream out = null;
        try {
            FILE.createDirWithFile(path);
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            FILE.close(out);
        }
    }

    /**
     * Decodes the image file at srcPath (any format the platform reads) and writes it as a JPEG
     * to destPath.
     */
    public static void convertImage(String srcPath, String destPath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            throw new IOException("not an image: " + srcPath);
        }
        OutputStream out = null;
        try {
            FILE.createDirWithFile(destPath);
            out = new FileOutputStream(destPath);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot write " + destPath);
            }
        } finally {
            FILE.close(out);
        }
    }
}
