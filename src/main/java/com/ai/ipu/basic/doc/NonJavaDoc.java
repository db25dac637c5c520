/*
 * Marker annotation for types and methods with no values, kept at runtime so reflection can detect
 * it.
 */
package com.ai.ipu.basic.doc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@NonJavaDoc
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface NonJavaDoc {

}
