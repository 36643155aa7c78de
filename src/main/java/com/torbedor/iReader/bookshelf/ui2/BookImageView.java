/*
 * Draws one cell of the bookshelf grid on a canvas: either a single large cover, or, when isFolder
 * is set, a rounded background with up to four small covers in a two-by-two grid plus count and
 * download badges. The first onMeasure that gets a positive width computes the layout sizes into
 * static fields, and every cell shares them afterwards. Bound items flow through bindItem,
 * addShelfCover, loadIcon or loadCover, and applyBitmap, which starts a per-slot fade driven by
 * fadeOffsets and animProgress. The move animations interpolate between start and end fields that
 * prepareExpand, prepareShrink, prepareFolderMove or saveCurrentFrame must set first. Exposure
 * events are checked when the view is attached and are sent at most once per five seconds.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.expose.ExposureTarget;
import com.vellelor.cata.zyts.callbacks.IndexCallback;
import com.vellelor.cata.zyts.callback.ItemListener;
import com.vellelor.cata.zyts.callback.RefreshCallback;
import com.vellelor.cata.zyts.callback.StateCallback;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker2;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookState;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.ShelfUpdateManager;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cartoon.CartoonHelper2;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 书架Grid单元格的View
 *
 * 通过自定义绘制，实现一个cell中有多个cover的效果。
 */
@SuppressLint("AppCompatCustomView")
public class BookImageView extends ImageView implements ExposureTarget {
	/**
	 * The values 0, 1, 2, 3 and 10 match the slot numbers that getCover, applyBitmap and
	 * addShelfCover switch on: 0 to 3 are the grid covers and 10 is the single large cover.
	 * TYPE_0B and TYPE_0C carry the same value as TYPE_0.
	 */
	public static final int TYPE_0 = 0;
	public static final int TYPE_0B = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_3 = 3;
	public static final int TYPE_10 = 10;
	public static final int TYPE_0C = 0;
	/**
	 * Cap on the size of items, enforced by addShelfItem and addItemFront. It is a mutable static,
	 * so changing it affects every cell.
	 */
	public static int MAX_SHOWN = 4;
	public static final int TYPE_2 = 2;
	/**
	 * These dp values are converted to pixels once, when the class is initialized, through the
	 * application context.
	 */
	public static int CORNER_RADIUS = Util.dipToPixel2(APP.getAppContext(), 6);
	public static int TOP_INSET = Util.dipToPixel2(APP.getAppContext(), 0);
	public static final int LEFT_PADDING = Util.dipToPixel2(APP.getAppContext(), 10);
	public static final int RIGHT_MARGIN = LEFT_PADDING;
	public static final int TOP_PADDING = Util.dipToPixel2(APP.getAppContext(), 8);
	public static final int TITLE_GAP = TOP_PADDING;
	public static final int SMALL_GAP = Util.dipToPixel2(APP.getAppContext(), 5);
	public static final int TINY_GAP = Util.dipToPixel2(APP.getAppContext(), 3);
	public static final int TINY_GAP_ALT = TINY_GAP;
	public static int SPACING;
	/**
	 * One chained assignment sets both SPACING and SPACING_ALT to the same 4dp pixel value.
	 */
	public static int SPACING_ALT = SPACING = Util.dipToPixel2(APP.getAppContext(), 4);
	public static final int BADGE_GAP = Util.dipToPixel2(APP.getAppContext(), 3);
	public static final int BADGE_GAP_ALT = Util.dipToPixel2(APP.getAppContext(), 3);
	public static final int COVER_BOTTOM_GAP = Util.dipToPixel2(APP.getAppContext(), 4);
	public static final int COVER_GAP = Util.dipToPixel2(APP.getAppContext(), 4);
	public static final int ZERO_GAP_A = Util.dipToPixel2(APP.getAppContext(), 0);
	public static final int ZERO_GAP_B = Util.dipToPixel2(APP.getAppContext(), 0);
	public static final int BADGE_INSET = Util.dipToPixel2(APP.getAppContext(), 4);
	/**
	 * The shared layout sizes start at -1, meaning "not measured yet". onMeasure fills them on the
	 * first measure with a positive width. loadIcon and loadCover turn a -1 width or height into 0
	 * before asking the image cache.
	 */
	public static int COVER_WIDTH = -1;
	public static int COVER_HEIGHT = -1;
	public static int ITEM_WIDTH = -1;
	public static int ITEM_HEIGHT = -1;
	public static int SCREEN_WIDTH = -1;
	public static int ITEM_BOTTOM = -1;
	public static int HALF_WIDTH = -1;
	public static int BADGE_X = -1;
	/**
	 * Starts at 0.4022 and is overwritten with COVER_WIDTH / ITEM_WIDTH on the first measure.
	 * prepareFolderMove uses it as the end scale that shrinks the large cover to grid-cover size.
	 */
	public static float ASPECT_RATIO = 0.4022F;
	/**
	 * Stays -1 until the first measure that computes the shared statics. onMeasure uses that -1 as
	 * its gate to compute them only once.
	 */
	public static int MEASURED_HEIGHT = -1;
	public static int LABEL_TOP = -1;
	public static int ITEM_TOP = -1;
	public static int BADGE_Y = -1;
	public static int ROW_TOP = -1;
	public static final int CHIP_SIZE = Util.dipToPixel2(APP.getAppContext(), 30);
	public static final int CHIP_GAP = Util.dipToPixel2(APP.getAppContext(), 15);
	public static final int CHIP_SMALL = Util.dipToPixel2(APP.getAppContext(), 4);
	public static final int CHIP_MARGIN = Util.dipToPixel2(APP.getAppContext(), 8);
	/** 下方标签区域总高度 */
	public static final int CHIP_BASIC = CHIP_SIZE + CHIP_GAP + CHIP_SMALL + CHIP_MARGIN;
	/** 除封面外的总高度 */
	public static final int CHIP_TOTAL = TOP_INSET + TOP_PADDING + TITLE_GAP + CHIP_BASIC;
	/**
	 * Shared by drawBackground and drawAnimatedBackground. The animated path changes its color to
	 * colorCurrent, and drawBackground afterwards paints with whatever color was set last.
	 */
	protected Paint fillPaint;
	protected RectF rectF;
	/**
	 * Side length in pixels (40dp) of the folder hot area kept in hitRect.
	 */
	private int hitSize;
	private TextPaint textPaint;
	private ItemListener itemCallback;
	/**
	 * Slot origins for the cover grid. drawCoverGrid rewrites them on each draw, and
	 * saveCurrentFrame reads them as the start and end points of the slide.
	 */
	float posRight;
	float posTop;
	float posBottom;
	float posLeft;
	/**
	 * Interpolated time (0 to 1) of the current FadeAnimation run. Each slot's fade progress is
	 * this plus that slot's entry in fadeOffsets.
	 */
	public float animProgress;
	/**
	 * Text last given to setBottomLabel; getReadTimeLabel compares it against the not-started
	 * text.
	 */
	private String labelText;
	/**
	 * Set by setLabel when it runs before the item width is known, so that updateLabelBounds
	 * resizes the labels after measuring.
	 */
	private boolean labelChanged;
	protected IndexCallback indexCallback;
	/**
	 * Picks in drawByState how many grid covers are drawn at their animated positions: 1 to 4 draw
	 * that many, and any other value draws none.
	 */
	protected int stateValue;
	protected RefreshCallback updateListener;
	protected StateCallback stateCallback;
	/**
	 * initDrawables loads both from the same color resource; prepareExpand and prepareShrink
	 * animate the background color between them.
	 */
	private int targetColor;
	private int baseColor;
	/**
	 * While true, onDraw draws the large cover through drawScaledCover (translated and scaled)
	 * instead of drawMainCover.
	 */
	public boolean isMerging;
	/**
	 * While true, a folder cell draws its covers at the animated cur positions through drawByState
	 * instead of the fixed grid.
	 */
	public boolean isCoverMoving;
	/**
	 * While true, the background rectangle is drawn from the cur bounds and colorCurrent that the
	 * animations update.
	 */
	public boolean isBackgroundMoving;
	public boolean isSelectedState;
	public ShelfCover cover3;
	/**
	 * Created lazily on the first drawDownloadIcon call and reused for every later draw.
	 */
	public DownloadIcon downloadIcon;
	/**
	 * Rebuilt on each onDraw from the measured width; hitTest checks touches against it.
	 */
	private Rect hitRect;
	private Bitmap shaderLeft;
	public ShelfCover cover10;
	private Bitmap shaderTop;
	private Bitmap shaderBottom;
	private Bitmap shaderRight;
	public ShelfCover cover2;
	public ShelfCover cover0;
	/**
	 * Built on first use by initColorFilter and cached; applied to the large cover while it is
	 * pressed.
	 */
	protected ColorMatrixColorFilter grayFilter;
	protected String clickKey;
	/**
	 * Event checked by checkExposureNow; without one, or with an empty item id, nothing is
	 * tracked.
	 */
	private BookEvent exposureEvent;
	private Rect labelRect;
	public ShelfCover cover1;
	private Bitmap folderBg;
	/**
	 * Start, end and current positions for folder-cell animations. ShiftAnimation and
	 * SlideAnimation set each cur value to from + (to - from) * t, where t is the interpolated
	 * time.
	 */
	protected float fromFolderX = 0.0F;
	protected float fromCover0X = 0.0F;
	protected float fromCover1X = 0.0F;
	protected float fromCover2X = 0.0F;
	protected float fromCover3X = 0.0F;
	protected float fromFolderY = 0.0F;
	protected float fromCover0Y = 0.0F;
	protected float fromCover1Y = 0.0F;
	protected float fromCover2Y = 0.0F;
	protected float fromCover3Y = 0.0F;
	protected float toFolderX = 0.0F;
	protected float toCover0X = 0.0F;
	protected float toCover1X = 0.0F;
	protected float toCover2X = 0.0F;
	protected float toCover3X = 0.0F;
	protected float toFolderY = 0.0F;
	protected float toCover0Y = 0.0F;
	protected float toCover1Y = 0.0F;
	protected float toCover2Y = 0.0F;
	protected float toCover3Y = 0.0F;
	protected float curFolderX = 0.0F;
	protected float curCover0X = 0.0F;
	protected float curCover1X = 0.0F;
	protected float curCover2X = 0.0F;
	protected float curCover3X = 0.0F;
	protected float curFolderY = 0.0F;
	protected float curCover0Y = 0.0F;
	protected float curCover1Y = 0.0F;
	protected float curCover2Y = 0.0F;
	protected float curCover3Y = 0.0F;
	/**
	 * Set by showBadge and cleared to 0 (with badge set to null) 300 ms after its scale animations
	 * end; drawBadge draws only while the count is positive.
	 */
	protected int badgeCount = 0;
	protected BadgeDrawable badge = null;
	/**
	 * Unscaled badge size in pixels; drawBadge multiplies it by the current animation scale.
	 */
	protected final int iconSize = Util.dipToPixel2(getContext(), 32);
	protected final int iconSizeAlt = Util.dipToPixel2(getContext(), 32);
	/**
	 * Null until the first onMeasure, so isTouchInside must not be called before the view is
	 * measured.
	 */
	protected Rect contentRect = null;
	/**
	 * Current scale of the large cover during ShiftAnimation, going from fromFolderScale to
	 * toFolderScale.
	 */
	protected float folderScale = 1.0F;
	protected float fromFolderScale = 1.0F;
	protected float toFolderScale = 1.0F;
	/**
	 * Background rectangle at the start and end of the animations. The constructor, prepareExpand
	 * and prepareShrink set them; the animations interpolate the cur fields between them.
	 */
	public float startLeft;
	public float startRight;
	public float startTop;
	public float startBottom;
	public float endLeft;
	public float endRight;
	public float endTop;
	public float endBottom;
	protected float curLeft;
	protected float curRight;
	protected float curTop;
	protected float curBottom;
	/**
	 * Background color at animation start and end, and the blended value that Util.getColor
	 * produces for each frame.
	 */
	protected int colorFrom;
	protected int colorTo;
	protected int colorCurrent;
	/**
	 * Scratch transformation reused by drawBadge and drawDownloadIcon when they sample scaleAnim
	 * by hand.
	 */
	protected Transformation transformation;
	protected SlideAnimation slideAnim;
	protected ShiftAnimation shiftAnim;
	protected ItemAnimation itemAnim;
	/**
	 * Chooses the drawing branch in onDraw. hitTest only reacts for folder cells.
	 */
	public boolean isFolder;
	/**
	 * Insets of the large cover inside the cell. startShakeAnimation shrinks them frame by frame
	 * to make the cover grow.
	 */
	private int coverLeft;
	private int coverRight;
	private int coverTop;
	private int coverBottom;
	/**
	 * Per-instance copies of the label and badge positions, recomputed on every onMeasure.
	 */
	public int labelTop;
	public int labelSpace;
	public int badgeY;
	protected Drawable placeholderDrawable;
	/**
	 * Number shown on the folder's count badge; decrementPending never lets it fall below 0.
	 */
	protected int pendingCount;
	protected int limit;
	/**
	 * Never started with startAnimation. drawBadge and drawDownloadIcon set its start time on
	 * first draw and read its transformation on each frame.
	 */
	protected ScaleAnimation scaleAnim;
	/**
	 * Items bound to this cell, in slot order, at most MAX_SHOWN long. Index 0 also feeds slot 10,
	 * the large cover.
	 */
	protected ArrayList<ShelfItem> items;
	public ImageStatus status;
	/**
	 * Set to null by reset; drawTopLabel and drawBottomLabel skip a null label.
	 */
	private TextDrawable bottomLabel;
	private TextDrawable topLabel;
	/**
	 * Result of hitTest at ACTION_DOWN, returned for every later event of the same gesture.
	 */
	private boolean touchInside;
	private FadeAnimation fadeAnim;
	/**
	 * Five fade offsets: index 0 is cover10 and indices 1 to 4 are cover0 to cover3. A value of -1
	 * means that slot has no fade running.
	 */
	private float[] fadeOffsets;
	/**
	 * Runnable that onAttachedToWindow posts and checkExposure cancels, so at most one deferred
	 * exposure check is pending.
	 */
	private Runnable checkExposureRunnable;

	/**
	 * The three constructors set the same defaults. Before the first measure ITEM_WIDTH and
	 * ITEM_HEIGHT are -1, so for example startRight comes out as LEFT_PADDING - 1 until
	 * prepareExpand or prepareShrink recompute it. baseColor and targetColor are still 0 here,
	 * because initDrawables runs last.
	 */
	public BookImageView(Context context) {
		super(context);
		startLeft = LEFT_PADDING;
		startRight = LEFT_PADDING + ITEM_WIDTH;
		startTop = TOP_PADDING;
		startBottom = TOP_PADDING + ITEM_HEIGHT;
		endLeft = 0.0F;
		endRight = LEFT_PADDING + ITEM_WIDTH + RIGHT_MARGIN;
		endTop = 0.0F;
		endBottom = TOP_PADDING + ITEM_HEIGHT + TITLE_GAP;
		curLeft = 0.0F;
		curRight = 0.0F;
		curTop = 0.0F;
		curBottom = 0.0F;
		int color = colorFrom = baseColor;
		colorTo = targetColor;
		colorCurrent = color;
		transformation = new Transformation();
		slideAnim = new SlideAnimation();
		shiftAnim = new ShiftAnimation();
		itemAnim = new ItemAnimation();
		isFolder = false;
		coverLeft = LEFT_PADDING;
		coverRight = RIGHT_MARGIN;
		coverTop = TOP_PADDING;
		coverBottom = TITLE_GAP;
		labelTop = -1;
		labelSpace = -1;
		badgeY = -1;
		placeholderDrawable = null;
		pendingCount = 0;
		limit = 64;
		scaleAnim = null;
		items = new ArrayList<>();
		status = ImageStatus.Normal;
		bottomLabel = new TextDrawable();
		topLabel = new TextDrawable();
		touchInside = false;
		fadeAnim = new FadeAnimation();
		fadeOffsets = new float[]{-1.0F, -1.0F, -1.0F, -1.0F, -1.0F};
		checkExposureRunnable = new Runnable() {
			@Override
			public void run() {
				BookImageView.this.checkExposureNow();
			}
		};
		// Must run last: it sets the colors, paints and rects that drawing needs.
		initDrawables(context);
	}

	/**
	 * Builds a recency label for the first item of the large cover, and only when the user is in
	 * the "test2" A/B group, a last-read time exists and the bottom label is not the not-started
	 * text. Otherwise it returns null.
	 */
	private String getReadTimeLabel(ShelfItem shelfItem, int pos) {
		if (!ABTestUtil.isInTestGroup("test2")) {
			return null;
		}
		if (pos != 10) {
			return null;
		}
		if (shelfItem.getPosNumber() != 0) {
			return null;
		}
		if (TextUtils.isEmpty(shelfItem.lastReadTime)) {
			return null;
		}
		if (!TextUtils.isEmpty(labelText) && labelText.equals("未开始阅读")) {
			return null;
		}
		// Long.parseLong throws NumberFormatException for non-numeric text; nothing here catches
		// it.
		long readTime = Long.parseLong(shelfItem.lastReadTime);
		if (readTime <= 0L) {
			return null;
		}
		long todayStart = DATE.getTodayStartTime();
		int itemType = shelfItem.itemType;
		// 26、27 为听书类型
		boolean isAudio = itemType == 26 || itemType == 27;
		if (isAudio && shelfItem.isActivity) {
			return null;
		}
		// Each step back is 86400000 ms, one day. Example: with today starting at T, a read at T -
		// 1000 fails the first test and passes T - 86400000, so it returns the "yesterday" pair.
		// Anything older than two days falls through to the "continue" text.
		if (readTime > todayStart) {
			return isAudio ? "今天听过" : "今天读过";
		}
		if (readTime > todayStart - 86400000L) {
			return isAudio ? "昨天听过" : "昨天读过";
		}
		if (readTime > todayStart - 172800000L) {
			return isAudio ? "前天听过" : "前天读过";
		}
		return isAudio ? "继续播放" : "继续阅读";
	}

	/**
	 * Returns -1 before the first measure, which setLabel treats as "width unknown".
	 */
	private int getItemWidth() {
		return ITEM_WIDTH;
	}

	/**
	 * Vertical offset built from the grid's top padding and spacing plus half a small cover's
	 * height. For example, with COVER_HEIGHT 200 it adds 100 to the fixed gaps.
	 */
	private int getBadgeY() {
		return TOP_PADDING + SPACING + COVER_BOTTOM_GAP + SPACING + SPACING_ALT + TOP_INSET + (COVER_HEIGHT >> 1);
	}

	/**
	 * Space between the label top and the cell bottom. onMeasure calls it after both labelTop and
	 * ITEM_BOTTOM are set.
	 */
	private int getLabelSpace() {
		return ITEM_BOTTOM - labelTop;
	}

	/**
	 * Because >> binds more loosely than +, the whole sum TOP_PADDING + TITLE_GAP + ITEM_HEIGHT +
	 * CHIP_BASIC is halved first, and TOP_INSET is added afterwards.
	 */
	private int getLabelY() {
		return TOP_INSET + (TOP_PADDING + TITLE_GAP + ITEM_HEIGHT + CHIP_BASIC >> 1);
	}

	/**
	 * Draws the bottom label one label row (CHIP_SIZE) plus CHIP_SMALL below the top label, which
	 * itself sits TITLE_GAP under the cover.
	 */
	private void drawBottomLabel(Canvas canvas) {
		if (bottomLabel != null) {
			canvas.save();
			canvas.translate(LEFT_PADDING, TOP_PADDING + TITLE_GAP + ITEM_HEIGHT + CHIP_SIZE + CHIP_SMALL);
			bottomLabel.draw(canvas);
			canvas.restore();
		}
	}

	/** 所有封面的渐显动画完成时调用 */
	private void showAllCovers() {
		ShelfCover cover = cover10;
		if (cover != null) {
			cover.showFully();
		}
		ShelfCover coverTwo = this.cover2;
		if (coverTwo != null) {
			coverTwo.showFully();
		}
		ShelfCover coverThree = cover3;
		if (coverThree != null) {
			coverThree.showFully();
		}
		ShelfCover coverZero = cover0;
		if (coverZero != null) {
			coverZero.showFully();
		}
		ShelfCover coverOne = cover1;
		if (coverOne != null) {
			coverOne.showFully();
		}
	}

	/**
	 * Any exception from building the JSON or from tracking is swallowed, so a failed event is
	 * dropped with no log.
	 */
	private void sendExposureEvent(BookEvent event) {
		try {
			JSONObject data = new JSONObject();
			data.put("item_type", "book");
			data.put("item_id", event.getItemId());
			data.put("content_number", event.getPosNumber());
			data.put("content_style", event.getContentStyle());
			data.put("position", event.getShowLocation());
			data.put("book_source", event.getBookSource());
			if (PluginRely.isDebuggable()) {
				LOG.D("shelf_event", "曝光：" + data);
			}
			MineRely.sensorsTrack("get_Item", data);
		} catch (Exception e) {
		}
	}

	/**
	 * Maps a slot to its fadeOffsets index (10 to 0, 0 to 1, 1 to 2, 2 to 3, 3 to 4). With effect
	 * it starts the shared fade; without it the cover is set fully faded in at once. Unknown slots
	 * and null covers do nothing.
	 */
	private void playCoverAnimation(int pos, boolean effect) {
		if (pos != 0) {
			if (pos != 1) {
				if (pos != 2) {
					if (pos != 3) {
						if (pos == 10) {
							ShelfCover cover = cover10;
							if (cover != null) {
								if (effect) {
									startAnimationAt(fadeAnim, 0);
								} else {
									cover.fadeProgress = 1.0F;
								}
							}
						}
					} else {
						ShelfCover cover = cover3;
						if (cover != null) {
							if (effect) {
								startAnimationAt(fadeAnim, 4);
							} else {
								cover.fadeProgress = 1.0F;
							}
						}
					}
				} else {
					ShelfCover cover = this.cover2;
					if (cover != null) {
						if (effect) {
							startAnimationAt(fadeAnim, 3);
						} else {
							cover.fadeProgress = 1.0F;
						}
					}
				}
			} else {
				ShelfCover cover = cover1;
				if (cover != null) {
					if (effect) {
						startAnimationAt(fadeAnim, 2);
					} else {
						cover.fadeProgress = 1.0F;
					}
				}
			}
		} else {
			ShelfCover cover = cover0;
			if (cover != null) {
				if (effect) {
					startAnimationAt(fadeAnim, 1);
				} else {
					cover.fadeProgress = 1.0F;
				}
			}
		}
	}

	/**
	 * Sends the event only if the view is shown, has an event with an item id, and its screen
	 * position lies within the bounds BehaviorTracker reports.
	 */
	private void checkExposureNow() {
		if (isShown()) {
			BookEvent event = this.exposureEvent;
			if (event != null && !TextUtils.isEmpty(event.getItemId())) {
				int[] location = new int[2];
				getLocationOnScreen(location);
				if (location[0] >= 0 && location[0] <= BehaviorTracker.getMaxX()
						&& location[1] >= 0
						&& location[1] <= BehaviorTracker.getMaxY()) {
					// The attach time is refreshed on every passing check, but the last exposure
					// time only when an event is sent. Example: last sent at 10000 ms, check at
					// 14000 gives 4000 and is skipped; a check at 15001 is sent.
					this.exposureEvent.setAttachToWindowTime(System.currentTimeMillis());
					// 5s 内不重复曝光
					if (this.exposureEvent.getAttachToWindowTime() - this.exposureEvent.getLastExposeTime() > 5000L) {
						this.exposureEvent.setLastExposeTime(System.currentTimeMillis());
						SensorsTracker.trackItemExposure(this.exposureEvent.getItemId(),
								this.exposureEvent.getShowLocation(), this.exposureEvent.getItemType(),
								this.exposureEvent.getBookSource());
						sendExposureEvent(this.exposureEvent);
					}
				}
			}
		}
	}

	/**
	 * Plays int offsets 0, 5dp, 0, 5dp, 0 over 1200 ms. Each frame moves the insets outward by the
	 * offset and resizes the large cover to width minus both insets, with a 4:3 height. Example:
	 * view width 300 px and insets of 20 px give a 260 by 346 cover, because 260 * 4 / 3
	 * truncates.
	 */
	public void startShakeAnimation() {
		ValueAnimator animator = ValueAnimator.ofInt(0, Util.dipToPixel2(5), 0, Util.dipToPixel2(5), 0);
		animator.setDuration(1200L);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int offset = (Integer) animation.getAnimatedValue();
				int width = BookImageView.this.getWidth();
				// 10dp and 8dp equal LEFT_PADDING and TOP_PADDING, so at offset 0 the insets
				// return to their resting values.
				BookImageView.this.coverLeft = Util.dipToPixel2(APP.getAppContext(), 10) - offset;
				BookImageView view = BookImageView.this;
				view.coverRight = view.coverLeft;
				BookImageView.this.coverTop = Util.dipToPixel2(APP.getAppContext(), 8) - offset;
				BookImageView view1 = BookImageView.this;
				view1.coverBottom = view1.coverTop;
				int coverWidth = width - BookImageView.this.coverLeft - BookImageView.this.coverRight;
				int coverHeight = coverWidth * 4 / 3;
				ShelfCover cover = BookImageView.this.cover10;
				if (cover != null) {
					cover.setRect(0, 0, coverWidth, coverHeight);
				}
				BookImageView.this.invalidateView();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Stores the guide preference once the animator ends.
				SPHelper.getInstance().setBoolean("sp_bookshelf_continue_read_guide", true);
			}
		});
		animator.start();
	}

	/**
	 * ShiftAnimation reads the folder and background start and end fields, so prepareFolderMove
	 * and the rect setup must come first.
	 */
	public void startShift(long duration) {
		shiftAnim.setDuration(duration);
		startAnimation(shiftAnim);
	}

	/**
	 * Runs only after setLabel has flagged the width as unknown. It resizes each label whose right
	 * edge differs from the item width and refreshes its text, then clears the flag. onMeasure
	 * calls it once the width is known.
	 */
	public void updateLabelBounds() {
		if (labelChanged) {
			TextDrawable bottom = this.bottomLabel;
			if (bottom != null && bottom.getBounds().right != getItemWidth()) {
				this.bottomLabel.setBounds(0, 0, getItemWidth(), CHIP_GAP);
				this.bottomLabel.refreshText();
			}
			TextDrawable top = this.topLabel;
			if (top != null && top.getBounds().right != getItemWidth()) {
				this.topLabel.setBounds(0, 0, getItemWidth(), CHIP_SIZE);
				this.topLabel.refreshText();
			}
			labelChanged = false;
		}
	}

	/**
	 * All slots share one fade animation that restarts from 0. Each slot already fading absorbs
	 * the current animProgress into its offset, so it keeps its progress, and the new slot starts
	 * at 0. Example: cover0 is at 0.4 when cover1 starts; offsets become 0.4 and 0, so at t = 0.3
	 * they read 0.7 and 0.3.
	 */
	public void startAnimationAt(Animation animation, int pos) {
		int i = 0;
		float[] offsets;
		while (true) {
			offsets = this.fadeOffsets;
			if (i >= offsets.length) {
				break;
			}
			if (offsets[i] != -1.0F) {
				offsets[i] += animProgress;
			}
			i++;
		}
		offsets[pos] = 0.0F;
		// When the view is not visible, the offsets are still updated but the animation does not
		// start.
		if (getVisibility() == View.VISIBLE) {
			super.startAnimation(animation);
		}
	}

	public void startSlide(long duration) {
		slideAnim.setDuration(duration);
		startAnimation(slideAnim);
	}

	public void startItemAnim(long duration) {
		itemAnim.setDuration(duration);
		startAnimation(itemAnim);
	}

	/**
	 * Drops any posted check and runs the check right away instead.
	 */
	@Override
	public void checkExposure() {
		removeCallbacks(checkExposureRunnable);
		if (PluginRely.isDebuggable()) {
			LOG.D("shelf_event", "曝光：尝试触发曝光");
		}
		checkExposureNow();
	}

	public ShelfCover getMainCover() {
		return cover10;
	}

	/**
	 * ROW_TOP is -1 until the first measure and TOP_INSET after it; onDraw translates the canvas
	 * by this value.
	 */
	protected float getRowTop() {
		return ROW_TOP;
	}

	/**
	 * Full cell height: cover height plus every fixed gap and the label area.
	 */
	protected int getBottomY() {
		return CHIP_TOTAL + ITEM_HEIGHT;
	}

	/**
	 * Returns the cover for slot 0 to 3 or 10, and null for any other value.
	 */
	public ShelfCover getCover(int pos) {
		if (pos != 0) {
			if (pos != 1) {
				if (pos != 2) {
					if (pos != 3) {
						if (pos != 10) {
							return null;
						}
						return cover10;
					}
					return cover3;
				}
				return cover2;
			}
			return cover1;
		}
		return cover0;
	}

	public String getClickKey() {
		return clickKey;
	}

	public ImageStatus getStatus() {
		return status;
	}

	protected Rect getContentRect() {
		return contentRect;
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * When the list is full and the item is new, it drops the last entry and inserts at the front.
	 * Example with MAX_SHOWN 4: [a,b,c,d] plus e gives [e,a,b,c]. When the list is not full, it
	 * inserts at the front without checking for duplicates.
	 */
	public boolean addItemFront(ShelfItem item) {
		if (items.size() == MAX_SHOWN && !items.contains(item)) {
			items.remove(MAX_SHOWN - 1);
			items.add(0, item);
			return true;
		}
		if (items.size() < MAX_SHOWN) {
			items.add(0, item);
			return true;
		}
		return false;
	}

	/**
	 * True only for a folder cell in Edit or Selected status when the point lies inside hitRect.
	 */
	public boolean hitTest(int x, int y) {
		if (isFolder) {
			Rect rect = hitRect;
			if (rect != null && status != ImageStatus.Normal && rect.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Touch coordinates are in view space and are tested against contentRect, which onMeasure
	 * creates.
	 */
	protected boolean isTouchInside(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		return getContentRect().contains(x, y);
	}

	/**
	 * Builds the pressed-state color matrix filter once; later calls reuse the cached filter.
	 */
	protected final void initColorFilter() {
		if (grayFilter != null) {
			return;
		}
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[]{0.8F, 0.0F, 0.0F, 0.0F, 0.7F, 0.0F, 0.8F, 0.0F, 0.0F, 0.7F, 0.0F, 0.0F, 0.8F, 0.0F, 0.7F,
				0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
		grayFilter = new ColorMatrixColorFilter(matrix);
	}

	protected void initDrawables(Context context) {
		baseColor = getResources().getColor(R.color.color_EBEBEB);
		targetColor = getResources().getColor(R.color.color_EBEBEB);
		rectF = new RectF();
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(baseColor);
		// Bitmaps come from VolleyLoader's resource loading, keyed by drawable id.
		shaderLeft = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_left);
		shaderRight = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_right);
		shaderTop = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_top);
		shaderBottom = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_bottom);
		folderBg = VolleyLoader.getInstance().get(context, R.drawable.book_folder_bg);
		labelRect = new Rect();
		hitRect = new Rect();
		hitSize = Util.dipToPixel(getResources(), 40);
		textPaint = new TextPaint();
		textPaint.setTextSize(Util.dipToPixel2(getContext(), 13));
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
	}

	/**
	 * Resizes every existing cover to the current shared sizes: the large cover to the item size
	 * and the grid covers to the cover size. onMeasure calls it, so covers created before
	 * measuring get real sizes.
	 */
	protected void layoutCovers() {
		ShelfCover cover = cover10;
		if (cover != null) {
			cover.setRect(0, 0, ITEM_WIDTH, ITEM_HEIGHT);
		}
		ShelfCover coverZero = cover0;
		if (coverZero != null) {
			coverZero.setRect(0, 0, COVER_WIDTH, COVER_HEIGHT);
		}
		ShelfCover coverOne = cover1;
		if (coverOne != null) {
			coverOne.setRect(0, 0, COVER_WIDTH, COVER_HEIGHT);
		}
		ShelfCover coverTwo = this.cover2;
		if (coverTwo != null) {
			coverTwo.setRect(0, 0, COVER_WIDTH, COVER_HEIGHT);
		}
		ShelfCover coverThree = cover3;
		if (coverThree != null) {
			coverThree.setRect(0, 0, COVER_WIDTH, COVER_HEIGHT);
		}
	}

	/**
	 * Slot order is cover0 top-left, cover1 top-right, cover2 bottom-left, cover3 bottom-right.
	 * The column offset is posLeft plus COVER_WIDTH plus two badge gaps; the row offset adds
	 * COVER_HEIGHT and the vertical gaps. It also passes the current status to each cover before
	 * drawing it.
	 */
	protected void drawCoverGrid(Canvas canvas) {
		canvas.save();
		posRight = (posLeft = TINY_GAP + BADGE_GAP_ALT + LEFT_PADDING) + COVER_WIDTH + BADGE_GAP_ALT + BADGE_GAP;
		int top = TOP_PADDING + SPACING;
		posBottom = (posTop = top + COVER_BOTTOM_GAP + 0) + COVER_HEIGHT + ZERO_GAP_B + COVER_GAP + COVER_BOTTOM_GAP
				+ 0.0F + 0.0F;
		if (cover0 != null) {
			canvas.save();
			canvas.translate(posLeft, posTop);
			cover0.setStatus(status);
			cover0.draw(canvas);
			canvas.restore();
		}
		if (cover1 != null) {
			canvas.save();
			canvas.translate(posRight, posTop);
			cover1.setStatus(status);
			cover1.draw(canvas);
			canvas.restore();
		}
		if (cover2 != null) {
			canvas.save();
			canvas.translate(posLeft, posBottom);
			cover2.setStatus(status);
			cover2.draw(canvas);
			canvas.restore();
		}
		if (cover3 != null) {
			canvas.save();
			canvas.translate(posRight, posBottom);
			cover3.setStatus(status);
			cover3.draw(canvas);
			canvas.restore();
		}
		canvas.restore();
	}

	/**
	 * Top label sits TITLE_GAP below the bottom of the large cover.
	 */
	protected void drawTopLabel(Canvas canvas) {
		if (topLabel != null) {
			canvas.save();
			canvas.translate(LEFT_PADDING, TOP_PADDING + TITLE_GAP + ITEM_HEIGHT);
			topLabel.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Draws the folder badge centred on the cover area. While scaleAnim runs or holds its end
	 * (fill-after), the scale is sampled by mapping the point (1,1) through the animation matrix.
	 * The bounds are resized around the centre and invalidate asks for the next frame. Example:
	 * iconSize 96 at scale 1.3 rounds to 125.
	 */
	protected void drawBadge(Canvas canvas) {
		if (isFolder && badgeCount > 0) {
			canvas.save();
			Rect rect = new Rect(badge.getBounds());
			canvas.translate((ITEM_WIDTH >> 1) + LEFT_PADDING, (ITEM_HEIGHT >> 1) + TOP_PADDING);
			long time = AnimationUtils.currentAnimationTimeMillis();
			ScaleAnimation animation = this.scaleAnim;
			if (animation != null && (!animation.hasEnded() || this.scaleAnim.getFillAfter())) {
				if (!this.scaleAnim.hasStarted()) {
					this.scaleAnim.setStartTime(time);
				}
				float[] scale = {1.0F, 1.0F};
				this.scaleAnim.getTransformation(time, transformation);
				transformation.getMatrix().mapPoints(scale);
				int newWidth = Math.round(iconSize * scale[0]);
				int newHeight = Math.round(iconSizeAlt * scale[1]);
				LOG.E("BookImageView", "new With : " + newWidth + "newHeight :\u3000" + newHeight);
				int centerX = rect.centerX();
				rect.centerY();
				int halfWidth = newWidth / 2;
				int halfHeight = newHeight / 2;
				rect.set(centerX - halfWidth, centerX - halfHeight, halfWidth + centerX, centerX + halfHeight);
				invalidate();
			}
			badge.setBounds(rect);
			badge.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Draws the icon in the bottom-right corner of the large cover, inset by BADGE_INSET. It
	 * shares scaleAnim with the badge, so both scale together, and it takes its tint from the
	 * theme color on every call.
	 */
	protected void drawDownloadIcon(Canvas canvas, int id) {
		if (downloadIcon == null) {
			downloadIcon = new DownloadIcon();
		}
		downloadIcon.setColorFilter(ThemeManager.getInstance().getColor(R.color.bookshelf_download_cicle),
				PorterDuff.Mode.SRC_ATOP);
		canvas.save();
		int iconWidth = DownloadIcon.ICON_WIDTH;
		int left = ITEM_WIDTH - iconWidth + LEFT_PADDING;
		canvas.translate(left - BADGE_INSET, ITEM_HEIGHT + TOP_PADDING - iconWidth - BADGE_INSET);
		Rect rect = new Rect(downloadIcon.getBounds());
		long time = AnimationUtils.currentAnimationTimeMillis();
		ScaleAnimation animation = this.scaleAnim;
		if (animation != null && (!animation.hasEnded() || this.scaleAnim.getFillAfter())) {
			if (!this.scaleAnim.hasStarted()) {
				this.scaleAnim.setStartTime(time);
			}
			float[] scale = {1.0F, 1.0F};
			this.scaleAnim.getTransformation(time, transformation);
			transformation.getMatrix().mapPoints(scale);
			int newWidth = Math.round(DownloadIcon.ICON_WIDTH * scale[0]);
			int newHeight = Math.round(DownloadIcon.ICON_HEIGHT * scale[1]);
			LOG.E("BookImageView", "new With : " + newWidth + "newHeight :\u3000" + newHeight);
			int centerX = rect.centerX();
			int centerY = rect.centerY();
			int halfWidth = newWidth / 2;
			int halfHeight = newHeight / 2;
			rect.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
			invalidate();
		}
		downloadIcon.setBounds(rect);
		downloadIcon.drawIcon(canvas, id);
		canvas.restore();
	}

	/** 记录四个小封面当前的位置，作为动画起点和终点 */
	public void saveCurrentFrame() {
		// The mapping moves each cover one slot forward in reading order: cover0 goes to the
		// top-right, cover1 to the bottom-left, cover2 to the bottom-right, and cover3 to x =
		// SCREEN_WIDTH, off the cell's right edge. It reads the pos fields, so the grid must have
		// been drawn at least once.
		float left = this.posLeft;
		fromCover0X = left;
		float right = this.posRight;
		fromCover1X = right;
		fromCover2X = left;
		fromCover3X = right;
		float top = this.posTop;
		fromCover0Y = top;
		fromCover1Y = top;
		float bottom = this.posBottom;
		fromCover2Y = bottom;
		fromCover3Y = bottom;
		toCover0X = right;
		toCover1X = left;
		toCover2X = right;
		toCover3X = SCREEN_WIDTH;
		toCover0Y = top;
		toCover1Y = bottom;
		toCover2Y = bottom;
		toCover3Y = bottom;
	}

	/**
	 * Sets the bitmap on the matching cover, then either starts its fade or marks it fully shown,
	 * and schedules a redraw. Unknown slots only trigger the redraw.
	 */
	protected void applyBitmap(int pos, Bitmap bitmap, boolean effect) {
		if (pos != 0) {
			if (pos != 1) {
				if (pos != 2) {
					if (pos != 3) {
						if (pos == 10) {
							ShelfCover cover = cover10;
							if (cover != null) {
								cover.setBitmap(bitmap);
							}
						}
					} else {
						ShelfCover cover = cover3;
						if (cover != null) {
							cover.setBitmap(bitmap);
						}
					}
				} else {
					ShelfCover cover = this.cover2;
					if (cover != null) {
						cover.setBitmap(bitmap);
					}
				}
			} else {
				ShelfCover cover = cover1;
				if (cover != null) {
					cover.setBitmap(bitmap);
				}
			}
		} else {
			ShelfCover cover = cover0;
			if (cover != null) {
				cover.setBitmap(bitmap);
			}
		}
		playCoverAnimation(pos, effect);
		ViewCompat.postInvalidateOnAnimation(this);
	}

	/**
	 * Sets the background to grow by SMALL_GAP on every side while blending from baseColor to
	 * targetColor.
	 */
	public void prepareExpand() {
		startLeft = LEFT_PADDING;
		startRight = LEFT_PADDING + ITEM_WIDTH;
		startTop = TOP_PADDING;
		startBottom = TOP_PADDING + ITEM_HEIGHT;
		endLeft = LEFT_PADDING - SMALL_GAP;
		endRight = LEFT_PADDING + ITEM_WIDTH + SMALL_GAP;
		endTop = TOP_PADDING - SMALL_GAP;
		endBottom = TOP_PADDING + ITEM_HEIGHT + SMALL_GAP;
		colorFrom = baseColor;
		colorTo = targetColor;
	}

	public void setExposureEvent(BookEvent exposureEvent) {
		this.exposureEvent = exposureEvent;
	}

	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	/**
	 * For each slot with a running fade, the cover's progress is animProgress plus its offset,
	 * capped at 1. Example: offset 0.7 at animProgress 0.5 gives 1.2, which is stored as 1.
	 */
	public void updateCoverAlpha() {
		float[] offsets = this.fadeOffsets;
		if (offsets[0] != -1.0F) {
			ShelfCover cover = cover10;
			if (cover != null && (cover.fadeProgress = animProgress + offsets[0]) > 1.0F) {
				cover.fadeProgress = 1.0F;
			}
		}
		float[] offsets1 = this.fadeOffsets;
		if (offsets1[1] != -1.0F) {
			ShelfCover cover = cover0;
			if (cover != null && (cover.fadeProgress = animProgress + offsets1[1]) > 1.0F) {
				cover.fadeProgress = 1.0F;
			}
		}
		float[] offsets2 = this.fadeOffsets;
		if (offsets2[2] != -1.0F) {
			ShelfCover cover = cover1;
			if (cover != null && (cover.fadeProgress = animProgress + offsets2[2]) > 1.0F) {
				cover.fadeProgress = 1.0F;
			}
		}
		float[] offsets3 = this.fadeOffsets;
		if (offsets3[3] != -1.0F) {
			ShelfCover cover = this.cover2;
			if (cover != null && (cover.fadeProgress = animProgress + offsets3[3]) > 1.0F) {
				cover.fadeProgress = 1.0F;
			}
		}
		float[] offsets4 = this.fadeOffsets;
		if (offsets4[4] != -1.0F) {
			ShelfCover cover = cover3;
			if (cover != null && (cover.fadeProgress = animProgress + offsets4[4]) > 1.0F) {
				cover.fadeProgress = 1.0F;
			}
		}
	}

	public void setPlaceholder(int res) {
		placeholderDrawable = IreaderApplication.getInstance().getResources().getDrawable(res);
	}

	public void setClickKey(String clickKey) {
		this.clickKey = clickKey;
	}

	/**
	 * Goes through the overridden setPressed, so the grid-parent rules apply.
	 */
	public void setPressedState(boolean pressed) {
		setPressed(pressed);
	}

	/**
	 * Slot 10 binds items[0]. It returns quietly when no item exists for the slot.
	 */
	public void bindItem(Context context, int pos, Bitmap bitmap, String coverKey, boolean coverInVisi,
			boolean modeAdd, boolean subscribe, boolean needRefresh) {
		ShelfItem shelfItem = pos == 10 ? getShelfItem(0) : getShelfItem(pos);
		if (shelfItem == null) {
			return;
		}
		shelfItem.stateCode = shelfItem.bookState.state;
		shelfItem.coverKey = coverKey;
		// A book found in the update list but not in the sync list gets showCover cleared.
		// Membership in either list turns on the synced border. A bookId of 0 marks a local book.
		boolean inSyncList = shelfItem.bookId != 0
				&& ShelfSyncManager.getInstance().isSynced(String.valueOf(shelfItem.bookId));
		boolean inUpdateList = shelfItem.bookId != 0
				&& ShelfUpdateManager.getInstance().contains(String.valueOf(shelfItem.bookId));
		if (!inSyncList && inUpdateList) {
			shelfItem.showCover = false;
		}
		addShelfCover(context, pos, shelfItem.title, shelfItem.bookPath, bitmap, shelfItem.bookState, modeAdd,
				subscribe, shelfItem.style, shelfItem.itemType, shelfItem.pageCount, shelfItem.pageIndex,
				shelfItem.badgeText, shelfItem.showCover, shelfItem.isActivity, shelfItem.bookId == 0,
				inSyncList || inUpdateList, shelfItem.highlight, shelfItem.isHidden(),
				CartoonHelper2.isCartoonBook(shelfItem.bookFormat), false, null);
		if (shelfItem.highlight) {
			BehaviorTracker2.trackExposure("" + shelfItem.bookId, shelfItem.title);
		}
		loadIcon(shelfItem, pos);
	}

	/**
	 * Fills an empty coverKey with the hash of the cover URL's download path. Item type 13 skips
	 * loading and only redraws. Otherwise a cache hit is applied with no fade. On a miss, a
	 * bookId-0 item of type 1 gets the bundled cover, and anything else goes to loadCover.
	 */
	protected void loadIcon(ShelfItem shelfItem, int pos) {
		if (TextUtils.isEmpty(shelfItem.coverKey)) {
			shelfItem.coverKey = FileDownloadConfig.getDownloadFullIconPathHashCode(
					BookshelfManager.getCoverUrl(shelfItem.itemType, shelfItem.bookId));
		}
		if (shelfItem.itemType == 13) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			VolleyLoader loader = VolleyLoader.getInstance();
			String key = shelfItem.coverKey;
			int width = ITEM_WIDTH == -1 ? 0 : ITEM_WIDTH;
			int height = ITEM_HEIGHT;
			Bitmap cachedBitmap = loader.getCachedBitmap(key, width, height == -1 ? 0 : height);
			if (!BitmapUtil.isInvalid(cachedBitmap)) {
				applyBitmap(pos, cachedBitmap, false);
			} else {
				if (shelfItem.bookId == 0 && shelfItem.itemType == 1) {
					applyBitmap(pos, BitmapFactory.decodeResource(APP.getResources(), R.drawable.ic_bookshelf_cover_txt),
							false);
					return;
				}
				loadCover(shelfItem, pos);
			}
		}
	}

	/**
	 * setLabel must run first, because it installs label as topLabel and sets bold defaults. The
	 * lines after it then override color, typeface, weight and padding on that same object.
	 */
	public void setLabelStyle(TextDrawable label, String text, int color) {
		setLabel(label, text);
		topLabel.setTextColor(color);
		topLabel.setTypeface(Typeface.DEFAULT);
		topLabel.setBold(false);
		topLabel.setPadding(Util.dipToPixel2(1), -Util.dipToPixel2(3), 0, 0);
	}

	/**
	 * Runs three steps: the badge grows from 0 to 1.3 in 200 ms, shrinks from 1.3 back to 1, and
	 * 300 ms later the badge is cleared and onFinish runs. Text is "+N" below 100, for example
	 * "+5", and "99+" from 100 on.
	 */
	public void showBadge(int count, final Runnable onFinish) {
		this.badgeCount = count;
		int half = iconSize >> 1;
		BadgeDrawable drawable = badge = new BadgeDrawable(getContext(), false,
				R.drawable.bookshelf__folder_grid_view__num_background, Util.sp2px(getContext(), 15.0F));
		int negativeHalf = -half;
		drawable.setBounds(negativeHalf, negativeHalf, half, half);
		String text = count < 100 ? "+" + count : "99+";
		badge.setNum(text);
		startScaleAnim(0.0F, 1.3F, 0.0F, 1.3F, 255.0F, 255.0F, new Runnable() {
			@Override
			public void run() {
				BookImageView.this.startScaleAnim(1.3F, 1.0F, 1.3F, 1.0F, 255.0F, 255.0F, new Runnable() {
					@Override
					public void run() {
						BookImageView.this.postDelayed(new Runnable() {
							@Override
							public void run() {
								BookImageView view = BookImageView.this;
								view.badgeCount = 0;
								view.badge = null;
								view.invalidate();
								if (onFinish != null) {
									onFinish.run();
								}
							}
						}, 300L);
					}
				});
			}
		});
	}

	/**
	 * Mirror of prepareExpand: the background shrinks from the SMALL_GAP-enlarged rect back to the
	 * cover rect while blending back to baseColor.
	 */
	public void prepareShrink() {
		startLeft = LEFT_PADDING - SMALL_GAP;
		startRight = LEFT_PADDING + ITEM_WIDTH + SMALL_GAP;
		startTop = TOP_PADDING - SMALL_GAP;
		startBottom = TOP_PADDING + ITEM_HEIGHT + SMALL_GAP;
		endLeft = LEFT_PADDING;
		endRight = LEFT_PADDING + ITEM_WIDTH;
		endTop = TOP_PADDING;
		endBottom = TOP_PADDING + ITEM_HEIGHT;
		colorFrom = targetColor;
		colorTo = baseColor;
	}

	/**
	 * Moves the large cover from its resting origin toward the grid and scales it by ASPECT_RATIO,
	 * so ITEM_WIDTH becomes COVER_WIDTH. Example: 300 px over 120 px gives 0.4. The background
	 * start and end rects are not touched here.
	 */
	public void prepareFolderMove() {
		fromFolderX = LEFT_PADDING;
		fromFolderY = TOP_PADDING;
		toFolderX = TINY_GAP + LEFT_PADDING + COVER_WIDTH + ZERO_GAP_A;
		toFolderY = TOP_PADDING + SPACING;
		fromFolderScale = 1.0F;
		toFolderScale = ASPECT_RATIO;
		colorFrom = baseColor;
		colorTo = targetColor;
	}

	public void setItemCallback(ItemListener itemCallback) {
		this.itemCallback = itemCallback;
	}

	public void setStateCallback(StateCallback stateCallback) {
		this.stateCallback = stateCallback;
	}

	/**
	 * postInvalidate lets this be called off the UI thread.
	 */
	public void setStatus(ImageStatus status) {
		this.status = status;
		postInvalidate();
	}

	public void setIndexCallback(IndexCallback indexCallback) {
		this.indexCallback = indexCallback;
	}

	/**
	 * A width of 0 or less (-1 before measuring) sets labelChanged, so updateLabelBounds later
	 * resizes the label to the real item width.
	 */
	public void setLabel(TextDrawable label, String text) {
		int width = getItemWidth();
		if (width <= 0) {
			labelChanged = true;
		}
		this.topLabel = label;
		label.setTypeface(Typeface.DEFAULT_BOLD);
		this.topLabel.setBold(true);
		this.topLabel.setBounds(0, 0, width, CHIP_SIZE);
		this.topLabel.setPadding(0, -Util.dipToPixel2(6), 0, 0);
		this.topLabel.setTextColor(R.color.color_text);
		this.topLabel.setTextSize(13);
		this.topLabel.setText(text);
	}

	public void setPendingCount(int pendingCount) {
		this.pendingCount = pendingCount;
	}

	public void recycleCovers() {
		ShelfCover cover = cover10;
		if (cover != null) {
			cover.recycle();
		}
		ShelfCover coverTwo = this.cover2;
		if (coverTwo != null) {
			coverTwo.recycle();
		}
		ShelfCover coverThree = cover3;
		if (coverThree != null) {
			coverThree.recycle();
		}
		ShelfCover coverZero = cover0;
		if (coverZero != null) {
			coverZero.recycle();
		}
		ShelfCover coverOne = cover1;
		if (coverOne != null) {
			coverOne.recycle();
		}
	}

	/**
	 * Only creates the animation and replaces any previous one. The draw methods set its start
	 * time on the first frame, and invalidate triggers that frame. The end callback is posted so
	 * it runs after the current frame. The alpha arguments are not read here.
	 */
	public void startScaleAnim(float fromX, float toX, float fromY, float toY, float fromAlpha, float toAlpha,
			final Runnable onEnd) {
		scaleAnim = new ScaleAnimation(fromX, toX, fromY, toY);
		scaleAnim.setDuration(200L);
		scaleAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				LOG.E("BookShelf", "animation onAnimationEnd");
				BookImageView.this.post(new Runnable() {
					@Override
					public void run() {
						if (onEnd != null) {
							onEnd.run();
						}
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				LOG.E("BookShelf", "animation Repeat");
			}

			@Override
			public void onAnimationStart(Animation animation) {
				LOG.E("BookShelf", "animation onAnimationStart");
			}
		});
		invalidate();
	}

	public void setStateValue(int stateValue) {
		this.stateValue = stateValue;
	}

	/**
	 * Marks every slot as not fading and resets the shared progress. A later startAnimationAt
	 * therefore restarts each slot from 0.
	 */
	public void resetFade() {
		int i = 0;
		while (true) {
			float[] offsets = this.fadeOffsets;
			if (i >= offsets.length) {
				break;
			}
			offsets[i] = -1.0F;
			i++;
		}
		animProgress = 0.0F;
	}

	public void setCover0(ShelfCover cover) {
		cover0 = cover;
	}

	public void setCover1(ShelfCover cover) {
		cover1 = cover;
	}

	public void setCover2(ShelfCover cover) {
		this.cover2 = cover;
	}

	/**
	 * Loads asynchronously through VolleyLoader using the cover URL, coverKey and the measured
	 * size (-1 becomes 0).
	 */
	protected void loadCover(final ShelfItem shelfItem, final int pos) {
		VolleyLoader loader = VolleyLoader.getInstance();
		String url = BookshelfManager.getCoverUrl(shelfItem.itemType, shelfItem.bookId);
		String key = shelfItem.coverKey;
		ImageListener listener = new ImageListener() {
			@Override
			public void onResponse(ImageContainer container, boolean immediate) {
				// An invalid bitmap leaves the cover unchanged, except that a bookId-0 item of
				// type 5 gets the bundled cover.
				if (BitmapUtil.isInvalid(container.mBitmap)) {
					if (shelfItem.bookId == 0 && shelfItem.itemType == 5) {
						Bitmap bitmap = BitmapFactory.decodeResource(APP.getResources(),
								R.drawable.ic_bookshelf_cover_epub);
						BookImageView.this.applyBitmap(pos, bitmap, false);
					}
					return;
				}
				ShelfItem item;
				if (pos == 10) {
					item = BookImageView.this.getShelfItem(0);
				} else {
					item = BookImageView.this.getShelfItem(pos);
				}
				// The cache key must still equal the coverKey of the item now in this slot. A
				// response that arrives after the view was rebound to another book is ignored.
				if (container != null) {
					String cacheKey = container.mCacheKey;
					if (cacheKey != null && item != null && cacheKey.equals(item.coverKey)
							&& !BitmapUtil.isInvalid(container.mBitmap)) {
						BookImageView.this.applyBitmap(pos, container.mBitmap, true);
					}
				}
			}

			@Override
			public void onErrorResponse(ErrorVolley error) {
			}
		};
		int width = ITEM_WIDTH == -1 ? 0 : ITEM_WIDTH;
		int height = ITEM_HEIGHT;
		loader.get(this, url, key, listener, width, height == -1 ? 0 : height, pos);
	}

	/**
	 * Appends only while under MAX_SHOWN and only if the item is not already present; otherwise it
	 * returns false.
	 */
	public boolean addShelfItem(ShelfItem item) {
		if (items.size() < MAX_SHOWN && !items.contains(item)) {
			items.add(item);
			return true;
		}
		return false;
	}

	/**
	 * Slot 10 gets a cover without fade, sized to the whole item. Slots 0 to 3 get fading covers
	 * at cover size with a fixed start offset. Each new cover replaces the previous one in its
	 * field and is bound to this view.
	 */
	protected void addShelfCover(Context context, int pos, String title, String bookPath, Bitmap bitmap,
			BookState bookState, boolean modeAdd, boolean subscribe, byte style, int itemType, int pageCount,
			int pageIndex, String badgeText, boolean showCover, boolean isActivity, boolean isLocalBook,
			boolean isSynced, boolean highlight, boolean isHide, boolean isComicSerial, boolean unusedFlag,
			String unusedText) {
		if (pos != 0) {
			if (pos != 1) {
				if (pos != 2) {
					if (pos != 3) {
						if (pos == 10) {
							cover10 = new ShelfCover(context, title, bookPath, bitmap, bookState, modeAdd, subscribe,
									style, itemType, pageCount, pageIndex, badgeText, isLocalBook);
							cover10.setFadeEnabled(false);
							cover10.setBorderVisible(isSynced);
							cover10.setShadowEnabled(isHide);
							cover10.setOverlay(showCover);
							cover10.setTopLine(highlight);
							cover10.setSolidBackground(isComicSerial);
							cover10.setSelectedOverlay(false);
							cover10.setRect(0, 0, ITEM_WIDTH, ITEM_HEIGHT);
							cover10.bindView(isActivity, this);
						}
					} else {
						ShelfCover cover = new ShelfCover(context, title, bookPath, bitmap, bookState, modeAdd,
								subscribe, style, itemType, pageCount, pageIndex, badgeText, isLocalBook);
						cover3 = cover;
						cover.startY = 35;
						cover.startX = 48;
						cover.setFadeEnabled(true);
						cover3.setBorderVisible(isSynced);
						cover3.setShadowEnabled(isHide);
						cover3.setOverlay(showCover);
						cover3.setTopLine(highlight);
						cover3.setSolidBackground(isComicSerial);
						cover3.setSelectedOverlay(false);
						cover3.setRect(0, 0, COVER_WIDTH, COVER_HEIGHT);
						cover3.bindView(isActivity, this);
					}
				} else {
					ShelfCover cover = new ShelfCover(context, title, bookPath, bitmap, bookState, modeAdd,
							subscribe, style, itemType, pageCount, pageIndex, badgeText, isLocalBook);
					cover2 = cover;
					cover.startY = 35;
					cover.startX = 48;
					cover.setFadeEnabled(true);
					cover2.setBorderVisible(isSynced);
					cover2.setShadowEnabled(isHide);
					cover2.setOverlay(showCover);
					cover2.setTopLine(highlight);
					cover2.setSolidBackground(isComicSerial);
					cover2.setSelectedOverlay(false);
					cover2.setRect(0, 0, COVER_WIDTH, COVER_HEIGHT);
					cover2.bindView(isActivity, this);
				}
			} else {
				ShelfCover cover = new ShelfCover(context, title, bookPath, bitmap, bookState, modeAdd, subscribe,
						style, itemType, pageCount, pageIndex, badgeText, isLocalBook);
				cover1 = cover;
				cover.startY = 35;
				cover.startX = 48;
				cover.setFadeEnabled(true);
				cover1.setBorderVisible(isSynced);
				cover1.setShadowEnabled(isHide);
				cover1.setOverlay(showCover);
				cover1.setTopLine(highlight);
				cover1.setSolidBackground(isComicSerial);
				cover1.setSelectedOverlay(false);
				cover1.setRect(0, 0, COVER_WIDTH, COVER_HEIGHT);
				cover1.bindView(isActivity, this);
			}
		} else {
			ShelfCover cover = new ShelfCover(context, title, bookPath, bitmap, bookState, modeAdd, subscribe, style,
					itemType, pageCount, pageIndex, badgeText, isLocalBook);
			cover0 = cover;
			cover.startY = 35;
			cover.startX = 48;
			cover.setFadeEnabled(true);
			cover0.setBorderVisible(isSynced);
			cover0.setShadowEnabled(isHide);
			cover0.setOverlay(showCover);
			cover0.setTopLine(highlight);
			cover0.setSolidBackground(isComicSerial);
			cover0.setSelectedOverlay(false);
			cover0.setRect(0, 0, COVER_WIDTH, COVER_HEIGHT);
			cover0.bindView(isActivity, this);
		}
	}

	/**
	 * Clamps at 0, so extra decrements leave the count at zero.
	 */
	public void decrementPending() {
		if (--pendingCount < 0) {
			pendingCount = 0;
		}
	}

	/**
	 * Clears the items, the grid covers and both labels, and restores colors, flags and status.
	 * cover10 and fadeOffsets are kept.
	 */
	public void reset() {
		items.clear();
		cover0 = null;
		cover1 = null;
		cover2 = null;
		cover3 = null;
		bottomLabel = null;
		topLabel = null;
		curLeft = 0.0F;
		curRight = 0.0F;
		curTop = 0.0F;
		curBottom = 0.0F;
		colorFrom = colorCurrent = baseColor;
		colorTo = targetColor;
		isSelectedState = false;
		isBackgroundMoving = false;
		status = ImageStatus.Normal;
	}

	/**
	 * Uses the cur positions that SlideAnimation updates, not the fixed grid positions.
	 */
	protected void drawCover0(Canvas canvas) {
		if (cover0 != null) {
			canvas.save();
			canvas.translate(curCover0X, curCover0Y);
			cover0.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Returns null for an index at or past the end; a negative index throws from ArrayList.get.
	 */
	public ShelfItem getShelfItem(int pos) {
		if (items.size() <= pos) {
			return null;
		}
		return items.get(pos);
	}

	public void incrementPending() {
		pendingCount++;
	}

	/**
	 * Paints the resting folder background, using fillPaint's current color.
	 */
	protected void drawBackground(Canvas canvas) {
		canvas.save();
		canvas.translate(LEFT_PADDING, TOP_PADDING);
		this.rectF.set(0.0F, 0.0F, ITEM_WIDTH, ITEM_HEIGHT);
		canvas.drawRoundRect(this.rectF, CORNER_RADIUS, CORNER_RADIUS, fillPaint);
		canvas.restore();
	}

	/**
	 * Draws the large cover at its insets, then adds the download icon: unselected in Edit,
	 * selected in Selected, none in Normal.
	 */
	protected void drawMainCover(Canvas canvas) {
		if (cover10 != null) {
			canvas.save();
			canvas.translate(coverLeft, coverTop);
			cover10.setStatus(this.status);
			cover10.draw(canvas);
			canvas.restore();
		}
		ImageStatus currentStatus = this.status;
		if (currentStatus == ImageStatus.Edit) {
			drawDownloadIcon(canvas, R.drawable.ic_shelf_unselected);
		} else if (currentStatus == ImageStatus.Selected) {
			drawDownloadIcon(canvas, R.drawable.ic_shelf_selected);
		}
	}

	/**
	 * The drawCover methods chain downward, so stateValue N draws covers 0 to N-1. Example: 3
	 * calls drawCover2, which draws cover0, cover1 and cover2.
	 */
	protected void drawByState(Canvas canvas) {
		int state = this.stateValue;
		if (state != 1) {
			if (state != 2) {
				if (state != 3) {
					if (state == 4) {
						drawCover3(canvas);
					}
				} else {
					drawCover2(canvas);
				}
			} else {
				drawCover1(canvas);
			}
		} else {
			drawCover0(canvas);
		}
	}

	protected void drawCover1(Canvas canvas) {
		drawCover0(canvas);
		if (cover1 != null) {
			canvas.save();
			canvas.translate(curCover1X, curCover1Y);
			cover1.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * The clip keeps cover3 inside the bottom-right grid area, so it is cut off as it slides
	 * toward SCREEN_WIDTH.
	 */
	protected void drawCover3(Canvas canvas) {
		drawCover2(canvas);
		if (cover3 != null) {
			canvas.save();
			canvas.clipRect(TINY_GAP + LEFT_PADDING + COVER_WIDTH + ZERO_GAP_A,
					TOP_PADDING + SPACING + COVER_HEIGHT + ZERO_GAP_B,
					SCREEN_WIDTH - RIGHT_MARGIN - TINY_GAP_ALT, ITEM_BOTTOM);
			canvas.translate(curCover3X, curCover3Y);
			cover3.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Bounds are truncated to int before drawing.
	 */
	protected void drawAnimatedBackground(Canvas canvas) {
		this.rectF.set((int) curLeft, (int) curTop, (int) curRight, (int) curBottom);
		fillPaint.setColor(colorCurrent);
		canvas.drawRoundRect(this.rectF, CORNER_RADIUS, CORNER_RADIUS, fillPaint);
	}

	protected void drawCover2(Canvas canvas) {
		drawCover1(canvas);
		if (cover2 != null) {
			canvas.save();
			canvas.translate(curCover2X, curCover2Y);
			cover2.draw(canvas);
			canvas.restore();
		}
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Sizes the label to the item width and CHIP_GAP height and stores the text for
	 * getReadTimeLabel.
	 */
	public void setBottomLabel(TextDrawable label, String text) {
		int width = getItemWidth();
		this.labelText = text;
		this.bottomLabel = label;
		label.setBounds(0, 0, width, CHIP_GAP);
		this.bottomLabel.setPadding(0, 0, 0, 0);
		this.bottomLabel.setTextColor(R.color.color_999999);
		this.bottomLabel.setTextSize(11);
		this.bottomLabel.setTypeface(Typeface.DEFAULT);
		this.bottomLabel.setText(text);
	}

	/**
	 * Folder cells only. A positive pending count is drawn as a number badge at the download
	 * icon's spot ("99+" from 100 on); otherwise Edit status shows the unselected icon. A new
	 * BadgeDrawable is built on each draw.
	 */
	protected void drawBadgeCount(Canvas canvas) {
		if (!isFolder) {
			return;
		}
		if (this.pendingCount > 0) {
			int size = DownloadIcon.ICON_WIDTH;
			BadgeDrawable countBadge = new BadgeDrawable(getContext(), false);
			countBadge.setBounds(0, 0, size, size);
			int count = this.pendingCount;
			countBadge.setNum("" + (count < 100 ? String.valueOf(count) : "99+"));
			canvas.save();
			int left = ITEM_WIDTH - size + LEFT_PADDING;
			canvas.translate(left - BADGE_INSET, ITEM_HEIGHT + TOP_PADDING - size - BADGE_INSET);
			countBadge.draw(canvas);
			canvas.restore();
		} else if (status == ImageStatus.Edit) {
			drawDownloadIcon(canvas, R.drawable.ic_shelf_unselected);
		}
	}

	public void setUpdateListener(RefreshCallback updateListener) {
		this.updateListener = updateListener;
	}

	public void invalidateView() {
		ViewCompat.postInvalidateOnAnimation(this);
	}

	/**
	 * The translate is applied before the scale, so the cover's top-left corner stays at
	 * curFolderX, curFolderY while it shrinks.
	 */
	protected void drawScaledCover(Canvas canvas) {
		if (cover10 != null) {
			canvas.save();
			canvas.translate(curFolderX, curFolderY);
			float scale = this.folderScale;
			canvas.scale(scale, scale);
			cover10.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Posting defers the check until after layout, when the screen position is valid. Removing
	 * first prevents a duplicate pending check.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		removeCallbacks(checkExposureRunnable);
		post(checkExposureRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(checkExposureRunnable);
	}

	/**
	 * Each draw updates hitRect, shifts by the row top, draws the folder or single-cover branch
	 * and both labels, then notifies updateListener with 1.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Rect rect = hitRect;
		if (rect != null) {
			int right = getMeasuredWidth() - RIGHT_MARGIN;
			int size = this.hitSize;
			// hitRect spans from hitSize left of the right margin to the view's right edge, and
			// from hitSize above the cover bottom down to ITEM_HEIGHT, in untranslated view
			// coordinates.
			rect.set(right - size, ITEM_HEIGHT - TOP_INSET - TOP_PADDING - size, getMeasuredWidth(), ITEM_HEIGHT);
		}
		canvas.translate(0.0F, getRowTop());
		if (!isFolder) {
			if (isBackgroundMoving) {
				drawAnimatedBackground(canvas);
			}
			if (isMerging) {
				drawScaledCover(canvas);
			} else {
				drawMainCover(canvas);
			}
		} else {
			if (isBackgroundMoving) {
				drawAnimatedBackground(canvas);
			} else {
				drawBackground(canvas);
			}
			if (isCoverMoving) {
				drawByState(canvas);
			} else {
				drawCoverGrid(canvas);
			}
			drawBadgeCount(canvas);
			drawBadge(canvas);
		}
		drawTopLabel(canvas);
		drawBottomLabel(canvas);
		RefreshCallback listener = this.updateListener;
		if (listener != null) {
			listener.onStateChanged(1);
		}
	}

	/**
	 * The first call with a positive width computes the shared statics. Example: width 360 px with
	 * 30 px side padding gives ITEM_WIDTH 300 and ITEM_HEIGHT 400. Later calls only recompute
	 * per-instance positions. The height is always ITEM_BOTTOM.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = View.MeasureSpec.getSize(widthMeasureSpec);
		// 尺寸只在首次测量时计算，之后所有单元格共用
		if (size > 0 && MEASURED_HEIGHT == -1) {
			int itemWidth = size - LEFT_PADDING - RIGHT_MARGIN;
			ITEM_WIDTH = itemWidth;
			ITEM_HEIGHT = itemWidth * 4 / 3;
			// >> binds after the subtractions, so COVER_WIDTH is half of the item width minus all
			// the grid gaps, and COVER_HEIGHT is that times 4/3.
			COVER_HEIGHT = (COVER_WIDTH = itemWidth - TINY_GAP * 2 - TINY_GAP_ALT * 2 - ZERO_GAP_A - BADGE_GAP
					- BADGE_GAP_ALT >> 1) * 4 / 3;
			ROW_TOP = TOP_INSET;
			LABEL_TOP = labelTop = getLabelY();
			HALF_WIDTH = size >> 1;
			ASPECT_RATIO = (float) COVER_WIDTH / ITEM_WIDTH;
			MEASURED_HEIGHT = ITEM_BOTTOM = getBottomY();
			SCREEN_WIDTH = size;
			labelSpace = getLabelSpace();
			BADGE_X = LEFT_PADDING + TINY_GAP + BADGE_GAP_ALT + (COVER_WIDTH >> 1);
			BADGE_Y = badgeY = getBadgeY();
			contentRect = new Rect(LEFT_PADDING, TOP_INSET + TOP_PADDING, SCREEN_WIDTH - RIGHT_MARGIN,
					ITEM_BOTTOM - TITLE_GAP);
			// Publishes the cover height and cell width through PluginRely static fields.
			PluginRely.GRID_VIEW_SINGLE_BOOK_HEIGHT = ITEM_HEIGHT;
			PluginRely.GRID_VIEW_IMAGE_WIDTH = SCREEN_WIDTH;
		} else {
			labelTop = getLabelY();
			ITEM_BOTTOM = getBottomY();
			labelSpace = getLabelSpace();
			badgeY = getBadgeY();
			contentRect = new Rect(LEFT_PADDING, TOP_INSET + TOP_PADDING, SCREEN_WIDTH - RIGHT_MARGIN,
					ITEM_BOTTOM - TITLE_GAP);
		}
		layoutCovers();
		setMeasuredDimension(size, ITEM_BOTTOM);
		updateLabelBounds();
	}

	/**
	 * The gesture is consumed only if ACTION_DOWN landed in the folder hot area. A later ACTION_UP
	 * inside it, with a listener and a non-empty clickKey, reports a click.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action != MotionEvent.ACTION_DOWN) {
			if (action == MotionEvent.ACTION_UP && hitTest((int) event.getX(), (int) event.getY())
					&& itemCallback != null && !TextUtils.isEmpty(clickKey)) {
				itemCallback.onItemClick(clickKey);
			}
		} else {
			touchInside = hitTest((int) event.getX(), (int) event.getY());
		}
		return touchInside;
	}

	/**
	 * Press feedback applies only inside an AbsViewGridBookShelf and only when cover10 exists.
	 * Edit mode clears the filter. Only the grid's selected position reacts, and a repeated state
	 * is ignored. Under any other parent the pressed state never reaches super.
	 */
	@Override
	public void setPressed(boolean pressed) {
		if (getParent() != null && getParent() instanceof AbsViewGridBookShelf) {
			AbsViewGridBookShelf gridView = (AbsViewGridBookShelf) getParent();
			ShelfCover cover = cover10;
			if (cover == null) {
				return;
			}
			if (gridView.editMode) {
				cover.setColorFilter(null);
				return;
			}
			if (gridView.selectedPosition != gridView.indexOfChild(this) + gridView.getFirstVisiblePosition()) {
				return;
			}
			if (isPressed() == pressed) {
				return;
			}
			if (pressed) {
				initColorFilter();
				cover10.setColorFilter(grayFilter);
			} else {
				cover10.setColorFilter(null);
			}
			cover10.setPressedState(pressed);
			super.setPressed(pressed);
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Any change of visibility stops the running animation. cover10 loses its pressed filter and
	 * is hidden or fully shown to match the new state.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (getVisibility() != visibility) {
			clearAnimation();
		}
		ShelfCover cover = cover10;
		if (cover != null) {
			cover.setColorFilter(null);
			if (View.INVISIBLE == visibility) {
				cover10.hideCover();
			} else if (visibility == View.VISIBLE) {
				cover10.showFully();
			}
		}
		super.setVisibility(visibility);
	}

	/**
	 * Same defaults as the single-argument constructor.
	 */
	public BookImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		startLeft = LEFT_PADDING;
		startRight = LEFT_PADDING + ITEM_WIDTH;
		startTop = TOP_PADDING;
		startBottom = TOP_PADDING + ITEM_HEIGHT;
		endLeft = 0.0F;
		endRight = LEFT_PADDING + ITEM_WIDTH + RIGHT_MARGIN;
		endTop = 0.0F;
		endBottom = TOP_PADDING + ITEM_HEIGHT + TITLE_GAP;
		curLeft = 0.0F;
		curRight = 0.0F;
		curTop = 0.0F;
		curBottom = 0.0F;
		int color = colorFrom = baseColor;
		colorTo = targetColor;
		colorCurrent = color;
		transformation = new Transformation();
		slideAnim = new SlideAnimation();
		shiftAnim = new ShiftAnimation();
		itemAnim = new ItemAnimation();
		isFolder = false;
		coverLeft = LEFT_PADDING;
		coverRight = RIGHT_MARGIN;
		coverTop = TOP_PADDING;
		coverBottom = TITLE_GAP;
		labelTop = -1;
		labelSpace = -1;
		badgeY = -1;
		placeholderDrawable = null;
		pendingCount = 0;
		limit = 64;
		scaleAnim = null;
		items = new ArrayList<>();
		status = ImageStatus.Normal;
		bottomLabel = new TextDrawable();
		topLabel = new TextDrawable();
		touchInside = false;
		fadeAnim = new FadeAnimation();
		fadeOffsets = new float[]{-1.0F, -1.0F, -1.0F, -1.0F, -1.0F};
		checkExposureRunnable = new Runnable() {
			@Override
			public void run() {
				BookImageView.this.checkExposureNow();
			}
		};
		initDrawables(context);
	}

	/**
	 * Same defaults as the single-argument constructor.
	 */
	public BookImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		startLeft = LEFT_PADDING;
		startRight = LEFT_PADDING + ITEM_WIDTH;
		startTop = TOP_PADDING;
		startBottom = TOP_PADDING + ITEM_HEIGHT;
		endLeft = 0.0F;
		endRight = LEFT_PADDING + ITEM_WIDTH + RIGHT_MARGIN;
		endTop = 0.0F;
		endBottom = TOP_PADDING + ITEM_HEIGHT + TITLE_GAP;
		curLeft = 0.0F;
		curRight = 0.0F;
		curTop = 0.0F;
		curBottom = 0.0F;
		int color = colorFrom = baseColor;
		colorTo = targetColor;
		colorCurrent = color;
		transformation = new Transformation();
		slideAnim = new SlideAnimation();
		shiftAnim = new ShiftAnimation();
		itemAnim = new ItemAnimation();
		isFolder = false;
		coverLeft = LEFT_PADDING;
		coverRight = RIGHT_MARGIN;
		coverTop = TOP_PADDING;
		coverBottom = TITLE_GAP;
		labelTop = -1;
		labelSpace = -1;
		badgeY = -1;
		placeholderDrawable = null;
		pendingCount = 0;
		limit = 64;
		scaleAnim = null;
		items = new ArrayList<>();
		status = ImageStatus.Normal;
		bottomLabel = new TextDrawable();
		topLabel = new TextDrawable();
		touchInside = false;
		fadeAnim = new FadeAnimation();
		fadeOffsets = new float[]{-1.0F, -1.0F, -1.0F, -1.0F, -1.0F};
		checkExposureRunnable = new Runnable() {
			@Override
			public void run() {
				BookImageView.this.checkExposureNow();
			}
		};
		initDrawables(context);
	}

	protected boolean isSpecialCover() {
		return false;
	}

	/**
	 * Fixed 500 ms run, set in initialize when the animation starts on this view. Each frame
	 * updates animProgress and every active cover's progress. At the end every cover is forced
	 * fully shown.
	 */
	private class FadeAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			BookImageView view = BookImageView.this;
			view.animProgress = interpolatedTime;
			view.updateCoverAlpha();
			BookImageView.this.invalidate();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			setDuration(500L);
			setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					BookImageView.this.showAllCovers();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
		}
	}

	/**
	 * Interpolates the background rect and color. It reports 1 to indexCallback at start and 2 at
	 * end.
	 */
	protected class ItemAnimation extends Animation {
		public ItemAnimation() {
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			BookImageView view = BookImageView.this;
			float fromLeft = view.startLeft;
			view.curLeft = fromLeft + (view.endLeft - fromLeft) * interpolatedTime;
			float fromRight = view.startRight;
			view.curRight = fromRight + (view.endRight - fromRight) * interpolatedTime;
			float fromTop = view.startTop;
			view.curTop = fromTop + (view.endTop - fromTop) * interpolatedTime;
			float fromBottom = view.startBottom;
			view.curBottom = fromBottom + (view.endBottom - fromBottom) * interpolatedTime;
			view.colorCurrent = Util.getColor(interpolatedTime, view.colorFrom, view.colorTo);
			ViewCompat.postInvalidateOnAnimation(BookImageView.this);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			setInterpolator(new AccelerateDecelerateInterpolator());
			setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					IndexCallback callback = BookImageView.this.indexCallback;
					if (callback != null) {
						callback.onIndexChanged(2);
					}
				}

				@Override
				public void onAnimationStart(Animation animation) {
					IndexCallback callback = BookImageView.this.indexCallback;
					if (callback != null) {
						callback.onIndexChanged(1);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
	}

	/**
	 * Moves and scales the large cover while also animating the background rect and color. It
	 * reports 1 and 2 to stateCallback at start and end.
	 */
	protected class ShiftAnimation extends Animation {
		public ShiftAnimation() {
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			BookImageView view = BookImageView.this;
			float folderX = view.fromFolderX;
			view.curFolderX = folderX + (view.toFolderX - folderX) * interpolatedTime;
			float folderY = view.fromFolderY;
			view.curFolderY = folderY + (view.toFolderY - folderY) * interpolatedTime;
			float scale = view.fromFolderScale;
			view.folderScale = scale + (view.toFolderScale - scale) * interpolatedTime;
			float fromLeft = view.startLeft;
			view.curLeft = fromLeft + (view.endLeft - fromLeft) * interpolatedTime;
			float fromRight = view.startRight;
			view.curRight = fromRight + (view.endRight - fromRight) * interpolatedTime;
			float fromTop = view.startTop;
			view.curTop = fromTop + (view.endTop - fromTop) * interpolatedTime;
			float fromBottom = view.startBottom;
			view.curBottom = fromBottom + (view.endBottom - fromBottom) * interpolatedTime;
			view.colorCurrent = Util.getColor(interpolatedTime, view.colorFrom, view.colorTo);
			BookImageView.this.invalidateView();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			setInterpolator(new AccelerateDecelerateInterpolator());
			setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					StateCallback callback = BookImageView.this.stateCallback;
					if (callback != null) {
						callback.onStateChanged(2);
					}
				}

				@Override
				public void onAnimationStart(Animation animation) {
					StateCallback callback = BookImageView.this.stateCallback;
					if (callback != null) {
						callback.onStateChanged(1);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
	}

	/**
	 * Slides the four grid covers from their from positions to their to positions along with the
	 * background rect and color. It reports 1 and 2 to stateCallback at start and end.
	 */
	protected class SlideAnimation extends Animation {
		public SlideAnimation() {
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			BookImageView view = BookImageView.this;
			float cover0X = view.fromCover0X;
			view.curCover0X = cover0X + (view.toCover0X - cover0X) * interpolatedTime;
			float cover1X = view.fromCover1X;
			view.curCover1X = cover1X + (view.toCover1X - cover1X) * interpolatedTime;
			float cover2X = view.fromCover2X;
			view.curCover2X = cover2X + (view.toCover2X - cover2X) * interpolatedTime;
			float cover3X = view.fromCover3X;
			view.curCover3X = cover3X + (view.toCover3X - cover3X) * interpolatedTime;
			float cover0Y = view.fromCover0Y;
			view.curCover0Y = cover0Y + (view.toCover0Y - cover0Y) * interpolatedTime;
			float cover1Y = view.fromCover1Y;
			view.curCover1Y = cover1Y + (view.toCover1Y - cover1Y) * interpolatedTime;
			float cover2Y = view.fromCover2Y;
			view.curCover2Y = cover2Y + (view.toCover2Y - cover2Y) * interpolatedTime;
			float cover3Y = view.fromCover3Y;
			view.curCover3Y = cover3Y + (view.toCover3Y - cover3Y) * interpolatedTime;
			float fromLeft = view.startLeft;
			view.curLeft = fromLeft + (view.endLeft - fromLeft) * interpolatedTime;
			float fromRight = view.startRight;
			view.curRight = fromRight + (view.endRight - fromRight) * interpolatedTime;
			float fromTop = view.startTop;
			view.curTop = fromTop + (view.endTop - fromTop) * interpolatedTime;
			float fromBottom = view.startBottom;
			view.curBottom = fromBottom + (view.endBottom - fromBottom) * interpolatedTime;
			view.colorCurrent = Util.getColor(interpolatedTime, view.colorFrom, view.colorTo);
			BookImageView.this.invalidateView();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			setInterpolator(new AccelerateDecelerateInterpolator());
			setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					StateCallback callback = BookImageView.this.stateCallback;
					if (callback != null) {
						callback.onStateChanged(2);
					}
				}

				@Override
				public void onAnimationStart(Animation animation) {
					StateCallback callback = BookImageView.this.stateCallback;
					if (callback != null) {
						callback.onStateChanged(1);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
	}

	/**
	 * Normal draws no download icon and disables hitTest. Edit shows the unselected icon and
	 * Selected the selected one.
	 */
	public enum ImageStatus {
		Normal,
		Edit,
		Selected
	}
}
