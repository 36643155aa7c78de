/*
 * Cover role: only the soft and weak shades use a fixed colour, and the rest stay transparent.
 */
package com.torbedor.iReader.app.constraint

private object Cover : ConstraintColorImpl() {
    override fun getSoft(): Int = 0x08000000
}
