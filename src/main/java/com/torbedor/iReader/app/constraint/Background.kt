/*
 * Background role with a white base and a fixed soft shade; the other shades derive from these
 * two.
 */
package com.torbedor.iReader.app.constraint

import android.graphics.Color

private object Background : ConstraintColorImpl() {
    override fun getColor(): Int = Color.WHITE

    override fun getSoft(): Int = 0xFFF5F5F5.toInt()
}
