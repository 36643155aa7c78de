/*
 * Shows one comic page in a pager and moves it between four states: loading with a spinner, a
 * clickable retry icon, a loaded bitmap, and a sale panel for locked chapters. Callers set the
 * state from outside. setPageInfo and loadChapter enter loading, setPageBitmap shows the image (or
 * the retry icon for an unusable bitmap), and showSaleView shows the sale panel. Tapping the retry
 * icon goes back to loading and asks the ChapterListener to fetch the chapter as free or paid. The
 * spinner appears only when the loading flag and pageVisible, fed by an Observable, both allow it.
 */
package com.torbedor.iReader.cartoon.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonChapterHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.SaleInfo;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressBar;

import java.util.Observable;
import java.util.Observer;

public class CartoonPageView extends RelativeLayout implements Observer {
  /**
   * True from showLoading until setPageBitmap or showRefresh. showProgressIfVisible shows the
   * spinner only while it is set, so a late visibility change cannot bring the spinner back over a
   * finished page.
   */
  private boolean loading;

  /**
   * Set from update(). It starts true, so the page counts as visible until told otherwise.
   */
  private boolean pageVisible = true;

  private Paint bgPaint;
  private LinearLayout loadingLayout;
  private TextView positionText;
  private ImageView loadingView;
  private ZoomImageView pageImage;
  private MaterialProgressBar progressBar;
  private CartoonSaleView saleView;

  /**
   * Chapter passed to onChapterFree on retry. loadChapter or setChapterId sets it.
   */
  private int chapterId;

  private ChapterListener listener;

  /**
   * Receives the retry request. The view picks between the two callbacks from the tag stored under
   * R.id.tag_key.
   */
  public interface ChapterListener {
    void onChapterPay(CartoonPaintHead.ChapterTag tag);

    void onChapterFree(int chapterId);
  }

  public CartoonPageView(Context context) {
    super(context);
    initView(context);
  }

  public CartoonPageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  private void initView(Context context) {
    bgPaint = new Paint();
    bgPaint.setColor(Color.BLACK);
    inflate(context, R.layout.cartoon_viewpager_item, this);
    loadingLayout = findViewById(R.id.cartoon_page_loading_layout);
    positionText = findViewById(R.id.cartoon_viewpager_item_position_tv);
    loadingView = findViewById(R.id.cartoon_loading_view);
    pageImage = findViewById(R.id.cartoon_viewpager_item_iv);
    progressBar = findViewById(R.id.cartoon_progress);
    saleView = findViewById(R.id.cartoon_sale_view);
    // The retry icon can only be clicked in the refresh state: showLoading turns clicking off and
    // showRefresh turns it back on.
    loadingView.setOnClickListener(new OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        LOG.I("GZGZ_Cartoon",
            "onClick CartoonPageView=" + CartoonPageView.this.toString() + "     " + chapterId);
        CartoonPaintHead.ChapterTag tag = (CartoonPaintHead.ChapterTag) getTag(R.id.tag_key);
        if (listener != null) {
          // Loading is shown before the callback so the icon cannot be tapped again while the
          // request runs. Without a listener nothing changes and the icon stays tappable.
          showLoading();
          if (CartoonChapterHelper.isFree(tag)) {
            listener.onChapterFree(chapterId);
          } else {
            listener.onChapterPay(tag);
          }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });

  }

  /**
   * Clears the previous image so an old page does not show under the spinner, and hides any sale
   * panel.
   */
  private void showLoading() {
    loading = true;
    showProgressIfVisible();
    pageImage.setImageBitmap(null);
    loadingView.setClickable(false);
    loadingLayout.setVisibility(VISIBLE);
    saleView.setVisibility(GONE);
  }

  private void showProgressIfVisible() {
    // All four conditions must hold, and the isShown check skips re-setting a bar that is already
    // showing. For example, a page loading off-screen (pageVisible false) keeps its spinner hidden
    // until update(true) arrives.
    if (loading && getVisibility() == VISIBLE && pageVisible && !progressBar.isShown()) {
      progressBar.setVisibility(VISIBLE);
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // Fills the top and bottom padding bands with black before the children draw, so the gap left
    // by padding is not transparent. With zero padding nothing extra is drawn.
    int paddingTop = getPaddingTop();
    int paddingBottom = getPaddingBottom();
    if (paddingTop > 0) {
      canvas.drawRect(0, 0, getWidth(), paddingTop,
          bgPaint);
    }
    if (paddingBottom > 0) {
      canvas.drawRect(0, getHeight() - paddingBottom, getWidth(), getHeight(),
          bgPaint);
    }
    super.dispatchDraw(canvas);
  }

  public int getImageOffset() {
    return pageImage != null ? pageImage.getImageOffset() : 0;
  }

  public boolean isSaleShowing() {
    return saleView != null && saleView.getVisibility() == VISIBLE;
  }

  public Bitmap getPageBitmap() {
    return pageImage.getBitmap();
  }

  /**
   * Retry state: loading ends, the image shows the page background colour and the icon becomes
   * clickable.
   */
  public void showRefresh() {
    loading = false;
    pageImage.setImageResource(R.color.cartoon_page_bg);
    loadingView.setClickable(true);
    loadingView.setImageResource(R.drawable.cartoon_refresh_selector);
    loadingView.setVisibility(VISIBLE);
    loadingLayout.setVisibility(VISIBLE);
    progressBar.setVisibility(GONE);
    saleView.setVisibility(GONE);
  }

  @SuppressLint("SetTextI18n")
  public void setPageInfo(CartoonPaintHead.ChapterTag tag, boolean showPadding) {
    // A null tag leaves the page exactly as it was, without entering loading.
    if (tag == null) {
      return;
    }
    positionText.setText(tag.text + "");
    positionText.setVisibility(View.VISIBLE);
    // Pushes the image down 8dp, converted to pixels, when asked. Otherwise padding is cleared so
    // a reused view does not keep an old offset.
    if (showPadding) {
      pageImage.setPadding(0,
          Util.dipToPixel2(APP.getAppContext(), 8),
          0, 0);
    } else {
      pageImage.setPadding(0, 0, 0, 0);
    }
    showLoading();
  }

  public void loadChapter(int chapterId) {
    LOG.I("GZGZ_Cartoon", "loadChapter =" + chapterId);
    this.chapterId = chapterId;
    // INVISIBLE rather than GONE keeps the label's layout space; setPageInfo makes it visible
    // again.
    positionText.setVisibility(INVISIBLE);
    showLoading();
  }

  public int getChapterId() {
    return chapterId;
  }

  public void updateSaleLayout(boolean vertical, SaleInfo saleInfo) {
    if (saleView != null && saleView.getVisibility() == VISIBLE) {
      saleView.updateLayout(vertical, saleInfo);
    }
  }

  public void showSaleView(SaleInfo saleInfo, CartoonSaleView.SaleListener listener) {
    // The sale panel only replaces an empty page. If a live bitmap is shown, or saleInfo or
    // listener is null, the call does nothing.
    if (saleInfo != null && listener != null
        && (getPageBitmap() == null || getPageBitmap().isRecycled())) {
      loadingView.setVisibility(GONE);
      loadingLayout.setVisibility(GONE);
      progressBar.setVisibility(GONE);
      saleView.setVisibility(VISIBLE);
      saleView.bindWithListener(listener, saleInfo);
      BehaviorTracker.track("cartoon_pay", "漫画付费页", saleInfo.bookId + "", "show", saleInfo.chapterId + "");
    }
  }

  public void setPageBitmap(Bitmap bitmap) {
    loading = false;
    // A null or recycled bitmap cannot be drawn, so the page falls back to the retry state
    // instead.
    if (bitmap == null || bitmap.isRecycled()) {
      showRefresh();
      return;
    }
    loadingView.setImageBitmap(null);
    loadingLayout.setVisibility(INVISIBLE);
    pageImage.setImageBitmap(bitmap);
    progressBar.setVisibility(GONE);
    saleView.setVisibility(GONE);
  }

  public void clickRefresh() {
    loadingView.performClick();
  }

  public void setChapterId(int id) {
    this.chapterId = id;
    LOG.I("GZGZ_Cartoon", "setChapterId =" + id);
  }

  public void setZoomEnabled(boolean enabled) {
    pageImage.setZoomEnabled(enabled);
  }

  public void setChapterListener(ChapterListener listener) {
    this.listener = listener;
  }

  public void resetZoom() {
    if (pageImage != null) {
      pageImage.resetZoom();
    }
  }

  public void setZoomLocked(boolean locked) {
    if (pageImage != null) {
      pageImage.setZoomLocked(locked);
    }
  }

  public View getPageView() {
    return pageImage;
  }

  public void resetImage() {
    if (pageImage != null) {
      pageImage.resetImage();
    }
  }

  /**
   * arg must be a Boolean; null is ignored. On true, a page that is still loading gets its
   * spinner.
   */
  @Override public void update(Observable o, Object arg) {
    if (arg != null) {
      pageVisible = (Boolean) arg;
      showProgressIfVisible();
    }
  }
}
