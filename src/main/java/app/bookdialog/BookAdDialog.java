/*
 * Builds, in code, a fixed-width centred dialog for one book: cover, name, description, a
 * scrollable first-chapter excerpt and a read button. It also reports the dialog's display and its
 * clicks as analytics events. The constructor lays out every view and wraps the root in a
 * ZYDialog. bindBook then fills those views from a BookDetailBean, shows the dialog and reports
 * the pop event, so it must run after construction and is the step that displays it. The bound
 * bean is kept in bookDetail so the close and read handlers can attach the same book to their
 * click events through reportEvent.
 */
package app.bookdialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.vellelor.cata.zyts.R;
import com.vellelor.iReader.ui.activity.toufang.BookDetailBean;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import v4.ReadEventStat;

/**
 * <p>投放书籍弹窗</p>
 */
public class BookAdDialog {

    /**
     * Created in the constructor, shown only by bindBook, and dismissed by the close and read
     * buttons.
     */
    public ZYDialog dialog;
    /**
     * Null until bindBook receives a non-null bean; events reported before then carry "none" for
     * their book fields.
     */
    public BookDetailBean bookDetail;

    /**
     * Stays null, like every view field below, when the constructor gets a null context.
     */
    public RelativeLayout rootLayout;
    public ImageView bookPicView;
    public TextView bookNameView;
    public TextView bookDescView;
    /**
     * Hidden by bindBook when the book has no first-chapter content.
     */
    public ScrollView chapterScroll;
    public TextView chapterContentView;
    public TextView chapterTitleView;


    /**
     * The command is captured by the read button's listener; with an empty command that button
     * does nothing.
     */
    public BookAdDialog(Context context, String command) {
        initDialog(context, command);
    }

    private void initDialog(Context context, String command) {
        // The content view must be built first, because the dialog builder takes rootLayout as its
        // root view.
        createContentView(context, command);
        dialog = ZYDialog.newDialog(context)
                .setGravity(Gravity.CENTER)
                .setTransparent(true)
                .setWindowWidth(Util.dipToPixel2(310))
                .setCanceledOnTouchOutside(false)
                .setRootView(rootLayout)
                .create();
    }

    private void createContentView(Context context, String command) {
        // With no context, no views are built, so bindBook guards each view against null.
        if (context == null)
            return;
        {
            rootLayout = new RelativeLayout(context);
            // The same 19dp is used as the root's left padding and as each child's right margin,
            // which insets the content by 19dp on both sides.
            int margin = Util.dipToPixel2(19);
            // The 310dp width matches the dialog window width set in initDialog.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(Util.dipToPixel2(310),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rootLayout.setLayoutParams(rl);
            rootLayout.setPadding(margin, 0, 0, 0);
            rootLayout.setBackground(context.getDrawable(R.drawable.shape_bg_white_corner_11));
            {
                ImageView closeView = new ImageView(context);
                // A 24dp close icon pinned to the top-right corner, 8dp in from the top and right
                // edges.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.dipToPixel2(24), Util.dipToPixel2(24));
                closeView.setImageResource(R.drawable.icon_advertising_dialog_close);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMargins(0, Util.dipToPixel2(8), Util.dipToPixel2(8), 0);
                closeView.setLayoutParams(params);
                rootLayout.addView(closeView);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event is reported before dismissal; if bindBook never ran,
                        // bookDetail is null and both JSON fields become "none".
                        reportEvent("click_window", bookDetail, "关闭");
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
            }
            {
                TextView titleView = new TextView(context);
                // The ids let later siblings position themselves with BELOW and RIGHT_OF rules
                // that point at these views.
                titleView.setId(R.id.dialog_advertising_title);
                titleView.setText(R.string.book_find);
                titleView.setTextColor(context.getResources().getColor(R.color.color_222222));
                titleView.setTextSize(18);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // -2 is WRAP_CONTENT and -1 is MATCH_PARENT in these layout params.
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(-2, -2);
                ll.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ll.topMargin = Util.dipToPixel2(32);
                titleView.setLayoutParams(ll);
                rootLayout.addView(titleView);
            }
            {
                View lineView = new View(context);
                lineView.setId(R.id.dialog_advertising_line);
                // A 0.5dp divider; the int cast drops any fractional pixel.
                int height = (int) Util.dipToPixel3(context, 0.5f);
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(-1, height);
                lineView.setBackgroundColor(context.getResources().getColor(R.color.menu_read_tws_divider_color));
                ll.addRule(RelativeLayout.BELOW, R.id.dialog_advertising_title);
                ll.topMargin = Util.dipToPixel2(22);
                ll.rightMargin = margin;
                lineView.setLayoutParams(ll);
                rootLayout.addView(lineView);
            }
            {
                // The cover shows the default drawable until bindBook loads the real image, and
                // its 75x100dp size matches the Glide override.
                bookPicView = new ImageView(context);
                bookPicView.setId(R.id.dialog_advertising_book_pic);
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(Util.dipToPixel2(75), Util.dipToPixel2(100));
                ll.addRule(RelativeLayout.BELOW, R.id.dialog_advertising_line);
                ll.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ll.topMargin = Util.dipToPixel2(21);
                ll.rightMargin = Util.dipToPixel2(13);
                bookPicView.setImageResource(R.drawable.cover_default_2);
                bookPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bookPicView.setLayoutParams(ll);
                rootLayout.addView(bookPicView);
            }
            {
                bookNameView = new TextView(context);
                bookNameView.setTypeface(Typeface.DEFAULT_BOLD);
                bookNameView.setId(R.id.dialog_advertising_book_name);
                bookNameView.setTextSize(16);
                bookNameView.setMaxLines(2);
                bookNameView.setEllipsize(TextUtils.TruncateAt.END);
                bookNameView.setTextColor(context.getResources().getColor(R.color.color_222222));
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(-2, -2);
                ll.addRule(RelativeLayout.BELOW, R.id.dialog_advertising_line);
                // Sits right of the cover, with its top 24dp below the divider, so long names wrap
                // to at most two lines and end in an ellipsis.
                ll.addRule(RelativeLayout.RIGHT_OF, R.id.dialog_advertising_book_pic);
                ll.topMargin = Util.dipToPixel2(24);
                ll.rightMargin = margin;
                bookNameView.setLayoutParams(ll);
                rootLayout.addView(bookNameView);
            }

            {
                bookDescView = new TextView(context);
                bookDescView.setId(R.id.dialog_advertising_book_desc);
                bookDescView.setTextSize(11);
                bookDescView.setTextColor(context.getResources().getColor(R.color.shelf_pull_text_color_deep));
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(-2, -2);
                ll.addRule(RelativeLayout.RIGHT_OF, R.id.dialog_advertising_book_pic);
                // Stacked under the name and also right of the cover, limited to three lines.
                ll.addRule(RelativeLayout.BELOW, R.id.dialog_advertising_book_name);
                ll.topMargin = Util.dipToPixel2(8);
                ll.rightMargin = margin;
                bookDescView.setMaxLines(3);
                bookDescView.setEllipsize(TextUtils.TruncateAt.END);
                bookDescView.setLayoutParams(ll);
                rootLayout.addView(bookDescView);
            }

            {
                chapterScroll = new ScrollView(context);
                chapterScroll.setId(R.id.dialog_advertising_book_chapter);
                // The excerpt area has a fixed 219dp height; longer chapter text scrolls inside
                // it.
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(-1, Util.dipToPixel2(219));
                chapterScroll.setPadding(Util.dipToPixel2(13), 0, Util.dipToPixel2(13), 0);
                ll.topMargin = Util.dipToPixel2(13);
                ll.rightMargin = margin;
                // This padding call replaces the one above, so the applied padding is 13dp
                // sideways and 16dp top and bottom.
                chapterScroll.setPadding(Util.dipToPixel2(13), Util.dipToPixel2(16), Util.dipToPixel2(13),
                        Util.dipToPixel2(16));
                ll.addRule(RelativeLayout.BELOW, R.id.dialog_advertising_book_pic);
                chapterScroll.setBackground(context.getResources().getDrawable(R.drawable.shape_bg_0d222_color_5));
                chapterScroll.setLayoutParams(ll);
                rootLayout.addView(chapterScroll);
            }

            {
                // A ScrollView holds one direct child, so the chapter title and body are stacked
                // inside a vertical LinearLayout.
                LinearLayout chapterContentLayout = new LinearLayout(context);
                chapterContentLayout.setOrientation(LinearLayout.VERTICAL);
                {
                    chapterTitleView = new TextView(context);
                    chapterTitleView.setTextColor(context.getResources().getColor(R.color.color_222222));
                    chapterTitleView.setTextSize(14);
                    chapterTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    chapterContentLayout.addView(chapterTitleView);
                }
                {
                    chapterContentView = new TextView(context);
                    chapterContentView.setTextSize(14);
                    chapterContentView.setTextColor(context.getResources().getColor(R.color.color_A6222222));
                    // Adds 10dp of extra space between lines, with the multiplier left at 1.
                    chapterContentView.setLineSpacing(Util.dipToPixel2(10), 1);
                    chapterContentView.setPadding(0, Util.dipToPixel2(8), 0, 0);
                    chapterContentLayout.addView(chapterContentView);
                }
                chapterScroll.addView(chapterContentLayout);
            }
            {
                TextView readButton = new TextView(context);
                // A full-width 37dp button under the excerpt; its bottom margin gives the dialog
                // its bottom spacing.
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(-1, Util.dipToPixel2(37));
                readButton.setGravity(Gravity.CENTER);
                readButton.setTextColor(context.getResources().getColor(com.jd.ad.sdk.multi.R.color.white));
                readButton.setTextSize(16);
                ll.bottomMargin = margin;
                ll.topMargin = Util.dipToPixel2(21);
                ll.rightMargin = margin;
                readButton.setText(R.string.read_now);
                ll.addRule(RelativeLayout.BELOW, R.id.dialog_advertising_book_chapter);
                readButton.setBackground(context.getResources().getDrawable(R.drawable.shape_bg_advertising_read));
                readButton.setLayoutParams(ll);
                readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The read action runs only when the command is non-empty and the dialog's
                        // context is the reader activity; in any other case the click has no
                        // effect and reports nothing.
                        if (!TextUtils.isEmpty(command)) {
                            //关闭阅读页，稍后执行跳转命令
                            if (context instanceof Activity_BookBrowser_TXT) {
                                if (dialog != null)
                                    dialog.dismiss();
                                ((Activity_BookBrowser_TXT) context).finish();
                                // The dialog is dismissed before the reader finishes. The delayed
                                // task runs on the application handler, not the finishing
                                // activity: the command runs, then the click is reported, 300ms
                                // after the reader closes.
                                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Hands the command to the plugin layer, tagged with the
                                        // source taken from ChannelType.
                                        PluginRely.invokeJavascriptActionDoCommend(command, ChannelType.INSTANCE.getSource());
                                        reportEvent("click_window", bookDetail, "立即阅读");
                                        if (dialog != null)
                                            dialog.dismiss();
                                    }
                                }, 300);
                            }
                        }

                    }
                });
                rootLayout.addView(readButton);
            }
        }

    }

    /**
     * A null detail skips every view update, yet the dialog is still shown and the pop event is
     * still reported with "none" book data.
     */
    public void bindBook(BookDetailBean detail) {
        if (detail != null) {
            this.bookDetail = detail;
            if (bookNameView != null) {
                bookNameView.setText(detail.bookName);
            }
            if (bookDescView != null) {
                bookDescView.setText(detail.bookDesc);
            }
            if (bookPicView != null) {
                // Rounds the cover corners by 5dp and decodes the image at the 75x100dp view size.
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(Util.dipToPixel2(5)))
                        .override(Util.dipToPixel2(75), Util.dipToPixel2(100));
                Glide.with(bookPicView.getContext())
                        .load(detail.bookPic)
                        .apply(options)
                        .placeholder(R.drawable.cover_default_2)
                        .into(bookPicView);
            }
        }

        // A missing or empty first chapter collapses the excerpt area instead of showing an empty
        // box.
        if (chapterScroll != null && detail != null) {
            if (!TextUtils.isEmpty(detail.firstChapterContent)) {
                chapterScroll.setVisibility(View.VISIBLE);
                String content = detail.firstChapterContent;
                // Strips a repeated title plus one following character. For example, content "
                // Ch1\nText" with title "Ch1" (length 3) trims to "Ch1\nText" and keeps
                // substring(4), giving "Text". Math.min stops the cut at the end when the content
                // is only the title, which leaves an empty string.
                if (detail.firstChapterTitle != null && content.trim().startsWith(detail.firstChapterTitle)) {
                    content = content.trim().substring(Math.min(detail.firstChapterTitle.length() + 1, content.trim().length()));
                }
                if (content.trim().startsWith("\n")) {
                    content = content.trim().substring(1);
                }
                if (chapterContentView != null) {
                    chapterContentView.setText(content);
                }
                if (chapterTitleView != null) {
                    chapterTitleView.setText(detail.firstChapterTitle);
                }
            } else {
                chapterScroll.setVisibility(View.GONE);
            }
        }

        // Shown here and nowhere else, so a dialog built without bindBook never appears.
        dialog.show();
        reportEvent("pop_window", detail, "投放物料弹窗");
    }


    public void notifyShown() {
        // Sends a pooled Message with what set to 300001 through APP.sendMessage.
        Message message = Message.obtain();
        message.what = 300001;
        APP.sendMessage(message);
    }


    /**
     * Does nothing while ReadEventStat is disabled. Otherwise it reports fixed "none" block and
     * position values, the window name, and the bookInfo and contents fields as JSON array
     * strings.
     */
    public void reportEvent(String event, BookDetailBean book, String content) {
        if (!ReadEventStat.enabled)
            return;
        JSONObject object = new JSONObject();
        try {
            object.putOpt("block", "none");
            object.putOpt("position", "none");
            object.putOpt("window_name", "投放物料弹窗");
            object.putOpt("bookInfo", bookInfoJson(book));
            object.putOpt("contents", contentsJson(book, content));
            ReadEventStat.report(event, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a one-element JSON array string that describes the clicked button, or "none" when
     * the book is null or serialising fails.
     */
    public String contentsJson(BookDetailBean book, String content) {
        if (book != null) {
            try {
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                object.putOpt("content", content);
                object.putOpt("content_number", "none");
                // putOpt skips null values, so a null bookId leaves content_id out of the object.
                object.putOpt("content_id", book.bookId);
                object.putOpt("content_type", "button");
                array.put(object);
                return array.toString();
            } catch (Exception e) {
                return "none";
            }
        }
        return "none";
    }

    /**
     * Returns a one-element JSON array string of book attributes, with "none" for empty text
     * fields. The whole result becomes "none" when the bean is null or any step throws, and the
     * exception is logged.
     */
    public String bookInfoJson(BookDetailBean bookDetail) {
        if (bookDetail != null) {
            try {
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                object.putOpt("book_id", valueOrNone(bookDetail.bookId));
                object.putOpt("grade", valueOrNone(bookDetail.star));
                object.putOpt("writer", valueOrNone(bookDetail.author));
                // Empty state gives "none", exactly "Y" gives the finished label, and any other
                // value gives the ongoing label.
                object.putOpt("state", TextUtils.isEmpty(bookDetail.completeState) ? "none" : "Y".equals(bookDetail.completeState) ? "已完结" : "连载中");
                object.putOpt("popularity", valueOrNone(bookDetail.popularity));
                object.putOpt("reviews", "none");
                object.putOpt("is_hear", "none");
                object.putOpt("recommend", "none");
                object.putOpt("discount", valueOrNone(bookDetail.discount));
                // Price fields are stored as they are, not mapped to "none"; a null value is left
                // out by putOpt.
                object.putOpt("price", bookDetail.price);
                object.putOpt("discount_price", bookDetail.discountPrice);
                array.put(object);
                return array.toString();
            } catch (Exception e) {
                LOG.e(e);
                return "none";
            }
        }
        return "none";
    }

    /**
     * Maps a null or empty value to "none"; for example "" and null both become "none", while "5"
     * stays "5".
     */
    public static String valueOrNone(String v) {
        return valueOrDefault(v, "none");
    }

    /**
     * Uses TextUtils.isEmpty, so null and the empty string both fall back to def.
     */
    public static String valueOrDefault(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value;
    }

}
