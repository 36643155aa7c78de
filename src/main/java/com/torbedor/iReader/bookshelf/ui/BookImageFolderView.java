/*
 * Measures a folder variant of BookImageView with no top padding, reporting a folder cover and
 * exposing the folder rectangle and cover top it computes. onMeasure derives cover and folder
 * geometry once, static fields share it across instances, and later measures copy it before
 * calling layoutLayers and setting the size.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class BookImageFolderView extends BookImageView {
   public BookImageFolderView(Context context) {
		super(context);
		// Overrides the 13dp field initializer, which has already run when the constructor body
		// starts.
		topPadding = 0;
	}

	public BookImageFolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		topPadding = 0;
	}

	protected int measuredHeight = -1;
	public static int cachedMeasuredHeight = -1;
	public static int cachedCoverHeight = -1;
	public static int cachedCoverBottom = -1;
	public static int cachedCoverTop = -1;
	public static int cachedFolderHeight = -1;
	protected int folderWidth = -1;
	protected int coverHeight = -1;
	protected int coverBottom = -1;
	protected int topPadding = Util.dipToPixel2(APP.getAppContext(), 13);
	protected Rect folderRect = null;

	@Override
	protected float getCoverTop() {
		// Static value, so it is -1 until some instance has measured.
		return cachedCoverTop;
	}

	@Override
	protected Rect getFolderRect() {
		return folderRect;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final int cachedWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		// The first measure with a positive width fills static caches shared by every instance,
		// and later measures copy them. A width of 0 before that computes the values for this
		// view alone without filling the caches.
		if (cachedMeasuredHeight == -1) {
			cachedCoverTop = topPadding;
			int folderRectMinCornerHeight = BookImageView.coverPadding + BookImageView.bottomPadding + BookImageView.layerSpacing + BookImageView.rightInset;
			// Half the sum, by right shift, plus the top padding: with top 0 and a sum of 21 this
			// is 10.
			folderWidth = cachedCoverTop + (folderRectMinCornerHeight >> 1);
			measuredHeight = getContentHeight();
			coverHeight = measuredHeight - folderWidth;
			coverBottom = BookImageView.coverPadding + BookImageView.folderGap + topPadding + (BookImageView.folderCoverHeight >> 1);
			// Runs from the left padding to coverWidth minus right padding, and from top plus
			// cover padding to the measured height minus bottom padding.
			folderRect = new Rect(leftPadding, topPadding + BookImageView.coverPadding, coverWidth - rightPadding, measuredHeight - bottomPadding);
			if (cachedWidth > 0) {
				cachedFolderHeight = folderWidth;
				cachedMeasuredHeight = measuredHeight;
				cachedCoverHeight = coverHeight;
				cachedCoverBottom = coverBottom;
			}
		} else {
			folderWidth = cachedFolderHeight;
			measuredHeight = cachedMeasuredHeight;
			coverHeight = cachedCoverHeight;
			coverBottom = cachedCoverBottom;
			// Reuses the existing Rect on repeat measures instead of allocating one.
			if (folderRect == null)
				folderRect = new Rect(leftPadding, topPadding + BookImageView.coverPadding, coverWidth - rightPadding, measuredHeight - bottomPadding);
			else
				folderRect.set(leftPadding, topPadding + BookImageView.coverPadding, coverWidth - rightPadding, measuredHeight - bottomPadding);
		}

		layoutLayers();
		
		// Width is the spec size in any mode; height ignores the height spec.
		setMeasuredDimension(cachedWidth, measuredHeight);
	}

	@Override
	protected boolean hasFolderCover() {
		return true;
	}
}
