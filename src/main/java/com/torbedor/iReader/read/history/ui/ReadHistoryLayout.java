/*
 * Builds one reading-history row from an inflated layout, showing a cover, title, optional label
 * line, chapter name, a right-hand action button and an edit-mode checkbox. bindNew does a full
 * bind, including an asynchronous cover load, while bindHistory refreshes only the action button,
 * voice icon, checkbox and, for a new model, the title and chapter. updateActionVisibility
 * switches between normal and edit mode by showing either the action button or the checkbox and
 * moving the text columns' right edges to whichever is visible. Clicks on the action button are
 * forwarded to the listener set through setActionClickListener.
 */
package com.torbedor.iReader.read.history.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.voice.media.VoiceMediaManager;

public class ReadHistoryLayout extends ConstraintLayout {
    private MultiShapeView coverView;
    private ImageView voiceIcon;
    private TextView titleView;
    private TextView kocView;
    private TextView chapterView;
    public TextView actionView;
    public CheckBox checkBox;
    private ReadHistoryModel model;

    /**
     * Converted from dp once per instance at construction; padding is also used as the action
     * button's corner radius.
     */
    int padding = Util.dipToPixel(getResources(), 12);
    int margin = Util.dipToPixel(getResources(), 20);
    int coverWidth = Util.dipToPixel(getResources(), 65);
    int coverHeight = Util.dipToPixel(getResources(), 88);
    private OnClickListener actionClickListener;
    /**
     * Only the two-argument constructor sets this; rows built from an AttributeSet keep false, so
     * their action button stays hidden.
     */
    private boolean actionVisible;

    public ReadHistoryLayout(Context context, boolean actionVisible) {
        super(context);
        this.actionVisible = actionVisible;
        initViews(context);
    }

    private void initViews(Context context) {
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = Util.dipToPixel2(12);
        lp.topMargin = Util.dipToPixel2(8);
        setLayoutParams(lp);

        inflate(context, R.layout.history_item_layout, this);
        setPadding(margin, 0, margin, 0);
        setBackgroundResource(R.drawable.bg_readhistory_setting_item);
        coverView = findViewById(R.id.id_history_book);
        // The cover corner radius reuses the 8dp top-margin value.
        coverView.setCornerRadius(lp.topMargin);
        Bitmap defaultCover = VolleyLoader.getInstance().get(context, R.drawable.cover_default);
        coverView.setDefaultBitmap(defaultCover);
        voiceIcon = findViewById(R.id.id_voice_view);
        titleView = findViewById(R.id.id_history_tv_title);
        kocView = findViewById(R.id.id_history_tv_koc);
        chapterView = findViewById(R.id.id_history_tv_chapterName);
        actionView = findViewById(R.id.id_history_tv_action);
        actionView.setClickable(true);
        checkBox = findViewById(R.id.id_history_select);
        // The checkbox cannot take clicks or focus, so the whole row receives the tap and the
        // adapter's Holder toggles it.
        checkBox.setFocusable(false);
        checkBox.setClickable(false);
        // Starts in non-edit mode: checkbox hidden and text columns constrained to the action
        // button if it is shown.
        updateActionVisibility(false);
        actionView.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    actionClickListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        actionView.setVisibility(actionVisible ? View.VISIBLE : View.GONE);
    }

    public ReadHistoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadHistoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void bindHistory(ReadHistoryModel model, boolean checked, String keyword, boolean showDivider, String contentStyle, String searchWord) {
        // Compared by reference; title and chapter are rewritten only when a different model
        // instance arrives, so edits to the same instance's name are not picked up here.
        boolean changeModel = this.model != model;
        this.model = model;
        // Books already on the shelf show the read button; otherwise the add-to-shelf style is
        // used, with the downloading label while isDowning is set.
        if (PluginRely.isExistInBookshelf(Integer.parseInt(model.bookId))) {
            showReadButton();
        } else {
            actionView.setBackground(Util.getShapeRoundBg(0, 0, padding, 0x0D333333));
            actionView.setTextColor(getResources().getColor(R.color.color_read_history_text_2));
            actionView.setText(model.isDowning ? R.string.download_text_downloading : R.string.add_to_bookshelf);
        }

        if (model.isTingOrAlbum()) {
            voiceIcon.setVisibility(View.VISIBLE);
            // The voice icon reflects the play state at bind time only, showing pause while that
            // book is playing and play otherwise.
            if (VoiceMediaManager.getInstance().getPlayState(model.getBookIdInt()) == VoiceMediaManager.STATE_PLAYING) {
                voiceIcon.setImageResource(R.drawable.ic_shelf_pause);
            } else {
                voiceIcon.setImageResource(R.drawable.ic_shelf_play);
            }
        } else {
            voiceIcon.setVisibility(View.GONE);
        }
        // Applied on every bind so a recycled row never keeps another model's checked state.
        checkBox.setChecked(checked);
        if (changeModel) {
            titleView.setText(highlight(model.bookName, keyword));
            chapterView.setText(model.getChapterName());
        }
    }

    public void showReadButton() {
        actionView.setBackground(Util.getShapeRoundBg(0, 0, padding, getResources().getColor(R.color.color_read_history_bg)));
        actionView.setTextColor(getResources().getColor(R.color.color_read_history_text));
        actionView.setText(R.string.read_history_read_right_now);
    }

    /**
     * b is edit mode: the action button shows only when not editing and actionVisible is true,
     * e.g. b=false with actionVisible=true shows the button and ties title, chapter and label to
     * its left edge, while b=true hides it, shows the checkbox and ties them to the checkbox.
     */
    public void updateActionVisibility(boolean b) {
        actionView.setVisibility(b || !actionVisible ? View.GONE : View.VISIBLE);
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning the current constraints keeps every other constraint from the inflated layout;
        // only the three right-edge links are replaced before applyTo.
        constraintSet.clone(this);
        if (actionView.getVisibility() == View.VISIBLE) {
            constraintSet.connect(R.id.id_history_tv_title, ConstraintSet.RIGHT, R.id.id_history_tv_action, ConstraintSet.LEFT);
            constraintSet.connect(R.id.id_history_tv_chapterName, ConstraintSet.RIGHT, R.id.id_history_tv_action, ConstraintSet.LEFT);
            constraintSet.connect(R.id.id_history_tv_koc, ConstraintSet.RIGHT, R.id.id_history_tv_action, ConstraintSet.LEFT);
        } else {
            constraintSet.connect(R.id.id_history_tv_title, ConstraintSet.RIGHT, R.id.id_history_select, ConstraintSet.LEFT);
            constraintSet.connect(R.id.id_history_tv_chapterName, ConstraintSet.RIGHT, R.id.id_history_select, ConstraintSet.LEFT);
            constraintSet.connect(R.id.id_history_tv_koc, ConstraintSet.RIGHT, R.id.id_history_select, ConstraintSet.LEFT);
        }
        constraintSet.applyTo(this);
        if (b) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

    }

    public void bindNew(ReadHistoryModel model, boolean checked, String keyword, boolean showDivider, String contentStyle, String searchWord) {
        boolean changeModel = this.model != model;
        this.model = model;
        if (PluginRely.isExistInBookshelf(Integer.parseInt(model.bookId))) {
            showReadButton();
        } else {
            actionView.setBackground(Util.getShapeRoundBg(0, 0, padding, 0x0D333333));
            actionView.setTextColor(getResources().getColor(R.color.color_read_history_text_2));
            actionView.setText(model.isDowning ? R.string.download_text_downloading : R.string.add_to_bookshelf);
        }

        if (model.isTingOrAlbum()) {
            voiceIcon.setVisibility(View.VISIBLE);
            if (VoiceMediaManager.getInstance().getPlayState(model.getBookIdInt()) == VoiceMediaManager.STATE_PLAYING) {
                voiceIcon.setImageResource(R.drawable.ic_shelf_pause);
            } else {
                voiceIcon.setImageResource(R.drawable.ic_shelf_play);
            }
        } else {
            voiceIcon.setVisibility(View.GONE);
        }
        checkBox.setChecked(checked);
        if (changeModel) {
            // With no kocValue the title shows the book name and the label line is hidden;
            // otherwise the title shows kocValue and the label line shows the book name after a
            // fixed prefix, with the keyword highlighted in the title either way.
            if (TextUtils.isEmpty(model.kocValue)){
                titleView.setText(highlight(model.bookName, keyword));
                kocView.setVisibility(GONE);
            } else {
                kocView.setVisibility(VISIBLE);
                kocView.setText("书名：" + model.bookName);
                titleView.setText(highlight(model.kocValue, keyword));
            }

            chapterView.setText(model.getChapterName());
            Bitmap defaultCover = VolleyLoader.getInstance().get(getContext(), R.drawable.cover_default);
            // These values are written onto the model itself before it is handed to the cover
            // view, so they persist on the shared model object.
            model.setResStyle("history_new");
            model.setResId(model.position);
            model.setContentStyle(contentStyle);
            model.setSearchWord(searchWord);
            model.setContent(model.kocValue);
            coverView.setHistoryModel(model);
            coverView.setDefaultBitmap(defaultCover);
            // bookId is parsed again here with Integer.valueOf and throws NumberFormatException
            // when it is not numeric.
            String coverUrl = BookshelfManager.getCoverUrl(model.type, Integer.valueOf(model.bookId));
            // The tag records which URL this row currently wants, so a late callback meant for an
            // earlier model on a recycled row is dropped when its cacheKey no longer matches.
            coverView.setTag(R.id.tag_key, coverUrl);
            PluginRely.loadImage(coverUrl, new ZyImageLoaderListener() {
                @Override
                public void onResponse(Bitmap response, String cacheKey, boolean isFromCache) {
                    if (TextUtils.equals(cacheKey, (String) coverView.getTag(R.id.tag_key))) {
                        coverView.setCoverBitmap(response);
                    }
                }

                @Override
                public void onError(Exception ex, String cacheKey, Drawable errResId) {
                    if (TextUtils.equals(cacheKey, (String) coverView.getTag(R.id.tag_key))) {
                        // On a failed load the default cover is shown, but only if the row still
                        // wants that URL.
                        coverView.setCoverBitmap(defaultCover);
                    }
                }
            }, coverWidth, coverHeight, Bitmap.Config.ARGB_8888);
        }
    }

    public void setActionClickListener(OnClickListener listener) {
        actionClickListener = listener;
    }

    /**
     * Empty content or keyword returns content unchanged; otherwise String.replace wraps every
     * exact, case-sensitive match, e.g. "abcab" with keyword "ab" wraps both matches, and the
     * result is parsed as HTML, so any markup already in content is interpreted too.
     */
    public CharSequence highlight(String content, String keyword) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(keyword)) {
            return content;
        }
        String f = content.replace(keyword, String.format(APP.getString(R.string.cloud_search_text), keyword));
        return Html.fromHtml(f);
    }
}
