package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayout;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

/**
 * The reader's menu window: the title bar and bottom row of WindowMenu_Bar, with the reading
 * page's own parts: a brightness panel (item 3) that reports to the ListenerBright, the night item
 * (14) whose label follows the night check, the floating listen entrance, and sideways flings
 * that turn pages through the Listener_Flying. It keeps the book it was opened on and the jump
 * slider's range and position, which the next menu takes over.
 */
public class WindowReadMenu extends WindowMenu_Bar {

    private static final int MENU_ID_BRIGHT = 3;
    private static final int MENU_ID_NIGHT = 14;

    protected int mBookId;
    protected boolean mIsOnlineBook;
    /** The current page takes a written idea. */
    protected boolean mIsNotCover;
    protected boolean mIsGiftSwitchOn;
    public int mMaxValue;
    public int mMinValue;
    public int mCurProgress;
    public boolean isImmersive;
    protected boolean mIsShowListen;
    protected boolean mIsShowFloatWindow;
    protected boolean mShowWriteChapterComment;
    protected FloatingLayout mFloatLayout;
    protected LinearLayout mJumpRemindLayout;
    protected ImageView mJumpResetButton;
    protected TextView mJumpTitleView;
    protected TextView mJumpCurrView;

    private boolean mNightCheck;
    private int mBright;
    private boolean mBrightAuto;
    private ListenerBright mListenerBright;
    private Listener_Flying mFlyListener;
    private GestureDetector mFlyDetector;
    private LinearLayout mBrightLayout;
    private CheckBox mBrightSysView;
    private TextView mListenView;

    public WindowReadMenu(Context context) {
        super(context);
    }

    public WindowReadMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgress(int max, int min, int progress) {
        mMaxValue = max;
        mMinValue = min;
        mCurProgress = progress;
    }

    /** The brightness (0-100) and the follow-the-system switch the brightness panel opens with. */
    public void initBright(int value, boolean auto) {
        mBright = value;
        mBrightAuto = auto;
    }

    public void setListenerBright(ListenerBright listener) {
        mListenerBright = listener;
    }

    public void setIsShowListen(boolean show) {
        mIsShowListen = show;
    }

    /** The listening float is on screen: the menu then offers no listen entrance of its own. */
    public void setIsShowFloatWindow(boolean show) {
        mIsShowFloatWindow = show;
    }

    public void setShowWriteChapterComment(boolean show) {
        mShowWriteChapterComment = show;
    }

    public void setFlyListener(Listener_Flying listener) {
        mFlyListener = listener;
    }

    public void setNightCheck(boolean checked) {
        mNightCheck = checked;
        if (mMenus == null) {
            return;
        }
        for (int i = 0; i < mMenus.size() && i < mMenuItemViews.size(); i++) {
            if (mMenus.get(i).mId == MENU_ID_NIGHT) {
                mMenuItemViews.get(i).setText(checked ? R.string.read_menu_day : R.string.read_menu_night);
            }
        }
    }

    @Override
    public void build(int id) {
        super.build(id);
        mBrightLayout = buildBrightPanel();
        mBrightLayout.setVisibility(GONE);
        mButtomLayout.addView(mBrightLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setNightCheck(mNightCheck);
    }

    private LinearLayout buildBrightPanel() {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel(getContext(), 16);
        panel.setPadding(padding, padding, padding, padding);
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(100);
        seekBar.setProgress(mBright);
        seekBar.setProgressDrawable(ReadMenuAdapter.getReadMenuSeekBarProgressDrawable());
        seekBar.setThumb(ReadMenuAdapter.getReadMenuSeekBarThumbDrawable());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mListenerBright != null) {
                    mBright = progress;
                    mBrightSysView.setChecked(false);
                    mListenerBright.onChangeBright(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (mListenerBright != null) {
                    mListenerBright.onSeekBright(bar.getProgress());
                }
            }
        });
        panel.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mBrightSysView = new CheckBox(getContext());
        mBrightSysView.setText(R.string.read_menu_bright_system);
        mBrightSysView.setChecked(mBrightAuto);
        mBrightSysView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (mBrightAuto == checked) {
                    return;
                }
                mBrightAuto = checked;
                if (mListenerBright != null) {
                    mListenerBright.onSwitchSys(checked);
                }
            }
        });
        panel.addView(mBrightSysView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return panel;
    }

    /** Item 3 opens or closes the brightness panel; every pick also reaches the IWindowMenu. */
    @Override
    protected void onClickMenuItem(MenuItem item, View view) {
        if (item.mId == MENU_ID_BRIGHT && mBrightLayout != null) {
            mBrightLayout.setVisibility(mBrightLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
        super.onClickMenuItem(item, view);
    }

    /**
     * Makes the floating listen entrance (shown while the menu is open) where the book can be
     * listened to and no listening float is on screen; a pick on it reaches listener with the
     * entrance's id as the view's tag. The chapter comment entry (tag 40) goes to the same
     * listener, where the book takes chapter comments.
     */
    protected void setTTSEntranceView(OnClickListener listener, int id) {
        if (mShowWriteChapterComment) {
            TextView comment = new TextView(getContext());
            comment.setText(R.string.chap_comment_hint);
            comment.setTag(40);
            comment.setOnClickListener(listener);
            mButtomLayout.addView(comment, 0);
        }
        if (!mIsShowListen || mIsShowFloatWindow) {
            mFloatLayout = null;
            return;
        }
        mFloatLayout = new FloatingLayout(getContext());
        mListenView = new TextView(getContext());
        mListenView.setText(R.string.read_menu_listen);
        mListenView.setGravity(Gravity.CENTER);
        mListenView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mListenView.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
        mListenView.setBackgroundColor(ReadMenuAdapter.getTopToolBarBgColor());
        int size = Util.dipToPixel(getContext(), 48);
        mFloatLayout.addView(mListenView, new FrameLayout.LayoutParams(size, size));
        mListenView.setTag(id);
        mListenView.setOnClickListener(listener);
        int dot = Util.dipToPixel(getContext(), 6);
        View redPoint = new View(getContext());
        redPoint.setBackgroundResource(R.drawable.read_menu_red_point);
        mFloatLayout.addView(redPoint, new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.END));
        if (mIRedPointListener != null) {
            mIRedPointListener.onViewShow(id, redPoint);
        } else {
            redPoint.setVisibility(GONE);
        }
    }

    /** The hint shown after a jump (chapter title, where the jump came from, and its undo button). */
    protected void setReadJumpRemind(LinearLayout layout, ImageView resetButton, TextView titleView, TextView currJumpView) {
        mJumpRemindLayout = layout;
        mJumpResetButton = resetButton;
        mJumpTitleView = titleView;
        mJumpCurrView = currJumpView;
    }

    /** Colours the menu's texts for the day or night mode. */
    protected void updateTextColorByNightModel() {
        int color = ReadMenuAdapter.getReadMenuTextColor();
        for (TextView view : mMenuItemViews) {
            view.setTextColor(color);
        }
        if (mBrightSysView != null) {
            mBrightSysView.setTextColor(color);
        }
        if (mJumpTitleView != null) {
            mJumpTitleView.setTextColor(color);
        }
        if (mJumpCurrView != null) {
            mJumpCurrView.setTextColor(color);
        }
        if (mListenView != null) {
            mListenView.setTextColor(color);
        }
    }

    /** Reapplies the backgrounds and colours of the day or night mode. */
    public void setResourceByNightOrDay() {
        if (mButtomLayout != null) {
            addBottomBackground();
        }
        if (mListenView != null) {
            mListenView.setBackgroundColor(ReadMenuAdapter.getTopToolBarBgColor());
        }
        if (mFloatLayout != null) {
            mFloatLayout.updateNightMode();
        }
        updateTextColorByNightModel();
    }

    /**
     * The chapter's state changed while the menu shows (a chapter bought or fetched): the menu
     * reapplies its entries' state and colours.
     */
    public void refreshChapUI() {
        setResourceByNightOrDay();
    }

    /** A sideways fling over the page between the bars turns the page. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFlyListener != null) {
            if (mFlyDetector == null) {
                mFlyDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                            return false;
                        }
                        if (e2.getX() < e1.getX()) {
                            mFlyListener.onFlyingLeft();
                        } else {
                            mFlyListener.onFlyingRight();
                        }
                        mFlewSinceDown = true;
                        return true;
                    }
                });
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mFlewSinceDown = false;
            }
            mFlyDetector.onTouchEvent(event);
            if (mFlewSinceDown) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean mFlewSinceDown;
}
