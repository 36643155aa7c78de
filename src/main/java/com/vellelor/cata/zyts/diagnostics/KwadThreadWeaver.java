/*
 * Lancet insertion hooks for two methods of an ad SDK that only call the original through
 * Origin.callVoid, so the targets behave as before.
 */
package com.vellelor.cata.zyts.diagnostics;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;

@Weaver
@Group("kwadThreadOpt")
public class KwadThreadWeaver {

    @TargetClass(value = "com.kwad.sdk.core.threads.GlobalThreadPools",scope = Scope.SELF)
    @TargetMethod(methodName = "q")
    @Insert(mayCreateSuper = false)
    public static void hookGlobalPoolQ(String didTag,int bizTag) {

        com.knightboost.lancet.api.Origin.callVoid();
    }

    @TargetClass(value = "com.kwad.sdk.l",scope = Scope.SELF)
    @TargetMethod(methodName = "zT")
    @Insert(mayCreateSuper = false)
    public static void hookGlobalPoolZT() {

        com.knightboost.lancet.api.Origin.callVoid();
    }
}
