/*
 * Builds an author-note card (title, round avatar, author name, details) whose colors follow the
 * reader's current theme, and passes taps on the card to an optional callback. The view is
 * inflated lazily by getView. Until then, applyNightTheme, fillContent and onClick do nothing
 * beyond click tracking. fillContent re-applies the theme on every call before it loads the avatar
 * and text.
 */
package com.vellelor.cata.zyts.reader

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vellelor.cata.zyts.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.extension.view.CircleImageView

class AuthorThanksView : View.OnClickListener {
    /**
     * Whether this field is initialized is the only marker of inflation, and each public method
     * that touches views checks it first.
     */
    private lateinit var rootLayout: FrameLayout
    private lateinit var noteContainer: ConstraintLayout
    private lateinit var titleView: TextView
    private lateinit var avatarView: CircleImageView
    private lateinit var authNameView: TextView
    private lateinit var detailsView: TextView
    private var callback: OnClickCallback? = null


    private fun inflateViews(context: Context) {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, so the caller must attach the view returned by getView to a
        // container itself.
        val view = inflater.inflate(R.layout.layout_read_author_note, null)
        rootLayout = view.findViewById(R.id.id_root)
        noteContainer = view.findViewById(R.id.id_read_auth_note_container)
        titleView = view.findViewById(R.id.tv_auth_note_title)
        avatarView = view.findViewById(R.id.iv_auth_avatar)
        authNameView = view.findViewById(R.id.tv_auth_name)
        detailsView = view.findViewById(R.id.tv_details)
        // Only the container gets this listener, so in onClick the identity check against it is
        // the one that matters.
        noteContainer.setOnClickListener(this)
    }

    fun getCallback(): OnClickCallback? {
        return callback
    }

    /**
     * Inflates only on the first call. Later calls return the same root and ignore the passed
     * context.
     */
    fun getView(context: Context): View {
        if (::rootLayout.isInitialized) {
            return rootLayout
        }
        inflateViews(context)
        return rootLayout
    }

    fun setCallback(callback: OnClickCallback?) {
        this.callback = callback
    }

    fun applyNightTheme() {
        if (!(::rootLayout.isInitialized)) return

        // These stay zero when there is no theme config, and nothing is applied in that case
        // because every setter sits inside the null check.
        var titleColor = 0
        var detailsColor = 0
        var backgroundColor = 0
        val config = PluginRely.getCurrentReadThemeConfig()
        if (config != null) {
            if (config.isNightMode) {
                titleColor = -0x727273
                // The details color keeps the title's RGB with alpha 192 of 255 (about 75%). Day
                // mode below uses 140 (about 55%).
                detailsColor = Color.argb(
                    192,
                    Color.red(titleColor),
                    Color.green(titleColor),
                    Color.blue(titleColor)
                )
                backgroundColor = -0xe4e4e5
            } else {
                titleColor = -0x34000000
                detailsColor = Color.argb(
                    140,
                    Color.red(titleColor),
                    Color.green(titleColor),
                    Color.blue(titleColor)
                )
                backgroundColor = 0xd333333
            }
            // The rounded background is built from the chosen color and an 8dp value converted to
            // pixels.
            val background = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), backgroundColor)
            noteContainer.background = background
            titleView.setTextColor(titleColor)
            // The name and the details share the dimmer color, so only the title keeps full
            // strength.
            authNameView.setTextColor(detailsColor)
            detailsView.setTextColor(detailsColor)
        }
    }

    fun fillContent(avatarUrl: String?, name: String?, details: String?) {
        if (!(::rootLayout.isInitialized)) return
        // The theme is refreshed on each fill, so reused content matches the current day or night
        // mode.
        applyNightTheme()
        PluginRely.loadImage(avatarView, avatarUrl, 0, 0, null)
        detailsView.text = details
        authNameView.text = name
    }

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        // Rapid repeat taps are dropped, but every exit path still reports the click to the
        // tracking helper.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        if (!(::rootLayout.isInitialized)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        if (view === noteContainer) {
            if (callback != null) {
                callback!!.onClick()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    interface OnClickCallback {
        fun onClick()
    }
}
