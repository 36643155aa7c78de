/*
 * Keeps one process-wide flag in the companion object: recordAddJs sets it, resetRecord clears it
 * and checkAddJs only reads it, and every call logs the current value at error level.
 */
package com.torbedor.iReader.ui.fragment

import com.torbedor.iReader.tools.LOG

class CountHelper {
    companion object {
        const val TAG = "CountHelper"
        private var isAddJs: Boolean = false
        
        fun checkAddJs(): Boolean {
            LOG.E(TAG, "[WebView_Js]-isAddJs: remove: $isAddJs")
            return isAddJs
        }
        
        fun recordAddJs() {
            isAddJs = true
            LOG.E(TAG, "[WebView_Js]-isAddJs: record: $isAddJs")
        }
        
        fun resetRecord() {
            isAddJs = false
            LOG.E(TAG, "[WebView_Js]-reset: record: $isAddJs")
        }
    }
}
