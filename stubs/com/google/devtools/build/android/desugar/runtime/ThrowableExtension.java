/*
 * Stand-in for com.google.devtools.build.android.desugar.runtime.ThrowableExtension, the runtime
 * helper the Android desugarer emits (no artifact): on this JVM the Throwable method does the work.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
