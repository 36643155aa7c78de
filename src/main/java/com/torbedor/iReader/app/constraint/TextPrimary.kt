/*
 * Text primary role with a fixed strong shade and a fixed soft shade, which weak also uses; the
 * base and transpose shades stay transparent.
 */
package com.torbedor.iReader.app.constraint

private object TextPrimary : ConstraintColorImpl() {
    override fun getStrong(): Int = 0xFF222222.toInt()

    override fun getSoft(): Int = 0x4D333333
}
