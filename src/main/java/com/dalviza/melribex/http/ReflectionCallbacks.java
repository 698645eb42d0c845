/*
 * Calls the method of a callbacks object whose Callback annotation carries a given integer code,
 * finding it by reflection once per class and code. invoke gets the method from findMethod, which
 * scans the class and then each superclass via CallbackMethodIterator and caches hits in a
 * per-class SparseArray. invoke then calls it and wraps any reflective failure in
 * CallbackException.
 */
package com.dalviza.melribex.http;

import android.util.SparseArray;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ReflectionCallbacks {

    @Inherited
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Callback {
        int code();
    }

    public static class CallbackException extends RuntimeException {
        public CallbackException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Shared by all threads; only the synchronized findMethod reads or writes it.
     */
    private static Map<Class<?>, SparseArray<Method>> methodCache = new HashMap<Class<?>, SparseArray<Method>>();

    public static void invoke(Object callbacks, int code, Object[] args) throws CallbackException {

        // A null callbacks object makes every code a silent no-op.
        if (callbacks != null) {
            Method cachedMethod = findMethod(callbacks, code);
            if (cachedMethod == null) {
                // A non-null object without a method for the code throws instead of being ignored.
                throw new IllegalArgumentException(callbacks.getClass().getName() + " Doesn't have a method with callback code: " + code);
            }

            try {
                // setAccessible lets a method declared in a non-public class, such as an anonymous
                // subclass, be called.
                cachedMethod.setAccessible(true);
                (cachedMethod).invoke(callbacks, args);
            } catch (IllegalAccessException e) {
                throw new CallbackException("Unable to access callback method " + cachedMethod.getName(), e);
            } catch (IllegalArgumentException e) {
                Class<?>[] argTypes = cachedMethod.getParameterTypes();
                // Example: onFinish called with no arguments reports expected 1 but got 0.
                if (args.length != argTypes.length) {
                    throw new CallbackException("Wrong number of arguments for callback method " + cachedMethod.getName() + ", expected " + argTypes.length + " but got " + args.length, e);
                }
                throw new CallbackException("Wrong argument types for callback method " + cachedMethod.getName() + ", expected: " + Arrays.toString(argTypes), e);
            } catch (InvocationTargetException e) {
                // The cause holds the callback's own exception.
                throw new CallbackException("The callback method " + cachedMethod.getName() + " threw an exception", e);
            }
        }

    }

    private static synchronized Method findMethod(Object callbacks, Integer code) {
        Class<?> clazz = callbacks.getClass();
        SparseArray<Method> cachedCallbacks = methodCache.get(clazz);
        if (cachedCallbacks == null) {
            cachedCallbacks = new SparseArray<Method>();
            methodCache.put(clazz, cachedCallbacks);
        }
        Method cachedMethod = cachedCallbacks.get(code);
        // Only hits are cached, so a code with no method is rescanned on every call.
        if (cachedMethod == null) {
            // An override without its own annotation is skipped and the superclass's annotated
            // Method is found instead; invoking that still runs the override, since Method.invoke
            // dispatches virtually.
            for (Method method : new CallbackMethodIterable(clazz)) {
                Callback annotation = method.getAnnotation(Callback.class);
                if (annotation != null) {
                    new StringBuilder("Testing method: ").append(method.getName()).append(" for code:").append(annotation.code());
                    if (annotation.code() == code) {
                        (new StringBuilder("Found method: ")).append(method.getName()).append(" for code:").append(annotation.code());
                        cachedCallbacks.put(code, method);
                        cachedMethod = method;
                        break;
                    }
                }
            }
        }

        if (cachedMethod != null) {
            new StringBuilder("Using method: ").append(cachedMethod.getName()).append(" for code: ").append(code);
        }
        return cachedMethod;
    }

    public static class CallbackMethodIterable implements Iterable<Method> {
        private Class<?> targetClass;

        public CallbackMethodIterable(Class<?> callbackClazz) {
            targetClass = callbackClazz;
        }

        @Override
        public Iterator<Method> iterator() {
            return new CallbackMethodIterator(targetClass);
        }
    }

    public static class CallbackMethodIterator implements Iterator {
        private Class<?> currentClass;
        private LinkedList<Method> pending = new LinkedList<Method>();

        @Override
        public boolean hasNext() {
            // Object declares no callbacks, so reaching it ends the walk.
            if (currentClass == null || currentClass.equals(Object.class)) {
                return false;
            }

            if (pending.isEmpty()) {
                // Advances one level per empty batch; the recursion skips superclasses that
                // contribute no annotated methods.
                currentClass = currentClass.getSuperclass();
                if (currentClass != null) {
                    collectCallbacks(pending, currentClass);
                    return hasNext();
                }
            } else {
                return true;
            }

            return false;
        }

        @Override
        public Object next() {
            if (hasNext()) {
                return pending.removeFirst();
            }
            // Thrown once every class up to Object has been drained.
            throw new IllegalStateException();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        public CallbackMethodIterator(Class<?> clazz) {
            this.currentClass = clazz;
            collectCallbacks(pending, clazz);
        }

        private static void collectCallbacks(List<Method> methods, Class<?> clazz) {
            // getMethods includes inherited public methods, so the same annotated method can be
            // yielded again for a later superclass, and the first match wins.
            for (Method method : clazz.getMethods()) {
                Callback callback = method.getAnnotation(Callback.class);
                if (callback != null) {
                    methods.add(method);
                }
            }
        }
    }

}
