/*
 * Runtime type annotation naming a handler's event; FClientManager orders handlers by priority,
 * highest first, default 0.
 */
package com.os.falcon.network.api.message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FAEvent {

    String name();

    int priority() default 0;
}
