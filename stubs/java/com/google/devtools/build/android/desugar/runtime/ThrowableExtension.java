// Stand-in for the desugar runtime's ThrowableExtension (Android build tools, not served on Maven Central);
// only the member the code calls. On a JVM with Java 7+ Throwable it prints the trace itself.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
