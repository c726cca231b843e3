// Stand-in for Fabric (io.fabric.sdk.android:fabric, not served): starts the kits it is given, in
// this process. Fabric's servers are not here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric sInstance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
            for (Kit kit : kits) {
                kit.onStart(context.getApplicationContext());
            }
        }
        return sInstance;
    }
}
