// Stand-in for the Lancet bytecode-weaving library's call to the original method; nothing is woven in this build, so there is no original to call.
package com.knightboost.lancet.api;

public class Origin {
    public static Object call() {
        throw new UnsupportedOperationException("Origin.call() only works inside a woven method");
    }

    public static void callVoid() {
        throw new UnsupportedOperationException("Origin.callVoid() only works inside a woven method");
    }
}
