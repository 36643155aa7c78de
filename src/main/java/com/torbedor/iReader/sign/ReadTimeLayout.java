/*
 * Shows the weekly reading minutes and, when unlocked, the listening minutes, each as a row of
 * single-digit TextViews. init inflates the layout, loads an optional digit font, binds the child
 * views, colours them for the current reader skin and restores a saved flag. setReadTimeText then
 * fills both counters, and onThemeChanged recolours and redraws them from the cached minutes. The
 * listening row stays hidden until a value of at least 4 minutes has been rendered once; that
 * choice is then saved in SPHelper. Free mode hides the listening row.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

/**
 * 阅读时长布局
 */
public class ReadTimeLayout extends LinearLayout implements OnThemeChangedListener {

    public TextView readTimeWeek;
    public TextView readTimeMinute;
    public LinearLayout timeContainer;

    public TextView listenTimeWeek;
    public TextView listenTimeMinute;
    public View divider;
    public LinearLayout listenTimeContainer;

    /**
     * Last values passed to setReadTimeText, kept so onThemeChanged can redraw. listenTime is not
     * updated while free mode is on.
     */
    public int listenTime;
    public int readTime;
    /**
     * Null when the Number.ttf asset fails to load; digits then use the default typeface.
     */
    public Typeface numberTypeface;
    /**
     * Set by applyThemeColors: textColor goes to the labels and the divider, numberColor to each
     * digit view.
     */
    public int textColor;
    public int numberColor;
    /**
     * Once true, the listening row is shown for any value, including values below 4. It is
     * persisted under keyNeedShowListenTime.
     */
    public boolean needShowListenTime;

    public ReadTimeLayout(Context context) {
        super(context);
        init(context);
    }

    public ReadTimeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReadTimeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this layout itself, so the findViewById calls in bindViews find the
        // children.
        View.inflate(context, R.layout.bookshelf_readtime_layout, this);
        // A font load failure is ignored and numberTypeface stays null.
        try {
            numberTypeface = Typeface.createFromAsset(context.getAssets(), "Number.ttf");
        } catch (Exception e) {
        }
        bindViews();

        // Must come after bindViews, because it writes colours into the bound views.
        applyThemeColors();

        // Restores whether the listening row was unlocked earlier; it defaults to false.
        needShowListenTime = SPHelper.getInstance().getBoolean("keyNeedShowListenTime", false);
    }

    private void bindViews() {
        readTimeWeek = (TextView) findViewById(R.id.read_time_week);
        readTimeMinute = (TextView) findViewById(R.id.read_time_minute);
        timeContainer = (LinearLayout) this.findViewById(R.id.time_container);

        // The divider is looked up with an id from a different resource package than the other
        // children.
        divider = findViewById(com.unionad.sdk.ad.R.id.line);

        listenTimeWeek = (TextView) findViewById(R.id.listen_time_week);
        listenTimeMinute = (TextView) findViewById(R.id.listen_time_minute);
        listenTimeContainer = (LinearLayout) findViewById(R.id.listen_time_container);
    }

    private void applyThemeColors() {
        // Maps the reader skin name to colours. Only the 经典白 case and the default use a separate
        // number colour; every other listed skin uses one colour for both.
        switch (ConfigMgr.getInstance().getGeneralConfig().mReaderSkin) {
            case "青蓝":
                textColor = APP.getResources().getColor(R.color.time_color_qinglan);
                numberColor = APP.getResources().getColor(R.color.time_color_qinglan);
                break;
            case "艾绿":
                textColor = APP.getResources().getColor(R.color.time_color_ailv);
                numberColor = APP.getResources().getColor(R.color.time_color_ailv);
                break;
            case "原木简约":
                textColor = APP.getResources().getColor(R.color.time_color_yuanmujianyue);
                numberColor = APP.getResources().getColor(R.color.time_color_yuanmujianyue);
                break;
            case "经典木纹":
                textColor = APP.getResources().getColor(R.color.time_color_jingdianmuwen);
                numberColor = APP.getResources().getColor(R.color.time_color_jingdianmuwen);
                break;
            case "经典白":
                textColor = APP.getResources().getColor(R.color.time_color_jingdianbai);
                numberColor = APP.getResources().getColor(R.color.time_num_color_jingdianbai);
                break;
            case "鹅卵灰":
                textColor = APP.getResources().getColor(R.color.time_color_eluanhui);
                numberColor = APP.getResources().getColor(R.color.time_color_eluanhui);
                break;
            // These two skin names share one colour.
            case "2018新春":
            case "2019新春":
                textColor = APP.getResources().getColor(R.color.time_color_xinchun);
                numberColor = APP.getResources().getColor(R.color.time_color_xinchun);
                break;
            case "缤纷粉":
                textColor = APP.getResources().getColor(R.color.time_color_binfencai);
                numberColor = APP.getResources().getColor(R.color.time_color_binfencai);
                break;
            // Unknown or unlisted skins get the same colours as 经典白.
            default:
                textColor = APP.getResources().getColor(R.color.time_color_jingdianbai);
                numberColor = APP.getResources().getColor(R.color.time_num_color_jingdianbai);
                break;
        }

        // Digit colours are not set here; they are applied only when the render methods create
        // digit views, which is why onThemeChanged re-renders.
        readTimeWeek.setTextColor(textColor);
        readTimeMinute.setTextColor(textColor);
        divider.setBackgroundColor(textColor);
        listenTimeWeek.setTextColor(textColor);
        listenTimeMinute.setTextColor(textColor);
    }

    /**
     * Replaces the week label with an error string and removes the digits and the minute label.
     * The next renderReadTime call restores all three.
     */
    public void showReadTimeError() {
        readTimeWeek.setText(APP.getString(R.string.shelf_digest_readtime_error));
        timeContainer.removeAllViews();
        readTimeMinute.setVisibility(View.GONE);
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        applyThemeColors();
        renderReadTime(readTime);
        // Free mode skips the listening row, the same way setReadTimeText hides it.
        if (!FreeControl.getInstance().isCurrentFreeMode()) {
            renderListenTime(listenTime);
        }
    }

    /**
     * In free mode the listening row and the divider are hidden, and the passed listenTime is not
     * cached.
     */
    public void setReadTimeText(int readTime, int listenTime) {
        this.readTime = readTime;
        renderReadTime(readTime);
        if(FreeControl.getInstance().isCurrentFreeMode()) {
            divider.setVisibility(GONE);
            listenTimeMinute.setVisibility(GONE);
            listenTimeWeek.setVisibility(GONE);
            listenTimeContainer.setVisibility(GONE);
        } else {
            this.listenTime = listenTime;
            renderListenTime(listenTime);
        }
    }

    private void renderListenTime(int minute) {
        // Until the flag is set, a value below 4 returns and leaves the row as it was. For
        // example, 3 does nothing, while 4 sets and saves the flag and then draws "4".
        if (!needShowListenTime) {
            if (minute < 4) {
                return;
            }
            needShowListenTime = true;
            SPHelper.getInstance().setBoolean("keyNeedShowListenTime", true);
        }
        divider.setVisibility(VISIBLE);
        listenTimeMinute.setVisibility(VISIBLE);
        listenTimeWeek.setVisibility(VISIBLE);
        listenTimeContainer.setVisibility(VISIBLE);

        // Digits are rebuilt from scratch on each call.
        listenTimeContainer.removeAllViews();
        TextView textView;
        // The digit count comes from the decimal string, so 0 still produces a single "0" view.
        int length = String.valueOf(minute).length();
        // Digits come out least-significant first. Because childCount equals i on each pass, every
        // new view is inserted at index 0, ahead of the earlier ones. For 125: 5, then 2 before
        // it, then 1 before that, giving 1 2 5.
        for (int i = 0; i < length; i++) {
            int num = minute % 10;
            minute = minute / 10;
            textView = new TextView(getContext());
            if (numberTypeface != null) {
                textView.setTypeface(numberTypeface);
            }
            textView.setText(String.valueOf(num));
            textView.setTextColor(numberColor);
            // The size is in scaled pixels, the default unit of setTextSize(float).
            textView.setTextSize(22);
            listenTimeContainer.addView(textView, listenTimeContainer.getChildCount() - i);
        }
    }

    /**
     * Also resets the minute and week labels, which undoes showReadTimeError. The digits are laid
     * out as in renderListenTime, but with no visibility gate.
     */
    private void renderReadTime(int weekTime) {
        int length = String.valueOf(weekTime).length();
        TextView textView;
        timeContainer.removeAllViews();
        readTimeMinute.setVisibility(VISIBLE);
        readTimeMinute.setText(APP.getString(R.string.shelf_digest_readtime_minute));
        readTimeWeek.setText(R.string.shelf_digest_readtime_week);

        for (int i = 0; i < length; i++) {
            int num = weekTime % 10;
            weekTime = weekTime / 10;
            textView = new TextView(getContext());
            if (numberTypeface != null) {
                textView.setTypeface(numberTypeface);
            }
            textView.setText(String.valueOf(num));
            textView.setTextColor(numberColor);
            textView.setTextSize(22);
            timeContainer.addView(textView, timeContainer.getChildCount() - i);
        }
    }

    /**
     * 只读取左边距，目前不做任何调整
     *
     * @param maxTextWidth 文字最大宽度
     */
    public void setTextMaxWidth(int maxTextWidth) {
        if (this.getLayoutParams() instanceof MarginLayoutParams) {
            int marginLeft = ((MarginLayoutParams) getLayoutParams()).leftMargin;
        }
    }
}
