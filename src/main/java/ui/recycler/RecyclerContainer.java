/*
 * Pairs a RecyclerView with the settings of one list: title, page index, span count, orientation
 * and padding. Every constructor except the one taking a ViewGroup ends in setupRecyclerView. That
 * method creates or adopts the view, wraps the given adapter in WrapperAdapter, and sets a
 * vertical linear layout. The ViewGroup constructor only records the container and creates no
 * view. The settings are plain fields with getters and setters, and no method in this class
 * applies them to the view.
 */
package ui.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import adapter.WrapperAdapter;

public class RecyclerContainer {
    public final static String CONTENT_KEY = "mContent";
    public final static String ICON_KEY = "icon";
    public final Context context;
    public RecyclerView recyclerView;
    public String title; // 列表标题
    public final int defaultSpan = 30;
    /**
     * pageIndex, spanCount, orientation and padding start at 0 until a setter is called.
     */
    public int pageIndex; // 列表所属的位置
    public int spanCount;
    public int orientation = 0;
    public int padding = 0; // 列表间距
    public ViewGroup container;

    /**
     * This constructor keeps the container but never creates recyclerView, so recyclerView stays
     * null. Callers of getWrappedAdapter or getRecyclerView need one of the other constructors.
     */
    public RecyclerContainer(Context context, String title, ViewGroup container) {
        this.title = title;
        this.context = context;
        this.container = container;
    }

    /**
     * Both the view and the adapter are null, so a new RecyclerView is created around a
     * WrapperAdapter given a null adapter.
     */
    public RecyclerContainer(Context context, String title) {
        this(context, title, (RecyclerView) null, null);
    }

    public RecyclerContainer(Context context, String title, RecyclerView.Adapter adapter) {
        this(context, title, null, adapter);
    }

    /**
     * Adopts the caller's view; its adapter, layout manager, overscroll mode and item animator are
     * all replaced.
     */
    public RecyclerContainer(Context context, String title, RecyclerView view) {
        this(context, title, view, null);
    }

    public RecyclerContainer(Context context, String title, RecyclerView view, RecyclerView.Adapter adapter) {
        this.title = title;
        this.context = context;
        setupRecyclerView(view, adapter);
    }

    /**
     * A null view means a new match_parent RecyclerView is created. The given adapter is always
     * wrapped in WrapperAdapter, and getWrappedAdapter relies on that when it casts.
     */
    private void setupRecyclerView(RecyclerView view, RecyclerView.Adapter adapter) {
        if (view == null) {
            recyclerView = new RecyclerView(context);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            recyclerView = view;
        }
        WrapperAdapter wrapperAdapter = new WrapperAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        // LinearLayoutManager(context) lays items out vertically; the orientation field is not
        // consulted.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A null item animator turns off change and move animations, so notifyDataSetChanged
        // redraws items without animating them.
        recyclerView.setItemAnimator(null);
    }

    public ViewGroup getContainer() {
        return container;
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * Unwraps the adapter installed by setupRecyclerView; this fails if recyclerView is null or if
     * another adapter has since been set on the view.
     */
    public RecyclerView.Adapter getWrappedAdapter() {
        return ((WrapperAdapter) recyclerView.getAdapter()).getWrappedAdapter();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getTitle() {
        return title;
    }

    public int getPadding() {
        return padding;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Notifies the WrapperAdapter, which is the view's outer adapter; the null checks make this a
     * no-op for the container-only constructor.
     */
    public void notifyDataChanged() {
        if (getRecyclerView() != null && getRecyclerView().getAdapter() != null)
            getRecyclerView().getAdapter().notifyDataSetChanged();
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

}
