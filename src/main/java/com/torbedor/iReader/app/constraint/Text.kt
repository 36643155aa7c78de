/*
 * Text role that sets fixed base, soft, strong and weak colours; the transpose shades follow the
 * base colour.
 */
package com.torbedor.iReader.app.constraint

private object Text : ConstraintColorImpl() {
    override fun getColor(): Int = 0xBF333333.toInt()

    override fun getSoft(): Int = 0x80333333.toInt()

    override fun getStrong(): Int = 0xFF222222.toInt()

    override fun getWeak(): Int = 0x4d333333
}
