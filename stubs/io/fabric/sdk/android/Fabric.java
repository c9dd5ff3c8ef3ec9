package io.fabric.sdk.android;

import android.content.Context;

// Stand-in for Fabric, which starts the crash reporting kit: nothing to start here.
public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
