/*
 * Shows the popup menu that sits over a text selection in the reader, with actions for highlight
 * colours, underline or erase, note, copy, error report, share and dictionary lookup, plus a row
 * of emoji reactions and an area for dictionary results. The constructor records the anchor and
 * sets the shared plugin status and translateDone. The setters must run before build, which
 * inflates the menu, wires every button to one click listener and keeps the menu invisible.
 * setDictText starts a lookup whose DictTranslateWordListener fills dictContainer and sets
 * translateDone. The layout listener added by setParams waits for that flag, then sizes, places,
 * shows and animates the menu.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.dict.DictParaphrasisInfo;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.DictHighlightLinearLayout;
import com.torbedor.iReader.idea.ParagraphExpressionManager;
import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.idea.bean.ParagraphExpression;
import com.torbedor.iReader.plugin.Dict2Plugin;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.plugin.DictPluginImpl;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.ConnectivityChecker;
import com.torbedor.iReader.tools.DeviceFlags;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.util.List;

import org.json.JSONObject;

/**
 * Popup window for a reader text selection. Button taps are reported as OnHighlightClickListener
 * menu ids, and emoji taps go to a ParagraphExpressionManager.EmojiClickListener.
 */
@SuppressLint("ViewConstructor")
public class WindowReadHighlight extends AbsWindow {
	/**
	 * Tags set on the dictionary source views in build, so the shared dictClickListener can tell
	 * which view was tapped.
	 */
	public static final int DICT_ICIBA_FLAG = 4;
	public static final int DICT_BAIKE_FLAG = 3;
	public static final int DICT_YD_FLAG = 5;

	/**
	 * Plugin states written by checkDictPlugins and read by the switch in build to decide which
	 * dictionary views are shown.
	 */
	public static final int DICT_STATUS_UNINSTALL = 1;
	public static final int DICT_STATUS_UPDATE = 2;
	public static final int DICT_STATUS_INSTALLED_OLD = 3;
	public static final int DICT_STATUS_INSTALLED = 4;

	/**
	 * Values for dictPosition: menu above the selection, below it, or centred on screen.
	 * loadPopAnimation picks the open animation from this value.
	 */
	public static final int SHOW_WINDOW_POS_TOP = 0;
	public static final int SHOW_WINDOW_POS_BOTTOM = 1;
	public static final int SHOW_WINDOW_POS_MIDDLE = 2;

	/**
	 * Static, so every instance shares it; each constructor overwrites it through checkDictPlugins
	 * before its own build reads it.
	 */
	public static int mInstallDictStatus;

	/**
	 * Padding for an unselected colour swatch, and on the next line for the selected one;
	 * updateColorSelection applies exactly one selected padding at a time.
	 */
	public final int defalutColorPadding = APP.getResources().getDimensionPixelOffset(R.dimen.highlight_color_padding);
	public final int selectedColorPadding = APP.getResources().getDimensionPixelOffset(R.dimen.highlight_color_selected_padding);
	private ImageView colorSelectorView;
    private RelativeLayout colorLayout;
	private ImageView orangeColorView;
	private ImageView greenColorView;
	private ImageView blueColorView;
	private ImageView purpleColorView;
	private TextView lineClearView;
	private RelativeLayout dictLayout;
	private View dictPointView;
	private TextView dictView;
	private TextView noteView;
	private TextView copyView;
	private TextView errorView;
	private TextView shareView;
	private ImageView panView;
	private View backView;
	private HorizontalScrollView iconScrollView;
	private LinearLayout iconContainer;

	/**
	 * Root of the inflated menu. It stays INVISIBLE until setParams's layout pass has sized and
	 * positioned it.
	 */
	View menuView;
	private TwoPointF anchorPoint;
	private int sourceOffset;
	private int extraOffset;
	/**
	 * One of SHOW_WINDOW_POS_*. It is set in the constructor and final only after setParams
	 * computes the placement.
	 */
	int dictPosition;
	/**
	 * 68dp in pixels, computed in the constructor so build can use it as the initial layout
	 * height.
	 */
	private int menuHeight;
	private int anchorCenterY;
	/**
	 * Current highlight colour, compared against the four swatch constants; any other value is
	 * treated as orange.
	 */
	private int paintColor;
	private boolean showRubber;
	/**
	 * Set only by the seven-argument constructor; makes the line/clear button report
	 * MENU_ID_COLOR_LINE instead of a colour.
	 */
	private boolean isLineMode;
	/**
	 * True while the one-time scroll hint animation runs; the touch overrides swallow input during
	 * that time.
	 */
	private boolean isGuiding;
	private boolean dictInstalled;
	
	/**
	 * Placement results. setParams writes them, and its layout pass overwrites them.
	 */
	int menuX;
	int menuTop;
	int totalHeight;
	int maxWidth;
	private static final int DEFAULT_HEIGHT_DP = 68;
	private static final int ANIMATION_DURATION = 400;
	private static final int GUIDE_ANIMATION_DURATION = 1000;
	DictHighlightLinearLayout dictMidLayout;
	ScrollView dictScrollView;
	LinearLayout dictContainer;
	private TextView dictTitleView;
	private TextView baikeView;
	private TextView dictTextView;
	private TextView baiduView;
	View dictSearchView;
	View dictByView;
	/**
	 * Final menu width: the measured width, unless that exceeds the clamped maxWidth.
	 */
	int menuWidth;
	ShowGuideListener guideListener;
	private ParagraphExpression expression;
	private ParagraphExpressionManager.EmojiClickListener expressionListener;
	private boolean dictGuide;
	Animation popOpenAnimation;
	/**
	 * Gate for setParams's global layout listener, which does nothing until this is true.
	 * checkDictPlugins sets it true when no dictionary is installed, so the menu can appear
	 * without waiting for a translation.
	 */
	boolean translateDone;
	/**
	 * Ids passed to onClick. They are not in visual order, and MENU_ID_COLOR_LINE is 11.
	 */
	public interface OnHighlightClickListener {
		public int  MENU_ID_PAN = 0;
		public int  MENU_ID_COLOR_ORGANGE = 1;
		public int  MENU_ID_COLOR_GREEN = 2;
		public int  MENU_ID_COLOR_BLUE = 3;
		public int  MENU_ID_COLOR_PURPLE = 4;
		public int  MENU_ID_COLOR_LINE = 11;
		public int  MENU_ID_RUBBER = 5;
		public int  MENU_ID_NOTE = 6;
		public int  MENU_ID_COPY = 7;
		public int  MENU_ID_ERROR = 8;
		public int  MENU_ID_SHARE = 9;
		public int  MENU_ID_DICT = 10;
		
		void onClick(int menuId);
	}

	/**
	 * Called once per layout pass in setParams, just before the menu is shown; bottom is true when
	 * menuTop lies in the lower half of the screen.
	 */
	public interface ShowGuideListener {
        /**
         * 当整个ViewTree加载完毕的时候
         */
		void onGlobalLayoutCompleted(boolean bottom, View menu);
	}

	/**
	 * Called by menuClickListener without a null check, so it must be set before the user can tap
	 * a menu button.
	 */
	private OnHighlightClickListener highlightListener;
	
	/**
	 * Maps the tapped view's id to a menu id and reports it. An id not listed here falls through
	 * with 0, which equals MENU_ID_PAN.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			int menuId = 0;
			int id = v.getId();

			if (id == R.id.tex_read_highlight_pan) {
				menuId = OnHighlightClickListener.MENU_ID_PAN;
			}else if (id == R.id.highlight_color_selector) {
				// 只展开颜色选择，不回调菜单点击
				updateColorSelection();
				showColorPicker();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}else if (id == R.id.tex_read_highlight_orange) {
				// Each swatch stores its own colour constant. A later tap on the line/clear button
				// (outside rubber and line mode) then reports this colour through the switch
				// below.
				paintColor = -36352;
				updateColorSelection();
				menuId = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
			}else if (id == R.id.tex_read_highlight_green) {
				paintColor = -11093194;
				updateColorSelection();
				menuId = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
			}else if (id == R.id.tex_read_highlight_blue) {
				paintColor = -12408335;
				updateColorSelection();
				menuId = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
			}
			else if (id == R.id.tex_read_highlight_purple) {
				paintColor = -6004769;
				updateColorSelection();
				menuId = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
			}

			else if (id == R.id.tex_read_highlight_line_clear) {
				// Rubber mode takes priority over line mode and colour: the same button then
				// reports MENU_ID_RUBBER.
				if (showRubber) {
					menuId = OnHighlightClickListener.MENU_ID_RUBBER;
				} else {

					if (isLineMode)
						menuId = OnHighlightClickListener.MENU_ID_COLOR_LINE;
					else {
						// 按当前画笔颜色回调对应的颜色菜单
						switch (paintColor) {
							case -6004769:
								menuId = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
								break;
							case -12408335:
								menuId = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
								break;
							case -11093194:
								menuId = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
								break;
							default:
								menuId = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
								break;
						}
					}
				}
			}
			else if (id == R.id.tex_read_highlight_note) {
				menuId = OnHighlightClickListener.MENU_ID_NOTE;
			}
			else if (id == R.id.tex_read_highlight_copy) {
				menuId = OnHighlightClickListener.MENU_ID_COPY;
			}
			else if (id == R.id.tex_read_highlight_err) {
				menuId = OnHighlightClickListener.MENU_ID_ERROR;
			}else if (id == R.id.tex_read_highlight_share) {
				menuId = OnHighlightClickListener.MENU_ID_SHARE;
			}else if (id == R.id.tex_read_highlight_dict_layout) {
				menuId = OnHighlightClickListener.MENU_ID_DICT;
			}

			// The colour cases fall through to this call too, so a swatch tap both changes
			// paintColor and reports the colour id.
			highlightListener.onClick(menuId);

			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};
	
	/**
	 * Set through setDictListener. build attaches it only if it is already non-null at that point.
	 */
	private View.OnClickListener dictClickListener;
	private void hideColorSelector(){
		colorSelectorView.setVisibility(View.GONE);
	}
	
	/**
	 * Looks up each emoji's layout by its "emoji_<id>" tag and binds the current count. Emojis
	 * with no layout (invalid ones are never added) or no count are skipped. Does nothing until an
	 * expression is bound.
	 */
	private void refreshEmojiNums() {
		if (expression == null) return;
		
		for (ParagraphEmoji emoji : ParagraphEmoji.getEmojiList()) {
			EmojiLayout elayout = (EmojiLayout) iconContainer.findViewWithTag("emoji_" + emoji.id);
			if (elayout == null) continue;
			
			ParagraphExpression.EmojiNum num = expression.getEmojiNum(emoji.id);
			if (num == null) continue;
			elayout.bindEmojiNum(num);
		}
	}
	
	/**
	 * TOP loads the animation that opens from the bottom and BOTTOM the one from the top. MIDDLE
	 * keeps the animation already in popOpenAnimation, which is build's default or one loaded
	 * earlier.
	 */
	final void loadPopAnimation(){
		dictMidLayout.setPosition(dictPosition);
		switch (dictPosition) {
		case SHOW_WINDOW_POS_TOP:
			popOpenAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_bottom);
			popOpenAnimation.setDuration(300);
			break;
		case SHOW_WINDOW_POS_BOTTOM:
			popOpenAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
			popOpenAnimation.setDuration(300);
			break;
		}
	}

	/**
	 * One-time hint, remembered under "guideHighlight". If the icon row is wider than its scroll
	 * view, it slides left by the overflow and back. The preference is written only when the
	 * animation ends, so a row that fits leaves the hint pending for a later menu.
	 */
	private void showDictGuide(){
		isGuiding = false;
		if (!SPHelperTemp.getInstance().getBoolean("guideHighlight", false)){
			// Posted so the row and scroll view have been measured before their widths are read.
			lineClearView.post(new Runnable() {
				@Override
				public void run() {
					LinearLayout v = (LinearLayout) lineClearView.getParent();
					HorizontalScrollView p = (HorizontalScrollView) v.getParent();
					// Example: a 500px row in a 360px scroll view gives diff 140, animating
					// translationX 0 → -140 → 0 over 1000 ms.
					float diff = v.getWidth() - p.getWidth();
					if (diff > 0) {
						ObjectAnimator anim = ObjectAnimator.ofFloat(v, "translationX",
								new float[] { 0, -diff, 0 });
						anim.setDuration(GUIDE_ANIMATION_DURATION);
						anim.addListener(new AnimatorListenerAdapter() {

							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								isGuiding = false;
								SPHelperTemp.getInstance().setBoolean("guideHighlight", true);
							}
						});
						anim.start();
						isGuiding = true;
					}
				}
			});
		}
	}

	@Override
	public void build(int layout) {
		super.build(layout);
		// Default animation loaded before placement is known; loadPopAnimation replaces it for TOP
		// and BOTTOM.
		popOpenAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
		popOpenAnimation.setDuration(300);
		disableAnimation();
		menuView = RelativeLayout.inflate(getContext(), R.layout.read_highlight_menu, null);
		menuView.setVisibility(View.INVISIBLE);
		// Width wraps its content and height starts at menuHeight; setParams later replaces these
		// with the computed size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, menuHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		menuView.setLayoutParams(params);

		panView = (ImageView) menuView.findViewById(R.id.tex_read_highlight_pan);
		iconScrollView = (HorizontalScrollView) menuView.findViewById(R.id.highlight_icon_scroll_layout);
		iconContainer = (LinearLayout) menuView.findViewById(R.id.highlight_icon_scroll_inner);

		colorSelectorView = (ImageView) menuView.findViewById(R.id.highlight_color_selector);
		colorLayout = (RelativeLayout) menuView.findViewById(R.id.color_layout);
		orangeColorView = (ImageView) menuView.findViewById(R.id.tex_read_highlight_orange);
		greenColorView = (ImageView) menuView.findViewById(R.id.tex_read_highlight_green);
		blueColorView = (ImageView) menuView.findViewById(R.id.tex_read_highlight_blue);
		purpleColorView = (ImageView) menuView.findViewById(R.id.tex_read_highlight_purple);

		lineClearView = (TextView) menuView.findViewById(R.id.tex_read_highlight_line_clear);

		noteView = (TextView) menuView.findViewById(R.id.tex_read_highlight_note);
		copyView = (TextView) menuView.findViewById(R.id.tex_read_highlight_copy);
		errorView = (TextView) menuView.findViewById(R.id.tex_read_highlight_err);
		shareView = (TextView) menuView.findViewById(R.id.tex_read_highlight_share);

		dictLayout = (RelativeLayout) menuView.findViewById(R.id.tex_read_highlight_dict_layout);
		dictPointView = menuView.findViewById(R.id.tex_read_highlight_dict_point);
		dictView = (TextView) menuView.findViewById(R.id.tex_read_highlight_dict);

		baikeView = (TextView) menuView.findViewById(R.id.tex_read_highlight_baike);
		dictMidLayout = (DictHighlightLinearLayout) menuView.findViewById(R.id.layout_read_hight_mid);
		
		dictScrollView = (ScrollView) menuView.findViewById(R.id.dict_scroll);
		dictContainer = (LinearLayout) menuView.findViewById(R.id.layout_dict);
		dictTitleView = (TextView) menuView.findViewById(R.id.dict_title);
		dictSearchView = menuView.findViewById(R.id.dict_search_rl);
		baiduView = (TextView) menuView.findViewById(R.id.dict_baidu);
		dictByView = menuView.findViewById(R.id.dict_by);
		dictTextView = (TextView) dictByView.findViewById(R.id.dict_text);
		dictByView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// 20dp square bounds are required because setCompoundDrawables uses a drawable's bounds as
		// given.
		int widthHeight = Util.dipToPixel(getContext(), 20);

		Drawable draw = getResources().getDrawable(R.drawable.icon_hignlight_idea2);
		draw.setBounds(0, 0, widthHeight, widthHeight);
		noteView.setCompoundDrawables(null, draw, null, null);

		Drawable draw2 = getResources().getDrawable(R.drawable.icon_hignlight_share2);
		draw2.setBounds(0, 0, widthHeight, widthHeight);
		shareView.setCompoundDrawables(null, draw2, null, null);
		
		List<ParagraphEmoji> emojis = ParagraphEmoji.getEmojiList();
		if (emojis != null) {
			// Walks the list backwards and inserts each view at index 0, so the emojis end up in
			// list order ahead of the layout's own icons. Example: A, B, C → C; B, C; A, B, C.
			for (int i = emojis.size() - 1; i >= 0; i--) {
				final ParagraphEmoji emoji = emojis.get(i);
				if (emoji.isValid()) {
					EmojiLayout emojiLayout = new EmojiLayout(iconContainer.getContext());
					emojiLayout.bindEmoji(emoji);
					
					emojiLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						@SensorsDataInstrumented
						public void onClick(View view) {
							// Taps within 600 ms of a previous one are dropped.
							if (PluginRely.inQuickClick(600)) {
							      SensorsDataAutoTrackHelper.trackViewOnClick(view);
								return;
							}

							if (expression == null) {
							      SensorsDataAutoTrackHelper.trackViewOnClick(view);
								return;
							}
							if (!ConnectivityChecker.isConnected()) {
								PluginRely.showToast("网络异常");
							      SensorsDataAutoTrackHelper.trackViewOnClick(view);
								return;
							}
							
							// A user holds at most one active emoji per expression. A repeat tap
							// on the already-voted emoji is ignored. Otherwise the old vote is
							// withdrawn, e.g. clickNum 12 with userNum 1 becomes 11 with userNum
							// 0, before the new emoji gets +1 on both counts.
							ParagraphExpression.EmojiNum activeNum = expression.getActiveEmojiNum();
							if (activeNum != null) {
								if (activeNum.mEmoji == emoji && activeNum.userNum > 0) {
								      SensorsDataAutoTrackHelper.trackViewOnClick(view);
									return;
								}
								activeNum.clickNum -= activeNum.userNum;
								activeNum.userNum = 0;
								expression.mActiveEmojiId = 0;
							}
							
							ParagraphExpression.EmojiNum emojiNum = expression.getEmojiNum(emoji.id);
							emojiNum.clickNum ++;
							emojiNum.userNum ++;
							expression.mActiveEmojiId = emoji.id;
							
							MineRely.animEmojiIcon(((EmojiLayout)view).emojiView);
							
							// Analytics failures are swallowed so they cannot block the callback
							// below.
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("block", "item");
								jsonObject.put("position", "阅读页长按提示");
								jsonObject.put("button", emoji.desc);
								SensorsTracker.track2("click_Item", jsonObject);
							} catch (Exception ignore) {}
						     
							// expressionListener comes from setOnParagraphExpressionClickListener
							// and must be set before an emoji can be tapped.
							expressionListener.onEmojiClick(view, expression, emoji);
							refreshEmojiNums();
						      SensorsDataAutoTrackHelper.trackViewOnClick(view);
						}
					});
					
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
							Util.dipToPixel2(40), ViewGroup.LayoutParams.WRAP_CONTENT);
					iconContainer.addView(emojiLayout, 0, layoutParams);
					// Lets children draw beyond their own bounds within the row.
					iconContainer.setClipChildren(false);
				}
			}
		}

		dictMidLayout.setAnchor(anchorPoint);
		dictSearchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
			      SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// The two dictionary source views share one listener and are told apart by these tags.
		baiduView.setText(R.string.high_line_dict_baidu);
		baiduView.setTag(Integer.valueOf(DICT_YD_FLAG));
		baikeView.setTag(Integer.valueOf(DICT_BAIKE_FLAG));
		if(dictClickListener != null){
			baiduView.setOnClickListener(dictClickListener);
			baikeView.setOnClickListener(dictClickListener);
		}
		// The same view acts as either the clear button or the underline button, with the matching
		// label and icon; menuClickListener uses showRubber to choose the id it reports.
		if (showRubber) {
			lineClearView.setText(APP.getString(R.string.read_clear));
			lineClearView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.icon_hignlight_rubber), null, null);
		} else {
			lineClearView.setText(APP.getString(R.string.read_line));
			lineClearView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.icon_hignlight_line), null, null);
		}

		// INSTALLED hides the dictionary entry button and shows the extra lookup view. UPDATE and
		// INSTALLED_OLD show the entry with its point marker. UNINSTALL or any other value shows
		// the entry without the marker and hides the lookup view.
		switch (mInstallDictStatus) {
		case DICT_STATUS_INSTALLED:
			TaskMgr.getInstance().addFeatureTask(1);
				dictLayout.setVisibility(View.GONE);
			dictView.setVisibility(View.GONE);
			dictPointView.setVisibility(View.GONE);

			baiduView.setVisibility(View.VISIBLE);
			break;
		case DICT_STATUS_INSTALLED_OLD:
		case DICT_STATUS_UPDATE:
			dictView.setVisibility(View.VISIBLE);
			dictPointView.setVisibility(View.VISIBLE);

			baiduView.setVisibility(View.VISIBLE);
			break;
		case DICT_STATUS_UNINSTALL:
		default:
			dictView.setVisibility(View.VISIBLE);
			dictPointView.setVisibility(View.GONE);

			baiduView.setVisibility(View.GONE);
			break;
		}

		hideColorSelector();
		// Uses the dictPosition passed to the constructor; setParams calls it again once the real
		// position is known.
		loadPopAnimation();
		panView.setOnClickListener(menuClickListener);
		colorSelectorView.setOnClickListener(menuClickListener);
		orangeColorView.setOnClickListener(menuClickListener);
		greenColorView.setOnClickListener(menuClickListener);
		blueColorView.setOnClickListener(menuClickListener);
		purpleColorView.setOnClickListener(menuClickListener);
		lineClearView.setOnClickListener(menuClickListener);
		dictLayout.setOnClickListener(menuClickListener);

		noteView.setOnClickListener(menuClickListener);
		copyView.setOnClickListener(menuClickListener);
		errorView.setOnClickListener(menuClickListener);
		shareView.setOnClickListener(menuClickListener);

		addRoot(menuView);
		// 控制高亮去纠错显示
		if(!dictInstalled){
			errorView.setVisibility(View.GONE);
		}
		
		showDictGuide();
	}

	/**
	 * Only affects builds that run after this call.
	 */
	public void setDictListener(View.OnClickListener click) {
		this.dictClickListener = click;
	}

	public void hideError() {
		if (errorView != null)
			errorView.setVisibility(View.GONE);
	}

	public void hideShare() {
		shareView.setVisibility(View.GONE);
	}

	/**
	 * While the hint animation runs, every touch is kept from the menu's children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isGuiding)
			return true;
		return super.onInterceptTouchEvent(event);
	}

	public void setSelfOnGlobalLayoutListener(ShowGuideListener listener) {
		this.guideListener = listener;
	}

	/**
	 * While the hint runs, touches inside the menu are consumed; touches outside still go to the
	 * base window.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isGuiding)
			if (contains(event.getX(), event.getY()))
				return true;

		return super.onTouchEvent(event);
	}

	/**
	 * Tests the point against menuView's bounds in its parent's coordinates; the floats are
	 * truncated to int first.
	 */
	@Override
	protected boolean contains(float x, float y) {
		Rect rect = new Rect(menuView.getLeft(), menuView.getTop(), menuView.getRight(), menuView.getBottom());
		return rect.contains((int) x, (int) y);
	}

	@Override
	public void onEnterAnimation() {

	}

	@Override
	public void onCloseAnimation() {

	}

	public void setOnParagraphExpressionClickListener(ParagraphExpressionManager.EmojiClickListener listener) {
		this.expressionListener = listener;
	}

	/**
	 * If called before build, there are no emoji layouts yet and the refresh finds nothing; counts
	 * are bound on a later call.
	 */
	public void bindParagraphExpressions(ParagraphExpression expression) {
		this.expression = expression;
		refreshEmojiNums();
	}

	/**
	 * Vertical cell with a 20dp icon above a count label, spaced 5dp apart, used for each emoji in
	 * the icon row.
	 */
	private static class EmojiLayout extends LinearLayout {
		private ImageView emojiView;
		private TextView countView;

		public EmojiLayout(Context context) {
			super(context);
			initViews(context);
		}

		private void initViews(Context context) {
			final int padding2 = Util.dipToPixel2(5);
			final int emojiSize = Util.dipToPixel2(20);

			setOrientation(LinearLayout.VERTICAL);
			setClipChildren(false);

			emojiView = new ImageView(context);
			emojiView.setScaleType(ImageView.ScaleType.FIT_XY);
			LayoutParams emojiParams = new LayoutParams(emojiSize, emojiSize);
			emojiParams.gravity = Gravity.CENTER_HORIZONTAL;
			addView(emojiView, emojiParams);

			countView = new TextView(context);
			countView.setText("0");
			countView.setGravity(Gravity.CENTER_HORIZONTAL);
			countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			countView.setTextColor(Color.WHITE);
			LayoutParams countParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			countParams.topMargin = padding2;
			addView(countView, countParams);
		}

		public void bindEmoji(ParagraphEmoji emoji) {
			// The tag must match the "emoji_<id>" lookup in refreshEmojiNums.
			setTag("emoji_" + emoji.id);
			emojiView.setImageBitmap(emoji.getBitmap());
		}

		public void bindEmojiNum(ParagraphExpression.EmojiNum num) {
			// Counts above 999 show as "999+", e.g. 1000 → "999+". The label turns orange-red when
			// the user has voted for this emoji.
			countView.setText(num.clickNum > 999 ? "999+" : String.valueOf(num.clickNum));
			countView.setTextColor(num.userNum > 0 ? 0xFFFF5A00 : Color.WHITE);
		}
	}

	/**
	 * Replaces the selector icon with the four swatches. It widens menuView by four swatch steps,
	 * capped at maxWidth, slides the following buttons in from the left and reveals the swatches
	 * one after another.
	 */
	private void showColorPicker() {
		colorSelectorView.setVisibility(View.GONE);
        colorLayout.setVisibility(View.VISIBLE);

		orangeColorView.setVisibility(View.VISIBLE);
		greenColorView.setVisibility(View.INVISIBLE);
		blueColorView.setVisibility(View.INVISIBLE);
		purpleColorView.setVisibility(View.INVISIBLE);

		final DecelerateInterpolator fast_out_slow_in = new DecelerateInterpolator();
		// One swatch step is diameter plus left margin; e.g. 24 + 8 = 32px, so the menu grows by
		// 128px unless that passes maxWidth.
		float offset = APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_diameter)
				+ APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_margin_left);
		ViewGroup.LayoutParams dictLayoutParams = menuView.getLayoutParams();

		if (dictLayoutParams != null) {
			dictLayoutParams.width += offset * 4;
			dictLayoutParams.width = Math.min(dictLayoutParams.width, maxWidth);
			menuView.setLayoutParams(dictLayoutParams);
		}

		// One-shot flags so each swatch animation starts once, however many frames pass its
		// threshold.
		final boolean[] shown = new boolean[] { false, false, false, false };

		// 橙色淡入
		final ObjectAnimator orangeAlphaAnim = ObjectAnimator.ofFloat(orangeColorView, "alpha",
				new float[] { 0, 1 });
		orangeAlphaAnim.setInterpolator(fast_out_slow_in);
		orangeAlphaAnim.setDuration(100);

		// 绿色、蓝色、紫色各平移一个色块宽度进入
		final ObjectAnimator greenTransAnim = ObjectAnimator.ofFloat(greenColorView,
				"translationX", new float[] { -offset, 0 });
		greenTransAnim.setInterpolator(fast_out_slow_in);
		greenTransAnim.setDuration(100);

		final ObjectAnimator blueTransAnim = ObjectAnimator.ofFloat(blueColorView,
				"translationX", new float[] { -offset, 0 });
		blueTransAnim.setInterpolator(fast_out_slow_in);
		blueTransAnim.setDuration(100);

		final ObjectAnimator purpleTransAnim = ObjectAnimator.ofFloat(purpleColorView,
				"translationX", new float[] { -offset, 0 });
		purpleTransAnim.setInterpolator(fast_out_slow_in);
		purpleTransAnim.setDuration(100);

		// 其余菜单项平移四个色块宽度
		final ObjectAnimator lineClearTaranAnim = ObjectAnimator.ofFloat(lineClearView,
				"translationX", new float[] { -offset * 4, 0 });
		final ObjectAnimator copyTranAnim = ObjectAnimator.ofFloat(copyView,
				"translationX", new float[] { -offset * 4, 0 });
		final ObjectAnimator errTranAnim = ObjectAnimator.ofFloat(errorView,"translationX", new float[] { -offset * 4, 0 });

		final AnimatorSet set = new AnimatorSet();
		// The set's duration and interpolator apply to its own children; the swatch animators are
		// started separately and keep their 100 ms.
		set.setDuration(ANIMATION_DURATION);
		set.setInterpolator(fast_out_slow_in);

		AnimatorSet.Builder setBuilder = set.play(lineClearTaranAnim).with(copyTranAnim);
		// Only buttons that are currently visible are added to the slide.
		if (dictLayout.getVisibility() == View.VISIBLE) {
			setBuilder.with(ObjectAnimator.ofFloat(dictLayout, "translationX", new float[] { -offset * 4, 0 }));
		}
		if (baikeView.getVisibility() == View.VISIBLE) {
			setBuilder.with(ObjectAnimator.ofFloat(baikeView, "translationX", new float[] { -offset * 4, 0 }));
		}
        setBuilder.with(errTranAnim);

		// Driven by the line/clear slide. Orange starts on the first frame, green after a quarter,
		// blue after half and purple after three quarters. The else-if chain starts at most one
		// swatch per frame.
		lineClearTaranAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {  
			@Override  
			public void onAnimationUpdate(ValueAnimator animation) {    
				float frac = animation.getAnimatedFraction();
				if (!shown[0]) {
					shown[0] = true;
					orangeAlphaAnim.start();
					orangeColorView.setVisibility(View.VISIBLE);
				} else if (!shown[1] && frac > 0.25) {
					shown[1] = true;
					greenTransAnim.start();
					greenColorView.setVisibility(View.VISIBLE);
				} else if (!shown[2] && frac > 0.5) {
					shown[2] = true;
					blueTransAnim.start();
					blueColorView.setVisibility(View.VISIBLE);
				} else if (!shown[3] && frac > 0.75) {
					shown[3] = true;
					purpleTransAnim.start();
					purpleColorView.setVisibility(View.VISIBLE);
				}
			}  
		});
		set.start();
	}

	/**
	 * Resets all four swatches, then marks the one matching paintColor; an unknown colour marks
	 * orange.
	 */
	private void updateColorSelection() {
		orangeColorView.setSelected(false);
		orangeColorView.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);
		greenColorView.setSelected(false);
		greenColorView.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);
		blueColorView.setSelected(false);
		blueColorView.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);
		purpleColorView.setSelected(false);
		purpleColorView.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);

		switch (paintColor) {
		case -12408335:
			blueColorView.setSelected(true);
			blueColorView.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
			break;
		case -11093194:
			greenColorView.setSelected(true);
			greenColorView.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
			break;
		case -6004769:
			purpleColorView.setSelected(true);
			purpleColorView.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
			break;
		default:
			orangeColorView.setSelected(true);
			orangeColorView.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
			break;
		}
	}

	/**
	 * Delegates to the eight-argument constructor, passing dictInstalled through.
	 */
	public WindowReadHighlight(Context context, TwoPointF anchorPoint, int tag,
			int anchorCenterY, int extraOffset, int menuTop, int dictPostion, boolean unused, boolean dictInstalled) {
		this(context, anchorPoint, tag, anchorCenterY, extraOffset, menuTop, dictPostion, dictInstalled);
	}

	/**
	 * Dictionary treated as installed, and line mode turned on after delegation.
	 */
	public WindowReadHighlight(Context context, TwoPointF anchorPoint, int tag,
			int anchorCenterY, int extraOffset, int menuTop, int dictPostion) {
		this(context, anchorPoint, tag, anchorCenterY, extraOffset, menuTop, dictPostion, true);
		isLineMode = true;
	}

	/**
	 * Stores the anchor, computes menuHeight, then runs checkDictPlugins, which sets the shared
	 * status and translateDone.
	 */
	public WindowReadHighlight(Context context, TwoPointF anchorPoint, int tag,
			int anchorCenterY, int extraOffset, int menuTop, int dictPostion, boolean dictInstalled) {
		super(context);
		this.anchorPoint = anchorPoint;
		sourceOffset = tag;
		this.extraOffset = extraOffset;
		menuHeight = Util.dipToPixel(APP.getAppContext(), DEFAULT_HEIGHT_DP);
		// set anchor
		this.anchorCenterY = (int) (anchorPoint.mPoint1.y + menuHeight / 2);
		this.dictPosition = dictPostion;
		checkDictPlugins();
		this.dictInstalled = dictInstalled;
	}

	/**
	 * Receives the result of one lookup and appends result views to dictContainer. All three
	 * callbacks set translateDone, which lets setParams's layout listener finish placing the menu.
	 */
	public class DictTranslateWordListener implements TranslateWordListener {
		
		private String supportBy;
		private boolean isBying;
		private String word;
		
		public DictTranslateWordListener(String dict) {
			word = dict;
		}
		
		/**
		 * Reveals the word title, the result scroll area and the credit line. The other source
		 * view is hidden when the DICT_YD_FLAG view's text contains the literal checked here.
		 */
		private void updateDictViews() {
			// 设置查询单词、词典广告Text
			if (dictTitleView != null) {
				dictTitleView.setText(word);
			}
			if(dictScrollView != null){
				dictScrollView.setVisibility(View.VISIBLE);
				dictByView.setVisibility(View.VISIBLE);
				dictTextView.setText(supportBy);
				if (dictTitleView != null) {
					dictTitleView.setVisibility(View.VISIBLE);
					if (baikeView != null) {
						if (baiduView.getText().toString().contains("百科")) {
							baikeView.setVisibility(View.GONE);
						} else {
							baikeView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			
		}
		
		/**
		 * Adds one item per spelling: a bracketed pronunciation line, then the meanings separated
		 * by newlines. Each meaning gets its example from mWords at the same index unless isBying
		 * is set. Each non-empty extra field follows on its own line after a fixed label. Empty
		 * parts are hidden.
		 */
		private void addSpellViews(DictParaphrasisInfo.CCMeanInfo info) {
			if (info.mSpells == null) return;
			for (int size = 0; size < info.mSpells.length; size++) {
				DictParaphrasisInfo.CCSpell sp = info.mSpells[size];
				View dictItemv = View.inflate(getContext(),
						R.layout.read_highlight_dict_item, null);
				TextView pronView = (TextView) dictItemv.findViewById(R.id.dict_pron);
				String text = "";
				if (info != null && !TextUtils.isEmpty(sp.mSpell)) {
					text = "[" + sp.mSpell + "] ";
					pronView.setText(text);
				} else {
					pronView.setVisibility(View.GONE);
				}
				text = "";
				if (sp.mMeans != null && sp.mMeans.length > 0) {
					for (int i = 0; i < sp.mMeans.length; i++) {
						String mean = sp.mMeans[i];
						if (!TextUtils.isEmpty(mean)) {
							if (i != 0)
								text += "\n";
							text += mean;
							if (!isBying &&(!TextUtils.isEmpty(sp.mWords[i]))) {
								text += "\n";
								text += "\u4F8B\u53E5\uFF1A";
								text += sp.mWords[i];
							}
						}
					}
				}
				// 出处、反义、同义、用法、例句
				if (!TextUtils.isEmpty(sp.mPhrase)) {
					text += "\n";
					text += "\u51FA\u81EA\uFF1A";
					text += sp.mPhrase;
				}

				if (!TextUtils.isEmpty(sp.mAntonym)) {
					text += "\n";
					text += "\u53CD\u4E49\u8BCD\uFF1A";
					text += sp.mAntonym;
				}

				if (!TextUtils.isEmpty(sp.mSynonym)) {
					text += "\n";
					text += "\u540C\u4E49\u8BCD\uFF1A";
					text += sp.mSynonym;
				}

				if (!TextUtils.isEmpty(sp.mUsage)) {
					text += "\n";
					text += "\u7528\u6CD5\uFF1A";
					text += sp.mUsage;
				}

				if (!TextUtils.isEmpty(sp.mSentences)) {
					text += "\n";
					text += "\u4F8B\u53E5\uFF1A";
					text += sp.mSentences;
				}

				TextView meanView = (TextView) dictItemv.findViewById(R.id.dict_content);
				if (TextUtils.isEmpty(text)) {
					meanView.setVisibility(View.GONE);
				} else {
					meanView.setText(text);
				}

				dictContainer.addView(dictItemv);
			}
		}
		
        /**
         * Marks the lookup done and requests layout, so the waiting layout listener can run and
         * place the menu without dictionary content.
         */
        @Override
        public void TranslateError() {
    		translateDone = true;
    		dictLayout.requestLayout();
    		
    		BEvent.event("auto_exp", 0);
        }

        @Override
        public void TranslateOk(DictParaphrasisInfo info) {
        	// A null result is treated like an error but without the analytics event.
        	if (info == null) {
        		translateDone = true;
        		dictLayout.requestLayout();
        		return ;
        	}
        	
        	BEvent.event("auto_exp", 1);
        	
        	// The array of meanings takes precedence; the single mCCInfo is used only when the
        	// array is null.
        	if (info.mCCInfos != null) {
				for (int i = 0; i < info.mCCInfos.length; i++) {
					DictParaphrasisInfo.CCMeanInfo ccInfo = info.mCCInfos[i];
					if (ccInfo != null)
						addSpellViews(ccInfo);
				}
			} else if (info.mCCInfo != null && info.mCCInfo.mSpells != null) {
				addSpellViews(info.mCCInfo);
			}

			if (info.mYbsInfos != null) {
				// A divider separates the two result kinds only when the single meaning has
				// spellings.
				if (info.mCCInfo != null && info.mCCInfo.mSpells != null) {
					// Tiled horizontally into a 1px line with 5dp vertical and 12dp horizontal
					// margins.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dict_h_line);
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					bd.setTileModeX(Shader.TileMode.REPEAT);
					bd.setDither(true);

					LinearLayout.LayoutParams vparam = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 1);

					vparam.topMargin = Util.dipToPixel(getContext(), 5);
					vparam.bottomMargin = Util.dipToPixel(getContext(), 5);
					vparam.leftMargin = Util.dipToPixel(getContext(), 12);
					vparam.rightMargin = Util.dipToPixel(getContext(), 12);

					View lineV = new View(getContext());
					lineV.setBackgroundDrawable(bd);
					lineV.setLayoutParams(vparam);
					dictContainer.addView(lineV, vparam);
				}

				// A word count above zero switches each item's language icon.
				boolean isEng = StringUtil.wordCount(word) > 0;

				for (DictParaphrasisInfo.DictYbsInfo ybs : info.mYbsInfos) {
					View dictItemv = View.inflate(getContext(),
							R.layout.read_highlight_dict_item, null);

					TextView pronView = (TextView) dictItemv
							.findViewById(R.id.dict_pron);

					String text = "";
					String meanText = "";
					if (!TextUtils.isEmpty(ybs.mDjFy))
						text += "UK\uFF1A[" + ybs.mDjFy + "] ";
					if (!TextUtils.isEmpty(ybs.mKkFy))
						text += "US\uFF1A[" + ybs.mKkFy + "]";
					if (!TextUtils.isEmpty(ybs.mCoFy)) {
						text += "[" + ybs.mCoFy + "]";
					}

					// Inflection forms go after a newline, but only if at least one is present;
					// their labelled values are joined with no separator between them.
					if (info.mBxInfo != null) {
						if (!TextUtils.isEmpty(info.mBxInfo.mPast)
								|| !TextUtils.isEmpty(info.mBxInfo.mIng)
								|| !TextUtils.isEmpty(info.mBxInfo.mDone)
								|| !TextUtils.isEmpty(info.mBxInfo.mThird)
								|| !TextUtils.isEmpty(info.mBxInfo.mPl))
							text += "\n";

						if (!TextUtils.isEmpty(info.mBxInfo.mPast))
							text += "\u8FC7\u53BB\u5F0F\uFF1A" + info.mBxInfo.mPast;
						if (!TextUtils.isEmpty(info.mBxInfo.mIng))
							text += "\u8FDB\u884C\u65F6\uFF1A" + info.mBxInfo.mIng;
						if (!TextUtils.isEmpty(info.mBxInfo.mDone))
							text += "\u8FC7\u53BB\u5206\u8BCD\uFF1A" + info.mBxInfo.mDone;
						if (!TextUtils.isEmpty(info.mBxInfo.mThird))
							text += "\u7B2C\u4E09\u4EBA\u79F0\uFF1A" + info.mBxInfo.mThird;
						if (!TextUtils.isEmpty(info.mBxInfo.mPl))
							text += "\u590D\u6570\uFF1A" + info.mBxInfo.mPl;
					}
					pronView.setText(text);

					if (TextUtils.isEmpty(text)) {
						pronView.setVisibility(View.GONE);
					}
					// One block per part of speech: an optional part-of-speech line, then its
					// meanings joined with a fixed separator; e.g. meanings x and y give x,
					// separator, y.
					if (ybs.mCxsInfo != null) {
						for (int i = 0; i < ybs.mCxsInfo.length; i++) {
							DictParaphrasisInfo.DictCxsInfo cxs = ybs.mCxsInfo[i];
							if (i != 0)
								meanText += "\n";
							if (!TextUtils.isEmpty(cxs.mCx))
								meanText += cxs.mCx + "\n";
							for (int ji = 0; ji < cxs.mJxs.length; ji++) {
								meanText += cxs.mJxs[ji];
								if (ji < cxs.mJxs.length - 1)
									meanText += "\uFF1B";
							}
						}

						TextView meanView = (TextView) dictItemv
								.findViewById(R.id.dict_content);
						meanView.setText(meanText);
					}

					if (isEng) {
						ImageView img = (ImageView) dictItemv.findViewById(R.id.dict_lang);
						if (img != null)
							img.setImageResource(R.drawable.icon_dict_en);
					}
					// Items with neither pronunciation nor meanings are dropped.
					if(!TextUtils.isEmpty(text) || !TextUtils.isEmpty(meanText)){
						dictContainer.addView(dictItemv);
					}
				}
			}

			updateDictViews();
			translateDone = true;
		}
		
		public void setIsCiBa(boolean iciba){
			this.isBying = iciba;
		}
		
		public void setSupportBy(String supportBy){
			this.supportBy = supportBy;
		}

		/**
		 * Variant for plugins that build their own result view; a null view ends the lookup the
		 * same way as an error.
		 */
		@Override
		public void TranslateOk(View view) {
			if(view == null){
				translateDone = true;
        		dictLayout.requestLayout();
				return;
			}
        	BEvent.event("auto_exp", 1);
			dictContainer.addView(view);
			updateDictViews();
			translateDone = true;
		}
	}

	/**
	 * Without a plugin implementation, DictWrapper does the lookup with the default credit string
	 * and isBying set. With one, the plugin looks up and supplies its own credit. Either way, the
	 * DICT_YD_FLAG view's label is switched.
	 */
	public void setDictText(String dict, PluginRely.IDict dictImpl){
		String dictTitle = dictImpl==null?PluginRely.getAppContext().getString(R.string.high_line_dict_by):dictImpl.translateSupportBy();
		baiduView.setText(dictImpl==null? R.string.high_line_dict_baidu: R.string.yd_more_translate);
		DictTranslateWordListener listener = new DictTranslateWordListener(dict);
		listener.setIsCiBa(dictImpl==null?true:false);
		listener.setSupportBy(dictTitle);
		if(dictImpl==null){
			DictWrapper.translateWord(dict, listener);
		} else {
			dictImpl.translateWord(dict, listener);
		}
	}
	
	/**
	 * Uses the plugin_dict2 implementation only when that plugin reports itself installed.
	 */
	public void setDictText(String dict) {
		Dict2Plugin dict2Plugin = (Dict2Plugin) PluginFactory.createPlugin("plugin_dict2");
		boolean dictYdInstalled = (dict2Plugin != null && dict2Plugin.isInstall(0, false));
		setDictText(dict, dictYdInstalled?dict2Plugin.getDictImpl():null);
	}

	/**
	 * Resolves mInstallDictStatus. plugin_dict2 installed with its meta file gives INSTALLED, or
	 * UPDATE when a newer version exists and is pending. Otherwise plugin_dict is checked. Nothing
	 * found leaves UNINSTALL, which also marks translateDone true.
	 */
	private void checkDictPlugins() {
		// 查询网络单词翻译，灰色显示->白色可点击
		mInstallDictStatus = DICT_STATUS_UNINSTALL;
		Dict2Plugin dictPlugin2 = (Dict2Plugin) PluginFactory.createPlugin("plugin_dict2");
		if (dictPlugin2 != null && dictPlugin2.isInstall(0, false) && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")) {
			mInstallDictStatus = DICT_STATUS_INSTALLED;
			float curVer = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0.0F);
			final double serverVer = PluginUtil.getPluginNewestVersion("plugin_dict2");
			// UPDATE needs all three: the stored version behind the newest, a download task at the
			// plugin's path and the plugin reporting the update available.
			if (curVer < serverVer) {
				String downloadPath = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
				if (FileDownloadManager.getInstance().getTask(downloadPath) != null && dictPlugin2.isUpdateAvailable(serverVer))
					mInstallDictStatus = DICT_STATUS_UPDATE;

			}
		}

		if (mInstallDictStatus == DICT_STATUS_UNINSTALL) {
			DictPlugin dictPlugin = (DictPluginImpl) PluginFactory.createPlugin("plugin_dict");
			if (dictPlugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta") && dictPlugin.isInstall(0, false)) {

				// Compares the stored plugin_dict2 version with the newest plugin_dict2 version to
				// choose between INSTALLED_OLD and INSTALLED.
				float curVer = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0.0F);
				double serverVer = PluginUtil.getPluginNewestVersion("plugin_dict2");
				if (curVer < serverVer) {
					mInstallDictStatus = DICT_STATUS_INSTALLED_OLD;
				} else {
					mInstallDictStatus = DICT_STATUS_INSTALLED;
				}
			}
		}
        if(DICT_STATUS_UNINSTALL==mInstallDictStatus){
            translateDone = true;
        }else{
            translateDone = false;
        }
	}

	/**
	 * Returns the window coordinates of the dictionary search row.
	 */
	public int[] getNoteLocationOnScreen() {
		int[] out = new int[2];
		dictSearchView.getLocationInWindow(out);
		return out;
	}

	/**
	 * Passing false also persists "guideDict" as true.
	 */
	public void setDictGuide(boolean guide) {
		if (!guide) {
			SPHelperTemp.getInstance().setBoolean("guideDict", true);
		}
		dictGuide = guide;
	}

	public void setPaintColor(int color) {
		paintColor = color;
	}

	public void setShowRubber(boolean showRubber) {
		this.showRubber = showRubber;
	}

	public void setListener(OnHighlightClickListener listener) {
		highlightListener = listener;
	}

	public void setParams(int menuX, int dictTitleMaxLength, int maxWidth,
			int x, final TwoPointF bottom, final int screenWidth,
			final int screenHeight, int menuTop, final int margin, final int margin2) {
		this.menuX = menuX;
		this.maxWidth = maxWidth;
		menuWidth = maxWidth;
		
		// Base height before any dictionary content is added by the layout pass.
		totalHeight = Util.dipToPixel(APP.getAppContext(), DEFAULT_HEIGHT_DP);
		float menuTopTmp = bottom.mPoint1.y + menuHeight / 2;
		// An initial top outside the screen falls back to centring; e.g. screenHeight 1920 and
		// totalHeight 204 give (1716 >> 1) = 858.
		if (menuTopTmp < 0 || menuTopTmp > screenHeight) {
			menuTopTmp = (float) ((screenHeight - totalHeight)>> 1);
		}
		this.menuTop = (int) menuTopTmp;
		this.dictPosition = menuTop;
		
		
		// Ignores layout passes until translateDone. On the first pass after that, it removes
		// itself and posts the placement, so positioning happens once, after the current layout
		// finishes.
		final ViewTreeObserver viewTreeObserver = dictContainer.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(!translateDone){
					return;
				}
				viewTreeObserver.removeGlobalOnLayoutListener(this);
				IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Example at 3x density: 140dp is 420px, so a 600px result list is capped
						// at 420px inside the scroll view, and totalHeight grows by 420 plus the
						// search and credit rows.
						int scrollMaxHeight = Util.dipToPixel(getContext(),140);//内容安全高度控制 140dip

						// 调整翻译Layout高度
						if(dictContainer.getHeight() > scrollMaxHeight){
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WindowReadHighlight.this.maxWidth,scrollMaxHeight);
							params.height = scrollMaxHeight; 
							dictScrollView.setLayoutParams(params);
							dictScrollView.invalidate();
							totalHeight = totalHeight + scrollMaxHeight + dictSearchView.getHeight() + dictByView.getHeight();
						} else {
							int addHeight;
							// With the dictionary area still hidden, the menu keeps its base
							// height.
							if (dictScrollView.getVisibility() == View.VISIBLE) {
								addHeight = dictContainer.getHeight() + dictSearchView.getHeight() + dictByView.getHeight();
							} else {
								addHeight = 0;
							}
							totalHeight = totalHeight + addHeight;
						}
						
						int tem = menuView.getMeasuredWidth();
						// maxWidth is reduced to screenWidth - margin2 only when it exceeds the
						// screen width.
						WindowReadHighlight.this.maxWidth = WindowReadHighlight.this.maxWidth > screenWidth ? screenWidth - margin2 : WindowReadHighlight.this.maxWidth;
						menuWidth = WindowReadHighlight.this.maxWidth;
						if (tem <= WindowReadHighlight.this.maxWidth)
							menuWidth = tem;
						
						float _menuTop = 0, _menuBottom = 0;
						// Tries above the selection first. Example: selection top 900, totalHeight
						// 500, margin 20, margin2 40 gives 400, which is above 60, so menuTop
						// becomes 380 at POS_TOP.
						_menuTop = bottom.mPoint1.y - totalHeight;
						boolean showStandard = false;
						if (_menuTop > (margin2 + margin)) {
							// max top shows, like the top banner menu
							WindowReadHighlight.this.menuTop = (int) (_menuTop - margin);
							dictPosition = SHOW_WINDOW_POS_TOP;
							showStandard = true;

						} else {
							_menuBottom = screenHeight - margin2 - margin;
							// Here _menuTop is the menu's bottom edge if placed below the
							// selection. It fits when that is above the screen bottom minus both
							// margins, and menuTop then becomes mPoint2.y + margin.
							_menuTop = bottom.mPoint2.y + totalHeight;
							if (_menuBottom > _menuTop) {
								WindowReadHighlight.this.menuTop = (int) (_menuTop - totalHeight + margin);
								dictPosition = SHOW_WINDOW_POS_BOTTOM;
								showStandard = true;
							}
						}
						// With no room above or below, the menu is centred vertically.
						if (!showStandard) {
							// show at center.
							WindowReadHighlight.this.menuTop = (screenHeight - totalHeight) / 2;
							dictPosition = SHOW_WINDOW_POS_MIDDLE;
						}
						// Never lets the top go above 10dp, or the status bar height on tablets
						// when that is larger.
						if (WindowReadHighlight.this.menuTop <= 0) {
							int paddingConst = Util.dipToPixel2(getContext(), 10);
							WindowReadHighlight.this.menuTop = DeviceFlags.isTablet()?Math.max(paddingConst, DeviceFlags.statusBarHeight):paddingConst;
						}
						
						// Centres the menu on the selection horizontally, then clamps it. Example:
						// screenWidth 1080, menuWidth 800, pad 60 gives mxlen max(60, 140 - 120) =
						// 60, so menuX is 60.
						float menuXTmp = bottom.mPoint1.x
								+ (bottom.mPoint2.x - bottom.mPoint1.x) / 2;
						WindowReadHighlight.this.menuX = (int) (menuXTmp - menuWidth / 2);
						int[] p = DeviceFlags.getScreenLocation();
						int pad = Util.dipToPixel(getContext(), 20) + p[0];
						int mxlen = Math.max(pad, (screenWidth - menuWidth) / 2 - pad * 2);
						if (WindowReadHighlight.this.menuX < pad) {
							WindowReadHighlight.this.menuX = pad;
						} else if (WindowReadHighlight.this.menuX > mxlen) {
							WindowReadHighlight.this.menuX = mxlen;
						}
						
						// Reloads the animation now that dictPosition is final and passes the x
						// offset to the middle layout.
						dictMidLayout.setOffset(WindowReadHighlight.this.menuX);
						loadPopAnimation();
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								menuWidth, totalHeight);
						params.topMargin = WindowReadHighlight.this.menuTop;
						params.addRule(RelativeLayout.CENTER_HORIZONTAL);
						// The guide callback runs before the menu becomes visible.
						if (guideListener != null) {
							guideListener.onGlobalLayoutCompleted(WindowReadHighlight.this.menuTop > screenHeight / 2, menuView);
						}
						// Applies the computed size and top, shows the menu and plays the open
						// animation.
						if (menuView != null) {
							menuView.setLayoutParams(params);
							menuView.setVisibility(View.VISIBLE);
							menuView.startAnimation(popOpenAnimation);
						}
					}
				}, 0L);
			}
		});
	}

}
