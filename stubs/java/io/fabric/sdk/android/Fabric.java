// Stand-in for Fabric (io.fabric.sdk.android, the crash-reporting host; not served on Maven Central).
// Only the start call the code makes: it keeps the kits it is given and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private static Fabric singleton;

    private final Crashlytics[] kits;

    private Fabric(Crashlytics[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Crashlytics... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
