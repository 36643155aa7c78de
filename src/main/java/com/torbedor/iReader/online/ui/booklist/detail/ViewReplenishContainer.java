/*
 * A bottom bar for a book list detail screen. It holds a comment input, a reply input, their
 * submit buttons and an entry that opens the add-book screen. Books returned from that screen are
 * kept in books, and the newest one is shown in a selection row that replaces the bottom bar.
 * Tapping or focusing an input calls checkLoginAndFocus, which hands two tasks to an auth helper:
 * one shows the keyboard and the other clears focus. Submitting trims the text, serializes the
 * books and sends both through BookListApi. A CommentSubmitCallback later reports back through
 * ReplenishListener and resets the bar. While a solid background color is set, this layout
 * consumes touches that reach it.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment;
import com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.ViewSoftKeyboard;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewReplenishContainer extends LinearLayout {

    /**
     * Bits for submitFlags. submitComment sets FLAG_ADD_BOOKS when books are attached and then ORs
     * in FLAG_SUBMIT, so a submit with books ends at 0x11, which equals FLAG_COMMENT. A text-only
     * submit starting from 0 ends at 0x1.
     */
    public static final int FLAG_SUBMIT = 0x1;
    public static final int FLAG_ADD_BOOKS = 0x10;
    public static final int FLAG_COMMENT = 0x11;

    /**
     * Keys of the objects that booksToJson builds for the listener. booksToJsonString uses its own
     * keys for the request body.
     */
    static final String KEY_BOOK_ID = "book_id";
    static final String KEY_NAME = "name";
    static final String KEY_AUTHOR = "author";
    static final String KEY_CMNT_ID = "cmnt_id";
    static final String KEY_NICK_NAME = "nick_name";
    /**
     * Horizontal padding, 15 dp converted once at class load, re-applied to submitButton after
     * each background change.
     */
    private static final int sidePadding = Util.dipToPixel2(APP.getAppContext(), 15);

    /**
     * Books picked for this submission, newest first. reset() clears them, and assignCommentId
     * fills in each one's comment id and nick name after a successful submit.
     */
    ArrayList<BeanReplenishBook2> books = new ArrayList<>();
    ProgressDialogHelper progressDialog;
    ReplenishListener listener;
    /**
     * Package-private so the submit callback and its runnable can compare the submitted input
     * against them.
     */
    EditText commentEdit, replyEdit;
    private Button submitButton, submitButton2;
    private ImageView coverView, deleteView;
    private TextView bookNameText, replenishText;
    private LinearLayout bookSelectLayout, bottomLayout;
    private ViewSoftKeyboard softKeyboard;
    private Activity activity;

    /**
     * Passed unchanged as the source argument of submitBooks.
     */
    private String sourceTag = "";
    public int submitFlags = 0;
    private String bookListId;
    private String bookListName;
    private BaseFragment fragment;
    /**
     * Set by checkLoginAndFocus. It is cleared when either auth task runs or when resumeFocus
     * consumes it.
     */
    private boolean waitingForFocus;

    /**
     * 补上上一次想要执行的事情
     */
    private Runnable showInputTask;
    /**
     * Both tasks are created lazily and reused, so every auth call gets the same two instances.
     */
    private Runnable clearFocusTask;
    /**
     * Gates only the reply branch of the show-input task. Every call in this class passes true.
     */
    private boolean hasPendingFocus;
    /**
     * Which input the pending auth tasks act on: true means commentEdit, false means replyEdit.
     */
    private boolean commentFocused;
    /**
     * setBackgroundColor sets this and setBackgroundDrawable clears it. While it is true,
     * onTouchEvent consumes every touch reaching this layout.
     */
    private boolean hasSolidBackground = false;

    /**
     * Shared by the three clickable views. It reports the click on every path, including the early
     * return at the book limit.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v == replenishText) {
                if (books != null && books.size() >= 5) {
                    // 补书限制为5本
                    String maxBookNum = APP.getString(R.string.booklist_detail_most_5_books);
                    APP.showToast(maxBookNum);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Intent intent = new Intent(activity, ActivityBookListAddBook.class);
                // A null or non-numeric book list id falls back to 0, and the parse exception is
                // swallowed.
                int bookListIdInt = 0;
                try {
                    bookListIdInt = Integer.parseInt(bookListId);
                } catch (Exception e) {
                }
                intent.putExtra("BOOK_LIST_ID", bookListIdInt);
                intent.putExtra("FROM_SOURCE", 1);
                intent.putExtra("BOOK_LIST_NAME", bookListName);
                // Starting from the fragment delivers the result to the fragment rather than the
                // activity. Request code 1 is used either way.
                if (fragment == null) {
                    ViewReplenishContainer.this.activity.startActivityForResult(intent, 1);
                } else {
                    fragment.startActivityForResult(intent, 1);
                }
                Util.overridePendingTransition(activity, R.anim.push_left_in,
                        R.anim.push_left_out);
            } else if (v == submitButton) {
                submitComment(commentEdit);
            } else if (v == submitButton2) {
                submitComment(replyEdit);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * onSubmitReset is called after a failed submit. onBooksSubmitted is called after a success
     * with the server JSON, submitFlags and the output of booksToJson.
     */
    public interface ReplenishListener {
        void onSubmitReset();

        void onBooksSubmitted(JSONObject json, int flags, JSONArray booksJsonArray);
    }

    public ViewReplenishContainer(Context context) {
        super(context);
        init(context);
    }

    public ViewReplenishContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewReplenishContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The context must be an Activity, or the cast throws. It is stored before inflateViews
        // because the progress dialog is built from it, and bindListeners needs the views that
        // inflateViews finds.
        activity = (Activity) context;
        inflateViews(context);
        bindListeners();
        waitingForFocus = false;
    }

    private void bindListeners() {
        submitButton.setOnClickListener(clickListener);
        submitButton2.setOnClickListener(clickListener);
        replenishText.setOnClickListener(clickListener);
        commentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus on the comment input starts the auth check even without a book list
                    // id, unlike the touch handler below.
                    checkLoginAndFocus(true, true);
                }
            }
        });
        commentEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is handled here. Returning true consumes it, so the touch
                // itself does not focus the input; focus comes later from showKeyboardFor.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                // Without a book list id, the touch falls through to the input's normal handling.
                if (TextUtils.isEmpty(bookListId)) {
                    return false;
                }

                HashMap<String, String> map = new HashMap<>();
                if (getContext() instanceof ActivityOnline) {
                    map.put("page", String.valueOf(0));
                } else if (getContext() instanceof ActivityComment) {
                    map.put("page", String.valueOf(1));
                } else if (getContext() instanceof ActivityCommentDetail) {
                    map.put("page", String.valueOf(2));
                }
                map.put("bklist", bookListId);
                BEvent.event("cmt_write", map);

                checkLoginAndFocus(true, true);
                return true;
            }
        });
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the submit button on every change. Once the length reaches 300, every
                // edit shows the limit toast while the input has focus; the message is formatted
                // with 300 and stripped of markup through Html.fromHtml.
                updateSubmitState();
                if (s.length() >= 300 && commentEdit.isFocused()) {
                    String message = APP.getString(R.string.booklist_detail_add_most_number);
                    String formatMessage = String.format(message, 300);
                    APP.showToast(Html.fromHtml(formatMessage).toString());
                }
            }
        });
        bookSelectLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 只做统计，拦截点击
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        replyEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Reply focus is ignored without a book list id. Otherwise the auth check
                    // starts first and the event is logged after it.
                    if (TextUtils.isEmpty(bookListId)) {
                        return;
                    }

                    // reply edit gets focus
                    checkLoginAndFocus(false, true);
                    HashMap<String, String> map = new HashMap<>();
                    if (getContext() instanceof ActivityOnline) {
                        map.put("page", String.valueOf(0));
                    } else if (getContext() instanceof ActivityComment) {
                        map.put("page", String.valueOf(1));
                    } else if (getContext() instanceof ActivityCommentDetail) {
                        map.put("page", String.valueOf(2));
                    }
                    map.put("bklist", bookListId);
                    BEvent.event("cmt_write", map);
                }
            }
        });
        replyEdit.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    // Unlike the comment handler, this one consumes ACTION_DOWN even without a
                    // book list id, and it logs no event.
                    return false;
                }
                // reply edit gets focus
                checkLoginAndFocus(false, true);
                return true;
            }
        });
    }

    private void inflateViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this layout, so the findViewById calls below search the inflated children.
        inflater.inflate(R.layout.booklist_detail_bottom_replenish, this);
        bottomLayout = (LinearLayout ) findViewById(R.id.replenish_bottom_ll);
        commentEdit = (EditText) findViewById(R.id.booklist_comment_et);
        submitButton = (Button) findViewById(R.id.submit_bt);

        replenishText = (TextView) findViewById(R.id.booklist_replenish_tv);

        // comment edit for reply
        replyEdit = (EditText) findViewById(R.id.booklist_comment_et2);
        submitButton2 = (Button) findViewById(R.id.submit_bt2);

        bookSelectLayout = (LinearLayout) findViewById(R.id.booklist_select_item_new_ll);
        coverView = (ImageView) findViewById(R.id.cover_iv);
        bookNameText = (TextView) findViewById(R.id.book_name_tv);
        deleteView = (ImageView) findViewById(R.id.delete_iv);

        coverView.setImageResource(R.drawable.cover_default_share);

        // Submit starts disabled. updateSubmitState enables it once there is text or a book.
        setSubmitEnabled(false);
        progressDialog = new ProgressDialogHelper(activity);

        // The layout may not contain this view, so every use below checks for null.
        softKeyboard = (ViewSoftKeyboard) findViewById(R.id.booklist_view_softkeyboard);
    }

    /**
     * Called on each failed submit. It does nothing when no listener is set.
     */
    final void resetSubmitState() {
        if (listener != null) {
            listener.onSubmitReset();
        }
    }

    private void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.booklist_submit_selector);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.booklist_submit_unable);
        }
        // Padding is set last because a new background drawable can bring its own padding.
        submitButton.setPadding(sidePadding, 0, sidePadding, 0);
    }

    /**
     * Gives every held book the new comment id and the current account display name, so that
     * booksToJson emits both.
     */
    final void assignCommentId(String commentId) {
        for (BeanReplenishBook2 book : books) {
            book.mCommentId = commentId;
            book.mNickName = Account.getInstance().getDisplayName();
        }
    }

    /**
     * Passed to runWithNoteAuth as its second task. It clears focus on the input that
     * commentFocused names and shows the no-network toast.
     */
    private Runnable getClearFocusTask() {
        if (clearFocusTask == null) {
            clearFocusTask = new Runnable() {
                @Override
                public void run() {
                    waitingForFocus = false;
                    if (commentFocused && commentEdit != null) {
                        commentEdit.clearFocus();
                    } else if (!commentFocused && replyEdit != null) {
                        replyEdit.clearFocus();
                    }
                    APP.showToast(R.string.open_book_drm_no_net);
                }
            };
        }
        return clearFocusTask;
    }

    /**
     * Passed to runWithNoteAuth as its first task. It opens the keyboard for commentEdit, or for
     * replyEdit only while hasPendingFocus is set.
     */
    private Runnable getShowInputTask() {
        if (showInputTask == null) {
            showInputTask = new Runnable() {
                @Override
                public void run() {
                    waitingForFocus = false;
                    if (commentFocused && commentEdit != null) {
                        showKeyboardFor(commentEdit);
                    } else if (!commentFocused && replyEdit != null && hasPendingFocus) {
                        showKeyboardFor(replyEdit);
                    }
                }
            };
        }
        return showInputTask;
    }

    /**
     * Rapid repeat clicks are ignored, and a book list id of "invalidate" only shows a deleted
     * toast. Example: blank text with two books sets submitFlags to 0x10, passes the empty check
     * and ends at 0x11. Blank text with no books and submitFlags still 0 shows the cannot-be-empty
     * toast and sends nothing.
     */
    private void submitComment(EditText editText) {
        if (BookListShareUtil.isFastClick()) {
            return;
        }
        if ("invalidate".equals(bookListId)) {
            String tips = APP.getString(R.string.booklist_detail_comment_has_delete);
            APP.showToast(tips);
            return;
        }
        String content = editText.getText().toString().trim();
        String bookContent = "";
        if (books != null && books.size() > 0) {
            bookContent = booksToJsonString(books);
            submitFlags = FLAG_ADD_BOOKS;
        }
        if (submitFlags == 0 && TextUtils.isEmpty(content)) {
            String tips = APP.getString(R.string.booklist_detail_comment_can_not_empty);
            APP.showToast(tips);
            return;
        }
        submitFlags |= FLAG_SUBMIT;
        String tips = APP.getString(R.string.booklist_detail_sumbit);
        progressDialog.showDialog(tips, null);
        HashMap<String, String> map = new HashMap<>();
        // tg records whether any trimmed text was sent (1 or 0), and num records the book count.
        if (!TextUtils.isEmpty(content)) {
            map.put("tg", String.valueOf(1));
        } else {
            map.put("tg", String.valueOf(0));
        }
        if (books != null) {
            map.put("num", String.valueOf(books.size()));
        } else {
            map.put("num", String.valueOf(0));
        }
        BEvent.event("bookAdd_submit", map);
        BookListApi api = new BookListApi();
        // The callback keeps editText so that the result can clear that same input.
        api.submitBooks(bookListId, content, bookContent, sourceTag,
                new ViewReplenishContainer$CommentSubmitCallback(this, editText));
    }

    /**
     * Returns an empty array when there are no books, and null if building any object throws.
     */
    final JSONArray booksToJson(ArrayList<BeanReplenishBook2> books) {
        try {
            JSONArray booksArray = new JSONArray();
            for (BeanReplenishBook2 book : books) {
                JSONObject object = new JSONObject();
                object.put(KEY_BOOK_ID, book.mBookId);
                object.put(KEY_NAME, book.mBookName);
                object.put(KEY_AUTHOR, book.mAuthor);
                object.put(KEY_CMNT_ID, book.mCommentId);
                object.put(KEY_NICK_NAME, book.mNickName);
                booksArray.put(object);
            }
            return booksArray;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void updateSubmitState() {
        // Enabled when commentEdit has non-blank text or at least one book is held. The reply
        // input's text plays no part.
        if (!TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
            setSubmitEnabled(true);
        } else if (books != null && books.size() != 0) {
            setSubmitEnabled(true);
        } else {
            setSubmitEnabled(false);
        }
    }

    /**
     * Builds the request body's book list, and returns an empty string if building throws.
     */
    private String booksToJsonString(ArrayList<BeanReplenishBook2> books) {
        try {
            JSONArray booksArray = new JSONArray();
            for (BeanReplenishBook2 book : books) {
                JSONObject object = new JSONObject();
                object.put("book_id", book.mBookId);
                object.put("book_name", book.mBookName);
                object.put("book_author", book.mAuthor);
                booksArray.put(object);
            }
            return booksArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void resumeFocus(boolean isSuccess) {
        // Acts only while a focus request is pending. The flag is cleared even when isSuccess is
        // false, and on success checkLoginAndFocus runs again for the same input.
        if (waitingForFocus) {
            waitingForFocus = false;
            if (isSuccess) {
                checkLoginAndFocus(commentFocused, true);
            }
        }
    }

    /**
     * Clears all books and the selection row and shows the bottom bar again.
     * setBackgroundDrawable(null) also clears hasSolidBackground, so this layout stops consuming
     * touches.
     */
    protected void reset() {
        if (books != null) {
            books.clear();
        }
        bookNameText.setText("");
        bottomLayout.setVisibility(View.VISIBLE);
        bookSelectLayout.setVisibility(View.GONE);
        setBackgroundDrawable(null);
    }

    public void setBookList(String bookListId, String bookListName) {
        this.bookListName = bookListName;
        this.bookListId = bookListId;
    }

    public void setCommentHint(String text) {
        commentEdit.setHint(text);
    }

    public void setCommentText(String text) {
        commentEdit.setText(text);
    }

    public void addBookFromIntent(Intent data) {
        // Any exception while adding, such as a held book with a null id in the duplicate check,
        // is printed and the add is abandoned.
        try {
            BeanReplenishBook2 book = new BeanReplenishBook2();
            book.mBookName = data.getStringExtra("bookName");
            book.mAuthor = data.getStringExtra("bookAuthor");
            book.mBookId = data.getStringExtra("bookId");
            book.mCoverUrl = data.getStringExtra("coverUrl");
            if (books != null) {
                // A book whose id matches one already held is ignored, so duplicates never enter
                // the list.
                for (BeanReplenishBook2 b : books) {
                    if (b != null && b.mBookId.equals(book.mBookId)) {
                        return;
                    }
                }
            }
            // The new book goes to index 0, so the row always shows the most recently added one.
            books.add(0, book);
            bookSelectLayout.setVisibility(VISIBLE);
            bottomLayout.setVisibility(GONE);
            bookNameText.setText(books.get(0).mBookName);
            // When the intent carries no cover URL, this falls back to the cover download URL
            // built from the book id.
            String url = !TextUtils.isEmpty(book.mCoverUrl) ? book.mCoverUrl
                    : URL.appendURLParam(URL.URL_COVER_DOWNLOAD + book.mBookId);
            // The cache path is the MD5 of the name plus the id. It is also stored as the view
            // tag, so a late callback for a replaced cover can be recognized and ignored.
            String path = PATH.getCoverDir() + MD5.md5(book.mBookName + book.mBookId) + ".jpg";
            coverView.setTag(R.id.bitmap_str_key, path);
            VolleyLoader.getInstance().get(url, path, new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley error) {
                    // Only handle errors for the cover that is still shown
                    if (error == null || !error.mCacheKey.equals(coverView.getTag(R.id.bitmap_str_key))) {
                        return;
                    }
                    // Set the cover to default
                    Bitmap bitmap = VolleyLoader.getInstance().get(coverView.getContext(), R.drawable.book_cover_default);
                    coverView.setImageBitmap(bitmap);
                }

                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    // Empty bitmaps and responses for a different cache key are dropped.
                    if (BitmapUtil.isBitmapEmpty(response.mBitmap)
                            || !response.mCacheKey.equals(coverView.getTag(R.id.bitmap_str_key))) {
                        return;
                    }
                    coverView.setImageBitmap(response.mBitmap);
                }
            });
            // Delete calls reset(), which empties the whole list and not only the shown book.
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    ViewReplenishContainer.this.reset();
                    // 元件上报完成
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // A solid color makes onTouchEvent consume touches while a book is selected.
            this.setBackgroundColor(APP.getResources().getColor(R.color.book_list_replenish_bg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(ReplenishListener listener) {
        this.listener = listener;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setKeyboardVisible(boolean isVisible) {
        if (softKeyboard != null) {
            softKeyboard.setKeyboardVisible(isVisible);
        }
    }

    public void hideKeyboard() {
        if (softKeyboard != null) {
            softKeyboard.hide();
        }
    }

    public void setReplenishVisibility(int visibility) {
        replenishText.setVisibility(visibility);
        // 通过补书按钮控制边距
        LinearLayout.LayoutParams params = (LayoutParams) commentEdit.getLayoutParams();
        // The left margin is 15 dp when the add-book entry is gone and 10 dp when it is visible.
        // INVISIBLE leaves the margin unchanged.
        if (visibility == View.GONE) {
            params.leftMargin = Util.dipToPixel2(getContext(), 15);
        } else if (visibility == View.VISIBLE) {
            params.leftMargin = Util.dipToPixel2(getContext(), 10);
        }
        commentEdit.setLayoutParams(params);
    }

    public void showKeyboardFor(EditText editText) {
        // Attaches the custom keyboard view if one exists. setFocusableInTouchMode must come
        // before requestFocus for the focus request to take effect in touch mode.
        if (softKeyboard != null) {
            softKeyboard.attachEditText(editText);
            softKeyboard.show();
        }
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    public String getCommentText() {
        return commentEdit.getText().toString();
    }

    public void dismissKeyboard() {
        if (softKeyboard != null) {
            softKeyboard.dismiss();
        }
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * Records which input to act on and marks focus as pending before the auth call. While the
     * flag is still set, resumeFocus can retry for the same input.
     */
    public void checkLoginAndFocus(boolean commentFocused, boolean hasPendingFocus) {
        this.commentFocused = commentFocused;
        this.hasPendingFocus = hasPendingFocus;
        waitingForFocus = true;
        AccountHelper.runWithNoteAuth("booklist", getShowInputTask(), getClearFocusTask(), "", "", "", null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Children still receive touches first. Only touches they leave unhandled reach this
        // layout and are swallowed.
        if (hasSolidBackground) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        hasSolidBackground = true;
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        hasSolidBackground = false;
    }
}
