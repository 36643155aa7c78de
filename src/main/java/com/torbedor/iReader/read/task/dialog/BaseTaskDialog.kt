/*
 * Builds a reward dialog whose whole layout is inflated and looked up at construction, then
 * exposed as public fields that subclasses fill in and wire to clicks. Two 400 ms animators
 * restart each other from their end listeners to pulse the icon for as long as the dialog is
 * showing. A subclass starts the loop by starting shrinkAnimator, and dismiss() stops it. show()
 * calls the onExposed hook, and onButtonClick is a second hook that subclasses use for reporting.
 */
package com.torbedor.iReader.read.task.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.vellelor.cata.zyts.R
import com.torbedor.iReader.View.box.NightShadowRelativeLayout
import com.torbedor.iReader.tools.Util

open class BaseTaskDialog(context: Context) :
    Dialog(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage) {

    /**
     * Inflated with no parent in the constructor, so every lookup below runs before onCreate; a
     * missing id fails construction, because the fields are typed non-null.
     */
    val contentView: View = View.inflate(context, R.layout.dialog_thirty_task_cash, null)
    val contentLayout: NightShadowRelativeLayout =
        contentView.findViewById(R.id.Id_withdraw_content_layout_thirty)
    val titleView: TextView =
        contentView.findViewById<TextView>(R.id.Id_withdraw_title_thirty)
    val coinCountView: TextView =
        contentView.findViewById<TextView>(R.id.Id_withdraw_coin_count)
    val coinUnitView: TextView =
        contentView.findViewById<TextView>(R.id.Id_withdraw_coin_unit)
    val coinTagView: TextView =
        contentView.findViewById<TextView>(R.id.Id_withdraw_coin_tag)
    val subtitleView: TextView =
        contentView.findViewById<TextView>(R.id.Id_withdraw_title_thirty_2)
    val descriptionView: TextView =
        contentView.findViewById<TextView>(R.id.Id_withdraw_content_thirty_2)
    val animImageView: ImageView =
        contentView.findViewById<ImageView>(R.id.Id_withdraw_anim_iv_thirty)
    val closeView: ImageView =
        contentView.findViewById<ImageView>(R.id.Id_withdraw_close)
    // The names ThirtyTaskDialog uses for the same layout.
    val amountView: TextView get() = coinCountView
    val closeButton: ImageView get() = closeView
    val openButton: View = contentView.findViewById(R.id.Id_withdraw_open_thirty)
    val rewardContainer: View = contentView.findViewById(R.id.Id_withdraw_reward_container_thirty)
    val coinContainer: View = contentView.findViewById(R.id.Id_withdraw_coin_container_thirty)
    val redEnvelopeContainer: View = contentView.findViewById(R.id.Id_withdraw_red_envelope_container_thirty)
    val fallbackContainer: View = contentView.findViewById(R.id.Id_withdraw_fallback_container_thirty)
    /**
     * Returns the lazily built shrinkAnimator, so despite the nullable type it is never null.
     */
    val enterAnimator: ValueAnimator? get() = shrinkAnimator
    /**
     * Both lazies are first touched in init, so each animator is created and given its listeners
     * during construction.
     */
    val shrinkAnimator: ValueAnimator by lazy { createFloatAnimator() }
    val growAnimator: ValueAnimator by lazy { createFloatAnimator() }

    init {
        val radius = Util.dipToPixel4(12f)
        contentLayout.setCorners(radius, (1 or 2 or 4 or 8))
        contentLayout.setBackgroundResource(R.drawable.bg_red_envelope_thirty)
        // Both pivots use the same 54dp offset, so the icon scales about one fixed point rather
        // than its top-left corner.
        animImageView.pivotX = Util.dipToPixel(context, 54).toFloat()
        animImageView.pivotY = Util.dipToPixel(context, 54).toFloat()
        // 两个动画首尾相接，让图标在 1.0 与 0.9 之间循环缩放
        shrinkAnimator.apply {
            addUpdateListener { animation ->
                val d = 1 - (animation.animatedValue as Float) * 0.1f
                animImageView.scaleX = d
                animImageView.scaleY = d
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation, isReverse)
                    // ValueAnimator.cancel() also calls onAnimationEnd, so the other animator is
                    // started only while the dialog is showing.
                    if (isShowing) growAnimator.start()
                }
            })
        }
        growAnimator.apply {
            addUpdateListener { animation ->
                val d = 0.9f + (animation.animatedValue as Float) * 0.1f
                animImageView.scaleX = d
                animImageView.scaleY = d
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation, isReverse)
                    // This mirrors the shrink listener, so the pair alternates every 400 ms until
                    // the dialog stops showing.
                    if (isShowing) shrinkAnimator.start()
                }
            })
        }
    }

    /**
     * Each call builds a new 0-to-1 float animator with a 400 ms duration and an ease-in-out
     * curve; the two lazies get separate instances with identical timing.
     */
    private fun createFloatAnimator(): ValueAnimator {
        return ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 400
            interpolator = AccelerateDecelerateInterpolator()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentView)
        // With both flags set, neither the back key nor an outside tap closes the dialog; only an
        // explicit dismiss() does.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun show() {
        super.show()
        // The hook runs after super.show(), so an override already sees isShowing as true; it runs
        // on every show, not just the first.
        onExposed()
    }

    override fun dismiss() {
        super.dismiss()
        // super.dismiss() runs first so that, on the UI thread, isShowing is already false when
        // cancel() fires onAnimationEnd, which ends the loop instead of restarting the other
        // animator.
        shrinkAnimator.cancel()
        growAnimator.cancel()
    }

    /**
     * This is a no-op by default; it is called after every show().
     */
    open fun onExposed() {}

    /**
     * This is a no-op by default; subclasses pass a button label here for click reporting.
     */
    open fun onButtonClick(btn: String) {}
}
