/*
 * Declares a documented revision-marker annotation that holds one int and can be placed on types,
 * methods and fields; CLASS retention keeps it in class files but not for runtime reflection.
 */
package com.torbedor.iReader.reject;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 代码修订版本标注
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.FIELD })
public @interface VersionCode {
    int value() default 40001156;
}
