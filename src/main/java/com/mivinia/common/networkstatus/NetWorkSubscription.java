/*
 * Holds a method, the object to invoke it on, and the network states it accepts, so a reflective
 * call can be made later.
 */
package com.mivinia.common.networkstatus;

import java.lang.reflect.Method;

/**
 * 功    能：网络订阅对象,保存监听方法的注解对象,方便反射取值调用
 */

public class NetWorkSubscription {
    Method method;
    Object target;
    /**
     * Defaults to all three states, the same as the annotation's default, until setFilter replaces
     * it.
     */
    NetWorkState[] filter = {NetWorkState.MOBILE, NetWorkState.WIFI, NetWorkState.NONE};

    public Method getMethod() {
        return method;
    }

    public NetWorkState[] getFilter() {
        return filter;
    }

    public Object getTarget() {
        return target;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public void setFilter(NetWorkState[] filter) {
        this.filter = filter;
    }
}
