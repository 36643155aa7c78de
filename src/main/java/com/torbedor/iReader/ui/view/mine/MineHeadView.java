/*
 * Builds the head in code: a user block with avatar, name and level on the left, and two icon
 * buttons at the top right, whose taps go to one OnHeadClickListener. reload picks the signed-in
 * or signed-out look from the Account singleton; setUserInfo then fills in nick, level and avatar
 * URL and starts an avatar load through ZyImageLoader. The avatarUrl and released fields decide
 * whether a finished load may still set the image, so a late answer after sign-out or release is
 * dropped. The colours are set only by applyTheme.
 */
package com.torbedor.iReader.ui.view.mine;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;
import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.account.UserAccountInfo;

/**
 * The head of the mine page: the avatar, the name and level (or a sign-in prompt), and the
 * message and night mode buttons.
 */
public class MineHeadView extends RelativeLayout {
    private ImageView avatarView;
    private TextView nameView;
    private TextView levelView;
    private ImageView messageButton;
    private ImageView nightButton;
    private OnHeadClickListener listener;
    /**
     * Set only by showLoggedIn and showLoggedOut; the user block acts on a tap only while this is
     * false.
     */
    private boolean loggedIn;
    /**
     * URL of the avatar asked for last; it is null while signed out, so pending loads no longer
     * match it.
     */
    private String avatarUrl;
    /**
     * Once set it is never cleared, so a released head never loads an avatar again.
     */
    private boolean released;

    public interface OnHeadClickListener {
        void onMessageClick();

        void onNightModeClick();

        /** The user asked to sign in (the head was clicked while signed out). */
        void login();
    }

    public MineHeadView(Context context) {
        super(context);
        init(context);
    }

    public MineHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A 60dp square avatar, and a 20dp margin at the left.
        int size = Util.dipToPixel(context, 60);
        int margin = Util.dipToPixel(context, 20);
        LinearLayout user = new LinearLayout(context);
        user.setOrientation(LinearLayout.HORIZONTAL);
        user.setGravity(Gravity.CENTER_VERTICAL);
        avatarView = new ImageView(context);
        avatarView.setImageResource(R.drawable.shape_mine_avatar_default);
        user.addView(avatarView, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(Util.dipToPixel(context, 12), 0, 0, 0);
        nameView = new TextView(context);
        nameView.setTextSize(18);
        levelView = new TextView(context);
        levelView.setTextSize(12);
        texts.addView(nameView);
        texts.addView(levelView);
        user.addView(texts);
        LayoutParams userParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        userParams.addRule(CENTER_VERTICAL);
        userParams.leftMargin = margin;
        addView(user, userParams);
        user.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while signed in are ignored.
                if (!loggedIn && listener != null) {
                    listener.login();
                }
            }
        });

        // 36dp square buttons, the night mode button left of the message button.
        int button = Util.dipToPixel(context, 36);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        nightButton = new ImageView(context);
        nightButton.setImageResource(R.drawable.shape_mine_head_button);
        nightButton.setContentDescription(context.getString(R.string.mine_night_mode));
        messageButton = new ImageView(context);
        messageButton.setImageResource(R.drawable.shape_mine_head_button);
        messageButton.setContentDescription(context.getString(R.string.mine_message));
        buttons.addView(nightButton, new LinearLayout.LayoutParams(button, button));
        buttons.addView(messageButton, new LinearLayout.LayoutParams(button, button));
        LayoutParams buttonsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonsParams.addRule(ALIGN_PARENT_RIGHT);
        buttonsParams.addRule(ALIGN_PARENT_TOP);
        // Half the margin (10dp) from the right edge, pinned to the top rather than centred like
        // the user block.
        buttonsParams.rightMargin = margin / 2;
        addView(buttons, buttonsParams);
        nightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNightModeClick();
                }
            }
        });
        messageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMessageClick();
                }
            }
        });
        applyTheme();
        // Shows the account state at once, so a new head never appears blank.
        reload();
    }

    public void setOnHeadClickListener(OnHeadClickListener listener) {
        this.listener = listener;
    }

    /** Shows the account as it stands now (signed in or not). */
    public void reload() {
        if (Account.getInstance().isLoginSuccess()) {
            showLoggedIn();
        } else {
            showLoggedOut();
        }
    }

    public void showLoggedIn() {
        loggedIn = true;
        String name = Account.getInstance().getDisplayName();
        // Uses the display name, or the user name if that is empty; the level line is shown but
        // keeps its text until setUserInfo or setLevel.
        nameView.setText(TextUtils.isEmpty(name) ? Account.getInstance().getUserName() : name);
        levelView.setVisibility(VISIBLE);
    }

    public void showLoggedOut() {
        loggedIn = false;
        // Clearing the URL makes any avatar load still pending fail the URL check in refresh.
        avatarUrl = null;
        nameView.setText(R.string.mine_login_tip);
        levelView.setText("");
        levelView.setVisibility(GONE);
        avatarView.setImageResource(R.drawable.shape_mine_avatar_default);
    }

    public void setUserInfo(UserAccountInfo.UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        // An empty nick keeps the name already shown.
        if (!TextUtils.isEmpty(userInfo.nick)) {
            nameView.setText(userInfo.nick);
        }
        setLevel(userInfo.level);
        avatarUrl = userInfo.avatar;
        refresh();
    }

    public void setLevel(int level) {
        // The level is formatted into the mine_level string.
        levelView.setText(getResources().getString(R.string.mine_level, level));
    }

    /** Loads the avatar again. */
    public void refresh() {
        // Nothing is loaded after release or when there is no URL; the current image stays.
        if (released || TextUtils.isEmpty(avatarUrl)) {
            return;
        }
        // Keeps the URL of this request so the callback can check that it is still the one wanted.
        final String url = avatarUrl;
        ZyImageLoader.getInstance().get(url, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String requestUrl, boolean immediate) {
                // For example, if setUserInfo moves the URL from a to b before a's image arrives,
                // a's bitmap is dropped and only b's is shown.
                if (!released && bitmap != null && url.equals(avatarUrl)) {
                    avatarView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(Exception error, String requestUrl, android.graphics.drawable.Drawable errorDrawable) {
            }
        }, avatarView.getWidth(), avatarView.getHeight());
    }

    /** The page is gone: no more avatar loads. */
    public void release() {
        released = true;
    }

    public void applyTheme() {
        int color = ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_color);
        nameView.setTextColor(color);
        levelView.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_mefragment_item_text_desc_color));
    }
}
