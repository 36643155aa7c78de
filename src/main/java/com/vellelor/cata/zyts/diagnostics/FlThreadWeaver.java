/*
 * Wraps two methods of an ad SDK through Lancet insertion, and each body runs the original through
 * Origin and catches any Error it throws so it does not propagate. readSpTime logs the value and
 * returns it, or returns 0 after a failure. onThreadCreateError reports the failure and then
 * loosens the shared core pool.
 */
package com.vellelor.cata.zyts.diagnostics;

import android.content.Context;
import android.util.Log;

import com.vellelor.cata.zyts.params.ThreadPools;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 枫岚广告 SDK 线程优化。
 */
@Weaver
@Group("FlThreadOpt")
public class FlThreadWeaver {
    @TargetClass(value = "com.maplehaze.adsdk.comm.p0", scope = Scope.SELF)
    @TargetMethod(methodName = "c")
    @Insert(mayCreateSuper = false)
    public static long readSpTime(Context context) {
        long spTime;
        try {
            spTime = (long) com.knightboost.lancet.api.Origin.call();
        }catch (Error e){
            Log.e("FlThreadOpt","insertC=="+e);
            // Falls back to 0 so the caller gets a value instead of the Error.
            spTime = 0;
        }

        Log.e("FlThreadOpt","insertC.spTime:"+spTime+",currentTimeMillis:"+System.currentTimeMillis());
        return spTime;
    }

    @TargetClass(value = "com.maplehaze.adsdk.comm.e0", scope = Scope.SELF)
    @TargetMethod(methodName = "e")
    @Insert(mayCreateSuper = false)
    public void onThreadCreateError() {
        try {
            com.knightboost.lancet.api.Origin.callVoid();
        }catch (Error e){
            PluginRely.reportCustomErr("枫岚创建线程失败","thread_create_error");
            // Lets idle core threads of the shared core pool time out; this does nothing unless
            // PoolSwitch is enabled.
            ThreadPoolWeaver.allowCoreTimeout(ThreadPools.getCorePool());
        }
    }

}
