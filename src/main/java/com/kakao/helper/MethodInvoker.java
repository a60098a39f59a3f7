/*
 * Calls a method by name through reflection. It checks the owner's own class first, then each
 * superclass in turn, stopping before Object, and invokes the first declared method whose name
 * matches, whatever its parameters or access level.
 */
package com.kakao.helper;

import java.lang.reflect.Method;

public final class MethodInvoker {
    public static void invoke(final Object methodOwner, final String methodName, final Object...args) throws Exception {
        if (methodOwner == null)
            throw new RuntimeException("methodOwnerClass is null.");

        Class<?> itr = methodOwner.getClass();
        while (!itr.equals(Object.class)) {
            final Method[] methods = itr.getDeclaredMethods();
            if (methods != null) {
                Method method = findMethod(methodName, methods);
                if (method != null) {
                    // Exceptions from invoke propagate to the caller, and break stops the
                    // superclass search after the first call.
                    method.invoke(methodOwner, args);
                    break;
                }
            }
            itr = itr.getSuperclass();
        }
    }

    private static Method findMethod(final String methodName, final Method[] methods) {
        for (Method methodItr : methods) {
            if (methodItr.getName().equals(methodName)) {
                // Turning on accessibility lets private and protected methods be invoked.
                methodItr.setAccessible(true);
                return methodItr;
            }
        }
        return null;
    }
}
