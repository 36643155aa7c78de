package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torbedor.iReader.bookshelf.item.BookRecord;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;

/**
 * One row of the update-reminder page: the book's cover, name and author/chapter count, and a
 * switch that turns its reminder on (bookType 1) or off (bookType 2).
 */
public class SubscribeItemView extends LinearLayout {

    public interface OnCoverClickListener {
        void onCoverClick();
    }

    /** The user flipped the switch; a state set by bind/setSubscribeState is not reported. */
    public interface OnSubscribeCheckListener {
        void onCheckChanged(boolean checked);
    }

    private final ImageView cover;
    private final TextView name;
    private final TextView info;
    private final Switch subscribeSwitch;
    private OnCoverClickListener coverClickListener;
    private OnSubscribeCheckListener checkListener;
    private boolean settingState;

    public SubscribeItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(16);
        setPadding(padding, Util.dipToPixel2(10), padding, Util.dipToPixel2(10));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setBackgroundResource(R.color.subscribe_cover_bg);
        addView(cover, new LayoutParams(Util.dipToPixel2(48), Util.dipToPixel2(64)));
        cover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coverClickListener != null) {
                    coverClickListener.onCoverClick();
                }
            }
        });

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        LayoutParams textsParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textsParams.leftMargin = Util.dipToPixel2(12);
        addView(texts, textsParams);
        name = new TextView(context);
        name.setTextSize(16);
        name.setTextColor(0xFF222222);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(name);
        info = new TextView(context);
        info.setTextSize(12);
        info.setTextColor(0xFF888888);
        info.setSingleLine(true);
        info.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(info);

        subscribeSwitch = new Switch(context);
        addView(subscribeSwitch);
        subscribeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!settingState && checkListener != null) {
                    checkListener.onCheckChanged(isChecked);
                }
            }
        });
    }

    public void setOnCoverClickListener(OnCoverClickListener listener) {
        coverClickListener = listener;
    }

    public void setOnSubscribeCheckListener(OnSubscribeCheckListener listener) {
        checkListener = listener;
    }

    /** Shows bookType's state: 1 reminder on, anything else off. */
    public void setSubscribeState(int bookType) {
        settingState = true;
        subscribeSwitch.setChecked(bookType == 1);
        settingState = false;
    }

    public void bind(BookRecord item) {
        name.setText(item.getBookName());
        String author = item.getAuthor() == null ? "" : item.getAuthor();
        if (item.getChapterCount() > 0) {
            String count = getContext().getString(R.string.subscribe_chapter_count, item.getChapterCount());
            info.setText(author.isEmpty() ? count : author + " · " + count);
        } else {
            info.setText(author);
        }
        if (TextUtils.isEmpty(item.getCoverPic())) {
            Glide.with(getContext()).clear(cover);
            cover.setImageDrawable(null);
        } else {
            Glide.with(getContext()).load(item.getCoverPic()).into(cover);
        }
        setSubscribeState(item.bookType);
    }
}
