// Stand-in for Crashlytics (com.crashlytics.android, not served on Maven Central): the kit handed to
// Fabric.with at start; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
