/*
 * Builds and shows the privacy-consent dialogs and keeps the consent state, mostly in SPHelper
 * preferences with in-memory flags alongside. showPrivacyDialog picks either the first-time
 * dialog, which has a linkified header and a list of clauses, or the retry dialog. Both turn known
 * agreement titles into clickable links through linkifyPrivacyText and route button taps through
 * bindDialogButtons to a shared PrivacyButtonListener. The query methods combine cached and
 * persisted flags, and shouldShowPrivacyDialog also checks the refusal time saved by
 * recordDisagreeTime. Two controller-based builders serve a bottom-text agreement prompt and a
 * network-use warning, and both swallow the back key.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.vellelor.cata.zyts.R;
import com.vellelor.cata.zyts.shumei.ShumeiBoxIdManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynPluginLauncher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import org.jetbrains.annotations.NotNull;

public class PrivacyDialogHelper {

    private static final String PRIVACY_TAG = "PrivacyAndAgreement";
    public static boolean agreedFlag = false;
    /**
     * Cache of the stored agreement: acceptPrivacy sets it and isPrivacyAgreed fills it, and once
     * it is true the preference is no longer read.
     */
    public static boolean agreedInMemory = false;
    /**
     * ORed with the persisted flag in isNetWarnShown, so either one being true counts as shown.
     */
    public static boolean netWarnShown = false;
    /** Cleared once the welcome screen has taken the request to show the privacy dialog. */
    private static boolean shouldShowPrivacy = true;

    /**
     * Feeds the string array to the clause list, one TextView per entry with agreement titles made
     * clickable; a null array yields an empty list.
     */
    private static class PrivacyListAdapter extends BaseAdapter {
        private String[] items = null;

        private PrivacyListAdapter(String[] content) {
            this.items = content;
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            if (items != null) {
                // The last entry gets a trailing newline, which adds a blank line at the end of
                // the list; with three items, position 2 returns items[2] plus a newline.
                if (position == items.length - 1) {
                    return items[position] + "\n";
                } else {
                    return items[position];
                }
            } else {
                return "";
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = (String) getItem(position);
            TextView textView;
            // Size, color and line spacing are set only on newly created views and recycled views
            // keep them, while the text and its spans are rebuilt on every call because the
            // position may differ.
            if (convertView == null) {
                textView = new TextView(parent.getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        parent.getContext().getResources().getDimension(R.dimen.privacy_list_text_size));
                textView.setTextColor(0xBF333333);
                textView.setLineSpacing(0, 1.2f);
            } else {
                textView = (TextView) convertView;
            }
            PrivacyDialogHelper.linkifyPrivacyText(item, textView);
            return textView;
        }
    }

    /**
     * Persists that the network warning was accepted, then initializes the box-id manager with the
     * application context.
     */
    public static void acceptNetWarn() {
        SPHelper.getInstance().setBoolean("net_warn_key", true);
        ShumeiBoxIdManager.init(APP.getAppContext());
    }

    /**
     * The memory flag is set first so isPrivacyAgreed returns true at once; the device, Android ID
     * and box-id initializations run only after the agreement is stored.
     */
    public static void acceptPrivacy() {
        agreedInMemory = true;
        SPHelper.getInstance().commitBoolean("user_agree_privacy_dialog", true);
        DeviceInfor.initTelepone(APP.getAppContext());
        SensorsTracker.updateAndroidIdCollection();
        ShumeiBoxIdManager.init(APP.getAppContext());
    }

    /**
     * Marks only the first occurrence of targetText as a bold, underlined link to targetUrl, and
     * leaves the text unchanged when the title is absent. For example, a six-character title found
     * at index 10 gets both spans over 10 to 16.
     */
    private static void applyLinkSpan(SpannableStringBuilder spannableString, TextView content, String targetText, String targetUrl) {
        int index = spannableString.toString().indexOf(targetText);
        int clickableColorSelected = Color.parseColor("#C0333333");
        if (index >= 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View tv) {
                    // Quick repeat taps are ignored; without a current activity the tap opens
                    // nothing but is still tracked.
                    if (Util.inQuickClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(tv);
                        return;
                    }
                    if (APP.getCurrActivity() != null) {
                        DynPluginLauncher.openUrl(APP.getCurrActivity(),
                                targetUrl, null,
                                -1, false);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(tv);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    // linkColor is set before super.updateDrawState so the link is painted in the
                    // TextView's own default text color instead of the theme link color; the
                    // underline is set after the super call so it is the final setting.
                    paint.linkColor = content.getTextColors().getDefaultColor();
                    super.updateDrawState(paint);
                    paint.setUnderlineText(true);
                }
            }, index, index + targetText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), index, index + targetText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Applies the six title links in order, each to its first occurrence only, then installs the
     * result on the TextView.
     */
    private static void linkifyPrivacyText(CharSequence text, TextView content) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        applyLinkSpan(spannableString, content, "《隐私政策》", getPrivacyAgreementUrl());
        applyLinkSpan(spannableString, content, "《用户协议》", getUserProtocolUrl());
        applyLinkSpan(spannableString, content, "《隐私政策摘要》", URL.URL_PRIVACY_AGREEMENT_SUMMARY);
        applyLinkSpan(spannableString, content, "《个人信息收集清单》", URL.URL_INFO_LIST);
        applyLinkSpan(spannableString, content, "《第三方信息共享清单》", URL.URL_INFO_SDK);
        applyLinkSpan(spannableString, content, "《儿童隐私政策》", URL.URL_PRIVACY_AGREEMENT_TEENAGERS);

        content.setText(spannableString);
        // A transparent highlight hides the press-state background of tapped links, and
        // LinkMovementMethod is what lets the clickable spans receive taps at all.
        content.setHighlightColor(Color.TRANSPARENT);
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Inflates the agreement layout with the application context, fills its bottom text with the
     * message and its two highlighted links, and shows it through AlertDialogController with the
     * back key swallowed.
     */
    public static AlertDialogController createPrivacyController(Activity activity, String title, String message, String confirmText,
                                                                String cancelText, IDefaultFooterListener listener) {
        AlertDialogController controller = new AlertDialogController();
        ViewGroup v = (ViewGroup) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.alert_user_agreement, null);
        PrivacyDialogHelper.highlightPrivacyLinks(activity, v, message);
        controller.setListenerResult(listener);
        controller.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for Back consumes it, so the dialog cannot be dismissed that way;
                // other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        controller.showPrivacyDialog(activity, v, title, confirmText, cancelText, false, true);
        return controller;
    }

    /**
     * Creates the dialog from dialogView and blocks closing by outside touch or Back, so only the
     * two buttons, which share one PrivacyButtonListener, can dismiss it.
     */
    @NotNull
    private static AlertDialog bindDialogButtons(IDefaultFooterListener listener, AlertDialog.Builder builder, View dialogView, View disagreeButton, View agreeButton) {
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        PrivacyButtonListener buttonListener = new PrivacyButtonListener(disagreeButton, dialog, listener, agreeButton);
        disagreeButton.setOnClickListener(buttonListener);
        agreeButton.setOnClickListener(buttonListener);
        return dialog;
    }

    /**
     * First-time dialog: the header text from the layout is linkified in place, and the clause
     * list comes from the privacy_list string array.
     */
    private static AlertDialog buildPrivacyDialog(Activity activity, IDefaultFooterListener listener) {
        if (PluginRely.isDebuggable()) {
            LOG.I("WelcomeActivity_DJ", "showPrivacyDialog");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_Privacy);
        View dialogView = View.inflate(activity, R.layout.layout_privacy_dialog, null);
        View disagreeButton = dialogView.findViewById(R.id.Id_privacy_disagree);
        View agreeButton = dialogView.findViewById(R.id.Id_privacy_agree);

        TextView header = dialogView.findViewById(R.id.tv_privacy_on_tip);
        linkifyPrivacyText(header.getText(), header);

        ListView privacyList = dialogView.findViewById(R.id.id_privacy_list);
        String[] items = APP.getResources().getStringArray(R.array.privacy_list);
        BaseAdapter adapter = new PrivacyListAdapter(items);
        privacyList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        final AlertDialog dialog = bindDialogButtons(listener, builder, dialogView, disagreeButton, agreeButton);
        // The window is resized only after show(). Its width becomes 80% of the display width,
        // truncated, so a 1080 px display gives 864 px.
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (DeviceInfor.DisplayWidth(activity) * 0.8);
            window.setAttributes(layoutParams);
        }
        return dialog;
    }

    /**
     * isRetry selects the shorter retry layout, whose single tip text is linkified; otherwise the
     * first-time dialog with its clause list is built. Either way the dialog is returned already
     * shown.
     */
    public static AlertDialog showPrivacyDialog(Activity activity, boolean isRetry, IDefaultFooterListener listener) {
        if (isRetry) {
            return buildRetryPrivacyDialog(activity, listener);
        } else {
            return buildPrivacyDialog(activity, listener);
        }
    }

    /**
     * Same construction as buildPrivacyDialog but without the list: one linkified tip text, the
     * same button binding and the same 80% width.
     */
    private static AlertDialog buildRetryPrivacyDialog(Activity activity, IDefaultFooterListener listener) {
        if (PluginRely.isDebuggable()) {
            LOG.I("WelcomeActivity_DJ", "showRetryPrivacyDialog");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_Privacy);
        View dialogView = View.inflate(activity, R.layout.layout_retry_privacy_dialog, null);
        View disagreeButton = dialogView.findViewById(R.id.Id_privacy_disagree);
        View agreeButton = dialogView.findViewById(R.id.Id_privacy_agree);
        TextView content = dialogView.findViewById(R.id.tv_privacy_retry_tip);
        linkifyPrivacyText(content.getText(), content);

        final AlertDialog dialog = bindDialogButtons(listener, builder, dialogView, disagreeButton, agreeButton);
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (DeviceInfor.DisplayWidth(activity) * 0.8);
            window.setAttributes(layoutParams);
        }
        return dialog;
    }

    /**
     * Reads the persisted delay choice written by setDelayAgreePrivacy, and returns false when
     * none was ever stored.
     */
    public static boolean isDelayAgreePrivacy() {
        return SPHelper.getInstance().getBoolean("user_delay_agree_privacy_dialog", false);
    }

    // 从未拒绝过，或距离上次拒绝已超过两天
    public static boolean isDisagreeExpired() {
        long disagreeTime = SPHelper.getInstance().getLong("privacydialog_disagree_key", 0);
        // Two days is 172,800,000 ms, which still fits in an int, so the constant expression does
        // not overflow. A refusal 47 hours ago returns false, and a stored 0 means never refused
        // and returns true.
        return (disagreeTime <= 0 || System.currentTimeMillis() - disagreeTime >= 2 * 24 * 60 * 60 * 1000);
    }

    public static boolean isNetWarnShown() {
        // The non-short-circuit | always reads the preference, even when the memory flag is
        // already true.
        return SPHelper.getInstance().getBoolean("net_warn_key", false) | netWarnShown;
    }

    public static boolean isPrivacyAgreed() {
        if (agreedInMemory) {
            return true;
        }
        // Only a true result stays cached; while the result is false, each call reads the
        // preference again.
        agreedInMemory = SPHelper.getInstance().getBoolean("user_agree_privacy_dialog", false);
        return agreedInMemory;
    }

    public static boolean isPrivacyAgreedOrDelayed() {
        // Both checks run because of the non-short-circuit |, and either one being true is enough.
        return isPrivacyAgreed() | isDelayAgreePrivacy();
    }

    /**
     * && stops at the first false term, so the preferences are not read once the process flag has
     * been cleared.
     */
    public static boolean shouldShowPrivacyDialog() {
        // Shown only while consent is missing and the last refusal is at least two days old, and
        // once per process: the welcome screen takes the request over (setShouldShowPrivacy).
        return shouldShowPrivacy && !isPrivacyAgreed() && isDisagreeExpired();
    }

    /**
     * Passing true again re-enables the dialog check for this process.
     */
    public static void setShouldShowPrivacy(boolean value) {
        shouldShowPrivacy = value;
    }

    /**
     * Stores the current time as the refusal time, which keeps isDisagreeExpired false, and so the
     * dialog hidden, for the next two days.
     */
    public static void recordDisagreeTime() {
        SPHelper.getInstance().setLong("privacydialog_disagree_key", System.currentTimeMillis());
    }

    /**
     * Shows the network warning with its checkbox through AlertDialogController. The caller's
     * listener receives the event code unchanged, with a Boolean in place of the data.
     */
    public static AlertDialogController showNetWarnDialog(Context context, String message, String checkBoxTxt, String confirmBtnTxt,
                                                          String cancelBtnTxt, IDefaultFooterListener listener) {
        AlertDialogController controller = new AlertDialogController();
        ViewGroup v = (ViewGroup) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.alert_net_warn, null);
        final CheckBox checkBox = v.findViewById(R.id.delete_source_checkbox);
        IDefaultFooterListener proxy = new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object data) {
                if (listener != null) {
                    // A visible checkbox reports its checked state and a hidden one always reports
                    // true; with a null listener the event is dropped.
                    listener.onEvent(which, checkBox.getVisibility() == View.VISIBLE ? checkBox.isChecked() : true);
                }
            }
        };
        // An empty or null checkBoxTxt keeps the checkbox text from the layout.
        if (!TextUtils.isEmpty(checkBoxTxt)) {
            checkBox.setText(checkBoxTxt);
        }
        controller.setListenerResult(proxy);
        controller.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        controller.showDialog(context, v, message, confirmBtnTxt, cancelBtnTxt, false);
        return controller;
    }

    public static String getPrivacyAgreementUrl() {
        return URL.URL_PRIVACY_AGREEMENT;
    }

    public static void setDelayAgreePrivacy(boolean value) {
        SPHelper.getInstance().setBoolean("user_delay_agree_privacy_dialog", value);
    }

    public static String getUserProtocolUrl() {
        // A fixed agreement page is returned when the app's simple name equals the literal; any
        // other app, including one with a null name, gets URL.URL_USE_PROTOCOL.
        if ("几本".equals(MineRely.getAppSimpleName())) {
            return "https://books.example/statement/agreement_jb.html";
        }
        return URL.URL_USE_PROTOCOL;
    }

    /**
     * Colors and links the two agreement titles in the bottom TextView; an empty content or a null
     * view leaves the layout text as it is.
     */
    private static void highlightPrivacyLinks(Activity activity, View v, String content) {
        String privacyAgreementText = "《隐私政策》";
        String userProtocolText = "《用户协议》";
        if (v == null || TextUtils.isEmpty(content)) {
            return;
        }
        TextView textView = v.findViewById(R.id.tv_bottom);
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // Each title gets two positions: the bare words without brackets carry the clickable span,
        // and the bracketed title carries the color span. In "请阅读《隐私政策》" the link covers 4 to 8
        // and the color covers 3 to 9.
        int agreeIndex = content.indexOf("隐私政策");
        int userIndex = content.indexOf("用户协议");
        int privacyNameIndex = content.indexOf(privacyAgreementText);
        int userNameIndex = content.indexOf(userProtocolText);
        int priColor = Color.parseColor("#FFE8554D");
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View tv) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(tv);
                    return;
                }
                if (APP.getCurrActivity() != null) {
                    DynPluginLauncher.openUrl(APP.getCurrActivity(),
                            PrivacyDialogHelper.getPrivacyAgreementUrl(), null,
                            -1, false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(tv);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // linkColor is set before the super call so the clickable words use priColor,
                // matching the ForegroundColorSpan over the bracketed title.
                ds.linkColor = priColor;
                super.updateDrawState(ds);
            }
        };
        style.setSpan(privacyClickableSpan, agreeIndex, agreeIndex + "隐私政策".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(priColor), privacyNameIndex,
                privacyNameIndex + privacyAgreementText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan userProtocolClickableSpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View tv) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(tv);
                    return;
                }
                if (APP.getCurrActivity() != null) {
                    DynPluginLauncher.openUrl(APP.getCurrActivity(),
                            PrivacyDialogHelper.getUserProtocolUrl(), null,
                            -1, false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(tv);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = priColor;
                super.updateDrawState(ds);
            }
        };
        // Same layout as the privacy title: the bare words are clickable and the bracketed title
        // is colored, both in priColor.
        style.setSpan(userProtocolClickableSpan, userIndex, userIndex + "用户协议".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(priColor), userNameIndex,
                userNameIndex + userProtocolText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(style);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
