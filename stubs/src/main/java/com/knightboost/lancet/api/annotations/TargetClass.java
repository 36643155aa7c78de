// Stand-in for the Lancet bytecode-weaving annotation @TargetClass (nothing is woven in this build).
package com.knightboost.lancet.api.annotations;

import com.knightboost.lancet.api.Scope;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
public @interface TargetClass {
    String value();

    Scope scope() default Scope.SELF;
}
