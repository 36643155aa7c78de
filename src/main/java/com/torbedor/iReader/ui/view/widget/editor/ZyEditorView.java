package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;

/**
 * The editor of an idea or a comment: the quoted passage (summary), the text field
 * (R.id.share_edit_note), a status line for public ideas, and a control bar with the
 * "only for me" switch, the count of characters against the limit and the submit button. It
 * tells its IUIListener when the soft keyboard comes and goes.
 */
public class ZyEditorView extends LinearLayout {

    private TextView mSummaryView;
    private ZyEditText mEditText;
    private TextView mSuperStatusView;
    private CheckBox mPermissionView;
    private TextView mCountView;
    private TextView mSubmitView;
    private int mMaxLength;
    private int mType;
    private String mBookId;
    private String mBookName;
    private boolean mMultiWindow;
    private boolean mKeyboardShown;
    private int mInitViewHeight;
    private ZyEditorHelper.IInteractListener mInteractListener;
    private ZyEditorHelper.IUIListener mUIListener;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public ZyEditorView(Context context) {
        super(context);
        init(context);
    }

    public ZyEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZyEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mSummaryView = new TextView(context);
        mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mSummaryView.setMaxLines(3);
        mSummaryView.setEllipsize(TextUtils.TruncateAt.END);
        mSummaryView.setVisibility(GONE);
        addView(mSummaryView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mEditText = new ZyEditText(context);
        mEditText.setId(R.id.share_edit_note);
        mEditText.setGravity(Gravity.TOP | Gravity.START);
        mEditText.setMinLines(3);
        addView(mEditText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mSuperStatusView = new TextView(context);
        mSuperStatusView.setText(R.string.zyeditor_public_status);
        mSuperStatusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mSuperStatusView.setVisibility(GONE);
        addView(mSuperStatusView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mPermissionView = new CheckBox(context);
        mPermissionView.setText(R.string.zyeditor_only_self);
        bar.addView(mPermissionView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mCountView = new TextView(context);
        mCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        bar.addView(mCountView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSubmitView = new TextView(context);
        mSubmitView.setText(R.string.zyeditor_submit);
        mSubmitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mSubmitView.setPadding(padding, padding, padding, padding);
        bar.addView(mSubmitView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
        mSubmitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Sets up the control bar for an editor of type (4 an idea, 9 a chapter comment) whose text
     * may hold maxLength characters; a submit goes to listener.
     */
    public void initHalfControlBar(int type, int maxLength, ZyEditorHelper.IInteractListener listener) {
        mType = type;
        mMaxLength = maxLength;
        mInteractListener = listener;
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        updateCount();
    }

    private void updateCount() {
        int length = mEditText.getText().length();
        mCountView.setText(mMaxLength > 0 ? length + "/" + mMaxLength : String.valueOf(length));
        mSubmitView.setEnabled(mEditText.getTextFormated().trim().length() > 0);
    }

    /** Submits the text, unless it is blank. */
    private void submit() {
        String text = mEditText.getTextFormated().trim();
        if (text.length() == 0 || mInteractListener == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", mBookId == null ? "" : mBookId);
        map.put("bn", mBookName == null ? "" : mBookName);
        map.put("type", String.valueOf(mType));
        BEvent.event("zyeditor_submit", map);
        mInteractListener.submit(this, text);
    }

    /** The book the editor writes about, for the events it sends, and the editor's type. */
    public void initBEvent(String bookId, String bookName, int type) {
        mBookId = bookId;
        mBookName = bookName;
        mType = type;
    }

    /** The quoted passage above the text; none (null or empty) hides it. */
    public void setContentSummary(String summary) {
        mSummaryView.setText(summary);
        mSummaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    /** Fills the field with content (the cursor after it) and shows hint while it is empty. */
    public void setEditTextHintAndText(String content, String hint) {
        mEditText.setHint(hint);
        mEditText.setText(content == null ? "" : content);
        mEditText.setSelection(mEditText.getText().length());
    }

    public ZyEditText getViewEditText() {
        return mEditText;
    }

    /** Shows or hides the status line that a public idea carries. */
    public void checkAndSetSuperStatus(int visibility) {
        mSuperStatusView.setVisibility(visibility);
    }

    /** Whether the idea is kept for the writer only. */
    public boolean getIdeaPermissionStatus() {
        return mPermissionView.isChecked();
    }

    public void setIdeaPermissionStatus(boolean onlyForSelf) {
        mPermissionView.setChecked(onlyForSelf);
    }

    public void setIdeaPermissionStatusEnable(boolean enabled) {
        mPermissionView.setEnabled(enabled);
    }

    /**
     * Watches the window's visible height: when it shrinks by more than a quarter the soft
     * keyboard is up (show), when it grows back it is gone (hide). In multi-window mode the
     * window's height changes with the split, so only the keyboard's coming is told.
     */
    public void setUIListener(ZyEditorHelper.IUIListener listener) {
        mUIListener = listener;
        if (mLayoutListener != null) {
            return;
        }
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View root = getRootView();
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getHeight();
                if (rootHeight <= 0 || mUIListener == null) {
                    return;
                }
                int keyboardHeight = rootHeight - visible.bottom;
                boolean shown = keyboardHeight > rootHeight / 4;
                if (shown && !mKeyboardShown) {
                    mKeyboardShown = true;
                    if (mInitViewHeight == 0) {
                        mInitViewHeight = getHeight();
                    }
                    mUIListener.show(mInitViewHeight, keyboardHeight);
                } else if (!shown && mKeyboardShown) {
                    mKeyboardShown = false;
                    if (!mMultiWindow) {
                        mUIListener.hide();
                    }
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void removeLayoutListener() {
        if (mLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mLayoutListener = null;
        }
    }

    public void onMultiWindowModeChanged(boolean isMultiWindowMode) {
        mMultiWindow = isMultiWindowMode;
    }

    /** The screen goes to the background: the keyboard is put away. */
    public void onPause() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /** The screen is back: the keyboard comes up again for the field that has the focus. */
    public void onResume() {
        if (mEditText.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mEditText, 0);
            }
        }
    }
}
