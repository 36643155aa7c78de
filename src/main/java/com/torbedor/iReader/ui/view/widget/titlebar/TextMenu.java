/*
 * Supplies a title-bar menu item that shows text, built lazily as a centered TextView the first
 * time getMenuView runs with a live context. TextMenuBuilder gathers text, size, color, typeface,
 * listener, margins and padding, then build() fills in a default color if none was chosen and
 * calls the full constructor. The padding is stored in the base Menu padding fields, and the
 * margins are kept for callers and not applied to the view here. setContextRef must be called
 * before getMenuView can return a view.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;

public class TextMenu extends Menu<TextView> {

	public CharSequence text;
	public Typeface typeface;
	/**
	 * Read as sp, and a value of 0 or below falls back to DEFAULT_TEXT_SIZE when the view is
	 * built.
	 */
	public float textSize;
	public ColorStateList textColor;

	/**
	 * In sp, and used whenever textSize is not positive.
	 */
	public static final int DEFAULT_TEXT_SIZE = 16;

	public TextMenu(CharSequence text, float textSize, int leftMargin, int rightMargin, int leftPadding, int rightPadding, ColorStateList textColor,
			Typeface typeface, OnMenuItemListener listener) {
		// This shorter form leaves the top and bottom margins and paddings at 0.
		super(listener, leftMargin, rightMargin);
		this.mPaddingLeft = leftPadding;
		this.mPaddingRight = rightPadding;
		this.text = text;
		this.textSize = textSize;
		this.textColor = textColor;
		this.typeface = typeface;
	}

	public TextMenu(CharSequence text, float textSize, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int leftPadding, int topPadding, int rightPadding, int bottomPadding, ColorStateList textColor, Typeface typeface, OnMenuItemListener listener) {
		super(listener, leftMargin, topMargin, rightMargin, bottomMargin);
		this.mPaddingLeft = leftPadding;
		this.mPaddingRight = rightPadding;
		this.mPaddingTop = topPadding;
		this.mPaddingBottom = bottomPadding;
		this.text = text;
		this.textSize = textSize;
		this.textColor = textColor;
		this.typeface = typeface;
	}

	/**
	 * Setters return the builder for chaining. Margins, top and bottom padding and text size all
	 * start at 0.
	 */
	public static class TextMenuBuilder {

		public CharSequence text;
		public Typeface typeface;
		public float textSize;
		public ColorStateList textColor;
		public OnMenuItemListener listener;

		public int leftMargin;
		public int rightMargin;
		public int topMargin;
		public int bottomMargin;

        public int paddingLeft = Util.dipToPixel(APP.getAppContext(), DEFAULT_PADDING);
        /**
         * Copied from paddingLeft when the builder is created, so a later setPaddingLeft doesn't
         * change it. Both start at the converted DEFAULT_PADDING (13).
         */
        public int paddingRight = paddingLeft;
        public int paddingTop;
        public int paddingBottom;

        /**
         * Lets build() tell an unset color apart from one that was chosen explicitly.
         */
        public boolean textColorSet;

		public TextMenuBuilder setPaddingRight(int rightPadding) {
			this.paddingRight = rightPadding;
			return this;
		}

		public TextMenuBuilder setListener(OnMenuItemListener listener) {
			this.listener = listener;
			return this;
		}

		public TextMenuBuilder setText(CharSequence text) {
			this.text = text;
			return this;
		}

		public TextMenuBuilder setTextColor(int textColor) {
			this.textColor = ColorStateList.valueOf(textColor);
			this.textColorSet =  true;
			return this;
		}

		public TextMenuBuilder setTextColor(ColorStateList textColor) {
			this.textColor = textColor;
			this.textColorSet =  true;
			return this;
		}

		public TextMenuBuilder setTypeface(Typeface typeface) {
			this.typeface = typeface;
			return this;
		}

		public TextMenuBuilder setTextSize(float textSize) {
			this.textSize = textSize;
			return this;
		}

		public TextMenuBuilder setLeftMargin(int leftMargin) {
			this.leftMargin = leftMargin;
			return this;
		}

		public TextMenuBuilder setTopMargin(int topMargin) {
			this.topMargin = topMargin;
			return this;
		}

		public TextMenuBuilder setRightMargin(int rightMargin) {
			this.rightMargin = rightMargin;
			return this;
		}

		public TextMenuBuilder setBottomMargin(int bottomMargin) {
			this.bottomMargin = bottomMargin;
			return this;
		}

		public TextMenuBuilder setPaddingLeft(int leftPadding) {
			this.paddingLeft = leftPadding;
			return this;
		}

		public TextMenuBuilder setPaddingTop(int topPadding) {
			this.paddingTop = topPadding;
			return this;
		}

		public TextMenuBuilder setPaddingBottom(int bottomPadding) {
			this.paddingBottom = bottomPadding;
			return this;
		}

		public TextMenu build() {
            // Without any setTextColor call the text gets the opaque ARGB color 0xff222222.
            if(!textColorSet)
                textColor = ColorStateList.valueOf(0xff222222);//默认灰色
			// build() always goes through the full constructor. A text size left at 0 later shows
			// as 16 sp.
			return new TextMenu(text, textSize, leftMargin, topMargin, rightMargin, bottomMargin, paddingLeft, paddingTop, paddingRight, paddingBottom, textColor, typeface, listener);
		}
	}

	@Override
	public TextView getMenuView() {
		// Returns null until setContextRef has been called.
		if (mContextRef != null) {
			Context context = mContextRef.get();
			if (context != null) {
				// The view is built once and reused while its context lives. Text, size, color,
				// typeface and listener are read only at that moment, so later field changes don't
				// reach an existing view.
				if (mView != null) {
					return mView;
				}
				mView = new TextView(context);
				mView.setGravity(Gravity.CENTER);
				mView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
				mView.setText(text);
				// Setting the size to 18 gives 18 sp, while the builder default of 0 gives
				// DEFAULT_TEXT_SIZE, which is 16 sp.
				if (textSize > 0) {
					mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				} else {
					mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
				}
				mView.setTextColor(textColor);
				// A null typeface keeps the TextView's default.
				if (typeface != null) {
					mView.setTypeface(typeface);
				}

				if (mOnMenuItemListener != null) {
					// The listener field is read on each click, so assigning a different listener
					// later still takes effect. A view built while the listener was null never
					// gets a click handler.
					mView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnMenuItemListener.onMenuItemClick(view);
						}
					});
				}
			} else {
				if (mView != null) {
                    // 持有的context被回收,则认为mView也已经失效,置空mView,等待context有值后要重新构造mView
                    mView = null;
                }
			}
		}
		return mView;
	}

}
