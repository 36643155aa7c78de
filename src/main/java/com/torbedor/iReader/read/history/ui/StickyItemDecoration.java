/*
 * Draws a pinned header over the top of a RecyclerView that uses a LinearLayoutManager. In each
 * onDrawOver pass it looks for the first visible child that is both listed in headerPositions and
 * flagged by the StickyCallback. On first use it asks the adapter for one extra ViewHolder of the
 * callback's view type. It then rebinds that holder to the header position that should be pinned,
 * measures it at the list's width, and draws it at the top, shifted up by stickyOffset so that the
 * next header seems to push it away.
 */
package com.torbedor.iReader.read.history.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class StickyItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Adapter positions of header rows; their order matters, because the entry at index - 1 is
     * treated as the previous header.
     */
    private List<Integer> headerPositions = new ArrayList<>();
    /**
     * Adapter position currently bound to stickyHolder; -1 means nothing has been bound yet.
     */
    private int currentPosition = -1;
    private StickyCallback stickyCallback = new DefaultStickyCallback();
    private Paint paint;
    private View stickyView;
    /**
     * Height of the pinned view in pixels; it stays 0 until the first bind with a new position.
     */
    private int stickyHeight;
    private int stickyOffset;
    private RecyclerView.ViewHolder stickyHolder;
    /**
     * Cached on the first createStickyView call and also used as its "already created" flag, so a
     * later adapter swap is not picked up.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private boolean hasStickyView;
    private LinearLayoutManager layoutManager;

    public StickyItemDecoration() {
        initPaint();
    }

    private void bindStickyView(int position, int parentMeasuredWidth) {
        if (stickyHolder == null) {
            return;
        }
        // Each call rebinds so the content stays current, but the view is measured and its height
        // updated only when the position changes.
        if (currentPosition == position) {
            this.currentPosition = position;
            adapter.onBindViewHolder(stickyHolder, position);
        } else {
            this.currentPosition = position;
            adapter.onBindViewHolder(stickyHolder, position);
            measureStickyView(parentMeasuredWidth);
            stickyHeight = stickyHolder.itemView.getBottom() - stickyHolder.itemView.getTop();
        }
    }

    private void drawStickyView(Canvas canvas) {
        if (stickyView == null) {
            return;
        }
        int saveCount = canvas.save();
        // Example: with stickyHeight 100 and stickyOffset 40, the copy covers -40 to 60 and its
        // bottom meets the next header.
        canvas.translate(0, -stickyOffset);
        stickyView.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private void measureStickyView(int parentMeasuredWidth) {
        // Measures only when a layout was requested, such as after creation or after a rebind
        // changed the content.
        if (stickyView != null && stickyView.isLayoutRequested()) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(parentMeasuredWidth, View.MeasureSpec.EXACTLY);
            int heightMeasureSpec;
            ViewGroup.LayoutParams layoutParams = stickyView.getLayoutParams();
            // A fixed layout height is used exactly; wrap or match values fall back to
            // UNSPECIFIED, so the view picks its own height.
            if (layoutParams != null && layoutParams.height > 0) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
            } else {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            stickyView.measure(widthMeasureSpec, heightMeasureSpec);
            stickyView.layout(0, 0, stickyView.getMeasuredWidth(), stickyView.getMeasuredHeight());
        }
    }

    @SuppressWarnings("unchecked")
    private void createStickyView(RecyclerView parent) {
        if (adapter != null) {
            return;
        }
        adapter = parent.getAdapter();
        stickyHolder = adapter.onCreateViewHolder(parent, stickyCallback.getStickyViewType());
        stickyView = stickyHolder.itemView;
    }

    /**
     * Returns the second sticky child in layout order, which is the header after the one at the
     * top, or null when fewer than two are visible.
     */
    private View findNextStickyView(RecyclerView parent) {
        View nextStickyView = null;
        int stickyCount = 0;
        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (stickyCallback.isStickyView(child)) {
                stickyCount++;
                nextStickyView = child;
            }
            if (stickyCount == 2) {
                break;
            }
        }
        return stickyCount >= 2 ? nextStickyView : null;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setHeaderPositions(List<Integer> headerPositions) {
        if (!this.headerPositions.isEmpty()) {
            this.headerPositions.clear();
        }
        // The positions are copied into this decoration's own list, so later changes to the
        // caller's list have no effect.
        this.headerPositions.addAll(headerPositions);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // With an empty adapter nothing is drawn and the earlier state is kept.
        if (parent.getAdapter().getItemCount() <= 0) {
            return;
        }

        layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        hasStickyView = false;
        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            // Children without a position get -1, which never matches a header entry.
            boolean isInHeaderPositions = headerPositions.contains(childPosition);
            if (isInHeaderPositions && stickyCallback.isStickyView(child)) {
                hasStickyView = true;
                createStickyView(parent);
                // A header that straddles the top edge is the one to pin.
                if (child.getTop() <= 0 && child.getBottom() > 0) {
                    bindStickyView(childPosition, parent.getMeasuredWidth());
                } else {
                    // With only one header, that header is pinned even while it sits below the
                    // top.
                    if (headerPositions.size() == 1) {
                        // 只有一个吸顶View
                        bindStickyView(headerPositions.get(0), parent.getMeasuredWidth());
                    } else {
                        // Example: with headers [0, 10, 25] and the first sticky child at position
                        // 10 below the top, index is 1, so position 0 is pinned once it is at or
                        // above the first visible position; otherwise the earlier binding stays.
                        int bufferItemCount = 1;
                        int firstVisibleCompletelyPosition = layoutManager.findFirstVisibleItemPosition();
                        int index = headerPositions.lastIndexOf(childPosition);
                        // 实际显示吸顶的位置是buffer个数之前
                        int curStickyPosition = headerPositions.get(Math.max(0, index - bufferItemCount));
                        // 判断是否处在吸顶位置
                        if (curStickyPosition <= firstVisibleCompletelyPosition) {
                            bindStickyView(curStickyPosition, parent.getMeasuredWidth());
                        }
                    }
                }

                // Example: with stickyHeight 100 and a header top of 30, the offset is 70, so the
                // incoming header pushes the pinned one up.
                if (child.getTop() > 0 && child.getTop() <= stickyHeight) {
                    // itemView是吸顶View，就画偏移
                    stickyOffset = stickyHeight - child.getTop();
                } else {
                    // 查找当前吸顶View的下一个吸顶View
                    stickyOffset = 0;
                    View nextStickyView = findNextStickyView(parent);
                    if (nextStickyView != null && nextStickyView.getTop() <= stickyHeight) {
                        // 当下一个吸顶View一接近上一个吸顶View，就要开始偏移并绘制
                        stickyOffset = stickyHeight - nextStickyView.getTop();
                    }
                }
                drawStickyView(c);
                // Only the first qualifying child is handled in each pass.
                break;
            }
        }
        if (!hasStickyView) {
            stickyOffset = 0;
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int childCount = parent.getChildCount();
            // With no header visible, the pinned view shows the last header only when the visible
            // range reaches the end of the adapter; otherwise the earlier binding is drawn.
            if (firstVisibleItemPosition + childCount == parent.getAdapter().getItemCount()) {
                if (headerPositions.size() > 0) {
                    bindStickyView(headerPositions.get(headerPositions.size() - 1), parent.getMeasuredWidth());
                }
            }
            drawStickyView(c);
        }
    }
}
