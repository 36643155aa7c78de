/*
 * Divider role: one fixed colour that every shade inherits through ConstraintColorImpl.
 */
package com.torbedor.iReader.app.constraint

private object Divider : ConstraintColorImpl() {
    override fun getColor(): Int = 0x08333333
}
