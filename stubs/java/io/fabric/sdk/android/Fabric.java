/*
 * Stand-in for Fabric (io.fabric.sdk.android), not the real SDK: the crash-reporting service can't be
 * had here, so starting a kit only keeps it in a list.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    private static final List<Kit> sKits = new ArrayList<>();

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            if (!sKits.contains(kit)) {
                sKits.add(kit);
            }
        }
    }

    public abstract static class Kit {
    }
}
