package android.support.extend.swipeRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A pull-to-refresh layout whose pull starts only when every view it was given
 * (setSwipeableChildren) is scrolled to its top; the views may lie anywhere inside it (the list,
 * or the empty page in its place). The rule is NumbSwipeRefreshLayout's; this is the name the
 * message pages use.
 */
public class MultiSwipeRefreshLayout extends NumbSwipeRefreshLayout {

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
