/*
 * A floating container that the user can drag, and that then glides to the nearer left or right
 * edge of its parent. onInterceptTouchEvent records the press and refreshes the bounds, and it
 * takes the gesture away from children only once the finger has passed the touch slop and the
 * press has lasted at least QUICK_TAP_MS. After that, onTouchEvent moves the view with dragTo, and
 * on release it calls snapToEdge, which hands a target to PositionAnimator. The limits maxLeft and
 * maxTop come from the parent's size in updateBounds, and snapping uses whatever they last held.
 * After a rotation, onConfigurationChanged recomputes them and snaps again, restoring a Y that was
 * saved on entering landscape.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class FloatingLayout extends FrameLayout implements FloatingViewActions {

	/**
	 * Moves the view toward a target over 400 ms by reposting itself to the main-looper handler.
	 */
	protected class PositionAnimator implements Runnable {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private long startTime;
		private float targetX;
		private float targetY;

		private void stopMoving() {
			handler.removeCallbacks(this);
		}

		void startMoving(float targetX, float targetY) {
			this.targetX = targetX;
			this.targetY = targetY;
			startTime = System.currentTimeMillis();
			handler.post(this);
		}

		@Override
		public void run() {
			// The chain stops without reposting once the root view has no parent.
			if (getRootView() != null && getRootView().getParent() != null) {
				// Progress rises linearly from 0 to 1 over 400 ms, and each run covers that
				// fraction of the distance still left, so the motion eases out; the run at
				// progress 1 lands exactly on the target. Example: at 200 ms with 100 px left, the
				// view moves 50 px.
				float progress = Math.min(1f, (System.currentTimeMillis() - startTime) / 400f);
				float dx = (targetX - getX()) * progress;
				float dy = (targetY - getY()) * progress;
				moveBy(dx, dy);
				if (progress < 1f) {
					handler.post(this);
				}
			}
		}
	}

	public FloatingLayout(Context context) {
		this(context, null);
	}

	public FloatingLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatingLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	/**
	 * Gap kept from the left and right edges when snapped; it is also the left margin in
	 * createLayoutParams.
	 */
	public static final int EDGE_MARGIN = Util.dipToPixel2(12);
	// 悬浮窗距屏幕上、下边界预留的距离
	public static int MIN_TOP_MARGIN = Util.dipToPixel2(96);
	public static int BOTTOM_MARGIN = Util.dipToPixel2(60);
	private static final int TOUCH_SLOP = ViewConfiguration.get(APP.getAppContext()).getScaledTouchSlop();
	/**
	 * Presses shorter than this never turn into drags, so children still receive quick taps.
	 */
	private static final int QUICK_TAP_MS = 200;
	// 边界
	private int maxLeft;
	/**
	 * Largest X and Y that keep the view inside its parent; they stay 0 until updateBounds first
	 * runs.
	 */
	private int maxTop;
	// 是否在左边
	private boolean leftSide = true;
	// 能否可以移动
	protected boolean draggable = true;

	// 贴边动画
	protected PositionAnimator positionAnimator = new PositionAnimator();

	/**
	 * Saves the view position and the raw screen point, so dragTo moves the view by the finger's
	 * offset wherever it was grabbed.
	 */
	private void recordTouchDown(MotionEvent event) {
		startX = getX();
		startY = getY();
		downPoint.set((int) event.getRawX(), (int) event.getRawY());
		downTime = System.currentTimeMillis();
	}

	private void clearSavedY() {
		savedY = 0;
	}

	private boolean isQuickTap() {
		long timeSpan = System.currentTimeMillis() - downTime;
		return timeSpan < QUICK_TAP_MS;
	}

	/**
	 * Y is saved only on entering landscape, so that a later portrait snap can put it back.
	 */
	private void saveYForOrientation(boolean isLandscape) {
		if (isLandscape) {
			savedY = getY();
		}
	}

	/**
	 * X is left unclamped, while Y is kept in [0, maxTop]. Example: startY 300, finger down at raw
	 * Y 800 and now at 450 gives -50, which is raised to 0.
	 */
	private void dragTo(MotionEvent event) {
		float targetX = startX + event.getRawX() - downPoint.x;
		// 当前Y的位置 = 初始Y + 移动距离
		float targetY = startY + event.getRawY() - downPoint.y;
		// 如果 Y 轴小于0 则是0
		targetY = targetY < 0 ? 0 : targetY;
		// 最大top = 父布局高度 - view高度
		float maxTop = this.maxTop;
		targetY = Math.min(targetY, maxTop);
		setX(targetX);
		setY(targetY);
	}

	private void moveBy(float dx, float dy) {
		setX(getX() + dx);
		setY(getY() + dy);
	}

	protected FrameLayout.LayoutParams createLayoutParams() {
		LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM|Gravity.LEFT;
		if(PluginRely.isDebuggable()){
			LOG.D("ContinueRead", "初始化时，底部边界高度是：" + BOTTOM_MARGIN);
		}
		params.setMargins(EDGE_MARGIN, params.topMargin, params.rightMargin, BOTTOM_MARGIN);
		return params;
	}

	protected View getTargetView() {
		return targetView;
	}
	/**
	 * Without a parent, the previous bounds are kept.
	 */
	protected void updateBounds() {
		final ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			maxLeft = parent.getWidth() - getWidth();
			maxTop = parent.getHeight() - getHeight();
		}
	}

	public void snapToEdge() {
		snapTo(checkLeftSide(), false);
	}

	/**
	 * Y is clamped to [MIN_TOP_MARGIN, maxTop - BOTTOM_MARGIN]; Math.min is applied last, so if
	 * the range is inverted the lower limit wins. Example: maxTop 1800 with BOTTOM_MARGIN 180 px
	 * caps Y at 1620. A non-zero savedY replaces the current Y only when not in landscape, and it
	 * is cleared after use.
	 */
	public void snapTo(boolean toLeft, boolean isLandscape) {
		float targetX = toLeft ? EDGE_MARGIN : maxLeft - EDGE_MARGIN;
		float targetY = getY();
		if (!isLandscape && savedY != 0) {
			targetY = savedY;
			clearSavedY();
		}
		targetY = Math.min(Math.max(MIN_TOP_MARGIN, targetY), maxTop - BOTTOM_MARGIN);
		positionAnimator.startMoving(targetX, targetY);
	}

	@Override
	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	protected boolean checkLeftSide() {
		// Integer half of maxLeft: maxLeft 1001 splits at 500.
		leftSide = getX() < maxLeft / 2;
		return leftSide;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getParent() != null) {
			final boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
			saveYForOrientation(isLandscape);
			((ViewGroup) getParent()).post(new Runnable() {
				@Override
				public void run() {
					updateBounds();
					snapTo(leftSide, isLandscape);
				}
			});
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				recordTouchDown(event);
				updateBounds();
				// Stops any glide in progress so it does not fight the new drag.
				positionAnimator.stopMoving();
				break;
			case MotionEvent.ACTION_MOVE:
				currentPoint.set((int) event.getRawX(), (int) event.getRawY());
				// Both conditions must hold; a long press without movement, or a fast flick inside
				// 200 ms, stays with the children.
				if (Util.calculateA2B(new PointF(downPoint), new PointF(currentPoint)) > TOUCH_SLOP && !isQuickTap()) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
		}
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event == null) {
			return false;
		}

		// Returns true for every action so the whole gesture keeps arriving here.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				if (draggable) {
					dragTo(event);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A spot the user drops the view on takes priority over a Y saved before rotation.
				clearSavedY();
				if (draggable) {
					snapToEdge();
				}
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void setListener(FloatBookInfo book) {
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onProgress(float progress) {

	}

	@Override
	public void onTextChanged(String text) {

	}

	@Override
	public void onHidden() {

	}

	@Override
	public void onRelease() {

	}

	@Override
	public void onShow() {

	}

	@Override
	public void onDismiss() {

	}

	@Override
	public void updateNightMode() {
	}

	protected View targetView;
	private final Point downPoint = new Point();
	private final Point currentPoint = new Point();
	private float startX;
	private float startY;
	private long downTime;
	/**
	 * 0 means nothing is saved, so a saved Y of exactly 0 is never restored.
	 */
	private float savedY;
}
