/*
 * Abstract shelf title bar that lets each subclass build its own content through initView, which
 * every constructor calls straight after the LinearLayout super constructor. Clicks on child views
 * that use this bar as their click listener are passed to one optional OnMenuClickListener with
 * the view's integer tag, then recorded by the analytics helper. The other hooks are default
 * no-ops or defaults that subclasses may override.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.shelfsign.SignInfo;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

public abstract class BaseShelfTitleBar extends LinearLayout implements OnThemeChangedListener, View.OnClickListener {
    public static final int MODE_EDIT = 3;
    public static final int MODE_SORT = 4;
    public static final int MODE_SEARCH = 2;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SELECT = 1;
    private OnMenuClickListener menuClickListener;

    public BaseShelfTitleBar(Context context) {
        super(context);
        // initView runs inside the base constructor, before any subclass field initializers, so
        // overrides must not rely on their own fields being set.
        initView(context);
    }

    protected abstract void initView(Context context);

    public void onShelfShown() {

    }

    public View getMoreMenuView() {
        return findViewById(R.id.Id_shelf_menu_more);
    }

    /**
     * Default reports the menu as enabled; subclasses may return false.
     */
    public boolean isMenuEnabled() {
        return true;
    }

    public void bindData(SignInfo signInfo) {

    }

    @Override
    public void onThemeChanged(boolean skinChanged) {

    }

    public BaseShelfTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseShelfTitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        menuClickListener = listener;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (menuClickListener != null) {
            // Views routed here must carry an Integer tag, which is unboxed into viewTag.
            menuClickListener.onMenuClick(v, (Integer) v.getTag());
        }
        // Tracking runs whether or not a listener is registered.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface OnMenuClickListener {
        void onMenuClick(View view, int viewTag);
    }
}
