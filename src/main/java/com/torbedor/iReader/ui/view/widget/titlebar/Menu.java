/*
 * Base for title-bar menu items. It holds a click listener, a weakly held Context, a lazily
 * created view, and margin and padding values. Subclasses build their concrete view in getMenuView
 * from these fields, and callers read the margins through the getters. resetMenuRightMargin is a
 * static helper that works on any view placed in a TitleBar.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;

@SuppressWarnings("rawtypes")
public abstract class Menu<T extends View> {

	// 菜单事件监听事件
	public OnMenuItemListener mOnMenuItemListener;

	/**
	 * Weak, so a menu doesn't keep its Context alive. Subclasses drop and later rebuild mView once
	 * the context has been collected.
	 */
	public WeakReference<Context> mContextRef;

	/**
	 * Cached view created by getMenuView, and null until then.
	 */
	public T mView;

	/**
	 * Both defaults are in the units Util.dipToPixel takes and are converted before use.
	 */
	public static final int DEFAULT_PADDING = 13;

	public static final int DEFAULT_MARGIN = 3;

	public int mLeftMargin;

	public int mRightMargin;

	public int mTopMargin;

	public int mBottomMargin;

	public int mPaddingLeft;

	public int mPaddingTop;

	public int mPaddingRight;

	public int mPaddingBottom;

	// 菜单点击事件监听接口
	public interface OnMenuItemListener {

		public void onMenuItemClick(View v);

	}

	public void setContextRef(Context contextRef){
		this.mContextRef = new WeakReference<Context>(contextRef);
	}

	public Menu() {
	}
	
	public Menu(OnMenuItemListener onMenuItemListener, int leftMargin, int rightMargin) {
		// Top and bottom margins are 0 here.
		this(onMenuItemListener, leftMargin, 0, rightMargin, 0);
	}

	public Menu(OnMenuItemListener onMenuItemListener, int leftMargin, int topMargin, int rightMargin,
			int bottomMargin) {
		this.mOnMenuItemListener = onMenuItemListener;
		this.mLeftMargin = leftMargin;
		this.mRightMargin = rightMargin;
		this.mTopMargin = topMargin;
		this.mBottomMargin = bottomMargin;
	}

	public abstract T getMenuView();

	/**
	 * 设置mView的右Margin值至少为DEFAULT_MARGIN
	 * 
	 * @param mView
	 */
	public static void resetMenuRightMargin(View mView) {
		// The view changes only when its params are TitleBar.LayoutParams; any other params type,
		// or missing params, leaves it untouched.
		if (mView != null) {
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			if (TitleBar.LayoutParams.class.isInstance(params)) {
				TitleBar.LayoutParams tlp = (TitleBar.LayoutParams) params;
				// The margin is only raised, never lowered. A right margin of 0 becomes the
				// converted DEFAULT_MARGIN (3), and a larger margin is kept. setLayoutParams then
				// reapplies the params so the layout picks up the change.
				tlp.rightMargin = Math.max(tlp.rightMargin, Util.dipToPixel(APP.getAppContext(), DEFAULT_MARGIN));
				mView.setLayoutParams(tlp);
			}
		}
	}
	
	public int getBottomMargin() {
		return mBottomMargin;
	}
	
	public int getLeftMargin() {
		return mLeftMargin;
	}
	
	public int getRightMargin() {
		return mRightMargin;
	}
	
	public int getTopMargin() {
		return mTopMargin;
	}
	
	public boolean hasPadding() {
		// True only when all four paddings are non-zero. Left and right set with top and bottom
		// left at 0 gives false.
		return mPaddingLeft != 0 && mPaddingTop != 0 && mPaddingRight != 0 && mPaddingBottom != 0;
	}

}
