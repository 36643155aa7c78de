// Stand-in for the Lancet bytecode-weaving library's target scope.
package com.knightboost.lancet.api;

public enum Scope {
    SELF
}
