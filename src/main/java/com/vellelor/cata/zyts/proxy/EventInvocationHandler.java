/*
 * Forwards every proxied call to the stored target by reflection, returns its result, and only
 * after a normal return records the method name and arguments with CallLogger.
 */
package com.vellelor.cata.zyts.proxy;

import com.vellelor.cata.zyts.logging.CallLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class EventInvocationHandler implements InvocationHandler {
    Object target;

    public EventInvocationHandler(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = method.invoke(target, args);
        CallLogger.log(method.getName(), args);
        return result;
    }
}
