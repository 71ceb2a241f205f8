/*
 * Runtime-visible annotation for methods that should be called on network state changes, naming
 * the states they want.
 */
package com.mivinia.common.networkstatus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * 功    能：网络监控注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NetWorkMonitor {
    /**
     * By default it lists all three states, so every change is accepted.
     */
    NetWorkState[] monitorFilter() default {NetWorkState.MOBILE, NetWorkState.WIFI, NetWorkState.NONE};
}
