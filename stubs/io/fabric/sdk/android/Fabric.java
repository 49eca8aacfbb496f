/* Stand-in for Fabric's crash-reporting service: no report is sent; with() keeps and logs its kits. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private final List<Kit> mKits;

    private Fabric(Kit[] kits) {
        mKits = Arrays.asList(kits);
    }

    public static Fabric with(Context context, Kit... kits) {
        Fabric fabric = new Fabric(kits);
        Log.i("Fabric", "Started with " + fabric.mKits);
        return fabric;
    }
}
