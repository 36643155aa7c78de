/*
 * Wraps an EditText, a clear button and a divider inflated from one layout, and formats phone
 * numbers as the user types. The clear button is shown only while the clear flag is on, the field
 * is focused and it holds text. FocusListener and InputWatcher keep the button's visibility in
 * step, and a click on it empties the field. When the input type is exactly TYPE_CLASS_PHONE,
 * InputWatcher records how many characters were inserted and calls formatText. formatText rewrites
 * the text into 3-4-4 groups such as 138 1234 5678, caps it at 13 characters and moves the cursor.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class DeleteEditText extends RelativeLayout {

    private EditText         editText;
    private View             clearButton;
    private View             divider;
    private boolean          clearEnabled;   // 是否启用清除按钮
    /**
     * Last text this class formatted and set into the field; read only by getTextLength.
     */
    private String           formattedText;
    private OnFocusChangeListener focusChangeListener;
    /**
     * Number of characters the latest onTextChanged inserted, saved for formatText.
     */
    private int              insertedLength;

    /**
     * With no attributes clearEnabled keeps its default false, so initView hides the clear button.
     */
    public DeleteEditText(Context context) {
        super(context);
        initView();
    }

    public DeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, com.vellelor.iReaderFree.R.styleable.DeleteEditText, 0, 0);
        // Reads the clear-button flag at styleable index 1, defaulting to true.
        clearEnabled = a.getBoolean(1, true);
        a.recycle();
        initView();
    }

    private void setupClearButton() {
        // When disabled no click listener is set. setClearEnabled calls this again, and once the
        // button is enabled its visibility is driven by the focus and text listeners.
        if (!clearEnabled) {
            clearButton.setVisibility(View.GONE);
            return;
        }

        // 设置点击清除按钮的操作
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                editText.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initView() {
        // Attaches the layout to this view. The lookups below depend on its ids, and the clear
        // button must be found before setupClearButton runs.
        LayoutInflater.from(getContext()).inflate(R.layout.edittext_layout, this);

        clearButton = findViewById(R.id.clear);
        divider = findViewById(R.id.delete_edit_divider);

        setupClearButton();

        editText = findViewById(R.id.editText);
        editText.addTextChangedListener(new InputWatcher());
        editText.setOnFocusChangeListener(new FocusListener());
    }

    /**
     * count receives the watcher's before value, the number of characters removed, while
     * insertedLength holds the number added.
     */
    private void formatText(CharSequence s, int start, int count) {
        if (s == null || s.length() == 0) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        // 去掉多余的空格，并在第4、9位插入空格
        for (int i = 0; i < s.length(); ++i) {
            // 第4、9位是空格的位置，原字符保留
            if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                builder.append(s.charAt(i));
                if (builder.length() == 4 || builder.length() == 9) {
                    if (builder.charAt(builder.length() - 1) != ' ') {
                        builder.insert(builder.length() - 1, ' ');
                    }
                }
            }
        }

        // 光标索引
        int inserted = insertedLength;
        // setText below re-enters onTextChanged and overwrites insertedLength, so the value is
        // held in inserted first. For a multi-character insert the cursor goes after the inserted
        // digits in the new text; otherwise it goes just after the typed character, at start + 1.
        int selectionIndex = inserted > 1 ? formattedIndex(s, start + inserted, builder) : start + 1;
        // 格式化后与原内容相同时，只需限制最大长度
        String numStr = builder.toString();
        // Already formatted, so only trim to 13 characters, the length of 3+4+4 digits with two
        // spaces.
        if (numStr.equals(s.toString())) {
            if (builder.length() > 13) {
                numStr = builder.substring(0, 13);
                formattedText = numStr;
                editText.setText(numStr);
                editText.setSelection(13);
            }
            return;
        }

        // Input made only of spaces formats to nothing and is left as is.
        if (builder.length() == 0) {
            return;
        }

        numStr = builder.toString();
        formattedText = numStr;
        editText.setText(numStr);
        try {
            // 根据插入或删除的空格调整光标位置
            if (inserted > 1) {
                // 光标已位于插入文本之后
            } else if (builder.length() <= start) {
                // The change is at or past the end of the new text, so the cursor goes before its
                // last character.
                selectionIndex = builder.length() - 1;
            } else {
                // Example: typing 1 after 138 gives start 3 and builder 138 1. The space at index
                // 3, with nothing removed, moves the cursor from 4 to 5, after the new digit.
                char c = builder.charAt(start);
                if (c == ' ') {
                    if (count == 0) {       // 输入时，跳过空格，光标后移一位
                        selectionIndex++;
                    } else {                // 删除时，光标前移一位
                        selectionIndex--;
                    }
                } else {
                    if (count == 1) {           // 删除一个字符时，光标前移一位
                        selectionIndex--;
                    }
                }
            }

            // setSelection throws for an index outside the text; the catch logs that instead of
            // letting it propagate.
            editText.setSelection(selectionIndex);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the non-space characters of s before end, then walks formatted until that many
     * non-space characters have passed, and returns the index after them. Pasting 13812345678 at 0
     * counts 11, which maps to 13 in 138 1234 5678. Returns 0 when none are counted.
     */
    private static int formattedIndex(CharSequence s, int end, CharSequence formatted) {
        int kept = 0;
        for (int i = 0; i < end && i < s.length(); i++) {
            if (s.charAt(i) != ' ') {
                kept++;
            }
        }
        int index = 0;
        while (kept > 0 && index < formatted.length()) {
            if (formatted.charAt(index++) != ' ') {
                kept--;
            }
        }
        return index;
    }

    public void clearInputFocus() {
        if (editText != null) {
            editText.clearFocus();
        }
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    /**
     * Removes every space, so 138 1234 5678 becomes 13812345678.
     */
    public String getTextWithoutSpaces() {
        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            text = text.replaceAll(" ", "");
        }
        return text;
    }

    /**
     * Length of formattedText, which is set only when formatText changes the text, so it can
     * differ from the current field length.
     */
    public int getTextLength() {
        return TextUtils.isEmpty(formattedText) ? 0 : formattedText.length();
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Only hides the divider; passing true leaves its visibility unchanged.
     */
    public void setDividerVisible(boolean visible) {
        if (!visible) {
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 添加自定义的输入文本监听器
     */
    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setInputText(String text) {
        editText.setText(text);
    }

    public void setInputType(int type) {
        try {
            editText.setInputType(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelection(int index) {
        try {
            editText.setSelection(index);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setSingleLine(boolean singleLine) {
        editText.setSingleLine(singleLine);
    }

    public void setFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    /**
     * 设置最大输入字符个数
     */
    public void setMaxLength(int num) {
        // Replaces any filters already on the field with this single length filter.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(num)});
    }

    /**
     * 设置是否启用清除按钮
     */
    public void setClearEnabled(boolean enabled) {
        this.clearEnabled = enabled;
        setupClearButton();
    }


    /**
     * Updates the clear button on focus changes, then forwards the event to the listener from
     * setFocusChangeListener.
     */
    private class FocusListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (clearEnabled && clearButton != null) {
                if (hasFocus) {
                    clearButton.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            if (focusChangeListener != null) {
                focusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    }

    private class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (clearEnabled && editText.isFocused() && (clearButton != null)) {
                // 当输入框里面内容为空，隐藏清空按钮；不为空，显示清空按钮
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            // Exact comparison, so a phone class combined with other flags is not formatted.
            if (editText.getInputType() == InputType.TYPE_CLASS_PHONE) {
                insertedLength = count;
                formatText(s, start, before);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
