/*
 * Builds a proxy for an interface that forwards each call, asynchronously on the given Handler's
 * thread, to every target in a collection.
 */
package com.dalviza.melribex.util;

import android.os.Handler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

public class Reflections {

    public static <T> T createBroadcastProxy(Class<T> clazz, final Collection<T> targets, final Handler handler) {
        final ClassLoader classLoader = clazz.getClassLoader();
        return (T) Proxy.newProxyInstance(classLoader, new Class[]{clazz},
                new InvocationHandler() {
                    @Override
                    public final Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
                        // The call returns null at once without waiting, so the proxy suits
                        // methods that return nothing; targets are read when the Runnable runs,
                        // not when the call is made.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (Object target : targets) {
                                    try {
                                        method.invoke(target, args);
                                    } catch (Exception e) {
                                        // A failing target aborts the loop, so later targets miss
                                        // the call, and the wrapped exception is thrown on the
                                        // handler's thread.
                                        throw new RuntimeException(e);
                                    }
                                }
                            }
                        });
                        return null;
                    }
                });
    }

}
