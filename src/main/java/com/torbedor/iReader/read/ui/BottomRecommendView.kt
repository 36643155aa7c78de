/*
 * Inflates a recommendation tips layout into this frame and holds its root, shadow, exchange icon,
 * exchange text and close icon. Callers attach click handlers to the root and the close icon.
 * updateTheme reads the current reading theme and recolors the backgrounds and both icons. The
 * init block sets no colors, so the themed look appears only after updateTheme runs, and it has to
 * be called again to follow a theme change.
 */
package com.torbedor.iReader.read.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.vellelor.cata.zyts.R
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util

/**
 * 阅读页底部推荐内容的提示视图；包括换一个、关闭两个按钮操作
 * 注意：只负责视图
 */
class BottomRecommendView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)  : FrameLayout(context, attrs) {

    private val rootView : View
    private val shadowView : View
    private val exchangeIcon : ImageView
    private val exchangeText : TextView
    private val closeIcon : ImageView

    init {
        // Inflating with attachToRoot true makes the layout a child of this frame, so the lookups
        // below search that inflated tree.
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_bottom_recommend_tips, this, true)
        this.rootView = rootView.findViewById(R.id.root)
        this.shadowView = rootView.findViewById(R.id.bg_shadow)
        this.exchangeIcon = rootView.findViewById(R.id.iv_exchange)
        this.exchangeText = rootView.findViewById(R.id.tv_exchange)
        this.closeIcon = rootView.findViewById(R.id.iv_close)
    }

    /**
     * Root and shadow share this rounded shape; only the color changes, and the 14dp value is
     * converted to pixels before it is passed in.
     */
    private fun createRoundBg(color: Int): Drawable = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(14), color)

    fun setRootClickListener(listener: OnClickListener) {
        // The lambda forwards the clicked root view to the given listener.
        rootView.setOnClickListener { view -> listener.onClick(view) }
    }

    fun updateTheme() {
        // When no theme config is available the method returns early and leaves whatever colors
        // were set before.
        val config = PluginRely.getCurrentReadThemeConfig() ?: return

        val bgColor = config.infoBgColor
        val fontColor = config.fontColor
        // Night mode ignores the theme's infoBgColor, uses a fixed dark color and removes the
        // shadow background; day mode uses infoBgColor plus a fixed shadow color.
        if (config.isNightMode) {
            rootView.background = createRoundBg(Color.parseColor("#1B1B1B"))
            shadowView.background = null
        } else {
            rootView.background = createRoundBg(bgColor)
            shadowView.background = createRoundBg(0x1A222222)
        }

        // The icons are set as backgrounds, not image sources, and are tinted with the font color
        // so they match the exchange text.
        val exchangeIconDrawable = resources.getDrawable(R.drawable.ic_bottom_recommend_tips_exchange)
        exchangeIconDrawable.setTint(fontColor)
        exchangeIcon.background = exchangeIconDrawable
        exchangeText.setTextColor(fontColor)

        val closeIconDrawable = resources.getDrawable(R.drawable.ic_bottom_recommend_tips_close)
        closeIconDrawable.setTint(fontColor)
        closeIcon.background = closeIconDrawable
    }

    fun setCloseClickListener(listener: OnClickListener) {
        closeIcon.setOnClickListener { view -> listener.onClick(view) }
    }
}
