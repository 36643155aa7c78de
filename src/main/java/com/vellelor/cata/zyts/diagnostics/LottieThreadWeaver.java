package com.vellelor.cata.zyts.diagnostics;

import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Weaver;

/**
 * Lottie 线程优化
 */
@Weaver
@Group("lottieThreadOpt")
public class LottieThreadWeaver {
}
