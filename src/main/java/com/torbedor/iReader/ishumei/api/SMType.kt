/*
 * A source-only type annotation whose companion holds three distinct Int constants, 0 through 2.
 */
package com.torbedor.iReader.ishumei.api

/**
 * 数美的TYPE，取值为 [BOX_ID]、[BOX_DATA]、[OTHER] 三种
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE)
annotation class SMType {
    companion object {
        const val BOX_ID = 0

        const val BOX_DATA = 1

        const val OTHER = 2
    }
}
