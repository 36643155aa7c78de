/*
 * Base ConstraintColor whose shades chain back to getColor(), which is transparent by default.
 * Strong and transpose return getColor(), weak follows getSoft(), and the transpose variants
 * follow getTranspose(). So a subclass that overrides only getColor() changes every shade.
 */
package com.torbedor.iReader.app.constraint

import android.graphics.Color
import com.dj.api.component.ui.ConstraintColor

open class ConstraintColorImpl : ConstraintColor {
    override fun getColor(): Int = Color.TRANSPARENT

    override fun getSoft(): Int = getColor()

    override fun getStrong(): Int = getColor()

    override fun getWeak(): Int = getSoft()

    override fun getTranspose(): Int = getColor()

    override fun getTransposeStrong(): Int = getTranspose()

    override fun getTransposeSoft(): Int = getTranspose()

    override fun getTransposeWeak(): Int = getTransposeSoft()

    override fun getVersion(): Int = 40001156
}
