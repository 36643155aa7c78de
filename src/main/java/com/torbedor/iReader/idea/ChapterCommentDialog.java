/*
 * Shows a bottom-anchored, full-window dialog with a rich-text editor for writing a comment on a
 * book chapter and posting it to the server. Callers build the argument Bundle with buildArgs or
 * buildArgsWithHint and add book info through putBookInfo. onCreate reads that Bundle to fill the
 * editor, and the same Bundle later supplies the book and chapter ids for the request. Submitting
 * from the editor runs validateAndSubmit, then an account check, then postComment. The HTTP
 * response either broadcasts the new topic, calls the ResultCallback and dismisses, or reports an
 * error. ChapterCommentManager's singleton state is read while posting and reset on every dismiss.
 */
package com.torbedor.iReader.idea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.vellelor.cata.zyts.chaptercomment.CommentTopic;
import com.vellelor.cata.zyts.util.UrlParamUtil;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.manager.ChapterCommentManager;
import com.torbedor.iReader.tools.DeviceFlags;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditText;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpTaskListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterCommentDialog extends Dialog {
    /**
     * Bundle keys shared between the static builders and the instance getters; the public ones let
     * callers put or read those entries directly, for example the chapter id, which no builder in
     * this class sets.
     */
    public static final String hintKey = "Hint";
    private Activity ownerActivity;
    private RelativeLayout rootLayout;
    private ImageView closeButton;
    private TextView contentTintText;
    private ZyEditText noteEditText;
    private ZyEditorView editorView;
    private TextView summaryText;
    private ViewGroup summaryLayout;
    private ScrollView centerScroll;
    private ViewGroup bottomLayout;
    private int animationRes;
    private int gravity;
    /**
     * Cleared on every touch dispatch; nothing in this class sets it back to true.
     */
    public boolean touched;
    private DismissListener dismissListener;
    public static final String bookIdKey = "bookID";
    private static final String bookNameKey = "bookName";
    public static final String chapterIdKey = "chapterId";
    private static final String onlineBookKey = "onlineBook";
    private static final boolean defaultOnlyForSelf = true;
    private static final String onlyForSelfKey = "OnlyForSelf";
    private static final String summaryKey = "Summary";
    private static final String contentKey = "Content";
    private String bookName;
    private String chapterId;
    private String content;
    /**
     * Read once when the class is initialised, so a config change after that does not alter the
     * default returned by getOnlyForSelf.
     */
    private static final boolean onlyForSelfEnabled = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;

    /**
     * Kept for the dialog's lifetime: onCreate reads display values from it, and postComment reads
     * the book and chapter ids from it again on each attempt.
     */
    private Bundle args;
    private ResultCallback resultCallback;

    public ChapterCommentDialog(Activity context, ResultCallback resultCallback, Bundle args) {
        super(context, R.style.DialogYesDimEnabled);
        this.ownerActivity = context;
        this.animationRes = R.style.Animation_menuAnim;
        this.gravity = Gravity.BOTTOM;
        this.resultCallback = resultCallback;
        this.args = args;
        initViews(context);
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {
        // Inflated with a null parent so the layout's own root becomes the content view;
        // setContentView must run before the findViewById calls below, which search that content.
        rootLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_chap_comment, null);
        setContentView(rootLayout);
        closeButton = (ImageView) findViewById(R.id.iv_idea_close);
        contentTintText = (TextView) findViewById(R.id.tv_content_tint);
        noteEditText = (ZyEditText) findViewById(R.id.share_edit_note);
        editorView = (ZyEditorView) findViewById(R.id.zyeditor_view);
        summaryText = (TextView) findViewById(R.id.tv_edit_summary);
        summaryLayout = (ViewGroup) findViewById(R.id.ll_edit_summary);
        centerScroll = (ScrollView) findViewById(R.id.center_layout);
        bottomLayout = (ViewGroup) findViewById(R.id.ll_bottom);
        // Pads only left and right, using the first and third entries of the inset array, so the
        // content clears side cut-outs while the top and bottom stay flush.
        rootLayout.setPadding(DeviceFlags.getScreenInsets()[0], 0, DeviceFlags.getScreenInsets()[2], 0);

        ViewGroup.LayoutParams params = editorView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Header, scroll area and bottom bar are hidden, so the editor view is the only visible
        // content besides the close button.
        findViewById(R.id.ll_head).setVisibility(View.GONE);
        findViewById(R.id.center_layout).setVisibility(View.GONE);
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);

        closeButton.setOnClickListener(closeClickListener);
    }

    /**
     * Null or empty strings are stored as "", so getSummary and getContent return a non-null value
     * for Bundles made here.
     */
    public static Bundle buildArgs(String summary, String content, boolean onlyForSelf, boolean onlineBook) {
        Bundle bundle = new Bundle();
        bundle.putString(contentKey, StringUtil.isEmpty(content) ? "" : content);
        bundle.putString(summaryKey, StringUtil.isEmpty(summary) ? "" : summary);
        bundle.putBoolean(onlyForSelfKey, onlyForSelf);
        bundle.putBoolean(onlineBookKey, onlineBook);
        return bundle;
    }

    /**
     * Builds the same Bundle as buildArgs and adds the hint, again normalising null or empty to
     * "".
     */
    public static Bundle buildArgsWithHint(String summary, String hint, String content, boolean onlyForSelf, boolean onlineBook) {
        Bundle bundle = buildArgs(summary, content, onlyForSelf, onlineBook);
        bundle.putString(hintKey, StringUtil.isEmpty(hint) ? "" : hint);
        return bundle;
    }

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // The click is handed to the tracker in every case, but only a click on the close
            // button closes the dialog.
            if (view == closeButton) {
                onCloseClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };
    /**
     * Image and book insertion do nothing here; only the editor's submit action has an effect, and
     * it ignores extMsg.
     */
    ZyEditorHelper.IInteractListener interactListener = new ZyEditorHelper.IInteractListener() {
        @Override public void insertImg(ZyEditorView view) {
        }

        @Override public void insertBook(ZyEditorView view, String bookNames) {
        }

        @Override public void submit(ZyEditorView view, String extMsg) {
            validateAndSubmit();
        }
    };

    /**
     * Whitespace-only input such as "   " trims to "" and stops here with a toast, so no account
     * check or request is made.
     */
    private void validateAndSubmit() {
        // This checks the same text that gets posted: the formatted text, trimmed.
        if (TextUtils.isEmpty(editorView.getViewEditText().getTextFormated().trim())) {
            PluginRely.showToast("没输入文字");
            return;
        }
        checkLoginAndSubmit();
    }

    /**
     * The success path posts the comment; one callback reports a network problem and the last
     * reports a submit failure. The trimmed text is passed along with the phone login and binding
     * prompts.
     */
    private void checkLoginAndSubmit() {
        Runnable runOnSuccess = new Runnable() { @Override public void run() {
            postComment();
        }};
        Runnable runOnFailure = new Runnable() { @Override public void run() {
            APP.showToast(APP.getString(R.string.editor_submit_fail));
        }};

        AccountHelper.runWithNoteAuth("chapComment",
                runOnSuccess,
                new Runnable() { @Override public void run() {
                    APP.showToast(APP.getString(R.string.no_net_tip));
                }},
                APP.getString(R.string.account_loginphone),
                APP.getString(R.string.account_bindphone),
                editorView.getViewEditText().getTextFormated().trim(),
                runOnFailure);
    }

    /**
     * Does nothing on a null Bundle; otherwise it writes the book id and name that getBookId and
     * getBookName read later.
     */
    public static void putBookInfo(Bundle args, String bookID, String bookName) {
        if (args == null) {
            return;
        }
        args.putString(bookIdKey, bookID);
        args.putString(bookNameKey, bookName);
    }

    /**
     * Each getter returns "" for a null Bundle or a missing key, so the request parameters and the
     * broadcast never receive null from them.
     */
    private String getBookId(Bundle args) {
        return args!=null ? args.getString(bookIdKey, "") : "";
    }

    private String getChapterId(Bundle args) {
        return args!=null ? args.getString(chapterIdKey, "") : "";
    }

    private String getBookName(Bundle args) {
        return args!=null ? args.getString(bookNameKey, "") : "";
    }

    /**
     * Yields -1 when the Bundle is null, the id is missing or empty, or it does not parse: "42"
     * gives 42, while "12a" gives -1.
     */
    private int getChapterIntId(Bundle args) {
        if (args!=null) {
            String chapIdStr = args.getString(chapterIdKey, "");
            if(!TextUtils.isEmpty(chapIdStr)) {
                try {
                    return Integer.parseInt(chapIdStr);
                } catch (Exception e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * A new channel and listener are made on each call, so the nickname retries below each send a
     * fresh request with the editor's current text.
     */
    private void postComment() {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new HttpTaskListener() {
            @Override
            public void onHttpEvent(HttpEvent event, final int what, final Object msg) {
                // 0: network error, 5: response received
                switch (what) {
                    case 0:
                        APP.showToast(APP.getString(R.string.no_net_tip));
                        break;
                    case 5:
                        try {
                            final JSONObject idJo = new JSONObject(msg.toString());
                            int code = idJo.optInt("code");
                            if (code == 0) {
                                // The super-submit flag is read before dismiss() runs, because
                                // dismiss resets the manager's state.
                                if (ChapterCommentManager.getInstance().isSuperSubmit()) {
                                    APP.showToast(R.string.editor_super_submit_success);
                                } else {
                                    APP.showToast("章评发布成功");
                                }

                                // The topic is parsed from the full response string, while the
                                // broadcast carries only the "body" member of the same JSON.
                                final CommentTopic topic = CommentTopic.parse(msg.toString());
                                Intent sendTopicIntent = new Intent();
                                sendTopicIntent.setAction("dj.action.topic.chap.comment.publish");
                                sendTopicIntent.putExtra("param_comment_book_id", getBookId(args));
                                sendTopicIntent.putExtra("param_comment_chap_id", getChapterIntId(args));
                                // The editor text is read again for the broadcast, before dismiss,
                                // so it matches the text that was posted.
                                sendTopicIntent.putExtra("param_comment_content", editorView.getViewEditText().getTextFormated().trim());
                                sendTopicIntent.putExtra("param_json", idJo.optString("body"));
                                PluginRely.sendLocalBroadcast(sendTopicIntent);

                                // Posted to the UI thread because this listener may run elsewhere;
                                // dismiss() just below is called directly from here.
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(resultCallback != null) {
                                            resultCallback.onResult(topic);
                                        }
                                    }
                                });
                                dismiss();
                            } else if(code == 53007) {
                                // Both the completion and the cancel callbacks call postComment
                                // again, so the comment is resubmitted whichever way the nickname
                                // prompt ends.
                                MineRely.changeNickName(ownerActivity,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                postComment();
                                            }
                                        },
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                postComment();
                                            }
                                        });
                            } else {
                                // Any other non-zero code marks the manager as failed and shows
                                // the server's own "msg" text.
                                ChapterCommentManager.getInstance().setSubmitFailed(true);
                                String errTip = idJo.optString("msg");
                                PluginRely.showToast(errTip);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparsable response is treated like a server failure, with a
                            // generic toast.
                            ChapterCommentManager.getInstance().setSubmitFailed(true);
                            PluginRely.showToast("提交失败");
                        }
                        break;
                }
            }
        });
        // The manager's task id is sent as taskId only when it is non-zero, so 0 means no task
        // parameter.
        final int styleType = ChapterCommentManager.getInstance().getTaskId();

        Map<String, String> temp = new HashMap<>();
        temp.put("bid", getBookId(args));
        temp.put("usr", PluginRely.getUserName());
        // The signing helper runs when the map holds only bid and usr; chapterId, content and
        // taskId are added after it.
        PluginRely.addSignParam(temp);
        temp.put("chapterId", getChapterId(args));
        temp.put("content", editorView.getViewEditText().getTextFormated().trim());
        if (styleType != 0) {
            temp.put("taskId", styleType+"");
        }
        // The encoded parameters are appended to the chapter-comment endpoint, then the platform's
        // common URL parameters are appended to the result.
        String url = UrlParamUtil.buildParams(temp, "usr");
        url = URL.URL_CHAP_COMMENT_ADD + url;
        url = PluginRely.appendURLParam(url);
        LOG.I("GZGZ_VIDEO", "章评评论:" + url);
        httpChannel.getUrlString(url);
    }

    /**
     * The close button, the back key and the editor's hide callback all come here, so each of them
     * logs the same event before dismissing.
     */
    private void onCloseClick() {
        BEvent.event("idear_close");
        dismiss();
    }

    @Override
    public void dismiss() {
        // After the window closes, the editor's layout listener is detached and the shared comment
        // state is reset, so a later dialog starts without the previous task id or failure flag.
        super.dismiss();
        if (editorView != null) {
            editorView.removeLayoutListener();
        }
        ChapterCommentManager.getInstance().reset();
    }

    /**
     * Each key, touch and trackball dispatch re-applies the window layout flags and reports user
     * interaction to the owning activity before normal handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        refreshWindowFlags();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touched = false;
        refreshWindowFlags();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        refreshWindowFlags();
        return super.dispatchTrackballEvent(ev);
    }

    public void pauseEditor() {
        editorView.onPause();
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void resumeEditor() {
        editorView.onResume();
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void notifyMultiWindowChanged(boolean isInMultiWindowMode) {
        editorView.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    public void showAlertDialog(String msg, String confirmMsg, final int typetag, final Runnable callback) {
        if (ownerActivity != null && ownerActivity instanceof ActivityBase) {
            ((ActivityBase) ownerActivity).getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int type, Object msgObj) {
                    // 11: confirm button
                    if (callback != null && type == 11) {
                        callback.run();
                    }
                }
            });
            ((ActivityBase) ownerActivity).getAlertDialogController().showDialog(ownerActivity, confirmMsg, msg, typetag);
        }
    }

    /**
     * Falls back to the config-driven default when the Bundle is null or lacks the key.
     */
    public boolean getOnlyForSelf(Bundle bundle) {
        return bundle==null ? onlyForSelfEnabled : bundle.getBoolean(onlyForSelfKey, onlyForSelfEnabled);
    }

    /**
     * For a Bundle not made by buildArgs, a missing key makes these return null, not "".
     */
    public String getSummary(Bundle bundle) {
        return bundle==null ? "" : bundle.getString(summaryKey);
    }

    public String getContent(Bundle bundle) {
        return bundle==null ? "" : bundle.getString(contentKey);
    }

    public String getHint(Bundle bundle) {
        return bundle==null ? "" : bundle.getString(hintKey);
    }

    /**
     * Treats a null Bundle or a missing flag as an online book.
     */
    public boolean isOnlineBook(Bundle bundle) {
        return bundle==null ? true : bundle.getBoolean(onlineBookKey, true);
    }

    private void refreshWindowFlags() {
        if (this.getWindow() != null) {
            WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
            attributes.flags |=
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            this.getWindow().setAttributes(attributes);
        }
        // Relies on ownerActivity being non-null; the constructor always sets it from its Activity
        // argument.
        ownerActivity.onUserInteraction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same flags are OR-ed in here and in refreshWindowFlags, so re-applying them leaves
        // the other window flags unchanged.
        if (this.getWindow() != null) {
            WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
            attributes.flags |=
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            this.getWindow().setAttributes(attributes);
        }
        // The summary is stored in bookName and the hint in chapterId; the hint becomes the
        // editor's hint and the content its starting text.
        bookName = getSummary(args);
        chapterId = getHint(args);
        content = getContent(args);
        editorView.initHalfControlBar(9, 200, interactListener);
        editorView.setUIListener(new ZyEditorHelper.IUIListener() {
            @Override public void hide() { onCloseClick(); }

            @Override public void show(int w0, int w1) { }
        });
        editorView.setEditTextHintAndText(content, chapterId);
        editorView.initBEvent(getBookId(args), getBookName(args), 9);
        editorView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so it closes through onCloseClick instead of the default cancel path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCloseClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        // Window size, gravity and animation are set only when not already showing; the listeners
        // below are replaced on every call.
        if (!isShowing()) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = gravity;
            getWindow().setAttributes(attributes);
            if (animationRes != 0) {
                getWindow().setWindowAnimations(animationRes);
            }
        }
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                // Cancelling and dismissing both close the navigation bar, but only when the owner
                // is the TXT reader activity.
                if (ownerActivity != null && ownerActivity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(ownerActivity);
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                // The DismissListener runs from the window's dismiss event, not from the dismiss()
                // override.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                if (ownerActivity != null && ownerActivity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(ownerActivity);
                }
            }
        });
        // An exception thrown while showing, for example once the owner activity has finished, is
        // printed and not rethrown, so the dialog may simply not appear.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Receives the topic parsed from a successful response, called on the UI thread before the
     * dialog dismisses.
     */
    public interface ResultCallback {
        void onResult(CommentTopic topic);
    }
}
