/*
 * Turns one bullet comment's raw data into display text and a background. getContent formats the
 * HTML content once, with emoticons capped at a fixed size. For author and official comments it
 * prefixes a colored nickname and replaces the prefix's first character with an avatar image span,
 * caching the result in finalText. getBackground gives a rounded shape to official, author and own
 * comments. DanmuRenderer reads the result through getContent, getBackground and isShowUserPhoto.
 */
package com.torbedor.iReader.cartoon.danmu.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.widget.PaddedImageSpan;
import com.vellelor.cata.zyts.widget.WidgetUtil2;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.AvatarDrawable;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

public class Danmu extends DanmuData {
    private AvatarDrawable userDrawable;
    private SpannableStringBuilder formatContnt;
    private SpannableStringBuilder finalText;

    /**
     * Computed once at class load from the application context, so that context must exist before
     * the class is first used.
     */
    private static final int sRadius = Util.dipToPixel(APP.getAppContext(), 33.3f);
    private static final int sPhotoMarginRight = Util.dipToPixel(APP.getAppContext(), 5);

    public Drawable background;
    private int mBackgroundColor = APP.getResources().getColor(R.color.danmu_bg_color);
    private int mAuthorColor = APP.getResources().getColor(R.color.danmu_author_color);
    private final static int DANMU_MAX_SIZE_EMOT = Util.dipToPixel2(APP.getAppContext(), 30);

    public void formatContent() {
        formatContnt = ZyEditorHelper.fromHtml(this.content, 1,
                DANMU_MAX_SIZE_EMOT);
    }

    public Drawable getBackground() {
        // The shape is built on first call and reused; every other type clears it, so the renderer
        // draws no background for them.
        if (type == TYPE_OFFICAL || type == TYPE_AUTHOR || type == TYPE_MINE) {
            if (background == null) {
                background = Util.getShapeRoundBg(Color.TRANSPARENT, 0, sRadius, mBackgroundColor);
            }
        } else {
            background = null;
        }
        return background;
    }

    public CharSequence getContent() {
        // formatContent still runs below, so the null assigned here can be replaced by the
        // formatted result.
        if (TextUtils.isEmpty(this.content) && formatContnt == null) {
            finalText = null;
        }
        if (formatContnt == null) {
            formatContent();
        }
        if ((type == TYPE_OFFICAL || type == TYPE_AUTHOR)) {
            // The prefix is built only while finalText is empty, so repeated calls do not insert
            // the nickname twice.
            if (TextUtils.isEmpty(finalText)) {
                userDrawable = new AvatarDrawable();
                userDrawable.setDefaultImage(
                        VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.icon_user_photo));
                // The avatar loads into a drawable that already shows the default user photo until
                // the load completes.
                WidgetUtil2.loadCachedIcon(userDrawable, avatar);
                // finalText and formatContnt are now the same builder, so the insertion below
                // changes the formatted content itself.
                finalText = formatContnt;

                String ver = type == TYPE_AUTHOR ? "\u300c\u4f5c\u8005\u300d" : "";
                // The prefix is a one-character placeholder that the image span replaces, then the
                // nickname, with a tag before it for authors only, then a closing separator.
                String name = ":" + ver + this.userNick + "\uff1a";
                finalText.insert(0, name);// start start 必须为0，因起了针对用户头像的imageSpan
                finalText.setSpan(new ForegroundColorSpan(mAuthorColor), 0, name.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                // 只替换开始的一个字符为图片
                PaddedImageSpan span = new PaddedImageSpan(userDrawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                // Authors get no right margin after the avatar, while official comments get
                // sPhotoMarginRight.
                span.setMargins(0, type == TYPE_AUTHOR ? 0 : sPhotoMarginRight);
                finalText.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            if (finalText == null) {
                finalText = new SpannableStringBuilder();
            }
            // Normal and own comments show the formatted content with no prefix.
            finalText = formatContnt;
        }

        return finalText;
    }

    public int getType() {
        return type;
    }

    /**
     * True for exactly the types that receive the avatar span in getContent.
     */
    boolean isShowUserPhoto() {
        if (type == TYPE_AUTHOR || type == TYPE_OFFICAL) {
            return true;
        }
        return false;
    }

}
