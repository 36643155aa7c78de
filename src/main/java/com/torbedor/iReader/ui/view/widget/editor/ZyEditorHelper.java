package com.torbedor.iReader.ui.view.widget.editor;

import android.content.res.Configuration;
import android.text.Html;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * Static helpers of the rich-text editor: where the emoticon files are kept and how the screen
 * stands. Emoticon packs are downloaded as zips into the emot folder and unzipped there.
 */
public class ZyEditorHelper {

    /** Told of the editor's actions: a submit of its text, a wish to insert a picture or a book. */
    public interface IInteractListener {
        void submit(ZyEditorView view, String text);

        void insertImg(ZyEditorView view);

        void insertBook(ZyEditorView view, String text);
    }

    /** Told when the soft keyboard under the editor comes up (with the heights) and goes away. */
    public interface IUIListener {
        void hide();

        void show(int initViewHeight, int keyboardVisibleHeight);
    }

    /** Rich text of an idea's remark, stored as HTML. */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html);
    }

    /**
     * Rich text (bullet comments) with Html's flags, as an editable builder; an &lt;img src&gt; is a
     * sticker (its emot id, or a file) drawn emotSize px square.
     */
    public static SpannableStringBuilder fromHtml(String html, int flags, final int emotSize) {
        return new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html, flags, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                String path = source != null && source.matches("\\d+") ? getEmotIconPath(Integer.parseInt(source)) : source;
                Drawable d = path == null ? null : Drawable.createFromPath(path);
                if (d != null) {
                    d.setBounds(0, 0, emotSize, emotSize);
                }
                return d;
            }
        }, null));
    }

    public static boolean isLandscape() {
        return APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The icon of emoticon pack packId, unzipped from its pack zip. */
    public static String getPackIconPath(int packId) {
        return PATH.getEmotDir() + "pack_" + packId;
    }

    /** The image of sticker emotId, unzipped from its pack zip. */
    public static String getEmotIconPath(int emotId) {
        return PATH.getEmotDir() + emotId;
    }

    /** Where the zip of emoticon pack packId is stored until it is unzipped. */
    public static String getPackIconZipPath(int packId) {
        return PATH.getEmotDir() + "pack_" + packId + ".zip";
    }

    /** Records when the emoticon packs were last found complete (no pack left to fetch). */
    public static void updateAssetFinish() {
        SPHelperTemp.getInstance().setLong("zyeditor_asset_update_time", System.currentTimeMillis());
    }
}
