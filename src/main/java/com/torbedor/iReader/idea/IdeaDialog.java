/*
 * Shows a bottom-anchored, full-screen dialog in which the user writes a note on a book passage,
 * then hands the trimmed text, the summary and a privacy choice to an IdeaSubmitListener. Callers
 * build the arguments Bundle with the static create and putBookInfo helpers and pass it to the
 * constructor. The constructor only inflates views; the Bundle is parsed in onCreate, and the
 * parsed values are pushed into the ZyEditorView. Close paths (close button, back key, editor
 * hide) all go through handleClose, which asks for confirmation when the text differs from the
 * initial content. Submission goes through AccountHelper.runWithNoteAuth before the dialog
 * dismisses and notifies the listener.
 */
package com.torbedor.iReader.idea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.manager.IdeaSettingsManager;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Utils_Screen;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditText;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;

import java.util.HashMap;

/**
 * The constructor must get an Activity because the activity is later used for user-interaction
 * callbacks, the alert controller and the reader's navigation bar.
 */
public class IdeaDialog extends Dialog {

    private static final boolean DEFAULT_ENABLED = true;
    private static final String KEY_SUMMARY = "Summary";
    private static final String KEY_ONLY_FOR_SELF = "OnlyForSelf";
    /**
     * Read from ConfigMgr once, when the class is initialised, so later config changes do not
     * alter this default.
     */
    private static final boolean DEFAULT_ONLY_FOR_SELF = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
    private static final String KEY_HINT = "Hint";
    private static final String KEY_CONTENT = "Content";
    private static final String KEY_BOOK_ID = "bookID";
    private static final String KEY_BOOK_NAME = "bookName";
    private static final String KEY_ONLINE_BOOK = "onlineBook";
    private static final String KEY_PERCENT_IDEA = "percentIdea";

    private IdeaSubmitListener submitListener;

    private Activity activity;
    private int gravity;
    private int animationRes;
    private int allTextColor;
    private int selfTextColor;

    private ZyEditText noteEditText;
    private ZyEditorView editorView;
    private TextView tipText;
    private ImageView closeButton;
    private TextView permissionText;
    private ImageView permissionIcon;
    private TextView summaryLabel;
    private ViewGroup summaryLayout;
    private ViewGroup headLayout;
    private ViewGroup permissionLayout;
    private ScrollView centerLayout;
    private ViewGroup bottomLayout;
    private RelativeLayout rootLayout;
    private ViewGroup tipLayout;
    private Bundle arguments;

    private String hint;
    private String content;
    private String summary;
    private boolean percentIdea;

    /**
     * These start values are overwritten in onCreate from the arguments Bundle.
     */
    private boolean onlyForSelf = DEFAULT_ONLY_FOR_SELF;
    private boolean permissionEnabled = DEFAULT_ENABLED;

    /**
     * Only the permission click handler calls this; it syncs the toggle's label, icon and the
     * editor's super status with onlyForSelf. When permissions are disabled it forces onlyForSelf
     * to true and also disables the toggle layout.
     */
    private void refreshPermissionView() {
        if (permissionEnabled) {
            if (onlyForSelf) {
                editorView.checkAndSetSuperStatus(View.GONE);
                permissionText.setText(APP.getString(R.string.booklist_detail_for_self));
                permissionText.setTextColor(selfTextColor);
                permissionIcon.setImageResource(R.drawable.icon_for_self);
            } else {
                // In public mode the super status stays hidden when the dialog was opened with
                // existing content and is shown only for an empty start.
                if (!TextUtils.isEmpty(content)) {
                    editorView.checkAndSetSuperStatus(View.GONE);
                } else {
                    editorView.checkAndSetSuperStatus(View.VISIBLE);
                }
                permissionText.setText(APP.getString(R.string.booklist_detail_for_all));
                permissionText.setTextColor(allTextColor);
                permissionIcon.setImageResource(R.drawable.icon_for_all);
            }
        } else {
            onlyForSelf = true;
            editorView.checkAndSetSuperStatus(View.GONE);
            permissionText.setText(APP.getString(R.string.booklist_detail_for_self));
            permissionIcon.setImageResource(R.drawable.icon_for_self);
        }
        permissionLayout.setEnabled(permissionEnabled);
    }

    /**
     * Builds on createBaseArguments, so the Bundle holds content, summary, privacy and online
     * flags, plus a hint (null or empty stored as "") and the percent flag.
     */
    public static Bundle createArgumentsWithHint(String summary, String hint, String content, boolean only, boolean onlineBook, boolean percent) {
        Bundle bundle = createBaseArguments(summary, content, only, onlineBook);
        bundle.putString(KEY_HINT, StringUtil.isEmpty(hint) ? "" : hint);
        bundle.putBoolean(KEY_PERCENT_IDEA, percent);
        return bundle;
    }

    /**
     * Null or empty strings are stored as "", so onCreate reads a non-null value for keys this
     * method wrote.
     */
    public static Bundle createBaseArguments(String summary, String content, boolean only, boolean onlineBook) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT, StringUtil.isEmpty(content) ? "" : content);
        bundle.putString(KEY_SUMMARY, StringUtil.isEmpty(summary) ? "" : summary);
        bundle.putBoolean(KEY_ONLY_FOR_SELF, only);
        bundle.putBoolean(KEY_ONLINE_BOOK, onlineBook);
        return bundle;
    }

    /**
     * Does nothing on a null Bundle; missing book info later reads back as "" via getBookId and
     * getBookName.
     */
    public static void putBookInfo(Bundle bundle, String bookId, String bookName) {
        if (bundle != null) {
            bundle.putString(KEY_BOOK_ID, bookId);
            bundle.putString(KEY_BOOK_NAME, bookName);
        }
    }

    private String getBookId(Bundle bundle) {
        return bundle != null ? bundle.getString(KEY_BOOK_ID, "") : "";
    }

    private String getBookName(Bundle bundle) {
        return bundle != null ? bundle.getString(KEY_BOOK_NAME, "") : "";
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {
        // Inflated with no parent, so the root's own layout params are not applied here; window
        // size is set in show().
        rootLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_idea, null);
        setContentView(rootLayout);

        closeButton = (ImageView) findViewById(R.id.iv_idea_close);
        tipText = (TextView) findViewById(R.id.tv_content_tint);

        permissionIcon = (ImageView) findViewById(R.id.iv_for_permission);
        noteEditText = (ZyEditText) findViewById(R.id.share_edit_note);
        editorView = (ZyEditorView) findViewById(R.id.zyeditor_view);
        permissionText = (TextView) findViewById(R.id.tv_for_permission);
        summaryLabel = (TextView) findViewById(R.id.tv_edit_summary);
        summaryLayout = (ViewGroup) findViewById(R.id.ll_edit_summary);
        headLayout = (ViewGroup) findViewById(R.id.ll_head);
        permissionLayout = (ViewGroup) findViewById(R.id.ll_for_permission);
        centerLayout = (ScrollView) findViewById(R.id.center_layout);
        bottomLayout = (ViewGroup) findViewById(R.id.ll_bottom);
        // Only the left and right entries (indices 0 and 2) of the window padding are applied,
        // with zero top and bottom.
        rootLayout.setPadding(Utils_Screen.getWindowPadding()[0], 0, Utils_Screen.getWindowPadding()[2], 0);
        editorView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The head, center and bottom sections stay hidden, leaving the editor view as the visible
        // UI, which is sized to wrap its content.
        rootLayout.findViewById(R.id.ll_head).setVisibility(View.GONE);
        rootLayout.findViewById(R.id.center_layout).setVisibility(View.GONE);
        rootLayout.findViewById(R.id.ll_bottom).setVisibility(View.GONE);

        closeButton.setOnClickListener(clickListener);
        permissionLayout.setOnClickListener(clickListener);

        selfTextColor = context.getResources().getColor(R.color.color_A6222222);
        allTextColor = context.getResources().getColor(R.color.color_FF60a6f8);
    }

    /**
     * Views exist once this returns, but summary, hint, content and the permission fields stay
     * unset until onCreate runs on first show.
     */
    public IdeaDialog(Activity context, IdeaSubmitListener listener, Bundle bundle) {
        super(context, R.style.DialogYesDimEnabled);
        this.activity = context;
        this.animationRes = R.style.Animation_menuAnim;
        this.gravity = Gravity.BOTTOM;
        this.submitListener = listener;
        this.arguments = bundle;
        initViews(context);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Any visible tip layout is hidden first, whichever view was clicked.
            if (tipLayout != null && tipLayout.getVisibility() == View.VISIBLE) {
                tipLayout.setVisibility(View.INVISIBLE);
            }
            if (v == closeButton) {
                handleClose();
            } else if (v == permissionLayout) {
                // Flipping the flag before refreshPermissionView keeps the UI in sync; the event
                // logs "tg" as "1" for self-only and "0" for public.
                onlyForSelf = !onlyForSelf;
                refreshPermissionView();
                HashMap<String, String> map = new HashMap<>();
                map.put("tg", onlyForSelf ? "1" : "0");
                BEvent.event("privState", map);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * When the tip layout is visible, closing only hides it and the dialog stays open.
     */
    private void handleClose() {
        BEvent.event("idear_close");
        if (tipLayout != null && tipLayout.getVisibility() == View.VISIBLE) {
            tipLayout.setVisibility(View.INVISIBLE);
        } else {
            // Ask before discarding edited text
            if (!content.equals(noteEditText.getTextFormated().trim())) {
                String message = APP.getString(R.string.dialog_idea_content_close);
                String title = APP.getString(R.string.abandon_change);
                int id = R.array.alert_btn_d;
                Runnable ok = new Runnable() {
                    @Override
                    public void run() {
                        IdeaDialog.this.dismiss();
                    }
                };
                // The confirm runnable dismisses only when the user picks the confirming button;
                // see showConfirmDialog.
                showConfirmDialog(title, message, id, ok);
            } else {
                this.dismiss();
            }
        }
    }

    /**
     * Re-applied on every key, touch and trackball event so the layout flags set in onCreate stay
     * on the window, and the host activity is told the user interacted.
     */
    private void applyWindowFlags() {
        if (getWindow() != null) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            getWindow().setAttributes(attrs);
        }
        activity.onUserInteraction();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        applyWindowFlags();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch clears the submitting flag set by checkLoginAndSubmit.
        submitting = false;
        applyWindowFlags();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        applyWindowFlags();
        return super.dispatchTrackballEvent(event);
    }

    public void pauseEditor() {
        editorView.onPause();
    }

    public void resumeEditor() {
        editorView.onResume();
    }

    public void setSubmitListener(IdeaSubmitListener listener) {
        submitListener = listener;
    }

    /**
     * Sets submitting, then logs whether any text was entered together with the account user name.
     */
    public void checkLoginAndSubmit() {
        submitting = true;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tg", noteEditText.getTextFormated().trim().length() > 0 ? "1" : "0");
        map.put("uname", Account.getInstance().getUserName());
        BEvent.event("idear_complete", map);
        // In portrait the editor's own privacy control is taken as the source of truth; in
        // landscape the dialog's current onlyForSelf stands.
        if (!ZyEditorHelper.isLandscape() && editorView != null) {
            onlyForSelf = editorView.getIdeaPermissionStatus();
        }
        Runnable onAccountLogined = new Runnable() {
            @Override
            public void run() {
                dismissAndSubmit();
            }
        };

        Runnable runableNoNet = new Runnable() {
            @Override
            public void run() {
                APP.showToast(APP.getString(R.string.no_net_tip));
            }
        };

        Runnable onPhoneLogined = new Runnable() {
            @Override
            public void run() {
                // This path forces the note private and persists that in IdeaSettingsManager
                // before submitting.
                onlyForSelf = true;
                IdeaSettingsManager.getInstance().setOnlyForSelf(true);
                dismissAndSubmit();
            }
        };

        // The three runnables cover submitting as is, showing a no-network toast, and the
        // forced-private path; the two strings are the prompts passed in, and the trimmed text is
        // passed as well.
        AccountHelper.runWithNoteAuth(
                "idea",
                onAccountLogined,
                runableNoNet,
                APP.getString(R.string.dialog_idea_content_login),
                APP.getString(R.string.dialog_idea_content_phone),
                editorView.getViewEditText().getTextFormated().trim(),
                onPhoneLogined
        );
    }

    /**
     * Dismisses before notifying, so the listener sees a closed dialog; the text is read from the
     * editor after dismiss, and summary is sent even when percentIdea kept it out of the editor.
     */
    private void dismissAndSubmit() {
        dismiss();
        if (submitListener != null) {
            submitListener.onSubmit(editorView.getViewEditText().getTextFormated().trim(), summary, onlyForSelf);
        }
    }

    /**
     * The editor's submit action routes into the same login-checked path as checkLoginAndSubmit;
     * image and book insertion requests are ignored.
     */
    ZyEditorHelper.IInteractListener editorInteractListener = new ZyEditorHelper.IInteractListener() {

        @Override
        public void submit(ZyEditorView view, String text) {
            checkLoginAndSubmit();
        }

        @Override
        public void insertImg(ZyEditorView view) {
        }

        @Override
        public void insertBook(ZyEditorView view, String text) {
        }
    };

    public void setMultiWindowMode(boolean isMultiWindowMode) {
        editorView.onMultiWindowModeChanged(isMultiWindowMode);
    }

    /**
     * Shows nothing unless the activity is an ActivityBase, in which case the runnable never runs.
     * The listener is set on the activity's shared alert controller, so it replaces any earlier
     * one, and only button id 11 triggers the runnable.
     */
    public void showConfirmDialog(String title, String content, int id, Runnable runnable) {
        final Runnable onConfirm = runnable != null ? runnable : null;
        if (activity != null && activity instanceof ActivityBase) {
            ((ActivityBase) activity).getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int btnID, Object extraData) {
                    if (onConfirm != null && btnID == 11) {
                        onConfirm.run();
                    }
                }
            });
            ((ActivityBase) activity).getAlertDialogController().showDialog(activity, content, title, id);
        }
    }

    /**
     * Pushes privacy state into the editor; when permissions are disabled it forces self-only
     * first, so the editor can never show public in that case.
     */
    public void updatePermissionState() {
        if (!permissionEnabled) {
            onlyForSelf = true;
        }
        editorView.setIdeaPermissionStatus(onlyForSelf);
        editorView.setIdeaPermissionStatusEnable(permissionEnabled);
    }

    public String getSummary(Bundle bundle) {
        // Returns "" for a null Bundle; otherwise returns whatever is stored under the key.
        return bundle == null ? "" : bundle.getString(KEY_SUMMARY);
    }

    public boolean getOnlyForSelf(Bundle bundle) {
        return bundle == null ? DEFAULT_ONLY_FOR_SELF : bundle.getBoolean(KEY_ONLY_FOR_SELF, DEFAULT_ONLY_FOR_SELF);
    }

    public String getHint(Bundle bundle) {
        return bundle == null ? "" : bundle.getString(KEY_HINT);
    }

    public boolean getOnlineBook(Bundle bundle) {
        // A missing Bundle or key counts as an online book, which leaves the privacy toggle
        // enabled.
        return bundle != null ? bundle.getBoolean(KEY_ONLINE_BOOK, true) : true;
    }

    public boolean getPercentIdea(Bundle bundle) {
        return bundle != null ? bundle.getBoolean(KEY_PERCENT_IDEA, false) : false;
    }

    public String getContent(Bundle bundle) {
        return bundle == null ? "" : bundle.getString(KEY_CONTENT);
    }


    /**
     * True from checkLoginAndSubmit until the next touch reaches the dialog.
     */
    public boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same flags as applyWindowFlags, applied once here before any input arrives.
        if (getWindow() != null) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            getWindow().setAttributes(attrs);
        }
        // Arguments are parsed here, not in the constructor; permissionEnabled and onlyForSelf
        // must be set before updatePermissionState runs below.
        summary = getSummary(arguments);
        hint = getHint(arguments);
        content = getContent(arguments);
        permissionEnabled = getOnlineBook(arguments);
        onlyForSelf = getOnlyForSelf(arguments);
        percentIdea = getPercentIdea(arguments);
        editorView.initHalfControlBar(4, 200, editorInteractListener);
        // Percent-style notes show no summary in the editor.
        editorView.setContentSummary(percentIdea ? null : summary);
        editorView.setEditTextHintAndText(content, hint);
        editorView.setUIListener(new ZyEditorHelper.IUIListener() {

            @Override
            public void hide() {
                // The editor asking to hide is treated like a close, so unsaved-text confirmation
                // applies.
                handleClose();
            }

            @Override
            public void show(int initViewHeight, int keyboardVisibleHeight) {
            }
        });
        updatePermissionState();
        // Passes the book id and name saved by putBookInfo, or "" when absent.
        editorView.initBEvent(getBookId(arguments), getBookName(arguments), 4);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through handleClose so edits are not lost silently.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleClose();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        // Window size, gravity and animation are set only when the dialog is not already showing;
        // the editor appears and takes focus 200 ms later.
        if (!isShowing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = gravity;
            getWindow().setAttributes(params);
            if (animationRes != 0) {
                getWindow().setWindowAnimations(animationRes);
            }
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editorView.setVisibility(View.VISIBLE);
                    if(editorView.getViewEditText() != null){
                        editorView.getViewEditText().setFocusableInTouchMode(true);
                        editorView.getViewEditText().requestFocus();
                    }
                }
            }, 200);
        }

        // Both listeners are registered on every show call; on the TXT reader they close the
        // navigation bar and mark the reader's note dialog closed.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(activity);
                    setBrowserIdeaShowing();
                }
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(activity);
                    setBrowserIdeaShowing();
                }
            }
        });

        // Exceptions from showing the window are printed and swallowed, so a failed show does not
        // propagate to the caller.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the activity is not the TXT browser or its read controller is null.
     */
    private void setBrowserIdeaShowing() {
        if (activity instanceof Activity_BookBrowser_TXT && ((Activity_BookBrowser_TXT) activity).getReadController() != null) {
            ((Activity_BookBrowser_TXT) activity).getReadController().setIdeaDialogClosed(true);
        }
    }

    /**
     * 上传想法结果监听器
     */
    public interface IdeaSubmitListener {
        /**
         * 上传按钮触 发实现监听
         *
         * @param content     内容
         * @param summary     内容摘要
         * @param onlyForSelf 是否仅用于自己可见
         */
        void onSubmit(String content, String summary, boolean onlyForSelf);
    }
}
