/*
 * Marks an activity that BaseActivity registers with EventBus for its whole life (onCreate to
 * onDestroy). Fragments carrying it register themselves.
 */
package com.sollario.hgpen.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindEventBus {
}
