/*
 * Draws a fast-scroll thumb over the right edge of the list and lets the user drag it. Drawing and
 * touch share one computation: scrolledFraction turns the list's scroll offset into 0..1, and
 * thumbTop places the thumb from that fraction and the gravity. onInterceptTouchEvent sets
 * dragging only when a press lands on the thumb, and while dragging is set onTouchEvent jumps the
 * LinearLayoutManager to the item at the same fraction of the height. attachToRecyclerView must be
 * called for the thumb to draw or take touches.
 */
package c6;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;

import com.torbedor.iReader.tools.Util;

/**
 * A fast-scroll thumb on the right edge of a RecyclerView with a LinearLayoutManager: it stands
 * where the list is scrolled to, and dragging it scrolls the list to the matching item. Gravity
 * TOP puts the thumb's top at that place, CENTER its middle.
 */
public class RecyclerFastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    /**
     * The view that setGravity redraws; attachToRecyclerView registers on the view it is given.
     */
    private final RecyclerView recyclerView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbWidth;
    private final int thumbHeight;
    private int gravity = Gravity.TOP;
    /**
     * Set on a press that lands on the thumb and cleared on up or cancel; while it is true every
     * event of the gesture goes to onTouchEvent.
     */
    private boolean dragging;

    public RecyclerFastScroller(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        paint.setColor(Color.parseColor("#80888888"));
        // The thumb's width and height are Util.dipToPixel2 of 6 and 48 for this view's context.
        thumbWidth = Util.dipToPixel2(recyclerView.getContext(), 6);
        thumbHeight = Util.dipToPixel2(recyclerView.getContext(), 48);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        recyclerView.invalidate();
    }

    public void attachToRecyclerView(RecyclerView view) {
        // As a decoration the thumb is drawn after the items; as a touch listener it can take a
        // drag away from the list's own scrolling.
        view.addItemDecoration(this);
        view.addOnItemTouchListener(this);
    }

    /** How far the list is scrolled, 0 (top) to 1 (end). */
    private float scrolledFraction(RecyclerView parent) {
        // The scrollable distance is the content range minus the visible extent. For example, a
        // range of 3000, an extent of 1000 and an offset of 500 give 500 / 2000 = 0.25; a range of
        // 0 or less gives 0, so nothing divides by zero.
        int range = parent.computeVerticalScrollRange() - parent.computeVerticalScrollExtent();
        return range <= 0 ? 0f : Math.min(1f, parent.computeVerticalScrollOffset() / (float) range);
    }

    private float thumbTop(RecyclerView parent) {
        // The fraction is mapped onto the full view height, so at the end of the list this is the
        // bottom edge.
        float at = scrolledFraction(parent) * parent.getHeight();
        float top = gravity == Gravity.CENTER ? at - thumbHeight / 2f : at;
        // This keeps the thumb inside the view. With a height of 1000, a thumb of 100 and a
        // fraction of 1, TOP gives 1000, which is clamped to 900; a view shorter than the thumb
        // gives 0.
        return Math.max(0, Math.min(parent.getHeight() - thumbHeight, top));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // No thumb is drawn when all content fits in the view.
        if (parent.computeVerticalScrollRange() <= parent.getHeight()) {
            return;
        }
        float top = thumbTop(parent);
        c.drawRect(parent.getWidth() - thumbWidth, top, parent.getWidth(), top + thumbHeight, paint);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // A drag can only start on a press, with scrollable content, in a right-hand strip four
        // thumb widths wide, which is wider than the thumb itself.
        if (e.getAction() == MotionEvent.ACTION_DOWN && rv.computeVerticalScrollRange() > rv.getHeight()
                && e.getX() >= rv.getWidth() - thumbWidth * 4) {
            float top = thumbTop(rv);
            // The press must also fall between the thumb's top and bottom; otherwise dragging
            // stays false and the list scrolls as usual.
            dragging = e.getY() >= top && e.getY() <= top + thumbHeight;
        }
        // Returning true sends the rest of the gesture to onTouchEvent instead of the list.
        return dragging;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            // Ending the gesture always clears the drag, even when the guards below would return
            // early.
            dragging = false;
            return;
        }
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (!dragging || adapter == null || !(rv.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // The touch height becomes a 0..1 fraction, clamped for fingers that move above or below
        // the view.
        float fraction = Math.max(0f, Math.min(1f, e.getY() / rv.getHeight()));
        // With 200 items and y = 250 of 1000, the position is 0.25 × 200 = 50. It is capped at the
        // last item; with 0 items it becomes -1, and the max below raises that to 0.
        int position = Math.min(adapter.getItemCount() - 1, (int) (fraction * adapter.getItemCount()));
        ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(Math.max(0, position), 0);
        // The list is redrawn so the thumb follows the new scroll position.
        rv.invalidate();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
