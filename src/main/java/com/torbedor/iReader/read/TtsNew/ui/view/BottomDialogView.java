/*
 * Full-screen overlay that slides a content panel up from the bottom over a dimmed backdrop and
 * slides it away again on dismiss. A mask view above the panel and an optional close strip both
 * call dismiss, while the panel itself absorbs taps. show and dismiss share one lazily built
 * animator running from 0 to 1, and the visible flag, flipped before each run, tells its listeners
 * whether to fade in and slide up or do the reverse. setContent must be called before show, since
 * it sets the slide distance and the mask height; the dismiss listener is called after the overlay
 * is set GONE.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellelor.cata.zyts.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class BottomDialogView extends FrameLayout {
    private View maskView;
    private RelativeLayout contentLayout;
    private FrameLayout contentHolder;
    private FrameLayout closeButtonLayout;

    /**
     * Length of each show or dismiss animation in milliseconds.
     */
    private int animDuration = 300;

    private Drawable maskDrawable;

    private ValueAnimator animator;

    /**
     * Target state, not current appearance: it is set before the animation starts and read by its
     * listeners to pick the direction.
     */
    private boolean visible;

    private BottomDialogDismissListener dismissListener;
    /**
     * Pixels the panel sits below its resting place when hidden; setContent adds 24dp when the
     * close strip is showing.
     */
    private int contentOffset;

    public BottomDialogView(@NonNull Context context) {
        this(context, null);
    }

    public BottomDialogView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomDialogView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        maskDrawable = new ColorDrawable(0x80222222);
        // The whole backdrop dim is this drawable, whose alpha the animator fades between 0 and
        // 255.
        setBackgroundDrawable(maskDrawable);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        maskView = new View(context);
        // Starts with zero height; setContent sizes it to cover the screen above the panel.
        maskView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        addView(maskView);
        contentLayout = new RelativeLayout(context);
        LayoutParams contentLayoutLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutLp.gravity = Gravity.BOTTOM;
        contentLayout.setLayoutParams(contentLayoutLp);
        addView(contentLayout);
        // Swallows clicks so they don't reach the mask behind the content
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        closeButtonLayout = new FrameLayout(context);
        closeButtonLayout.setId(R.id.id_close_bottom_dialog);
        closeButtonLayout.setBackgroundColor(0xFFF5F5F5);
        ImageView closeBtn = new ImageView(context);
        closeBtn.setImageResource(R.drawable.icon_close_bottom_dialog);
        closeButtonLayout.setPadding(0, Util.dipToPixel2(8), 0, Util.dipToPixel2(8));
        closeButtonLayout.addView(closeBtn);
        closeButtonLayout.setVisibility(GONE);
        RelativeLayout.LayoutParams closeBtnLayoutLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeBtnLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayout.addView(closeButtonLayout, closeBtnLayoutLp);

        contentHolder = new FrameLayout(context);
        RelativeLayout.LayoutParams contentHolderLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentHolderLp.addRule(RelativeLayout.BELOW, closeButtonLayout.getId());
        contentHolder.setLayoutParams(contentHolderLp);
        contentLayout.addView(contentHolder);
    }

    /**
     * Built once on the first show or dismiss and reused by both, so its listeners read visible
     * rather than fixing a direction.
     */
    private void ensureAnimator() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 1f);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    // Showing makes alpha rise and translation fall, e.g. offset 600 at fraction
                    // 0.5 gives alpha 127 and translation 300; hiding runs the mirror image.
                    if (visible) {
                        maskDrawable.setAlpha((int) (255 * fraction));
                        contentLayout.setTranslationY(contentOffset * (1 - fraction));
                    } else {
                        maskDrawable.setAlpha((int) ((1 - fraction) * 255));
                        contentLayout.setTranslationY(contentOffset * fraction);
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Runs in both directions, which is what makes a GONE overlay appear before it
                    // slides in.
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Fixes the shown end state; hiding instead removes the view from layout and
                    // then notifies the listener.
                    if (visible) {
                        contentLayout.setTranslationY(0);
                        maskDrawable.setAlpha(255);
                    } else {
                        setVisibility(GONE);
                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled run settles in the same end state as a finished one.
                    if (visible) {
                        contentLayout.setTranslationY(0);
                        maskDrawable.setAlpha(255);
                    } else {
                        setVisibility(GONE);
                        if (dismissListener != null) {
                            dismissListener.onDismiss();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
        }
    }

    public void dismiss() {
        ensureAnimator();

        // Ignored while any run is in progress or when already hidden, so a dismiss during the
        // show animation does nothing.
        if (!animator.isRunning() && visible) {
            visible = false;
            animator.setDuration(animDuration);
            animator.start();
        }
    }

    public void setContent(View view, int contentOffset) {
        // The mask fills the display height minus the offset, e.g. 2000 minus 600 leaves a 1400px
        // tap area above the panel.
        maskView.getLayoutParams().height = PluginRely.getDisplayHeight() - contentOffset;
        this.contentOffset = contentOffset;
        // The extra distance lets the close strip slide out as well; setCloseButtonVisible must be
        // called first for it to count.
        if (closeButtonLayout.getVisibility() == VISIBLE) {
            this.contentOffset += Util.dipToPixel(getContext(), 24);
        }
        // For the same view the offsets are already updated, so only the re-adding is skipped.
        if (contentHolder.getChildAt(0) == view) {
            return;
        }
        contentHolder.removeAllViews();
        contentHolder.addView(view);
    }

    public void setDismissListener(BottomDialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void show() {
        ensureAnimator();
        if (!animator.isRunning() && !visible) {
            visible = true;
            // Places the panel at its hidden position before the first frame so it does not flash
            // at rest.
            contentLayout.setTranslationY(contentOffset);
            animator.setDuration(animDuration);
            animator.start();
        }
    }

    public void setCloseButtonVisible(boolean visible) {
        closeButtonLayout.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            // A fresh listener is set each time the strip is shown; hiding the strip leaves the
            // previous listener in place.
            closeButtonLayout.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Called after a dismiss run ends or is cancelled, once the overlay is GONE.
     */
    public interface BottomDialogDismissListener {
        void onDismiss();
    }
}
