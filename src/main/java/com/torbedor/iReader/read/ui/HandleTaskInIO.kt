/*
 * Runs a task's call on the IO dispatcher and passes the value back on the main thread through the
 * callback. A null task does nothing, and a null callback drops the result.
 */
package com.torbedor.iReader.read.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object HandleTaskInIO {
    interface ReturningTask<V> {
        fun call() : V
    }
    interface ResultCallback<T>{
        fun result(result : T)
    }

    fun <T> handleTaskInIOWithResult(callable: ReturningTask<T>?, callback: ResultCallback<T>?) {
        if (callable == null) {
            return
        }
        // A new scope is built for each call, and no code here cancels it.
        CoroutineScope(Dispatchers.Main).launch {
            var result = async(Dispatchers.IO) {
                callable.call()
            }.await()
            callback?.result(result)
        }
    }
}
