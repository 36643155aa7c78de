package android.support.extend.swipeRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh layout whose pull starts only when every view it was given
 * (setSwipeableChildren) is scrolled to its top; the views may lie anywhere inside it (the list,
 * or the empty page in its place).
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private View[] swipeableChildren;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(View... views) {
        swipeableChildren = views;
    }

    @Override
    public boolean canChildScrollUp() {
        if (swipeableChildren == null || swipeableChildren.length == 0) {
            return super.canChildScrollUp();
        }
        for (View view : swipeableChildren) {
            if (view != null && view.isShown() && view.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
