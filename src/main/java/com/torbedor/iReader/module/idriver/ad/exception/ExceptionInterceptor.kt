/*
 * Decides whether a caught throwable is rethrown. An ActivityNotFoundException is rethrown when
 * any stack frame's class name contains one of the listed package strings; every other throwable,
 * and an unmatched one, makes the call simply return.
 */
package com.torbedor.iReader.module.idriver.ad.exception

import android.content.ActivityNotFoundException

/**
 * 异常拦截器
 *
 * 仅当 ActivityNotFoundException 的调用栈中含有 [clsName] 里的第三方包时重新抛出
 */
object ExceptionInterceptor {
    private val clsName = mutableListOf<String>(
        "com.anythink",
        "com.tapsdk",
        "com.miui",
        "com.maplehaze.adsdk"
    )

    @Throws(Throwable::class)
    fun handleException(e: Throwable) {
        if (e is ActivityNotFoundException) {
            var flag = false
            for (stack in e.stackTrace) {
                for (name in clsName) {
                    // This is a substring match, not a prefix match, so the string can appear
                    // anywhere in the class name; the flag and the outer break stop the scan at
                    // the first hit.
                    if (stack.className.contains(name)) {
                        flag = true
                        break
                    }
                }
                if (flag) break
            }
            if (flag) throw e
        }
    }
}
