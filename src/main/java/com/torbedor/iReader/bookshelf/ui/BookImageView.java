/*
 * Draws one bookshelf grid cell: either a single book cover, or a 2x2 grid of up to four small
 * covers, plus labels, edit-mode icons and a count badge. Layout sizes are static and are filled
 * in by the first measure with a positive width, so every cell shares them, and anything sized
 * before that sees -1. Books go into the books list, bindLayerData or loadCover turns each one
 * into a BookLayer, and bindBook fetches its cover bitmap through VolleyLoader. The animations
 * interpolate between from/to fields that the prepare and snapshot methods set beforehand, and
 * onDraw reads the current values on each frame.
 */
package com.torbedor.iReader.bookshelf.ui;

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
import com.vellelor.cata.zyts.callbacks.AnimationStateListener;
import com.vellelor.cata.zyts.callbacks.ClickListener;
import com.vellelor.cata.zyts.callbacks.DrawCallback;
import com.vellelor.cata.zyts.callbacks.MoveStateListener;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.adThird.ExposeTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookState;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookStateManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfSyncManager;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cartoon.CartoonHelper;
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
 * Book cell view in the bookshelf grid.
 * Draws a single cover or a folder of up to four covers, with selection state and animations.
 */
@SuppressLint("AppCompatCustomView")
public class BookImageView extends ImageView {

    /**
     * Layer type codes for createLayers, getLayerAt and showLayer. The three KIND_LEFT names all
     * equal 0, so the folder slots run 0 to 3 in grid order: 0 top-left (leftLayer), 1 top-right
     * (thirdLayer), 2 bottom-left (secondLayer), 3 bottom-right (fourthLayer). These values also
     * index the books list, and LAYER_MAIN is 10 so it never matches a book index.
     */
    public static final int KIND_LEFT_BASE = 0;
    public static final int KIND_LEFT_ALT = 0;
    public static final int KIND_LEFT = 0;
    public static final int LAYER_SECOND = 2;
    public static final int LAYER_FOURTH = 3;
    /**
     * Capacity of the books list, checked by addBook and addBookItem; loadCover stops at four
     * slots whatever this holds.
     */
    public static int MAX_BOOKS = 4;
    public static final int LAYER_MAIN = 10;
    public static final int LAYER_THIRD = 1;

    /**
     * The pixel sizes below are converted once, when the class is first loaded, using the
     * application context, so that context must exist before any cell is created.
     */
    public static int CORNER_RADIUS = Util.dipToPixel2(APP.getAppContext(), 6);
    public static int OUTER_OFFSET = Util.dipToPixel2(APP.getAppContext(), 0);

    public static final int SHADER_WIDTH = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int SHADER_MARGIN = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int TOP_PADDING = Util.dipToPixel2(APP.getAppContext(), 10);
    public static final int LEFT_MARGIN = Util.dipToPixel2(APP.getAppContext(), 10);
    public static final int RIGHT_MARGIN = LEFT_MARGIN;
    public static final int TOP_MARGIN = Util.dipToPixel2(APP.getAppContext(), 8);
    public static final int BOTTOM_MARGIN = TOP_MARGIN;
    public static final int INNER_GAP = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int SMALL_GAP = Util.dipToPixel2(APP.getAppContext(), 3);
    public static final int SMALL_GAP_ALT = SMALL_GAP;
    public static int BADGE_GAP_VALUE;
    /**
     * The chained assignment gives BADGE_GAP and BADGE_GAP_VALUE the same 4 dp value; the layout
     * code reads both.
     */
    public static int BADGE_GAP = BADGE_GAP_VALUE = Util.dipToPixel2(APP.getAppContext(), 4);
    public static final int BADGE_GAP_SMALL = Util.dipToPixel2(APP.getAppContext(), 3);
    public static final int BADGE_GAP_TINY = Util.dipToPixel2(APP.getAppContext(), 3);
    public static final int INFO_PADDING = Util.dipToPixel2(APP.getAppContext(), 4);
    public static final int INFO_PADDING_ALT = Util.dipToPixel2(APP.getAppContext(), 4);
    public static final int ZERO_PADDING = Util.dipToPixel2(APP.getAppContext(), 0);
    public static final int ZERO_PADDING_ALT = Util.dipToPixel2(APP.getAppContext(), 0);
    public static final int BADGE_PADDING = Util.dipToPixel2(APP.getAppContext(), 4);

    /**
     * Shared layout sizes, -1 until the first onMeasure with a positive width fills them in.
     * Because they are static they apply to every cell; bindBook and loadCoverAsync turn a -1
     * cover size into 0 when they ask for bitmaps.
     */
    public static int CONTENT_WIDTH = -1;
    public static int CONTENT_HEIGHT = -1;
    public static int COVER_WIDTH = -1;
    public static int COVER_HEIGHT_TMP = -1;
    public static int CONTENT_BOTTOM = -1;
    public static int CONTENT_CENTER_Y = -1;
    public static int ICON_X = -1;
    public static int FIRST_COLUMN_CENTER_X = -1;
    /**
     * Scale that shrinks a full cover to the width of a folder cover. onMeasure replaces this
     * starting value with CONTENT_WIDTH / COVER_WIDTH, for example 31 / 80 = 0.3875 for a 100 px
     * cell at density 1, and prepareCoverMove uses it as the end scale.
     */
    public static float WIDTH_RATIO = 0.4022f;
    /**
     * Set in onMeasure to the cell height; it also acts as the flag that the one-time static
     * layout has been done.
     */
    public static int GRID_SIZE = -1;
    public static int ROW_HEIGHT = -1;
    public static int PANEL_WIDTH = -1;
    public static int PANEL_HEIGHT = -1;
    public static int SPACING = -1;

    public static final int BADGE_SIZE = Util.dipToPixel2(APP.getAppContext(), 30);
    public static final int BADGE_HALF = Util.dipToPixel2(APP.getAppContext(), 15);
    public static final int ICON_PADDING = Util.dipToPixel2(APP.getAppContext(), 4);
    public static final int ICON_MARGIN = Util.dipToPixel2(APP.getAppContext(), 8);
    /**
     * Height of the area under the cover: 30 + 15 + 4 + 8 = 57 dp. TOTAL_WIDTH adds the cover's
     * top and bottom margins to that, 0 + 8 + 8 + 57 = 73 dp, and getContentHeight adds the cover
     * height to get the cell height.
     */
    public static final int TOTAL_HEIGHT = BADGE_SIZE + BADGE_HALF + ICON_PADDING + ICON_MARGIN;
    public static final int TOTAL_WIDTH = OUTER_OFFSET + TOP_MARGIN + BOTTOM_MARGIN + TOTAL_HEIGHT;

    protected String title;
    protected RectF rectF;
    protected Paint paint;
    private ClickListener clickListener;
    /**
     * Side of the square tap area for the select icon, 40 dp; onDraw uses it to place hitRect.
     */
    private int hitAreaSize;
    /**
     * Text last passed to bindTitle; buildReadTip checks it to suppress the read tip.
     */
    private String titleText;
    /**
     * Column and row origins of the folder grid. drawFoldedLayers writes them on each edit-mode
     * draw and snapshotAnimationStart reads them, so a folded draw must happen before a snapshot
     * or the snapshot starts from zeros.
     */
    float firstColumnX;
    float secondColumnX;
    float firstRowY;
    float secondRowY;
    private TextPaint badgeTextPaint;
    protected MoveStateListener moveStateListener;
    protected AnimationStateListener animationStateListener;
    /**
     * How many folder covers drawInfoPanel draws during a folder animation, 1 to 4; any other
     * value draws none.
     */
    protected int stateCode;
    protected DrawCallback drawCallback;
    private int expandedColor;
    /**
     * Continue-reading guide pulse, created on first use and reused; when it ends it sets the
     * preference that stops bindBook from starting it again.
     */
    protected ValueAnimator guideAnimator;
    private int collapsedColor;
    public boolean showBackground;
    public boolean showScaledCover;
    public boolean pendingMerge;
    public boolean isAnimatingFolder;
    public BookLayer fourthLayer;
    public SelectIconDrawable selectIcon;
    /**
     * Tap area of the select icon in view coordinates, recomputed on every draw. It is an empty
     * rect until then, so hitTest finds no hit before the first draw.
     */
    private Rect hitRect;
    private Bitmap leftShaderBitmap;
    public BookLayer mainLayer;
    private Bitmap topShaderBitmap;
    private Bitmap bottomShaderBitmap;
    private Bitmap rightShaderBitmap;
    public BookLayer secondLayer;
    public BookLayer leftLayer;
    /**
     * Built lazily by buildColorFilter and applied to the main cover while it is pressed.
     */
    protected ColorMatrixColorFilter colorFilter;
    private BookEvent bookEvent;
    /**
     * Interpolated time of the running ShakeAnimation, 0 to 1; it is added to each layer's entry
     * in animationOffsets to give that layer's alpha.
     */
    public float fadeProgress;
    private Rect shaderRect;
    public BookLayer thirdLayer;
    private Bitmap folderBitmap;

    // Scaled main cover, moved into the folder grid
    protected float coverFromX = 0f;
    protected float coverFromY = 0f;
    protected float coverToX = 0f;
    protected float coverToY = 0f;
    protected float coverX = 0f;
    protected float coverY = 0f;

    // Folder covers shifting one slot on: start, target and current positions
    protected float layer0FromX = 0f;
    protected float layer1FromX = 0f;
    protected float layer2FromX = 0f;
    protected float layer3FromX = 0f;
    protected float layer0FromY = 0f;
    protected float layer1FromY = 0f;
    protected float layer2FromY = 0f;
    protected float layer3FromY = 0f;
    protected float layer0ToX = 0f;
    protected float layer1ToX = 0f;
    protected float layer2ToX = 0f;
    protected float layer3ToX = 0f;
    protected float layer0ToY = 0f;
    protected float layer1ToY = 0f;
    protected float layer2ToY = 0f;
    protected float layer3ToY = 0f;
    protected float layer0X = 0f;
    protected float layer1X = 0f;
    protected float layer2X = 0f;
    protected float layer3X = 0f;
    protected float layer0Y = 0f;
    protected float layer1Y = 0f;
    protected float layer2Y = 0f;
    protected float layer3Y = 0f;

    /**
     * Number shown by the transient +N badge; drawRotatingCover draws it only while this is above
     * 0 in edit mode.
     */
    protected int badgeNumber = 0;
    /**
     * Badge built by setPendingBadge and dropped, together with badgeNumber, when its animation
     * finishes.
     */
    protected BadgeDrawable badgeDrawableHolder = null;
    protected final int badgeWidth = Util.dipToPixel2(getContext(), 32);
    protected final int badgeHeight = Util.dipToPixel2(getContext(), 32);
    /**
     * Cover area in the cell, rebuilt on each measure. It is null before the first measure, so
     * isEventInCover needs a measured view.
     */
    protected Rect boundsRect = null;
    /**
     * Current, start and end scale of the moving main cover, interpolated by ScaleMoveAnimation.
     */
    protected float coverScale = 1.0f;
    protected float coverScaleFrom = 1.0f;
    protected float coverScaleTo = 1.0f;

    /**
     * Ends and colours of the background rectangle. The prepare methods set the from/to values,
     * and the animations write the current bgLeft through bgColor that drawBackgroundRect uses.
     */
    public float bgFromLeft;
    public float bgFromRight;
    public float bgFromTop;
    public float bgFromBottom;
    public float bgToLeft;
    public float bgToRight;
    public float bgToTop;
    public float bgToBottom;
    protected float bgLeft;
    protected float bgRight;
    protected float bgTop;
    protected float bgBottom;
    protected int bgFromColor;
    protected int bgToColor;
    protected int bgColor;

    /**
     * Reused buffer for reading the scale animation's matrix on each frame.
     */
    protected Transformation transformation;
    /**
     * The animation objects are created once per view and restarted with new durations.
     * moveAnimation holds a ScaleMoveAnimation, run by animatorSetDuration, and scaleMoveAnimation
     * holds a MoveAnimation, run by playMoveAnimation.
     */
    protected FoldAnimation foldAnimation;
    protected ScaleMoveAnimation moveAnimation;
    protected MoveAnimation scaleMoveAnimation;
    public boolean editMode;
    /**
     * Margins around the main cover, normally 10 dp left and right and 8 dp top and bottom.
     * startGuideAnimation shrinks them on each frame to grow the cover, and drawMainLayer
     * translates by leftOffset and topOffset.
     */
    private int leftOffset;
    private int rightOffset;
    private int topOffset;
    private int bottomOffset;
    /**
     * Per-view results of computeTop, computeBottom and computeBadgeOffset, -1 until measured.
     */
    public int measuredTop;
    public int measuredBottom;
    public int measuredBadgeOffset;
    protected Drawable icon;
    protected int badgeCount;
    protected int coverAlpha;
    /**
     * Scale animation built by playNumberAnimation. It is never attached with startAnimation;
     * drawRotatingCover and drawDownloadIcon sample it by hand on each frame.
     */
    protected ScaleAnimation scaleAnimation;
    /**
     * Books shown by this cell, index 0 first; in a folder, index i feeds slot i.
     */
    protected ArrayList<ShelfItem> books;
    public ImageStatus status;
    private LabelDrawable titleDrawable;
    private LabelDrawable footerDrawable;
    private LabelDrawable subtitleDrawable;
    /**
     * Whether the current gesture started on the select icon. onTouchEvent returns it, so later
     * events are consumed only for such gestures.
     */
    private boolean handlingTouch;
    /**
     * Gap in px between the bottom of the cover's lower margin and the footer label, 21 dp.
     */
    public int footerOffset;
    private ShakeAnimation shakeAnimation;
    /** True when the cell stands for a folder: its title is the folder's name, its books the first ones in it. */
    public boolean isFolder;
    // Where the cover sits in a cell and how tall a cell is, read by the shelf screen to aim the
    // opening-book animation and to work out scroll offsets. The measured ones are set on the
    // first measure, with the other layout sizes.
    public static int COVER_HEIGHT = -1;
    public static int itemHeight = -1;
    public static int rowHeight = -1;
    public static final int coverPaddingLeft = LEFT_MARGIN;
    public static final int coverMarginSmall = LEFT_MARGIN;
    public static final int coverOffsetTop = OUTER_OFFSET;
    public static final int titleHeight = OUTER_OFFSET;
    public static final int coverMarginLarge = TOP_MARGIN;
    public static final int bottomPadding = TOP_MARGIN;
    // The same places as a folder cell (BookImageFolderView) reads them: the cover's margins, the
    // gaps between a folder's covers, and (set on the first measure) the cell's width and the
    // height of one cover in a folder.
    public static final int leftPadding = LEFT_MARGIN;
    public static final int rightPadding = RIGHT_MARGIN;
    public static final int coverPadding = TOP_MARGIN;
    public static final int rightInset = RIGHT_MARGIN;
    public static final int layerSpacing = INNER_GAP;
    public static final int folderGap = SMALL_GAP;
    public static int coverWidth = -1;
    public static int folderCoverHeight = -1;
    // Slot 0 is the main cover, slots 1-4 the folder covers
    private float[] animationOffsets;

    /**
     * Edit-mode state of the cell: Normal shows no select icon and disables hitTest, Edit shows
     * the unselected icon, and Selected shows the selected one.
     */
    public enum ImageStatus {
        Normal,
        Edit,
        Selected
    }

    /**
     * The background from/to ends use COVER_WIDTH and COVER_HEIGHT_TMP, which are still -1 if no
     * cell has been measured yet; prepareBackgroundExpand or prepareBackgroundCollapse reset them
     * before an animation. The colour fields still read 0 here because initResources, which loads
     * them, runs last, so bgColor stays 0 until an animation frame or clearAll sets it.
     */
    public BookImageView(Context context) {
        super(context);
        this.bgFromLeft = LEFT_MARGIN;
        this.bgFromRight = LEFT_MARGIN + COVER_WIDTH;
        this.bgFromTop = TOP_MARGIN;
        this.bgFromBottom = TOP_MARGIN + COVER_HEIGHT_TMP;
        this.bgToLeft = 0f;
        this.bgToRight = LEFT_MARGIN + COVER_WIDTH + RIGHT_MARGIN;
        this.bgToTop = 0f;
        this.bgToBottom = TOP_MARGIN + COVER_HEIGHT_TMP + BOTTOM_MARGIN;
        this.bgLeft = 0f;
        this.bgRight = 0f;
        this.bgTop = 0f;
        this.bgBottom = 0f;
        this.bgFromColor = collapsedColor;
        this.bgToColor = expandedColor;
        this.bgColor = bgFromColor;
        this.transformation = new Transformation();
        this.foldAnimation = new FoldAnimation();
        this.moveAnimation = new ScaleMoveAnimation();
        this.scaleMoveAnimation = new MoveAnimation();
        this.editMode = false;
        this.leftOffset = LEFT_MARGIN;
        this.rightOffset = RIGHT_MARGIN;
        this.topOffset = TOP_MARGIN;
        this.bottomOffset = BOTTOM_MARGIN;
        this.measuredTop = -1;
        this.measuredBottom = -1;
        this.measuredBadgeOffset = -1;
        this.icon = null;
        this.badgeCount = 0;
        this.coverAlpha = 64;
        this.scaleAnimation = null;
        this.books = new ArrayList<>();
        this.status = ImageStatus.Normal;
        this.titleDrawable = new LabelDrawable();
        this.footerDrawable = new LabelDrawable();
        this.subtitleDrawable = new LabelDrawable();
        this.handlingTouch = false;
        this.footerOffset = Util.dipToPixel2(21);
        this.shakeAnimation = new ShakeAnimation();
        // All five layers start with no fade pending.
        this.animationOffsets = new float[]{-1, -1, -1, -1, -1};
        // Must run last: it loads the colours, paint, shader bitmaps and hit rect that drawing
        // needs.
        initResources(context);
    }

    /**
     * Same field setup as the one-argument constructor; keep the three constructors in step
     * whenever a field is added.
     */
    public BookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bgFromLeft = LEFT_MARGIN;
        this.bgFromRight = LEFT_MARGIN + COVER_WIDTH;
        this.bgFromTop = TOP_MARGIN;
        this.bgFromBottom = TOP_MARGIN + COVER_HEIGHT_TMP;
        this.bgToLeft = 0f;
        this.bgToRight = LEFT_MARGIN + COVER_WIDTH + RIGHT_MARGIN;
        this.bgToTop = 0f;
        this.bgToBottom = TOP_MARGIN + COVER_HEIGHT_TMP + BOTTOM_MARGIN;
        this.bgLeft = 0f;
        this.bgRight = 0f;
        this.bgTop = 0f;
        this.bgBottom = 0f;
        this.bgFromColor = collapsedColor;
        this.bgToColor = expandedColor;
        this.bgColor = bgFromColor;
        this.transformation = new Transformation();
        this.foldAnimation = new FoldAnimation();
        this.moveAnimation = new ScaleMoveAnimation();
        this.scaleMoveAnimation = new MoveAnimation();
        this.editMode = false;
        this.leftOffset = LEFT_MARGIN;
        this.rightOffset = RIGHT_MARGIN;
        this.topOffset = TOP_MARGIN;
        this.bottomOffset = BOTTOM_MARGIN;
        this.measuredTop = -1;
        this.measuredBottom = -1;
        this.measuredBadgeOffset = -1;
        this.icon = null;
        this.badgeCount = 0;
        this.coverAlpha = 64;
        this.scaleAnimation = null;
        this.books = new ArrayList<>();
        this.status = ImageStatus.Normal;
        this.titleDrawable = new LabelDrawable();
        this.footerDrawable = new LabelDrawable();
        this.subtitleDrawable = new LabelDrawable();
        this.handlingTouch = false;
        this.footerOffset = Util.dipToPixel2(21);
        this.shakeAnimation = new ShakeAnimation();
        this.animationOffsets = new float[]{-1, -1, -1, -1, -1};
        initResources(context);
    }

    /**
     * Same setup again, for inflation with a default style.
     */
    public BookImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.bgFromLeft = LEFT_MARGIN;
        this.bgFromRight = LEFT_MARGIN + COVER_WIDTH;
        this.bgFromTop = TOP_MARGIN;
        this.bgFromBottom = TOP_MARGIN + COVER_HEIGHT_TMP;
        this.bgToLeft = 0f;
        this.bgToRight = LEFT_MARGIN + COVER_WIDTH + RIGHT_MARGIN;
        this.bgToTop = 0f;
        this.bgToBottom = TOP_MARGIN + COVER_HEIGHT_TMP + BOTTOM_MARGIN;
        this.bgLeft = 0f;
        this.bgRight = 0f;
        this.bgTop = 0f;
        this.bgBottom = 0f;
        this.bgFromColor = collapsedColor;
        this.bgToColor = expandedColor;
        this.bgColor = bgFromColor;
        this.transformation = new Transformation();
        this.foldAnimation = new FoldAnimation();
        this.moveAnimation = new ScaleMoveAnimation();
        this.scaleMoveAnimation = new MoveAnimation();
        this.editMode = false;
        this.leftOffset = LEFT_MARGIN;
        this.rightOffset = RIGHT_MARGIN;
        this.topOffset = TOP_MARGIN;
        this.bottomOffset = BOTTOM_MARGIN;
        this.measuredTop = -1;
        this.measuredBottom = -1;
        this.measuredBadgeOffset = -1;
        this.icon = null;
        this.badgeCount = 0;
        this.coverAlpha = 64;
        this.scaleAnimation = null;
        this.books = new ArrayList<>();
        this.status = ImageStatus.Normal;
        this.titleDrawable = new LabelDrawable();
        this.footerDrawable = new LabelDrawable();
        this.subtitleDrawable = new LabelDrawable();
        this.handlingTouch = false;
        this.footerOffset = Util.dipToPixel2(21);
        this.shakeAnimation = new ShakeAnimation();
        this.animationOffsets = new float[]{-1, -1, -1, -1, -1};
        initResources(context);
    }

    /**
     * Returns false here; a subclass that returns true makes drawShaderFrame draw the bottom
     * shadow strip whatever the theme.
     */
    protected boolean isFolderEnabled() {
        return false;
    }

    public void setSelectListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void setLeftLayer(BookLayer layer) {
        this.leftLayer = layer;
    }

    /**
     * Stores the layer in secondLayer, the bottom-left folder slot (type LAYER_SECOND).
     */
    public void setFooterLayer(BookLayer layer) {
        this.secondLayer = layer;
    }

    public void setThirdLayer(BookLayer layer) {
        this.thirdLayer = layer;
    }

    public void setMoveStateListener(MoveStateListener listener) {
        this.moveStateListener = listener;
    }

    public void setAnimationStateListener(AnimationStateListener listener) {
        this.animationStateListener = listener;
    }

    /**
     * This callback gets onStateChanged(1) after every onDraw.
     */
    public void setDrawCallback(DrawCallback callback) {
        this.drawCallback = callback;
    }

    public void setBookEvent(BookEvent event) {
        this.bookEvent = event;
    }

    /**
     * Builds a 200 ms ScaleAnimation and requests a redraw. The first draw that finds it unstarted
     * sets its start time, so the badge or select icon starts scaling from that frame. onEnd is
     * posted rather than run inside the listener, so it runs after the animation callback has
     * returned.
     */
    public void playNumberAnimation(float fromX, float toX, float fromY, float toY, float fromAlpha, float toAlpha,
                                    final Runnable onEnd) {
        scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY);
        scaleAnimation.setDuration(200);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                LOG.E("BookShelf", "animation onAnimationEnd");
                post(new Runnable() {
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

    // ---- Data ----

    public int getItemCount() {
        return books.size();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Appends only while the list is under MAX_BOOKS and holds no equal item; false means the list
     * is full or the item is a duplicate. Example: with [A, B], adding C gives [A, B, C], and
     * adding A again returns false.
     */
    public boolean addBook(ShelfItem book) {
        if (books.size() < MAX_BOOKS && !books.contains(book)) {
            books.add(book);
            return true;
        }
        return false;
    }

    /**
     * Inserts at the front. If the list is full and the item is new, the last entry is dropped
     * first: [A, B, C, D] plus E gives [E, A, B, C]. A full list that already holds the item
     * returns false, and below capacity the item goes in front without a duplicate check.
     */
    public boolean addBookItem(ShelfItem item) {
        if (books.size() == MAX_BOOKS && !books.contains(item)) {
            books.remove(MAX_BOOKS - 1);
            books.add(0, item);
            return true;
        }
        if (books.size() < MAX_BOOKS) {
            books.add(0, item);
            return true;
        }
        return false;
    }

    /**
     * Binds the book for one layer: LAYER_MAIN uses book 0, and a folder slot uses the book at its
     * own index, since slot codes are 0 to 3. Returns quietly if that book is not in the list.
     */
    public void bindLayerData(Context context, int layerType, Bitmap bitmap, String coverKey, boolean checked,
                              boolean active, boolean visible, boolean immediate) {
        ShelfItem item = layerType == LAYER_MAIN ? getBookItem(0) : getBookItem(layerType);
        if (item == null) {
            return;
        }
        // Copies the live status from bookState onto the item before the layer reads it.
        item.status = item.bookState.status;
        item.coverKey = coverKey;
        // A bookId of 0 marks a local book, and neither manager is asked about it.
        boolean inBookState = item.bookId != 0
                && BookStateManager.getInstance().contains(String.valueOf(item.bookId));
        boolean inShelfSync = item.bookId != 0
                && ShelfSyncManager.getInstance().contains(String.valueOf(item.bookId));
        // A book known only to ShelfSyncManager has its update flag cleared; a book in either
        // manager is passed on as locked through inShelfState.
        if (!inBookState && inShelfSync) {
            item.hasUpdate = false;
        }
        createLayers(context, layerType, item.name, item.filePath, bitmap, item.bookState, active, visible,
                item.readStatus, item.type, item.progress, item.chapterCount, item.author, item.hasUpdate,
                item.hideTip, item.bookId == 0, inBookState || inShelfSync, item.isPromoted, item.isLimitFree(),
                CartoonHelper.isCartoon(item.resourceId), item.isSerialized(), buildReadTip(item, layerType));
        // Each bind of a promoted book reports one show event.
        if (item.isPromoted) {
            BehaviorTracker.trackBookShow("" + item.bookId, item.name);
        }
        // The layer exists now, so bindBook can put the cover bitmap on it.
        bindBook(item, layerType);
    }

    /**
     * Fills in a missing cover key from the hashed download path of the cover URL, then looks the
     * cover up in the memory cache at the current cover size (0 before the first measure).
     */
    protected void bindBook(ShelfItem item, int layerType) {
        if (TextUtils.isEmpty(item.coverKey)) {
            item.coverKey = FileDownloadConfig.getDownloadFullIconPathHashCode(
                    BookshelfManager.getCoverUrl(item.type, item.bookId));
        }
        // Type 13 has no cover fetch here; the view only schedules a redraw.
        if (item.type == 13) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            Bitmap cb = VolleyLoader.getInstance().getCachedBitmap(
                    item.coverKey,
                    COVER_WIDTH == -1 ? 0 : COVER_WIDTH,
                    COVER_HEIGHT_TMP == -1 ? 0 : COVER_HEIGHT_TMP);
            if (!BitmapUtil.isBitmapValid(cb)) {
                applyBitmap(layerType, cb, false);
            } else {
                // A local book (bookId 0) of type 1 gets the bundled text cover and returns before
                // the guide check below.
                if (item.bookId == 0 && item.type == 1) {
                    applyBitmap(layerType,
                            BitmapFactory.decodeResource(APP.getResources(), R.drawable.ic_bookshelf_cover_txt), false);
                    return;
                }
                // Other books go to the network loader, whose response is handled in
                // loadCoverAsync.
                loadCoverAsync(item, layerType);
            }
        }
        // The continue-reading guide pulses only on a titled main cover whose book is at position
        // 0, and only until the preference is set. A recycled cell that no longer qualifies stops
        // a running pulse.
        if (mainLayer != null && !TextUtils.isEmpty(mainLayer.title)
                && item.getPosNumber() == 0
                && !SPHelper.getInstance().getBoolean("sp_bookshelf_continue_read_guide", false)) {
            startGuideAnimation();
        } else if (guideAnimator != null && guideAnimator.isRunning()) {
            guideAnimator.cancel();
        }
    }

    /**
     * Requests the cover URL under item.coverKey at the measured cover size, tagging the request
     * with layerType. The listener may run after this view has been rebound to another book.
     */
    protected void loadCoverAsync(final ShelfItem item, final int layerType) {
        VolleyLoader.getInstance().get(this,
                BookshelfManager.getCoverUrl(item.type, item.bookId),
                item.coverKey,
                new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        if (BitmapUtil.isBitmapValid(response.mBitmap)) {
                            // A local book (bookId 0) of type 5 takes the bundled epub cover.
                            if (item.bookId == 0 && item.type == 5) {
                                Bitmap cb = BitmapFactory.decodeResource(APP.getResources(),
                                        R.drawable.ic_bookshelf_cover_epub);
                                applyBitmap(layerType, cb, false);
                            }
                            return;
                        }
                        // Re-reads the book now in the slot and applies the response only if its
                        // cache key still matches that book's coverKey, so a late response for a
                        // book this recycled view showed earlier is dropped. Here the bitmap fades
                        // in instead of appearing at once.
                        ShelfItem current = layerType == LAYER_MAIN ? getBookItem(0) : getBookItem(layerType);
                        if (response != null && response.mCacheKey != null && current != null
                                && response.mCacheKey.equals(current.coverKey)
                                && !BitmapUtil.isBitmapValid(response.mBitmap)) {
                            applyBitmap(layerType, response.mBitmap, true);
                        }
                    }

                    // Load errors are ignored; the layer keeps whatever bitmap it had.
                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }
                },
                COVER_WIDTH == -1 ? 0 : COVER_WIDTH,
                COVER_HEIGHT_TMP == -1 ? 0 : COVER_HEIGHT_TMP,
                layerType);
    }

    /**
     * Puts the bitmap on the layer if that layer exists, then either fades the layer in (animate)
     * or shows it at full alpha, and schedules a redraw on the next animation frame.
     */
    protected void applyBitmap(int layerType, Bitmap bitmap, boolean animate) {
        BookLayer targetLayer = getLayerAt(layerType);
        if (targetLayer != null) {
            targetLayer.setCoverBitmap(bitmap);
        }
        showLayer(layerType, animate);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Maps each layer type to its animationOffsets index (main 0, top-left 1, top-right 2,
     * bottom-left 3, bottom-right 4). It then either starts the shared fade with that index or
     * sets alpha to 1 directly. Unknown types and missing layers do nothing.
     */
    private void showLayer(int layerType, boolean animate) {
        switch (layerType) {
            case KIND_LEFT:
                if (this.leftLayer != null) {
                    if (animate) {
                        startStateAnimation(shakeAnimation, 1);
                    } else {
                        this.leftLayer.alphaProgress = 1.0f;
                    }
                }
                break;
            case LAYER_THIRD:
                if (this.thirdLayer != null) {
                    if (animate) {
                        startStateAnimation(shakeAnimation, 2);
                    } else {
                        this.thirdLayer.alphaProgress = 1.0f;
                    }
                }
                break;
            case LAYER_SECOND:
                if (this.secondLayer != null) {
                    if (animate) {
                        startStateAnimation(shakeAnimation, 3);
                    } else {
                        this.secondLayer.alphaProgress = 1.0f;
                    }
                }
                break;
            case LAYER_FOURTH:
                if (this.fourthLayer != null) {
                    if (animate) {
                        startStateAnimation(shakeAnimation, 4);
                    } else {
                        this.fourthLayer.alphaProgress = 1.0f;
                    }
                }
                break;
            case LAYER_MAIN:
                if (this.mainLayer != null) {
                    if (animate) {
                        startStateAnimation(shakeAnimation, 0);
                    } else {
                        this.mainLayer.alphaProgress = 1.0f;
                    }
                }
                break;
        }
    }

    /**
     * Unknown types give null. Because KIND_LEFT, KIND_LEFT_ALT and KIND_LEFT_BASE are all 0, each
     * of them returns leftLayer.
     */
    public BookLayer getLayerAt(int type) {
        switch (type) {
            case KIND_LEFT:
                return this.leftLayer;
            case LAYER_THIRD:
                return this.thirdLayer;
            case LAYER_SECOND:
                return this.secondLayer;
            case LAYER_FOURTH:
                return this.fourthLayer;
            case LAYER_MAIN:
                return this.mainLayer;
            default:
                return null;
        }
    }

    public BookLayer getMainLayer() {
        return this.mainLayer;
    }

    /**
     * Returns null past the end of the list; the index must not be negative.
     */
    public ShelfItem getBookItem(int index) {
        return this.books.size() > index ? this.books.get(index) : null;
    }

    public ShelfItem getBook(int index) {
        return getBookItem(index);
    }

    /** A folder cell's title is the folder's name. */
    public String getFolderName() {
        return this.title;
    }

    public BookLayer getLayer(int type) {
        return getLayerAt(type);
    }

    public int getChildBookCount() {
        return this.books.size();
    }

    /** Sets the edit state a tap on the cell leads to (Edit: can be picked, Selected: picked). */
    public void clickListener(ImageStatus status) {
        setStatus(status);
    }

    /** Loads the cover frame's shader pictures (the bottom one included) and redraws. */
    public void bottomShader() {
        loadShaderBitmaps();
        invalidate();
    }

    /** How many of the folder's books are picked in edit mode, drawn as the badge. */
    public void setSelectedCount(int count) {
        setBadgeCount(count);
        invalidate();
    }

    /**
     * Makes the cover layers for the books this cell holds and loads their pictures: the main
     * cover for a book, one small cover per slot (up to MAX_BOOKS) for a folder.
     */
    public void loadCover() {
        Context context = getContext();
        // A single book takes its main layer from book 0.
        if (!this.isFolder) {
            ShelfItem item = getBookItem(0);
            if (item != null) {
                createLayer(context, LAYER_MAIN, item);
                bindBook(item, LAYER_MAIN);
            }
            return;
        }
        // Slot codes equal their positions, 0 to 3, so bindBook(book, i) targets the layer that
        // createLayer just made for slots[i]. A folder with fewer books leaves the later slots as
        // they were.
        int[] slots = {KIND_LEFT, LAYER_THIRD, LAYER_SECOND, LAYER_FOURTH};
        for (int i = 0; i < slots.length && i < this.books.size(); i++) {
            createLayer(context, slots[i], this.books.get(i));
            bindBook(this.books.get(i), i);
        }
    }

    /**
     * Builds a layer from the item's own fields, with no bitmap yet and with the locked and
     * cartoon flags off. bindLayerData differs here: it asks the managers and CartoonHelper.
     */
    private void createLayer(Context context, int layerType, ShelfItem item) {
        createLayers(context, layerType, item.name, item.filePath, null, item.bookState, item.isActivity,
                item.showCover, item.readStatus, item.type, item.progress, item.chapterCount, item.author,
                item.hasUpdate, item.hideTip, item.bookId == 0, false, item.isPromoted, item.limitFree,
                false, item.serialized, buildReadTip(item, layerType));
    }

    /**
     * Creates a fresh BookLayer for the type, replacing any layer already in that field, and
     * passes the flags through its setters. The main layer has no shadow, spans the full cover and
     * is the only one that carries the read tip. Each folder slot gets a shadow, a 35 x 48 layer
     * size and the bounds of one folder cover. Unknown types create nothing.
     */
    protected void createLayers(Context context, int layerType, String name, String filePath,
                                Bitmap bitmap, BookState bookState, boolean active, boolean visible,
                                byte readStatus, int type, int progress, int chapterCount,
                                String author, boolean hasUpdate, boolean hideTip, boolean isLocal,
                                boolean inShelfState, boolean promoted, boolean limitFree, boolean cartoon,
                                boolean serialized, String readTip) {
        switch (layerType) {
            case BookImageView.LAYER_MAIN:
                this.mainLayer = new BookLayer(context, name, filePath, bitmap, bookState,
                        active, visible, readStatus, type, progress, chapterCount, author, isLocal);
                this.mainLayer.setShadowEnabled(false);
                this.mainLayer.setLocked(inShelfState);
                this.mainLayer.setHighlighted(limitFree);
                this.mainLayer.setVisible(hasUpdate);
                this.mainLayer.setDimmed(promoted);
                this.mainLayer.setRoundedCorners(cartoon);
                this.mainLayer.setFolded(serialized);
                // COVER_WIDTH and COVER_HEIGHT_TMP are -1 before the first measure; layoutLayers
                // sets real bounds when measure runs.
                this.mainLayer.setCoverBounds(0, 0, COVER_WIDTH, COVER_HEIGHT_TMP);
                this.mainLayer.attach(hideTip, this);
                this.mainLayer.setBadgeText(readTip);
                break;
            case BookImageView.LAYER_FOURTH:
                this.fourthLayer = new BookLayer(context, name, filePath, bitmap, bookState,
                        active, visible, readStatus, type, progress, chapterCount, author, isLocal);
                this.fourthLayer.layerWidth = 35;
                this.fourthLayer.layerHeight = 48;
                this.fourthLayer.setShadowEnabled(true);
                this.fourthLayer.setLocked(inShelfState);
                this.fourthLayer.setHighlighted(limitFree);
                this.fourthLayer.setVisible(hasUpdate);
                this.fourthLayer.setDimmed(promoted);
                this.fourthLayer.setRoundedCorners(cartoon);
                this.fourthLayer.setFolded(serialized);
                this.fourthLayer.setCoverBounds(0, 0, CONTENT_WIDTH, CONTENT_HEIGHT);
                this.fourthLayer.attach(hideTip, this);
                break;
            case BookImageView.LAYER_SECOND:
                this.secondLayer = new BookLayer(context, name, filePath, bitmap, bookState,
                        active, visible, readStatus, type, progress, chapterCount, author, isLocal);
                this.secondLayer.layerWidth = 35;
                this.secondLayer.layerHeight = 48;
                this.secondLayer.setShadowEnabled(true);
                this.secondLayer.setLocked(inShelfState);
                this.secondLayer.setHighlighted(limitFree);
                this.secondLayer.setVisible(hasUpdate);
                this.secondLayer.setDimmed(promoted);
                this.secondLayer.setRoundedCorners(cartoon);
                this.secondLayer.setFolded(serialized);
                this.secondLayer.setCoverBounds(0, 0, CONTENT_WIDTH, CONTENT_HEIGHT);
                this.secondLayer.attach(hideTip, this);
                break;
            case BookImageView.LAYER_THIRD:
                this.thirdLayer = new BookLayer(context, name, filePath, bitmap, bookState,
                        active, visible, readStatus, type, progress, chapterCount, author, isLocal);
                this.thirdLayer.layerWidth = 35;
                this.thirdLayer.layerHeight = 48;
                this.thirdLayer.setShadowEnabled(true);
                this.thirdLayer.setLocked(inShelfState);
                this.thirdLayer.setHighlighted(limitFree);
                this.thirdLayer.setVisible(hasUpdate);
                this.thirdLayer.setDimmed(promoted);
                this.thirdLayer.setRoundedCorners(cartoon);
                this.thirdLayer.setFolded(serialized);
                this.thirdLayer.setCoverBounds(0, 0, CONTENT_WIDTH, CONTENT_HEIGHT);
                this.thirdLayer.attach(hideTip, this);
                break;
            case BookImageView.KIND_LEFT:
                this.leftLayer = new BookLayer(context, name, filePath, bitmap, bookState,
                        active, visible, readStatus, type, progress, chapterCount, author, isLocal);
                this.leftLayer.layerWidth = 35;
                this.leftLayer.layerHeight = 48;
                this.leftLayer.setShadowEnabled(true);
                this.leftLayer.setLocked(inShelfState);
                this.leftLayer.setHighlighted(limitFree);
                this.leftLayer.setVisible(hasUpdate);
                this.leftLayer.setDimmed(promoted);
                this.leftLayer.setRoundedCorners(cartoon);
                this.leftLayer.setFolded(serialized);
                this.leftLayer.setCoverBounds(0, 0, CONTENT_WIDTH, CONTENT_HEIGHT);
                this.leftLayer.attach(hideTip, this);
                break;
        }
    }

    /**
     * Title label sized to the cover width and 15 dp tall, with grey 11 dp text; drawTitle places
     * it below the cover, subtitle and footer. The text is kept in titleText for buildReadTip, so
     * bind the title before the layers when the tip check should see it.
     */
    public void bindTitle(LabelDrawable drawable, String text) {
        int width = getInnerWidth();
        this.titleText = text;
        this.titleDrawable = drawable;
        this.titleDrawable.setBounds(0, 0, width, BADGE_HALF);
        this.titleDrawable.setLayoutBounds(0, 0, 0, 0);
        this.titleDrawable.setTextColorRes(R.color.color_999999);
        this.titleDrawable.setTextSizeDp(11);
        this.titleDrawable.setTypeface(Typeface.DEFAULT);
        this.titleDrawable.setText(text);
    }

    /**
     * Bold 13 dp label drawn right under the cover and lifted 6 dp. It is 15 dp tall while a
     * footer drawable exists and 30 dp otherwise. footerDrawable starts non-null, so the taller
     * form applies only after bindFooter(null), and bindFooter must run first for the height to
     * match.
     */
    public void bindSubtitle(LabelDrawable drawable, String text) {
        int width = getInnerWidth();
        this.subtitleDrawable = drawable;
        this.subtitleDrawable.setTypeface(Typeface.DEFAULT_BOLD);
        this.subtitleDrawable.setFakeBold(true);
        this.subtitleDrawable.setBounds(0, 0, width, Util.dipToPixel2(this.footerDrawable != null ? 15 : 30));
        this.subtitleDrawable.setLayoutBounds(0, -Util.dipToPixel2(6), 0, 0);
        this.subtitleDrawable.setTextColorRes(R.color.color_text);
        this.subtitleDrawable.setTextSizeDp(13);
        this.subtitleDrawable.setText(text);
    }

    /**
     * Same label as bindSubtitle, then recoloured, set to regular weight and moved 1 dp right and
     * 3 dp up instead of 6 dp.
     */
    public void bindBadgeText(LabelDrawable drawable, String text, int colorRes) {
        bindSubtitle(drawable, text);
        this.subtitleDrawable.setTextColorRes(colorRes);
        this.subtitleDrawable.setTypeface(Typeface.DEFAULT);
        this.subtitleDrawable.setFakeBold(false);
        this.subtitleDrawable.setLayoutBounds(Util.dipToPixel2(1), -Util.dipToPixel2(3), 0, 0);
    }

    /**
     * Null removes the footer, which also lets a later bindSubtitle use its taller height.
     * Otherwise the footer is a 12 dp label placed footerOffset below the cover area.
     */
    public void bindFooter(LabelDrawable drawable, String text) {
        if (drawable == null) {
            this.footerDrawable = null;
            return;
        }
        int width = getInnerWidth();
        this.footerDrawable = drawable;
        this.footerDrawable.setBounds(0, 0, width, Util.dipToPixel2(12));
        this.footerDrawable.setLayoutBounds(0, -Util.dipToPixel2(6), 0, 0);
        this.footerDrawable.setTextColorRes(R.color.color_80333333);
        this.footerDrawable.setTextSizeDp(12);
        this.footerDrawable.setText(text);
    }

    public void setFolderDrawable(int drawableRes) {
        this.icon = IreaderApplication.getInstance().getResources().getDrawable(drawableRes);
    }

    // ---- Animations ----

    public void prepareBackgroundExpand() {
        this.bgFromLeft = LEFT_MARGIN;
        this.bgFromRight = LEFT_MARGIN + COVER_WIDTH;
        this.bgFromTop = TOP_MARGIN;
        this.bgFromBottom = TOP_MARGIN + COVER_HEIGHT_TMP;
        this.bgToLeft = LEFT_MARGIN - INNER_GAP;
        this.bgToRight = LEFT_MARGIN + COVER_WIDTH + INNER_GAP;
        this.bgToTop = TOP_MARGIN - INNER_GAP;
        this.bgToBottom = TOP_MARGIN + COVER_HEIGHT_TMP + INNER_GAP;
        this.bgFromColor = this.collapsedColor;
        this.bgToColor = this.expandedColor;
    }

    /**
     * The reverse of prepareBackgroundExpand: from the enlarged rectangle back to the cover's own,
     * with the colours swapped.
     */
    public void prepareBackgroundCollapse() {
        this.bgFromLeft = LEFT_MARGIN - INNER_GAP;
        this.bgFromRight = LEFT_MARGIN + COVER_WIDTH + INNER_GAP;
        this.bgFromTop = TOP_MARGIN - INNER_GAP;
        this.bgFromBottom = TOP_MARGIN + COVER_HEIGHT_TMP + INNER_GAP;
        this.bgToLeft = LEFT_MARGIN;
        this.bgToRight = LEFT_MARGIN + COVER_WIDTH;
        this.bgToTop = TOP_MARGIN;
        this.bgToBottom = TOP_MARGIN + COVER_HEIGHT_TMP;
        this.bgFromColor = this.expandedColor;
        this.bgToColor = this.collapsedColor;
    }

    /**
     * Sets the main cover to move from its place at (10, 8) dp toward the folder grid while
     * shrinking to WIDTH_RATIO. Example for a 100 px cell at density 1: target x = 3 + 10 + 31 + 0
     * = 44, y = 8 + 4 = 12, scale 0.3875. The background ends stay as the last prepareBackground
     * call set them, and ScaleMoveAnimation tweens those too.
     */
    public void prepareCoverMove() {
        this.coverFromX = LEFT_MARGIN;
        this.coverFromY = TOP_MARGIN;
        this.coverToX = SMALL_GAP + LEFT_MARGIN + CONTENT_WIDTH + ZERO_PADDING;
        this.coverToY = TOP_MARGIN + BADGE_GAP_VALUE;
        this.coverScaleFrom = 1.0f;
        this.coverScaleTo = WIDTH_RATIO;
        this.bgFromColor = this.collapsedColor;
        this.bgToColor = this.expandedColor;
    }

    /**
     * Clears every pending fade, so applyAnimationOffsets touches no layer.
     */
    public void resetAnimationOffsets() {
        for (int i = 0; i < animationOffsets.length; i++) {
            animationOffsets[i] = -1;
        }
        fadeProgress = 0;
    }

    /**
     * Gives each fading layer an alpha of fadeProgress plus its offset, capped at 1; layers with
     * offset -1 keep their alpha. Example: offset 0.6 at fadeProgress 0.5 gives 1.1, which is
     * stored as 1.
     */
    public void applyAnimationOffsets() {
        if (animationOffsets[0] != -1 && mainLayer != null) {
            mainLayer.alphaProgress = fadeProgress + animationOffsets[0];
            if (mainLayer.alphaProgress > 1.0f) {
                mainLayer.alphaProgress = 1.0f;
            }
        }
        if (animationOffsets[1] != -1 && leftLayer != null) {
            leftLayer.alphaProgress = fadeProgress + animationOffsets[1];
            if (leftLayer.alphaProgress > 1.0f) {
                leftLayer.alphaProgress = 1.0f;
            }
        }
        if (animationOffsets[2] != -1 && thirdLayer != null) {
            thirdLayer.alphaProgress = fadeProgress + animationOffsets[2];
            if (thirdLayer.alphaProgress > 1.0f) {
                thirdLayer.alphaProgress = 1.0f;
            }
        }
        if (animationOffsets[3] != -1 && secondLayer != null) {
            secondLayer.alphaProgress = fadeProgress + animationOffsets[3];
            if (secondLayer.alphaProgress > 1.0f) {
                secondLayer.alphaProgress = 1.0f;
            }
        }
        if (animationOffsets[4] != -1 && fourthLayer != null) {
            fourthLayer.alphaProgress = fadeProgress + animationOffsets[4];
            if (fourthLayer.alphaProgress > 1.0f) {
                fourthLayer.alphaProgress = 1.0f;
            }
        }
    }

    /**
     * Shows a +N badge at the cover centre: +5 for 5, and 99+ from 100 up. It grows from 0 to 1.3
     * times in 200 ms, shrinks back to 1 in 200 ms, stays for 300 ms, then is cleared and onEnd
     * runs. It is drawn only in edit mode.
     */
    public void setPendingBadge(int count, final Runnable onEnd) {
        this.badgeNumber = count;
        // The bounds are centred on the origin because drawRotatingCover translates the canvas to
        // the cover centre first.
        int half = badgeWidth >> 1;
        badgeDrawableHolder = new BadgeDrawable(getContext(), false,
                R.drawable.bookshelf__folder_grid_view__num_background, Util.sp2px(getContext(), 15.0f));
        badgeDrawableHolder.setBounds(-half, -half, half, half);
        String text = "";
        if (count < 100) {
            text = "+" + count;
        } else {
            text = "99+";
        }
        badgeDrawableHolder.setText(text);
        // Scale the badge up, then back down, then remove it
        playNumberAnimation(0, 1.3f, 0, 1.3f, 255, 255, new Runnable() {
            @Override
            public void run() {
                playNumberAnimation(1.3f, 1f, 1.3f, 1f, 255, 255, new Runnable() {
                    @Override
                    public void run() {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                badgeNumber = 0;
                                badgeDrawableHolder = null;
                                invalidate();
                                if (onEnd != null) {
                                    onEnd.run();
                                }
                            }
                        }, 300);
                    }
                });
            }
        });
    }

    /**
     * Starts the shared fade for one layer while keeping layers that are already fading where they
     * are: every active offset gains the current fadeProgress before the animation restarts from
     * 0. Example: the main cover is fading, and at 0.6 the top-left starts; main's offset becomes
     * 0.6, so at the new 0.4 main reads 1.0 and the top-left reads 0.4. A view that is not VISIBLE
     * records the offset but starts nothing.
     */
    public void startStateAnimation(Animation animation, int layerIdx) {
        for (int i = 0; i < animationOffsets.length; i++) {
            if (animationOffsets[i] != -1) {
                animationOffsets[i] += fadeProgress;
            }
        }
        animationOffsets[layerIdx] = 0;
        if (getVisibility() == VISIBLE) {
            super.startAnimation(animation);
        }
    }

    /**
     * Pulses the main cover twice, from 0 to 5 dp and back, over 1.2 s after a 1 s delay. Each
     * frame takes the value off the 10 dp side margins and the 8 dp top margin, so the cover
     * widens by twice the value and keeps a 3:4 shape. Example: a 100 px wide view at value 5 gets
     * a 90 x 120 cover. A running pulse is cancelled and restarted.
     */
    public void startGuideAnimation() {
        if (guideAnimator == null) {
            guideAnimator = ValueAnimator.ofInt(0, Util.dipToPixel2(5), 0, Util.dipToPixel2(5), 0);
            guideAnimator.setDuration(1200);
            guideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    int viewWidth = getWidth();
                    leftOffset = Util.dipToPixel2(APP.getAppContext(), 10) - value;
                    rightOffset = leftOffset;
                    topOffset = Util.dipToPixel2(APP.getAppContext(), 8) - value;
                    bottomOffset = topOffset;
                    int newWidth = viewWidth - leftOffset - rightOffset;
                    int newHeight = newWidth * 4 / 3;
                    if (mainLayer != null) {
                        mainLayer.setCoverBounds(0, 0, newWidth, newHeight);
                    }
                    invalidateLayout();
                }
            });
            // onAnimationEnd also runs when the animator is cancelled, so a cancel marks the guide
            // as seen as well.
            guideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    SPHelper.getInstance().setBoolean("sp_bookshelf_continue_read_guide", true);
                }
            });
            guideAnimator.setStartDelay(1000);
        } else if (guideAnimator.isRunning()) {
            guideAnimator.cancel();
        }
        guideAnimator.start();
    }

    /**
     * Runs FoldAnimation, which moves the four folder covers and the background;
     * snapshotAnimationStart and a prepareBackground call must set its ends first.
     */
    public void playFoldAnimation(long duration) {
        this.foldAnimation.setDuration(duration);
        startAnimation(this.foldAnimation);
    }

    /**
     * Runs MoveAnimation, which tweens only the background and reports to animationStateListener.
     */
    public void playMoveAnimation(long duration) {
        this.scaleMoveAnimation.setDuration(duration);
        startAnimation(this.scaleMoveAnimation);
    }

    /**
     * Runs ScaleMoveAnimation, which moves and scales the main cover and tweens the background;
     * call prepareCoverMove first.
     */
    public void animatorSetDuration(long duration) {
        this.moveAnimation.setDuration(duration);
        startAnimation(this.moveAnimation);
    }

    /**
     * Sets each folder cover to move one slot on: top-left to top-right, top-right to bottom-left,
     * bottom-left to bottom-right, and bottom-right to x = CONTENT_BOTTOM (the cell width) on the
     * same row. The origins come from the last drawFoldedLayers, for example columns 16 and 53 and
     * rows 16 and 65 for a 100 px cell at density 1.
     */
    public void snapshotAnimationStart() {
        this.layer0FromX = this.firstColumnX;
        this.layer1FromX = this.secondColumnX;
        this.layer2FromX = this.firstColumnX;
        this.layer3FromX = this.secondColumnX;
        this.layer0FromY = this.firstRowY;
        this.layer1FromY = this.firstRowY;
        this.layer2FromY = this.secondRowY;
        this.layer3FromY = this.secondRowY;
        this.layer0ToX = this.secondColumnX;
        this.layer1ToX = this.firstColumnX;
        this.layer2ToX = this.secondColumnX;
        this.layer3ToX = CONTENT_BOTTOM;
        this.layer0ToY = this.firstRowY;
        this.layer1ToY = this.secondRowY;
        this.layer2ToY = this.secondRowY;
        this.layer3ToY = this.secondRowY;
    }

    // ---- Image status / visual states ----

    public ImageStatus getImageStatus() {
        return this.status;
    }

    /**
     * postInvalidate lets this be called off the UI thread.
     */
    public void setStatus(ImageStatus status) {
        this.status = status;
        postInvalidate();
    }

    public void applyPressed(boolean pressed) {
        setPressed(pressed);
    }

    // ---- Position queries ----

    protected float getDisplayRatio() {
        return SPACING;
    }

    /**
     * Cell height: the 73 dp around and under the cover plus the cover height, for example 73 +
     * 106 = 179 px for a 100 px cell at density 1.
     */
    protected int getContentHeight() {
        return TOTAL_WIDTH + COVER_HEIGHT_TMP;
    }

    /**
     * The bounds rect from onMeasure; null before the first measure.
     */
    protected Rect getCoverRect() {
        return this.boundsRect;
    }

    /**
     * The cover's top in the cell, its frame, and whether the cell draws a folder; a folder cell
     * (BookImageFolderView) gives its own.
     */
    protected float getCoverTop() {
        return OUTER_OFFSET + TOP_MARGIN;
    }

    protected Rect getFolderRect() {
        return this.boundsRect;
    }

    protected boolean hasFolderCover() {
        return this.isFolder;
    }

    /**
     * A tap counts only in edit mode, only in Edit or Selected status, and only inside the
     * select-icon area that onDraw last set.
     */
    public boolean hitTest(int x, int y) {
        if (!this.editMode) {
            return false;
        }
        if (this.hitRect == null || this.status == BookImageView.ImageStatus.Normal) {
            return false;
        }
        return this.hitRect.contains(x, y);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Needs a measured view, since getCoverRect is null before then.
     */
    protected boolean isEventInCover(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        return getCoverRect().contains(x, y);
    }

    // ---- Layout coordinate helpers ----

    protected void layoutLayers() {
        if (this.mainLayer != null) {
            this.mainLayer.setCoverBounds(0, 0, COVER_WIDTH, COVER_HEIGHT_TMP);
        }
        if (this.leftLayer != null) {
            this.leftLayer.setCoverBounds(0, 0, CONTENT_WIDTH, CONTENT_HEIGHT);
        }
        if (this.thirdLayer != null) {
            this.thirdLayer.setCoverBounds(0, 0, CONTENT_WIDTH, CONTENT_HEIGHT);
        }
        if (this.secondLayer != null) {
            this.secondLayer.setCoverBounds(0, 0, CONTENT_WIDTH, CONTENT_HEIGHT);
        }
        if (this.fourthLayer != null) {
            this.fourthLayer.setCoverBounds(0, 0, CONTENT_WIDTH, CONTENT_HEIGHT);
        }
    }

    private int getInnerWidth() {
        return BookImageView.COVER_WIDTH;
    }

    /**
     * Half the cell's height: (8 + 8 + cover + 57) >> 1, with the shift applied to the whole sum.
     * Example: (16 + 106 + 57) >> 1 = 89 at density 1.
     */
    private int computeTop() {
        return OUTER_OFFSET + (TOP_MARGIN + BOTTOM_MARGIN + COVER_HEIGHT_TMP + TOTAL_HEIGHT >> 1);
    }

    /**
     * The rest of the cell below measuredTop, for example 179 - 89 = 90; measuredTop must be set
     * first, as onMeasure does.
     */
    private int computeBottom() {
        return CONTENT_CENTER_Y - measuredTop;
    }

    /**
     * Sum of the top margin, the badge gaps and the info padding plus half a folder cover's
     * height. Example at density 1: 8 + 4 + 4 + 4 + 4 + 0 + (41 >> 1) = 44.
     */
    private int computeBadgeOffset() {
        return TOP_MARGIN + BADGE_GAP_VALUE + INFO_PADDING + BADGE_GAP_VALUE + BADGE_GAP + OUTER_OFFSET
                + (CONTENT_HEIGHT >> 1);
    }

    public void setTitle(String text) {
        this.title = text;
    }

    /**
     * No upper limit; drawBadge shows 99+ from 100 up.
     */
    public void increaseBadge() {
        badgeCount++;
    }

    /**
     * The count never goes below 0.
     */
    public void decrementBadge() {
        badgeCount--;
        if (badgeCount < 0) {
            badgeCount = 0;
        }
    }

    public void setBadgeCount(int count) {
        this.badgeCount = count;
    }

    /**
     * Built once and reused. Each colour channel is scaled to 80 %, and the 0.7 offsets are in the
     * matrix's 0 to 255 units, so they add less than one step. Example: a channel of 200 becomes
     * 160.7, so the pressed cover darkens.
     */
    protected final void buildColorFilter() {
        if (this.colorFilter != null) {
            return;
        }
        float a = 0.8f;
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[]{
                a, 0, 0, 0, 0.7f,
                0, a, 0, 0, 0.7f,
                0, 0, a, 0, 0.7f,
                0, 0, 0, 1, 0
        });
        this.colorFilter = new ColorMatrixColorFilter(matrix);
    }

    public void setCoverAlpha(int alpha) {
        this.coverAlpha = alpha;
    }

    public void setStateCode(int state) {
        this.stateCode = state;
    }

    /**
     * Drops the books and folder layers and resets the background, merge and status flags for
     * reuse. mainLayer and footerDrawable stay, and the dropped layers are not recycled;
     * recycleLayers is the separate call for that. titleDrawable and subtitleDrawable become null,
     * so those labels are not drawn until bound again.
     */
    public void clearAll() {
        this.books.clear();
        this.leftLayer = null;
        this.thirdLayer = null;
        this.secondLayer = null;
        this.fourthLayer = null;
        this.titleDrawable = null;
        this.subtitleDrawable = null;
        this.bgLeft = 0f;
        this.bgRight = 0f;
        this.bgTop = 0f;
        this.bgBottom = 0f;
        this.bgFromColor = this.bgColor = this.collapsedColor;
        this.bgToColor = this.expandedColor;
        this.pendingMerge = false;
        this.showBackground = false;
        this.status = ImageStatus.Normal;
    }

    /**
     * Calls recycle on each layer that exists; resumeLayers, run when a fade ends, calls resume on
     * the same set.
     */
    public void recycleLayers() {
        if (this.mainLayer != null) {
            this.mainLayer.recycle();
        }
        if (this.secondLayer != null) {
            this.secondLayer.recycle();
        }
        if (this.fourthLayer != null) {
            this.fourthLayer.recycle();
        }
        if (this.leftLayer != null) {
            this.leftLayer.recycle();
        }
        if (this.thirdLayer != null) {
            this.thirdLayer.recycle();
        }
    }

    private void resumeLayers() {
        if (this.mainLayer != null) {
            this.mainLayer.resume();
        }
        if (this.secondLayer != null) {
            this.secondLayer.resume();
        }
        if (this.fourthLayer != null) {
            this.fourthLayer.resume();
        }
        if (this.leftLayer != null) {
            this.leftLayer.resume();
        }
        if (this.thirdLayer != null) {
            this.thirdLayer.resume();
        }
    }

    /**
     * Redraws on the next animation frame; the animations and the guide pulse use this.
     */
    public void invalidateLayout() {
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Both background colours come from the same resource. The shader and folder bitmaps are
     * fetched through VolleyLoader here, and loadShaderBitmaps fetches again any shader that came
     * back null. The hit area is 40 dp and the badge text paint is 13 dp black.
     */
    protected void initResources(Context context) {
        this.collapsedColor = getResources().getColor(R.color.bookview_folder_bg);
        this.expandedColor = getResources().getColor(R.color.bookview_folder_bg);
        this.rectF = new RectF();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(collapsedColor);
        this.leftShaderBitmap = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_left);
        this.rightShaderBitmap = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_right);
        this.topShaderBitmap = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_top);
        this.bottomShaderBitmap = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_bottom);
        this.folderBitmap = VolleyLoader.getInstance().get(context, R.drawable.book_folder_bg);
        this.shaderRect = new Rect();
        this.hitRect = new Rect();
        this.hitAreaSize = Util.dipToPixel(getResources(), 40);
        this.badgeTextPaint = new TextPaint();
        this.badgeTextPaint.setTextSize((float) Util.dipToPixel2(getContext(), 13));
        this.badgeTextPaint.setAntiAlias(true);
        this.badgeTextPaint.setColor(Color.BLACK);
    }

    /**
     * Reports a shown book as a JSON event; content is added only when non-empty. Any exception
     * while building or sending it is swallowed and does not propagate to onAttachedToWindow.
     */
    private void trackItemShow(BookEvent event) {
        try {
            JSONObject object = new JSONObject();
            object.put("item_type", "book");
            object.put("item_id", event.getItemId());
            object.put("content_number", event.getPosNumber());
            object.put("content_style", event.getContentStyle());
            object.put("position", event.getShowLocation());
            object.put("book_source", event.getBookSource());
            if (!TextUtils.isEmpty(event.getContent())) {
                object.put("content", event.getContent());
            }
            MineRely.sensorsTrack("get_Item", object);
        } catch (Exception e) {
        }
    }

    // ---- Drawing helpers ----

    protected void drawLeftLayer(Canvas canvas) {
        if (this.leftLayer != null) {
            canvas.save();
            canvas.translate(this.layer0X, this.layer0Y);
            this.leftLayer.draw(canvas);
            canvas.restore();
        }
    }

    private void drawTitle(Canvas canvas) {
        if (this.titleDrawable != null) {
            canvas.save();
            // Placed below the cover's lower margin, the 30 dp badge area and the 4 dp padding,
            // for example y = 8 + 8 + 106 + 30 + 4 = 156 px at density 1.
            canvas.translate(LEFT_MARGIN, TOP_MARGIN + BOTTOM_MARGIN + COVER_HEIGHT_TMP + BADGE_SIZE + ICON_PADDING);
            this.titleDrawable.draw(canvas);
            canvas.restore();
        }
    }

    protected void drawSubtitle(Canvas canvas) {
        if (this.subtitleDrawable != null) {
            canvas.save();
            // Starts right below the cover's lower margin; bindSubtitle then lifts it 6 dp.
            canvas.translate(LEFT_MARGIN, TOP_MARGIN + BOTTOM_MARGIN + COVER_HEIGHT_TMP);
            this.subtitleDrawable.draw(canvas);
            canvas.restore();
        }
    }

    protected void drawFooterLabel(Canvas canvas) {
        if (this.footerDrawable != null) {
            canvas.save();
            canvas.translate(LEFT_MARGIN, TOP_MARGIN + BOTTOM_MARGIN + COVER_HEIGHT_TMP + this.footerOffset);
            this.footerDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Draws the main cover at the margins a guide pulse may be shrinking, then the select icon for
     * Edit (unselected) or Selected (selected); Normal draws no icon.
     */
    protected void drawMainLayer(Canvas canvas) {
        if (this.mainLayer != null) {
            canvas.save();
            canvas.translate((float) this.leftOffset, (float) this.topOffset);
            this.mainLayer.setStatus(this.status);
            this.mainLayer.draw(canvas);
            canvas.restore();
        }
        if (this.status == BookImageView.ImageStatus.Edit) {
            drawDownloadIcon(canvas, R.drawable.ic_shelf_unselected);
        } else if (this.status == BookImageView.ImageStatus.Selected) {
            drawDownloadIcon(canvas, R.drawable.ic_shelf_selected);
        }
    }

    /**
     * Draws the +N badge at the cover centre while its scale animation runs or holds its end.
     * Mapping the point (1, 1) through the animation matrix gives the current x and y scale, which
     * resize the 32 dp badge; for example, scale 1.3 turns 32 px into 42 px at density 1. Each
     * such frame requests another draw.
     */
    protected void drawRotatingCover(Canvas canvas) {
        if (!this.editMode || this.badgeNumber <= 0) {
            return;
        }
        canvas.save();
        Rect r = new Rect(this.badgeDrawableHolder.getBounds());
        canvas.translate((COVER_WIDTH >> 1) + LEFT_MARGIN, (COVER_HEIGHT_TMP >> 1) + TOP_MARGIN);
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        if (this.scaleAnimation != null && (!this.scaleAnimation.hasEnded() || this.scaleAnimation.getFillAfter())) {
            if (!this.scaleAnimation.hasStarted()) {
                this.scaleAnimation.setStartTime(currentTime);
            }
            float[] resultPoints = new float[]{1f, 1f};
            this.scaleAnimation.getTransformation(currentTime, this.transformation);
            this.transformation.getMatrix().mapPoints(resultPoints);
            int newWidth = Math.round(this.badgeWidth * resultPoints[0]);
            int newHeight = Math.round(this.badgeHeight * resultPoints[1]);
            LOG.E("BookImageView", "new With : " + newWidth + "newHeight :\u3000" + newHeight);
            int centerX = r.centerX();
            r.centerY();
            int halfWidth = newWidth / 2;
            int halfHeight = newHeight / 2;
            r.set(centerX - halfWidth, centerX - halfHeight, halfWidth + centerX, centerX + halfHeight);
            invalidate();
        }
        this.badgeDrawableHolder.setBounds(r);
        this.badgeDrawableHolder.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws the select icon at the cover's bottom-right, inset by BADGE_PADDING and tinted with
     * the theme colour. It shares scaleAnimation with the +N badge, so both scale together while
     * it runs. The icon is created on first use.
     */
    protected void drawDownloadIcon(Canvas canvas, int iconResId) {
        if (this.selectIcon == null) {
            this.selectIcon = new SelectIconDrawable();
        }
        this.selectIcon.setColorFilter(ThemeManager.getInstance().getColor(R.color.bookshelf_download_cicle),
                PorterDuff.Mode.SRC_ATOP);
        canvas.save();
        canvas.translate((float) (COVER_WIDTH - SelectIconDrawable.WIDTH + LEFT_MARGIN - BADGE_PADDING),
                (float) (COVER_HEIGHT_TMP + TOP_MARGIN - SelectIconDrawable.WIDTH - BADGE_PADDING));
        Rect bounds = new Rect(this.selectIcon.getBounds());
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        if (this.scaleAnimation != null && (!this.scaleAnimation.hasEnded() || this.scaleAnimation.getFillAfter())) {
            if (!this.scaleAnimation.hasStarted()) {
                this.scaleAnimation.setStartTime(currentTime);
            }
            float[] pts = new float[]{1f, 1f};
            this.scaleAnimation.getTransformation(currentTime, this.transformation);
            this.transformation.getMatrix().mapPoints(pts);
            int newWidth = Math.round(SelectIconDrawable.WIDTH * pts[0]);
            int newHeight = Math.round(SelectIconDrawable.HEIGHT * pts[1]);
            LOG.E("BookImageView", "new With : " + newWidth + "newHeight :\u3000" + newHeight);
            int centerX = bounds.centerX();
            int centerY = bounds.centerY();
            bounds.set(centerX - newWidth / 2, centerY - newHeight / 2, centerX + newWidth / 2, centerY + newHeight / 2);
            invalidate();
        }
        this.selectIcon.setBounds(bounds);
        this.selectIcon.drawIcon(canvas, iconResId);
        canvas.restore();
    }

    /**
     * Lays out the 2x2 folder grid and draws each cover at its fixed place with the current
     * status. It also stores the column and row origins that snapshotAnimationStart reads. For a
     * 100 px cell at density 1 the columns are 3 + 3 + 10 = 16 and 16 + 31 + 3 + 3 = 53, and the
     * rows are 8 + 4 + 4 = 16 and 16 + 41 + 0 + 4 + 4 = 65.
     */
    protected void drawFoldedLayers(Canvas canvas) {
        canvas.save();
        this.secondColumnX = (this.firstColumnX = SMALL_GAP + BADGE_GAP_TINY + LEFT_MARGIN)
                + CONTENT_WIDTH + BADGE_GAP_TINY + BADGE_GAP_SMALL;
        int rowTop = TOP_MARGIN + BADGE_GAP_VALUE;
        this.secondRowY = (this.firstRowY = rowTop + INFO_PADDING + 0)
                + CONTENT_HEIGHT + ZERO_PADDING_ALT + INFO_PADDING_ALT + INFO_PADDING + 0.0f + 0.0f;
        if (this.leftLayer != null) {
            canvas.save();
            canvas.translate(this.firstColumnX, this.firstRowY);
            this.leftLayer.setStatus(this.status);
            this.leftLayer.draw(canvas);
            canvas.restore();
        }
        if (this.thirdLayer != null) {
            canvas.save();
            canvas.translate(this.secondColumnX, this.firstRowY);
            this.thirdLayer.setStatus(this.status);
            this.thirdLayer.draw(canvas);
            canvas.restore();
        }
        if (this.secondLayer != null) {
            canvas.save();
            canvas.translate(this.firstColumnX, this.secondRowY);
            this.secondLayer.setStatus(this.status);
            this.secondLayer.draw(canvas);
            canvas.restore();
        }
        if (this.fourthLayer != null) {
            canvas.save();
            canvas.translate(this.secondColumnX, this.secondRowY);
            this.fourthLayer.setStatus(this.status);
            this.fourthLayer.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * In edit mode a count above 0 draws a number badge where the select icon sits, showing 99+
     * from 100. With no count, only Edit status draws the unselected icon, so Selected with no
     * count shows no icon here.
     */
    protected void drawBadge(Canvas canvas) {
        if (!this.editMode) {
            return;
        }
        if (this.badgeCount > 0) {
            int badgeVal = SelectIconDrawable.WIDTH;
            BadgeDrawable badge = new BadgeDrawable(getContext(), false);
            badge.setBounds(0, 0, badgeVal, badgeVal);
            badge.setText("" + (this.badgeCount < 100 ? (Object) this.badgeCount : "99+"));
            canvas.save();
            canvas.translate((float) (COVER_WIDTH - badgeVal + LEFT_MARGIN - BADGE_PADDING),
                    (float) (COVER_HEIGHT_TMP + TOP_MARGIN - badgeVal - BADGE_PADDING));
            badge.draw(canvas);
            canvas.restore();
        } else if (this.status == BookImageView.ImageStatus.Edit) {
            drawDownloadIcon(canvas, R.drawable.ic_shelf_unselected);
        }
    }

    /**
     * Draws the first three covers, then the bottom-right one clipped to the bottom-right quarter,
     * so it disappears at the clip's edge as it slides toward x = cell width. For a 100 px cell at
     * density 1 the clip runs from 44 to 87 across and from 53 to 179 down.
     */
    protected void drawFooter(Canvas canvas) {
        drawTitleFooter(canvas);
        if (this.fourthLayer != null) {
            canvas.save();
            canvas.clipRect(SMALL_GAP + LEFT_MARGIN + CONTENT_WIDTH + ZERO_PADDING,
                    TOP_MARGIN + BADGE_GAP_VALUE + CONTENT_HEIGHT + ZERO_PADDING_ALT,
                    CONTENT_BOTTOM - RIGHT_MARGIN - SMALL_GAP_ALT,
                    CONTENT_CENTER_Y);
            canvas.translate(this.layer3X, this.layer3Y);
            this.fourthLayer.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Draws the top-left and top-right covers at their animated positions.
     */
    protected void drawFooterInternal(Canvas canvas) {
        drawLeftLayer(canvas);
        if (this.thirdLayer != null) {
            canvas.save();
            canvas.translate(this.layer1X, this.layer1Y);
            this.thirdLayer.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Draws the first stateCode folder covers at their animated positions: 1 draws the top-left, 2
     * adds the top-right, 3 adds the bottom-left, and 4 adds the clipped bottom-right.
     */
    protected void drawInfoPanel(Canvas canvas) {
        switch (this.stateCode) {
            case 1:
                drawLeftLayer(canvas);
                break;
            case 2:
                drawFooterInternal(canvas);
                break;
            case 3:
                drawTitleFooter(canvas);
                break;
            case 4:
                drawFooter(canvas);
                break;
        }
    }

    /**
     * Draws the first three covers: the two top ones and the bottom-left.
     */
    protected void drawTitleFooter(Canvas canvas) {
        drawFooterInternal(canvas);
        if (this.secondLayer != null) {
            canvas.save();
            canvas.translate(this.layer2X, this.layer2Y);
            this.secondLayer.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Moves, then scales about the cover's top-left corner, so coverX and coverY are where that
     * corner lands.
     */
    protected void drawFolderCover(Canvas canvas) {
        if (this.mainLayer != null) {
            canvas.save();
            canvas.translate(this.coverX, this.coverY);
            canvas.scale(this.coverScale, this.coverScale);
            this.mainLayer.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Draws shadow strips around the cover: SHADER_WIDTH wide on the sides and SHADER_MARGIN tall
     * above. The bottom strip is drawn when isFolderEnabled is true, or when the theme is neither
     * the default one nor flagged is_wood, because && binds tighter than ||.
     */
    protected void drawShaderFrame(Canvas canvas) {
        loadShaderBitmaps();
        canvas.save();
        canvas.translate((float) LEFT_MARGIN, (float) TOP_MARGIN);
        this.shaderRect.set(-SHADER_WIDTH, 0, 0, COVER_HEIGHT_TMP);
        canvas.drawBitmap(this.leftShaderBitmap, null, this.shaderRect, null);
        this.shaderRect.set(COVER_WIDTH, 0, SHADER_WIDTH + COVER_WIDTH, COVER_HEIGHT_TMP);
        canvas.drawBitmap(this.rightShaderBitmap, null, this.shaderRect, null);
        this.shaderRect.set(-SHADER_WIDTH, -SHADER_MARGIN, COVER_WIDTH + SHADER_WIDTH, 0);
        canvas.drawBitmap(this.topShaderBitmap, null, this.shaderRect, null);
        if (isFolderEnabled() || !ThemeManager.getInstance().isDefaultTheme()
                && !ThemeManager.getInstance().getBoolean(R.bool.is_wood)) {
            this.shaderRect.set(-SHADER_WIDTH, COVER_HEIGHT_TMP, COVER_WIDTH + SHADER_WIDTH,
                    TOP_PADDING + COVER_HEIGHT_TMP);
            canvas.drawBitmap(this.bottomShaderBitmap, null, this.shaderRect, null);
        }
        canvas.restore();
    }

    /**
     * Fills the cover area with the shared paint's current colour, which drawBackgroundRect may
     * have set to bgColor.
     */
    protected void drawCoverBackground(Canvas canvas) {
        canvas.save();
        canvas.translate(LEFT_MARGIN, TOP_MARGIN);
        this.rectF.set(0, 0, COVER_WIDTH, COVER_HEIGHT_TMP);
        canvas.drawRoundRect(this.rectF, CORNER_RADIUS, CORNER_RADIUS, this.paint);
        canvas.restore();
    }

    /**
     * The edges are cut to whole pixels before the rounded rectangle is drawn.
     */
    protected void drawBackgroundRect(Canvas canvas) {
        this.rectF.set((int) this.bgLeft, (int) this.bgTop, (int) this.bgRight, (int) this.bgBottom);
        this.paint.setColor(this.bgColor);
        canvas.drawRoundRect(this.rectF, CORNER_RADIUS, CORNER_RADIUS, this.paint);
    }

    /**
     * Fetches again only the shader bitmaps that are still null.
     */
    private void loadShaderBitmaps() {
        if (this.leftShaderBitmap == null) {
            this.leftShaderBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_left);
        }
        if (this.rightShaderBitmap == null) {
            this.rightShaderBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_right);
        }
        if (this.topShaderBitmap == null) {
            this.topShaderBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_top);
        }
        if (this.bottomShaderBitmap == null) {
            this.bottomShaderBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_bottom);
        }
    }

    /**
     * Returns the main cover's last-read label, or null. Only book 0 of the main layer gets one,
     * and only under the AB test, with a lastReadTime that parses as a positive long, and not when
     * titleText equals the fixed label checked below. Types 26 and 27 use the listening labels and
     * get none when hideTip is set.
     */
    private String buildReadTip(ShelfItem item, int layer) {
        // Only the first main cover shows a "last read" tip
        if (!ABTestUtil.isContinueReadButtonMatch("test2")) return null;
        if (layer != BookImageView.LAYER_MAIN || item.getPosNumber() != 0
                || TextUtils.isEmpty(item.lastReadTime)
                || (!TextUtils.isEmpty(titleText) && titleText.equals("未开始阅读"))) {
            return null;
        }
        // A lastReadTime that is not numeric makes Long.parseLong throw.
        long lastRead = Long.parseLong(item.lastReadTime);
        if (lastRead <= 0) return null;
        long today = DATE.getTodayStartTime();
        boolean isAudio = item.type == 26 || item.type == 27;
        if (isAudio && item.hideTip) return null;
        // Sorts the time into buckets against the start of today: later than that is today, within
        // the 86,400,000 ms before it is yesterday, within 172,800,000 ms is the day before, and
        // anything older gets the continue label. Example: a read one hour before midnight, at
        // today minus 3,600,000 ms, falls in the yesterday bucket.
        if (lastRead > today) {
            return isAudio ? "今天听过" : "今天读过";
        }
        if (lastRead > today - 86400000L) {
            return isAudio ? "昨天听过" : "昨天读过";
        }
        if (lastRead > today - 172800000L) {
            return isAudio ? "前天听过" : "前天读过";
        }
        return isAudio ? "继续播放" : "继续阅读";
    }

    // ---- View callbacks ----

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check is posted so it runs after the view is laid out and positioned. An exposure is
        // reported when the view is shown, has an item id, has its top-left inside the display,
        // and more than 5 s have passed since the last report for this BookEvent.
        post(new Runnable() {
            @Override
            public void run() {
                if (isShown() && bookEvent != null && !TextUtils.isEmpty(bookEvent.getItemId())) {
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    if (location[0] >= 0 && location[0] <= DeviceInfor.DisplayWidth()
                            && location[1] >= 0 && location[1] <= DeviceInfor.DisplayHeight()) {
                        bookEvent.setAttachToWindowTime(System.currentTimeMillis());
                        if (bookEvent.getAttachToWindowTime() - bookEvent.getLastExposeTime() > 5000L) {
                            bookEvent.setLastExposeTime(System.currentTimeMillis());
                            ExposeTracker.trackExpose(bookEvent.getItemId(), bookEvent.getShowLocation(),
                                    bookEvent.getItemType(), bookEvent.getBookSource());
                            trackItemShow(bookEvent);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Tap area of the select icon, in untranslated view coordinates that hitTest compares with
        // touch positions. Example at density 1 with width 100 and cover height 106: left 100 - 10
        // - 40 = 50, top 106 - 0 - 8 - 40 = 58, right 100, bottom 106.
        if (this.hitRect != null) {
            int right = getMeasuredWidth() - RIGHT_MARGIN;
            this.hitRect.set(right - this.hitAreaSize,
                    COVER_HEIGHT_TMP - OUTER_OFFSET - TOP_MARGIN - this.hitAreaSize,
                    getMeasuredWidth(), COVER_HEIGHT_TMP);
        }
        // Everything drawn below is shifted by getDisplayRatio.
        canvas.translate(0.0f, getDisplayRatio());
        // Outside edit mode the cell shows the main cover, or the scaled cover while it moves into
        // a folder, over the optional background. In edit mode it shows the folder grid, or the
        // stateCode covers at animated positions during a folder animation, then the count badge
        // and the +N badge.
        if (!this.editMode) {
            if (this.showBackground) {
                drawBackgroundRect(canvas);
            }
            if (this.showScaledCover) {
                drawFolderCover(canvas);
            } else {
                drawMainLayer(canvas);
            }
        } else {
            if (this.showBackground) {
                drawBackgroundRect(canvas);
            } else {
                drawCoverBackground(canvas);
            }
            if (this.isAnimatingFolder) {
                drawInfoPanel(canvas);
            } else {
                drawFoldedLayers(canvas);
            }
            drawBadge(canvas);
            drawRotatingCover(canvas);
        }
        // The labels are drawn in both modes, on top of the covers.
        drawSubtitle(canvas);
        drawFooterLabel(canvas);
        drawTitle(canvas);
        if (this.drawCallback != null) {
            this.drawCallback.onStateChanged(1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width is read; the height is always the computed cell height, whatever
        // heightMeasureSpec asks for.
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        // The first measure with a positive width fills in the shared static layout; later
        // measures, even with another width, keep it and only redo the per-view values. Example at
        // density 1 with width 100: cover 80 x 106, folder cover (80 - 18) >> 1 = 31 wide and 41
        // tall, WIDTH_RATIO 0.3875, cell height 179.
        if (size > 0 && GRID_SIZE == -1) {
            int coverWidth = size - LEFT_MARGIN - RIGHT_MARGIN;
            COVER_WIDTH = coverWidth;
            COVER_HEIGHT_TMP = coverWidth * 4 / 3;
            CONTENT_HEIGHT = (CONTENT_WIDTH = coverWidth - SMALL_GAP * 2 - SMALL_GAP_ALT * 2 - ZERO_PADDING
                    - BADGE_GAP_SMALL - BADGE_GAP_TINY >> 1) * 4 / 3;
            SPACING = OUTER_OFFSET;
            ROW_HEIGHT = this.measuredTop = computeTop();
            ICON_X = size >> 1;
            WIDTH_RATIO = (float) CONTENT_WIDTH / COVER_WIDTH;
            GRID_SIZE = CONTENT_CENTER_Y = getContentHeight();
            CONTENT_BOTTOM = size;
            this.measuredBottom = computeBottom();
            FIRST_COLUMN_CENTER_X = LEFT_MARGIN + SMALL_GAP + BADGE_GAP_TINY + (CONTENT_WIDTH >> 1);
            PANEL_HEIGHT = this.measuredBadgeOffset = computeBadgeOffset();
            // Cover area from the left margin to the right margin, and from the top margin to the
            // cell height minus the bottom margin.
            this.boundsRect = new Rect(LEFT_MARGIN, OUTER_OFFSET + TOP_MARGIN, CONTENT_BOTTOM - RIGHT_MARGIN,
                    CONTENT_CENTER_Y - BOTTOM_MARGIN);
            COVER_HEIGHT = COVER_HEIGHT_TMP;
            itemHeight = rowHeight = GRID_SIZE;
            // coverWidth is set to the whole cell width, the same value as CONTENT_BOTTOM.
            BookImageView.coverWidth = CONTENT_BOTTOM;
            folderCoverHeight = CONTENT_HEIGHT;
            // Copies the cover height and the cell width into PluginRely's shared fields.
            PluginRely.GRID_VIEW_SINGLE_BOOK_HEIGHT = COVER_HEIGHT_TMP;
            PluginRely.GRID_VIEW_IMAGE_WIDTH = CONTENT_BOTTOM;
        } else {
            // The shared layout is already set up, so only this view's values are recomputed from
            // the shared sizes.
            this.measuredTop = computeTop();
            CONTENT_CENTER_Y = getContentHeight();
            this.measuredBottom = computeBottom();
            this.measuredBadgeOffset = computeBadgeOffset();
            this.boundsRect = new Rect(LEFT_MARGIN, OUTER_OFFSET + TOP_MARGIN, CONTENT_BOTTOM - RIGHT_MARGIN,
                    CONTENT_CENTER_Y - BOTTOM_MARGIN);
        }
        // Layers built before this measure now get real bounds.
        layoutLayers();
        setMeasuredDimension(size, CONTENT_CENTER_Y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN decides whether the gesture is handled: only a press inside the select-icon
        // area returns true and so receives the rest of the gesture. On ACTION_UP still inside
        // that area, with a listener and a non-empty title, the listener gets the title. Any other
        // gesture returns false and falls to the parent.
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP && hitTest((int) event.getX(), (int) event.getY())
                    && this.clickListener != null && !TextUtils.isEmpty(this.title)) {
                this.clickListener.onClick(this.title);
            }
        } else {
            this.handlingTouch = hitTest((int) event.getX(), (int) event.getY());
        }
        return this.handlingTouch;
    }

    @Override
    public void setPressed(boolean pressed) {
        // Acts only inside an AbsViewGridBookShelf; under any other parent this override never
        // changes the pressed state. During a drag it just clears the tint. Only the child at the
        // grid's pressedPosition (its child index plus the first visible position) reacts, and
        // repeats of the current state are ignored. Pressing tints the main cover with
        // colorFilter, and releasing removes the tint.
        if (getParent() != null && getParent() instanceof AbsViewGridBookShelf) {
            AbsViewGridBookShelf parent = (AbsViewGridBookShelf) getParent();
            if (this.mainLayer == null) {
                return;
            }
            if (parent.isDragging) {
                this.mainLayer.setColorFilter(null);
                return;
            }
            if (parent.pressedPosition != parent.indexOfChild(this) + parent.getFirstVisiblePosition()) {
                return;
            }
            if (isPressed() == pressed) {
                return;
            }
            if (pressed) {
                buildColorFilter();
                this.mainLayer.setColorFilter(this.colorFilter);
            } else {
                this.mainLayer.setColorFilter(null);
            }
            this.mainLayer.setPressedState(pressed);
            super.setPressed(pressed);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // A visibility change cancels any running animation. The main cover's press tint is
        // cleared on every call; INVISIBLE pauses the main cover and VISIBLE resumes it, while
        // GONE does neither.
        if (getVisibility() != visibility) {
            clearAnimation();
        }
        if (this.mainLayer != null) {
            this.mainLayer.setColorFilter(null);
            if (INVISIBLE == visibility) {
                this.mainLayer.pause();
            } else if (visibility == VISIBLE) {
                this.mainLayer.resume();
            }
        }
        super.setVisibility(visibility);
    }

    // ---- Animations ----

    private class ShakeAnimation extends Animation {
        /**
         * Drives the shared fade that applyBitmap starts: each frame stores the interpolated time
         * in fadeProgress and reapplies the layer offsets.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            BookImageView view = BookImageView.this;
            view.fadeProgress = interpolatedTime;
            view.applyAnimationOffsets();
            BookImageView.this.invalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The duration is set here, so it replaces any duration set before the start; when the
            // fade ends, every layer is resumed.
            setDuration(500L);
            setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    BookImageView.this.resumeLayers();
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
     * Tweens only the background rectangle and its colour, telling animationStateListener 1 at the
     * start and 2 at the end.
     */
    protected class MoveAnimation extends Animation {
        public MoveAnimation() {
        }

        @Override
        protected void applyTransformation(float f, Transformation t) {
            BookImageView view = BookImageView.this;
            view.bgLeft = view.bgFromLeft + (view.bgToLeft - view.bgFromLeft) * f;
            view.bgRight = view.bgFromRight + (view.bgToRight - view.bgFromRight) * f;
            view.bgTop = view.bgFromTop + (view.bgToTop - view.bgFromTop) * f;
            view.bgBottom = view.bgFromBottom + (view.bgToBottom - view.bgFromBottom) * f;
            view.bgColor = Util.getColor(f, view.bgFromColor, view.bgToColor);
            ViewCompat.postInvalidateOnAnimation(BookImageView.this);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    AnimationStateListener listener = BookImageView.this.animationStateListener;
                    if (listener != null) {
                        listener.onStateChanged(2);
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    AnimationStateListener listener = BookImageView.this.animationStateListener;
                    if (listener != null) {
                        listener.onStateChanged(1);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Moves and scales the main cover between the prepareCoverMove ends while tweening the
     * background, telling moveStateListener 1 at the start and 2 at the end.
     */
    protected class ScaleMoveAnimation extends Animation {
        public ScaleMoveAnimation() {
        }

        @Override
        protected void applyTransformation(float f, Transformation t) {
            BookImageView view = BookImageView.this;
            view.coverX = view.coverFromX + (view.coverToX - view.coverFromX) * f;
            view.coverY = view.coverFromY + (view.coverToY - view.coverFromY) * f;
            view.coverScale = view.coverScaleFrom + (view.coverScaleTo - view.coverScaleFrom) * f;
            view.bgLeft = view.bgFromLeft + (view.bgToLeft - view.bgFromLeft) * f;
            view.bgRight = view.bgFromRight + (view.bgToRight - view.bgFromRight) * f;
            view.bgTop = view.bgFromTop + (view.bgToTop - view.bgFromTop) * f;
            view.bgBottom = view.bgFromBottom + (view.bgToBottom - view.bgFromBottom) * f;
            view.bgColor = Util.getColor(f, view.bgFromColor, view.bgToColor);
            BookImageView.this.invalidateLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    MoveStateListener listener = BookImageView.this.moveStateListener;
                    if (listener != null) {
                        listener.onStateChanged(2);
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    MoveStateListener listener = BookImageView.this.moveStateListener;
                    if (listener != null) {
                        listener.onStateChanged(1);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Moves the four folder covers between the snapshotAnimationStart ends and tweens the
     * background, telling moveStateListener 1 at the start and 2 at the end; drawInfoPanel draws
     * the covers at the positions it writes.
     */
    protected class FoldAnimation extends Animation {
        public FoldAnimation() {
        }

        @Override
        protected void applyTransformation(float f, Transformation t) {
            BookImageView view = BookImageView.this;
            view.layer0X = view.layer0FromX + (view.layer0ToX - view.layer0FromX) * f;
            view.layer1X = view.layer1FromX + (view.layer1ToX - view.layer1FromX) * f;
            view.layer2X = view.layer2FromX + (view.layer2ToX - view.layer2FromX) * f;
            view.layer3X = view.layer3FromX + (view.layer3ToX - view.layer3FromX) * f;
            view.layer0Y = view.layer0FromY + (view.layer0ToY - view.layer0FromY) * f;
            view.layer1Y = view.layer1FromY + (view.layer1ToY - view.layer1FromY) * f;
            view.layer2Y = view.layer2FromY + (view.layer2ToY - view.layer2FromY) * f;
            view.layer3Y = view.layer3FromY + (view.layer3ToY - view.layer3FromY) * f;
            view.bgLeft = view.bgFromLeft + (view.bgToLeft - view.bgFromLeft) * f;
            view.bgRight = view.bgFromRight + (view.bgToRight - view.bgFromRight) * f;
            view.bgTop = view.bgFromTop + (view.bgToTop - view.bgFromTop) * f;
            view.bgBottom = view.bgFromBottom + (view.bgToBottom - view.bgFromBottom) * f;
            view.bgColor = Util.getColor(f, view.bgFromColor, view.bgToColor);
            BookImageView.this.invalidateLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    MoveStateListener listener = BookImageView.this.moveStateListener;
                    if (listener != null) {
                        listener.onStateChanged(2);
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    MoveStateListener listener = BookImageView.this.moveStateListener;
                    if (listener != null) {
                        listener.onStateChanged(1);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }
}
