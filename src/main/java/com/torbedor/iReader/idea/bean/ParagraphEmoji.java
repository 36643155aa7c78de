/*
 * Holds the emoji set for paragraph reactions, parsed from a JSON array into a static id lookup
 * and a static ordered list. Each entry starts loading its image as soon as it is built, so its
 * bitmap stays null until the loader responds. isValid requires a positive id and a bitmap that
 * BitmapUtil does not report as recycled. parseEmojiConfig must run before getEmoji or
 * getEmojiList can return entries.
 */
package com.torbedor.iReader.idea.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.annotation.Keep;

import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class ParagraphEmoji {
    /**
     * Keyed by emoji id and never cleared, so ids from an earlier config remain reachable unless a
     * new entry reuses the same id.
     */
    private static final SparseArray<ParagraphEmoji> EMOJI_CONFIG = new SparseArray<>();
    private static final List<ParagraphEmoji> EMOJI_LIST = new ArrayList<>();
    public final int id;
    public final String image;
    public final String desc;
    private Bitmap mBitmap;

    public ParagraphEmoji(JSONObject obj) {
        id = obj.optInt("id");
        image = obj.optString("image");
        desc = obj.optString("describe");
        // The load is posted to the UI thread rather than run here, so the constructor returns
        // before any bitmap exists; a failed load leaves mBitmap null.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PluginRely.loadImage(image, new ZyImageLoaderListener() {
                        @Override
                        public void onResponse(Bitmap response, String imageUrl, boolean isCache) {
                            mBitmap = response;
                        }

                        @Override
                        public void onError(Exception e, String imageUrl, Drawable drawable) {
                        }
                    }, 0, 0, Bitmap.Config.ARGB_8888);
                } catch (Throwable e) {
                    LOG.e(e);
                }
            }
        });
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public static ParagraphEmoji getEmoji(int id) {
        return EMOJI_CONFIG.get(id);
    }

    public static List<ParagraphEmoji> getEmojiList() {
        // Returns null, not an empty list, when the new emoji interaction is switched off.
        if (!ABTestUtil.isEmojiInteractionNew()) return null;
        return EMOJI_LIST;
    }

    public static void parseEmojiConfig(JSONArray emoji) {
        if (emoji == null) return;
        // Only the list is reset here; a null array leaves both collections unchanged.
        EMOJI_LIST.clear();

        for (int i = 0, len = emoji.length(); i < len; i++) {
            ParagraphEmoji emo = new ParagraphEmoji(emoji.optJSONObject(i));
            EMOJI_CONFIG.put(emo.id, emo);
            EMOJI_LIST.add(emo);
        }
    }

    public boolean isValid() {
        return id > 0 && !BitmapUtil.isRecycled(mBitmap);
    }
}
