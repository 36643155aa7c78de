/*
 * Shows the reading-preference picker with three cards (boy, girl, all) and a skip link inside a
 * scroll view. Tapping boy or girl stores the choice in selectedCategory and marks it in the
 * loaded category items. It also submits those items to the server and posts message 920020 with
 * the built category value to the host activity's handler. Tapping all or skip posts 920020 with
 * the fixed value 31 instead and leaves selectedCategory as it is. The confirm button is enabled
 * only while selectedCategory is positive. Confirming fades the list out and then hands
 * selectedCategory to the registered OnCategoryChosenListener.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import http.HttpCallback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import category.CategoryItem;
import category.CategoryManager;
import category.CategoryRequest;
import category.StatLogger;

import app.bookdialog.BookDeliveryManager;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import js.JsCommandHelper;

import org.json.JSONObject;

import stat.ReadEventStat;

public class SelectCategoryOldFragment extends Fragment implements View.OnClickListener {

    public static final long ANIMATION_DURATION = 300;

    /**
     * The category values are single-bit flags, so they can be combined with bitwise OR.
     */
    public static final int CATEGORY_BOY = 1;
    public static final int CATEGORY_GIRL = 2;
    public static final int CATEGORY_PUBLISH = 4;
    public static final int CATEGORY_CARTOON = 8;
    public static final int CATEGORY_MEDIA = 16;
    public static final int CATEGORY_ALL = 32;

    public String boyTitle, girlTitle, publishTitle, cartoonTitle, allTitle, mediaTitle;
    public String boyContent, girlContent, publishContent, cartoonContent, allContent, mediaContent;
    public ViewGroup boyContainer,
            allContainer, girlContainer;
    public ScrollView scrollView;
    public LinearLayout contentLayout;
    public Button confirmButton;
    public View skipView;
    public int selectedCategory;
    public boolean useHardwareLayer = false;
    public OnCategoryChosenListener categoryListener;
    public ArrayList<CategoryItem> categoryItems;
    public Bundle arguments;

    /**
     * Styles one card by kind. It sets a left-to-right gradient with a 16 dp corner radius, the
     * matching avatar and a title color; the boy card keeps the default title color. A null
     * container is skipped.
     */
    private void styleCategoryItem(ViewGroup container, String title, String content, int image) {
        if (container == null)
            return;

        TextView titleView = (TextView) container.findViewById(R.id.splash_category_title);
        TextView contentView = (TextView) container.findViewById(R.id.splash_category_content);
        ImageView avatar = (ImageView) container.findViewById(R.id.splash_category_avatar);

        titleView.getPaint().setFakeBoldText(true);
        titleView.setText(title);
        contentView.setText(content);
        switch (image) {
            case CATEGORY_BOY:
                container.setBackground(Util.getShapeRoundBg(GradientDrawable.Orientation.LEFT_RIGHT, Util.dipToPixel2(16), new int[]{0xFFBBC8F6, 0xFFDAE2FF}));
                if (avatar != null) {
                    avatar.setImageResource(R.drawable.select_category_man_avatar);
                }
                break;
            case CATEGORY_GIRL:
                container.setBackground(Util.getShapeRoundBg(GradientDrawable.Orientation.LEFT_RIGHT, Util.dipToPixel2(16), new int[]{0xFFFFBEC4, 0xFFFFE0E3}));
                if (avatar != null) {
                    avatar.setImageResource(R.drawable.select_category_woman_avatar);
                }
                titleView.setTextColor(0xFFD61136);
                break;
            case CATEGORY_ALL:
                container.setBackground(Util.getShapeRoundBg(GradientDrawable.Orientation.LEFT_RIGHT, Util.dipToPixel2(16), new int[]{0xFF9ED9A4, 0xFF9ED9A4}));
                if (avatar != null) {
                    avatar.setImageResource(R.drawable.select_category_all_avatar);
                }
                titleView.setTextColor(0xFF198724);
                break;
        }
    }

    /**
     * Fades the view from half to full opacity over 222 ms.
     */
    public void fadeIn(View view) {
        AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
        animation.setDuration(222);
        view.startAnimation(animation);
    }

    @SuppressLint("InflateParams")
    private void initViews(View container, LayoutInflater inflater) {
        scrollView = (ScrollView) container.findViewById(R.id.select_category_scroll);
        // The content is inflated without a parent. The scroll view is emptied first because a
        // ScrollView may hold only one direct child.
        contentLayout = (LinearLayout) inflater.inflate(R.layout.fragment_splash_girl_old_layout, null);
        scrollView.removeAllViews();
        scrollView.addView(contentLayout);
        boyContainer = (ViewGroup) contentLayout.findViewById(R.id.layout_category_boy);
        girlContainer = (ViewGroup) contentLayout.findViewById(R.id.layout_category_girl);
        allContainer = (ViewGroup) contentLayout.findViewById(R.id.layout_category_all);
        skipView = contentLayout.findViewById(R.id.tv_category_skip);
        ((TextView) contentLayout.findViewById(R.id.tv_category_title)).getPaint().setFakeBoldText(true);
        confirmButton = (Button) container.findViewById(R.id.btn_select);

        initData();
        // With a transparent status bar, the root is padded down by the status-bar height so the
        // content is not drawn under it.
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            container.setPadding(0, getStatusBarHeight(getContext()), 0, 0);
        } else {
            container.setPadding(0, 0, 0, 0);
        }
    }

    private void initData() {
        boyTitle = getResources().getString(R.string.splash_category_text_boy);
        girlTitle = getResources().getString(R.string.splash_category_text_girl);
        publishTitle = getResources().getString(R.string.splash_category_text_publish);
        cartoonTitle = getResources().getString(R.string.splash_category_text_cartoon);
        mediaTitle = getResources().getString(R.string.splash_category_text_media);
        boyContent = getResources().getString(R.string.splash_category_text_content_boy);
        girlContent = getResources().getString(R.string.splash_category_text_content_girl);
        allContent = getResources().getString(R.string.splash_category_text_content_all);
        publishContent = getResources().getString(R.string.splash_category_text_content_publish);
        cartoonContent = getResources().getString(R.string.splash_category_text_content_cartoon);
        mediaContent = getResources().getString(R.string.splash_category_text_content_media);
        allTitle = getResources().getString(R.string.splash_category_text_all);

        // Starts with nothing selected, so the confirm button below is disabled until a card with
        // a positive flag is tapped.
        selectedCategory = 0;
        styleCategoryItem(boyContainer, boyTitle, boyContent, CATEGORY_BOY);
        styleCategoryItem(girlContainer, girlTitle, girlContent, CATEGORY_GIRL);
        styleCategoryItem(allContainer, allTitle, allContent, CATEGORY_ALL);

        confirmButton.setEnabled(selectedCategory > 0);
        confirmButton.setOnClickListener(this);
        boyContainer.setOnClickListener(this);
        girlContainer.setOnClickListener(this);
        allContainer.setOnClickListener(this);
        skipView.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            useHardwareLayer = true;
        }
        // Loads the category items that selectCategory later marks and submits.
        categoryItems = CategoryManager.loadCategories();
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any selection or report happens.
        if (Util.inQuickClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_select:
                animateAndConfirm();
                break;
            case R.id.layout_category_boy:
                selectCategory(boyContainer, CATEGORY_BOY);
                break;
            case R.id.layout_category_girl:
                selectCategory(girlContainer, CATEGORY_GIRL);
                break;
            case R.id.layout_category_all:
                // "All" and skip use the negative codes -2 and -1. These send the default value,
                // and reportClickArea maps them to "all" and "skip".
                selectCategory(allContainer, -2);
                break;
            case R.id.tv_category_skip:
                selectCategory(skipView, -1);
                break;
        }

        // Recomputed after every handled tap. Example: tapping boy sets the selection to 1 and
        // enables confirm, while tapping skip leaves it as it was.
        confirmButton.setEnabled(selectedCategory > 0);
    }

    private void animateAndConfirm() {

        LinearInterpolator interpolator = new LinearInterpolator();
        // All translations are zero, so this only fades the scroll view from alpha 1 to 0 over 300
        // ms, using a linear interpolator.
        playSlideFade(scrollView, ANIMATION_DURATION, 0f, 0f, 0.5f, 0.5f, 0f, 0f, 0f, 0f, 1f, 0, interpolator, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The choice is delivered only when the animation ends, and only if a listener is
                // set and the fragment is still attached to an activity.
                if (categoryListener != null && getActivity() != null) {
                    categoryListener.onCategoryChosen(selectedCategory);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.splash_fragment_select_old_category, container, false);
        initViews(rootView, inflater);

        StatLogger.logPageEnter(String.valueOf(1));

        return rootView;
    }

    /**
     * Sends the fixed value 31 (the bits of CATEGORY_BOY through CATEGORY_MEDIA together) through
     * the activity handler as message 920020. This is the same channel selectCategory uses.
     */
    private void sendDefaultCategory() {

        Message msg = Message.obtain();
        msg.what = 920020;
        msg.obj = 31;
        ActivityBase activity = (ActivityBase) getActivity();
        activity.getHandler().sendMessage(msg);

        // Marks the preference as shown when the JS helper still reports that it needs to be
        // shown.
        if (JsCommandHelper.getInstance().needShowPreference()) {
            JsCommandHelper.getInstance().markPreferenceShown(true);
        }
    }

    /**
     * Counts the set bits by clearing the lowest one on each pass. Example: 5 (101) becomes 4,
     * then 0, so it returns 2. Zero or negative input returns 0.
     */
    private int countBits(int binaryNum) {
        int count = 0;
        while (binaryNum > 0) {
            binaryNum = binaryNum & (binaryNum - 1);
            count++;
        }
        return count;
    }

    public void selectCategory(View container, int category) {
        // The click is reported before branching, so skip and "all" are reported too.
        reportClickArea(category);
        String action = "随便看看";
        // Non-positive codes take the default path and return early, so selectedCategory and the
        // item selection stay unchanged.
        if (category <= 0) {
            sendDefaultCategory();
            StatLogger.logClick(String.valueOf(1), action);
            return;
        }
        selectedCategory = category;
        CategoryRequest categoryRequest = new CategoryRequest();
        categoryRequest.init();
        categoryRequest.setCategory(category);
        // Exactly the items whose category equals the tapped flag end up selected; all others are
        // cleared.
        for (int i = 0; i < categoryItems.size(); i++) {
            if (categoryItems.get(i).getCategory() == category) {
                categoryItems.get(i).setSelected(true);
            } else {
                categoryItems.get(i).setSelected(false);
            }
        }
        CategoryManager.submitCategories(categoryItems, new HttpCallback() {
            @Override
            public void onHttpEvent(int type, Object obj) {
                // On callback type 5, the preference is marked as shown 500 ms later on the
                // application handler.
                if (type == 5) {
                    if (IreaderApplication.getInstance().getHandler() != null) {
                        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                JsCommandHelper.getInstance().markPreferenceShown(true);
                            }
                        }, 500);

                    }
                }
            }


        });

        // The built value goes to the host activity, whose handleMessage passes it to
        // onPreferenceValue.
        Message msg = Message.obtain();
        msg.what = 920020;
        msg.obj = categoryRequest.buildValue();
        ActivityBase activity = (ActivityBase) getActivity();
        activity.getHandler().sendMessage(msg);

        // Picks the click label for the stats log. Flags without a label log an empty action, and
        // 31 keeps the default label.
        switch (category) {
            case CATEGORY_BOY:
                action = "男生";
                break;
            case CATEGORY_GIRL:
                action = "女生";
                break;
            case CATEGORY_PUBLISH:
                action = "出版";
                break;
            case 31:
                break;
            default:
                action = "";
                break;
        }
        StatLogger.logClick(String.valueOf(1), action);
    }

    public void reportClickArea(int area) {
        if (!ReadEventStat.enabled) {
            return;
        }
        try {
            JSONObject param = new JSONObject();
            String type = "none";
            // Maps the click codes to report labels; any other code is sent as "none".
            if (area == -1) {
                type = "skip";
            } else if (area == -2) {
                type = "all";
            } else if (area == CATEGORY_BOY) {
                type = "boys";
            } else if (area == CATEGORY_GIRL) {
                type = "girls";
            }
            param.putOpt("click_area", type);
            ReadEventStat.report("click_readingpreference_content", param);
        } catch (Exception e) {
            // ignore
        }
    }

    public void reportPageEnter() {
        if (!ReadEventStat.enabled) {
            return;
        }
        try {
            JSONObject param = new JSONObject();
            param.putOpt("page", "阅读偏好");
            param.putOpt("page_type", "readingpreference");
            ReadEventStat.report("enter_readingpreference_page", param);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page-info bundle is built once, from the fragment arguments or a new bundle, and
        // reused on later resumes.
        if (arguments == null) {
            arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
            }
            arguments.putString("page", "阅读偏好");
            arguments.putString("page_type", "readingpreference");
        }
        // The page-enter event is reported only when PluginRely accepts the page info.
        if (PluginRely.getResultBySetPageInfo(arguments)) {
            reportPageEnter();
        }
        // On Android 13 and later, the delivery request is issued here, while below that version
        // the host activity issues it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BookDeliveryManager.getInstance().requestWithDelay(1);
        }
    }

    public int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the system status-bar dimension. If it is not found, the id is 0 and the method
        // returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public int getSelectedCategory() {
        return selectedCategory;
    }

    public void setOnCategoryChosenListener(OnCategoryChosenListener categoryChosenListener) {
        categoryListener = categoryChosenListener;
    }

    public void playSlideFade(final View view, long animTime,
                              float start_x,
                              float start_y,
                              float pivotXValue,
                              float pivotYValue,
                              float fromXValue, float toXValue,
                              float fromYValue, float toYValue,
                              float start_alpha,
                              float end_alpha,
                              Interpolator interpolator,
                              Animation.AnimationListener animationListener) {

        // The set shares its interpolator with both child animations, and both run for the same
        // duration. The X start is relative to the parent; all other values are relative to the
        // view.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(interpolator);
        AlphaAnimation alphaAnimation = new AlphaAnimation(start_alpha, end_alpha);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXValue, Animation.RELATIVE_TO_SELF, toXValue,
                Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF, toYValue);
        alphaAnimation.setDuration(animTime);
        translateAnimation.setDuration(animTime);

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);

        if (animationListener != null) {
            animationSet.setAnimationListener(animationListener);
        } else {

            // Without a caller listener, the view is moved to a hardware layer for the duration of
            // the animation when useHardwareLayer is set.
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (useHardwareLayer) {
                        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (useHardwareLayer) {
                        view.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        view.startAnimation(animationSet);
    }

    public interface OnCategoryChosenListener {
        void onCategoryChosen(int category);
    }
}
