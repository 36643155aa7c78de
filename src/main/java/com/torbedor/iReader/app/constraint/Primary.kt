/*
 * Primary colour role. Its base and soft shades are read from app colour resources on every call,
 * and the other shades fall back to these through ConstraintColorImpl.
 */
package com.torbedor.iReader.app.constraint

import com.vellelor.cata.zyts.R
import com.torbedor.iReader.app.APP

private object Primary : ConstraintColorImpl() {
    override fun getColor(): Int = APP.getAppContext().resources.getColor(R.color.color_primary_color)

    override fun getSoft(): Int = APP.getAppContext().resources.getColor(R.color.color_primary_soft)
}
