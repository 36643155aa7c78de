package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * Cartoon (comic) books as the shelf sees them.
 */
public class CartoonHelper {

    /** Whether a book of the given type is a cartoon (local, online, downloaded or serial). */
    public static boolean isCartoon(int type) {
        return type == BookItem.TYPE_CARTOON_LOCAL || type == BookItem.TYPE_CARTOON_ONLINE
                || type == BookItem.TYPE_CARTOON_DOWNLOAD || type == BookItem.TYPE_CARTOON_SERIAL;
    }

    /**
     * A cartoon's saved read position "chapter,page" as {chapter, page}; a missing or broken one
     * is the start, {1, 0}.
     */
    public static int[] parseReadPosition(String position) {
        int[] result = {1, 0};
        if (position == null) {
            return result;
        }
        String[] parts = position.split(",");
        try {
            if (parts.length > 0 && parts[0].trim().length() > 0) {
                result[0] = Integer.parseInt(parts[0].trim());
            }
            if (parts.length > 1) {
                result[1] = Integer.parseInt(parts[1].trim());
            }
        } catch (NumberFormatException e) {
            return new int[]{1, 0};
        }
        return result;
    }

    /**
     * Opens cartoon bookId at chapter and page in the cartoon reader (ActivityCartoon, the screen
     * that SystemBarUtil and the reading notifications know as the cartoon reader), for a result
     * reqCode.
     */
    public static void openCartoon(int bookId, int chapter, int page, int reqCode) {
        android.app.Activity activity = com.torbedor.iReader.app.APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(activity,
                com.torbedor.iReader.cartoon.ui.ActivityCartoon.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapter);
        intent.putExtra("page", page);
        activity.startActivityForResult(intent, reqCode);
    }

    /** The settings' cartoon options (SettingHelper), kept in the app's preferences under their names. */
    public static void setCartoonEnabled(boolean enabled) {
        SPHelper.getInstance().setBoolean("cartoonEnabled", enabled);
    }

    public static void setCartoonSwitch(boolean enabled) {
        SPHelper.getInstance().setBoolean("cartoonSwitch", enabled);
    }

    public static void setCartoonOption(boolean enabled) {
        SPHelper.getInstance().setBoolean("cartoonOption", enabled);
    }
}
