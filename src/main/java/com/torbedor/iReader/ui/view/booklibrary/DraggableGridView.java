package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.ui.adapter.MyChannelAdapter;

/**
 * The channel manager's "my channels" grid. A long press on a channel that may be moved
 * (isEditable) starts editing and picks the channel up; moving the finger over another movable
 * channel moves it there (MyChannelAdapter.moveChannel); lifting the finger ends the drag and
 * reports whether the order changed. The channel being dragged or flying away (setDragPosition)
 * is drawn above the others.
 */
public class DraggableGridView extends MoreChannelGridView {

    public interface OnEditingChangedListener {
        void onEditingChanged(boolean editing);
    }

    public interface OnOrderChangeListener {
        /** A drag ended; modified: it left the channels in another order. */
        void onOrderChanged(boolean modified);

        /** The dragged channel moved to pos. */
        void onItemMoved(int pos);
    }

    private boolean editing;
    private boolean dragging;
    private boolean layoutSuppressed;
    private int dragPosition = AdapterView.INVALID_POSITION;
    private int dragStartPosition;
    private OnEditingChangedListener editingChangedListener;
    private OnOrderChangeListener orderChangeListener;

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(position);
            }
        });
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        if (editingChangedListener != null) {
            editingChangedListener.onEditingChanged(editing);
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    /** The child at position is drawn above the others. */
    public void setDragPosition(int position) {
        dragPosition = position;
    }

    /** Rebinds the visible channels after the adapter's editing state changed. */
    public void refreshEditState() {
        invalidateViews();
    }

    /** While suppressed, the grid keeps its children where they are (during a move animation). */
    public void setLayoutSuppressed(boolean suppressed) {
        layoutSuppressed = suppressed;
        if (!suppressed) {
            dragPosition = INVALID_POSITION;
            requestLayout();
        }
    }

    public void setEditingChangedListener(OnEditingChangedListener listener) {
        editingChangedListener = listener;
    }

    public void setOrderChangeListener(OnOrderChangeListener listener) {
        orderChangeListener = listener;
    }

    private boolean startDrag(int position) {
        MyChannelAdapter adapter = (MyChannelAdapter) getAdapter();
        if (!adapter.getItem(position).isEditable) {
            return false;
        }
        if (!editing) {
            setEditing(true);
        }
        dragging = true;
        dragPosition = position;
        dragStartPosition = position;
        // The ScrollView around the grid must not take the drag for a scroll.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                MyChannelAdapter adapter = (MyChannelAdapter) getAdapter();
                if (target != INVALID_POSITION && target != dragPosition && adapter.getItem(target).isEditable) {
                    adapter.moveChannel(dragPosition, target);
                    dragPosition = target;
                    adapter.notifyDataSetChanged();
                    if (orderChangeListener != null) {
                        orderChangeListener.onItemMoved(target);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                boolean modified = dragPosition != dragStartPosition;
                dragPosition = INVALID_POSITION;
                invalidate();
                if (orderChangeListener != null) {
                    orderChangeListener.onOrderChanged(modified);
                }
                return true;
        }
        return true;
    }

    @Override
    protected void layoutChildren() {
        if (!layoutSuppressed) {
            super.layoutChildren();
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int dragChild = dragPosition - getFirstVisiblePosition();
        if (dragChild < 0 || dragChild >= childCount) {
            return i;
        }
        // The dragged child is drawn last; those after it move one step forward.
        if (i == childCount - 1) {
            return dragChild;
        }
        return i < dragChild ? i : i + 1;
    }
}
