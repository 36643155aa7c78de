/*
 * Builds in code the pay panel shown over a locked comic page: a one-line title, a subtitle, and a
 * container with a watch-video button and a buy button. bindWithListener stores the SaleListener
 * that both buttons call, then fills texts and styling through bindData. bindData asks
 * VideoAdConfig whether the video button appears and how the buy button looks. updateLayout
 * rearranges the same views for portrait or landscape. Portrait stacks the buttons and sizes the
 * panel to the screen; landscape puts them side by side and swaps the screen sizes. updateLayout
 * runs only while the panel is visible.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.ad.video.VideoAdConfig;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cartoon.SaleInfo;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.tools.FeatureSwitch;
import com.torbedor.iReader.tools.Util;

public class CartoonSaleView extends LinearLayout {

  private TextView titleText;
  private TextView subtitleText;

  private RelativeLayout videoButton;//看视频按钮
  private RelativeLayout payButton;//购买按钮

  private LinearLayout buttonContainer;

  private TextView videoText;//看视频按钮上的文字描述
  private TextView payText;//购买按钮上的文字描述

  private ViewGroup.LayoutParams rootParams;

  /**
   * Display size is read once in initViews. The landscape layout uses the two values swapped
   * instead of reading them again.
   */
  private int screenWidth, screenHeight;

  private SaleListener listener;

  /**
   * Last orientation applied by updateLayout; construction applies portrait.
   */
  private boolean vertical = true;

  public interface SaleListener {
    void onVideoClick();

    void onBuyClick();
  }

  public CartoonSaleView(Context context) {
    this(context, null);
  }

  public CartoonSaleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CartoonSaleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  /**
   * With a null saleInfo the button keeps its current visibility, so refreshLayout, which passes
   * null, never shows or hides it.
   */
  private void updateVideoButton(SaleInfo saleInfo) {
    if (saleInfo != null) {
      if (!VideoAdConfig.isEnabled(getAdPosition(), "VIDEOCARTOON", saleInfo.type)) {
        videoButton.setVisibility(GONE);
      } else {
        videoButton.setVisibility(VISIBLE);
      }
    }
  }

  private void updatePriceText(SaleInfo saleInfo) {
    // Any type other than 10 is priced per chapter. The price is cast to int, so 12.9 becomes "12"
    // followed by the unit string.
    if (saleInfo.type == 10) {
      //全本购买
      videoText.setText(getContext().getString(R.string.cartoon_video_reward_full));
      payText.setText(((int) saleInfo.price) + getResources().getString(
          R.string.cartoon_fee_total_price));
    } else {
      videoText.setText(getContext().getString(R.string.cartoon_video_reward));
      payText.setText(((int) saleInfo.price) + getResources().getString(
          R.string.cartoon_fee_current_price));
    }
  }

  private void initViews() {
    screenWidth = DeviceInfor.DisplayWidth();
    screenHeight = DeviceInfor.DisplayHeight();

    // Kept as a field; updateLayout reloads it from the view before mutating it, since a parent may
    // replace the params set here.
    rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    setOrientation(VERTICAL);
    setBackgroundColor(Color.TRANSPARENT);
    setGravity(Gravity.CENTER_HORIZONTAL);
    setLayoutParams(rootParams);

    titleText = new TextView(getContext());
    titleText.setTextColor(getResources().getColor(R.color.fcfcfc));
    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    titleText.setEllipsize(TextUtils.TruncateAt.END);
    titleText.setGravity(Gravity.CENTER_HORIZONTAL);
    // One line with an END ellipsis inside a fixed 260dp width stops long titles from wrapping.
    titleText.setLines(1);
    LinearLayout.LayoutParams titleParams = new LayoutParams(
        Util.dipToPixel(getResources(), 260), LayoutParams.WRAP_CONTENT);
    titleText.setLayoutParams(titleParams);

    subtitleText = new TextView(getContext());
    subtitleText.setTextColor(getResources().getColor(R.color.color_A6FCFCFC));
    subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    LayoutParams subtitleParmas = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    subtitleParmas.topMargin = Util.dipToPixel(getResources(), 16);
    subtitleText.setGravity(Gravity.CENTER_HORIZONTAL);
    subtitleText.setLayoutParams(subtitleParmas);

    // Both buttons inflate the same layout, so each looks up its own label by the same id inside
    // its own instance.
    videoButton = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
            R.layout.cartoon_sale_some_btn_layout, null);
    LayoutParams videoParams = new LayoutParams(
        Util.dipToPixel(getResources(), 240), Util.dipToPixel(getResources(), 43));
    videoButton.setLayoutParams(videoParams);
    videoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_cartoon_sale_some_unselect));


    // Clicks before bindWithListener only record the tracking event, since listener is still null.
    videoButton.setOnClickListener(v -> {
      if (listener != null) {
        listener.onVideoClick();
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
    videoText = videoButton.findViewById(R.id.id_cartoon_sale_some);

    payButton = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
            R.layout.cartoon_sale_some_btn_layout, null);
    LayoutParams payParams = new LayoutParams(
        Util.dipToPixel(getResources(), 240), Util.dipToPixel(getResources(), 43));
    payButton.setLayoutParams(payParams);
    payButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_cartoon_sale_some_unselect));

    payButton.setOnClickListener(v -> {
      if (listener != null) {
        listener.onBuyClick();
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
    payText = payButton.findViewById(R.id.id_cartoon_sale_some);

    // The container's orientation is left to updateLayout, which stacks the buttons in portrait
    // and lines them up in landscape.
    buttonContainer = new LinearLayout(getContext());
    LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
    buttonParams.gravity = Gravity.CENTER;
    buttonContainer.setLayoutParams(buttonParams);
    buttonContainer.setGravity(Gravity.CENTER);
    buttonContainer.addView(videoButton);
    buttonContainer.addView(payButton);
    addView(titleText);
    addView(subtitleText);
    addView(buttonContainer);

    // Applies portrait once at construction. A new view is visible by default, so the guard in
    // updateLayout passes, and the null saleInfo leaves the video button as inflated.
    refreshLayout(true);
  }

  /**
   * saleInfo must not be null here, since its type is read before any check.
   */
  public void bindData(SaleInfo saleInfo) {
    subtitleText.setText(getResources().getString(R.string.cartoon_fee_page));
    // When the video ad is enabled, the buy button loses its framed background and becomes red
    // text with a trailing icon, setting it apart from the framed video button. Otherwise it uses
    // the framed white style alone.
    if (VideoAdConfig.isEnabled(getAdPosition(), "VIDEOCARTOON", saleInfo.type)) {
      videoText.setText(getContext().getString(R.string.cartoon_video_reward));
      videoButton.setVisibility(VISIBLE);
      payText.setTextColor(getResources().getColor(R.color.color_FFE8554D));
      payButton.setBackgroundDrawable(null);
      Drawable drawable = getResources().getDrawable(R.drawable.icon_cartoon_order_enter);
      payText.setCompoundDrawablesWithIntrinsicBounds(null, null,
              drawable, null);
      payText.setIncludeFontPadding(false);
      payText.setCompoundDrawablePadding(Util.dipToPixel2(4));
      ADEvent.adEvent2VideoEntrance("VIDEOCARTOON");
    } else {
      payText.setTextColor(getResources().getColor(com.kwad.sdk.R.color.white));
      payButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_cartoon_sale_some_unselect));
      videoButton.setVisibility(GONE);
      payText.setCompoundDrawablesWithIntrinsicBounds(null, null,
              null, null);
    }
    titleText.setText(TextUtils.isEmpty(saleInfo.title) ? "" : saleInfo.title);

    // Runs last, so the video and price texts it sets replace any written above.
    updatePriceText(saleInfo);
  }

  public void bindWithListener(SaleListener listener, SaleInfo saleInfo) {
    this.listener = listener;
    bindData(saleInfo);
  }

  /**
   * 更改布局样式(横屏/竖屏)
   *
   * @param vertical true/竖屏，false/横屏
   */
  public void updateLayout(boolean vertical, SaleInfo saleInfo) {
    // Skipped entirely while the panel is hidden or GONE, so the panel must be visible before its
    // layout can follow an orientation change.
    if (buttonContainer != null && getVisibility() == VISIBLE) {
      this.vertical = vertical;
      LinearLayout.LayoutParams titleParams = (LayoutParams) titleText.getLayoutParams();
      LinearLayout.LayoutParams subtitleParams =
          (LayoutParams) subtitleText.getLayoutParams();
      RelativeLayout.LayoutParams videoTextParams =
          (RelativeLayout.LayoutParams) videoText.getLayoutParams();
      LinearLayout.LayoutParams payButtonParams = (LayoutParams) payButton.getLayoutParams();
      rootParams = getLayoutParams();
      if (vertical) {
        // Portrait fills the screen size captured at construction, centres the content both ways,
        // and puts a 110dp gap under the subtitle.
        rootParams.width = screenWidth;
        rootParams.height = screenHeight;

        titleParams.topMargin = 0;
        subtitleParams.bottomMargin = Util.dipToPixel(getResources(), 110);
        setGravity(Gravity.CENTER);

        buttonContainer.setOrientation(LinearLayout.VERTICAL);

        videoTextParams.rightMargin = 0;
        // 18dp separates the stacked buttons. Landscape clears it because the buttons sit side by
        // side.
        payButtonParams.topMargin = Util.dipToPixel(getResources(), 18);
        updateVideoButton(saleInfo);
      } else {
        // Landscape swaps the stored sizes, so a panel built at 1080x2340 is sized 2340x1080.
        rootParams.width = screenHeight;
        rootParams.height = screenWidth;

        titleParams.topMargin = Util.dipToPixel(getResources(), 90);
        subtitleParams.bottomMargin = Util.dipToPixel(getResources(), 90);
        setGravity(Gravity.CENTER_HORIZONTAL);

        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);

        videoTextParams.rightMargin = Util.dipToPixel(getResources(), 33);
        payButtonParams.topMargin = 0;
        updateVideoButton(saleInfo);
      }

      // The params were edited in place. Setting them again makes each view re-read them, and
      // requestLayout and invalidate then re-measure and redraw.
      setLayoutParams(rootParams);
      titleText.setLayoutParams(titleParams);
      subtitleText.setLayoutParams(subtitleParams);
      videoText.setLayoutParams(videoTextParams);
      payButton.setLayoutParams(payButtonParams);

      requestLayout();
      invalidate();
    }
  }

  public String getAdPosition() {
    // the switch is queried, but both cases use the same position
    if (FeatureSwitch.isOpen()) {
    }
    return "VIDEOFREE";
  }

  /**
   * Orientation-only relayout that passes no sale info.
   */
  public void refreshLayout(boolean vertical) {
    updateLayout(vertical, null);
  }
}
