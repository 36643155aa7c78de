/*
 * Declares a Lancet constructor replacement: the empty method's parameter types pair the
 * ThreadPoolExecutor construction being replaced with the KeepAliveThreadPoolExecutor built in its
 * place.
 */
package com.vellelor.cata.zyts.diagnostics;

import com.vellelor.cata.zyts.params.KeepAliveThreadPoolExecutor;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.ReplaceNewInvoke;
import com.knightboost.lancet.api.annotations.Weaver;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 客户端对 okhttp 的线程优化
 */
@Weaver
@Group("okhttpOptimize")
public class OkhttpThreadWeaver {

    @ReplaceNewInvoke
    public static void hookOkhttpExecutor(ThreadPoolExecutor executor, KeepAliveThreadPoolExecutor newExecutor) {
    }

}
