// Stand-in for Fabric (io.fabric.sdk.android): Fabric.with registers the kits a Builder collected, and getKit finds them.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton = null;

    private final Context context;
    private final List<Kit> kits;
    private final boolean debuggable;

    private Fabric(Context context, List<Kit> kits, boolean debuggable) {
        this.context = context;
        this.kits = Collections.unmodifiableList(new ArrayList<Kit>(kits));
        this.debuggable = debuggable;
    }

    /**
     * Makes fabric the registered instance (a later call replaces an earlier one) and returns it.
     */
    public static Fabric with(Fabric fabric) {
        if (fabric == null) {
            throw new IllegalArgumentException("fabric must not be null");
        }
        synchronized (Fabric.class) {
            // Unlike real Fabric, which keeps the first instance and ignores later with calls,
            // this replaces it and starts none of the kits.
            singleton = fabric;
        }
        if (fabric.debuggable) {
            for (Kit kit : fabric.kits) {
                Log.d(TAG, "Registered kit " + kit.getClass().getName());
            }
        }
        return fabric;
    }

    /**
     * The registered kit of that class, or null before Fabric.with or when no such kit was given.
     */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        Fabric fabric;
        synchronized (Fabric.class) {
            fabric = singleton;
        }
        // Before Fabric.with, real Fabric throws IllegalStateException here instead of giving
        // null.
        if (fabric == null || kitClass == null) {
            return null;
        }
        for (Kit kit : fabric.kits) {
            if (kitClass.isInstance(kit)) {
                return kitClass.cast(kit);
            }
        }
        return null;
    }

    public Context getContext() {
        return context;
    }

    public List<Kit> getKits() {
        return kits;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public static class Builder {
        private final Context context;
        private final List<Kit> kits = new ArrayList<Kit>();
        private boolean kitsSet = false;
        private boolean debuggable = false;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context must not be null");
            }
            Context appContext = context.getApplicationContext();
            this.context = (appContext != null) ? appContext : context;
        }

        /** May be called once; null kits are refused. */
        public Builder kits(Kit... kits) {
            if (kitsSet) {
                throw new IllegalStateException("kits already set");
            }
            if (kits == null) {
                throw new IllegalArgumentException("kits must not be null");
            }
            for (Kit kit : kits) {
                if (kit == null) {
                    throw new IllegalArgumentException("kit must not be null");
                }
                this.kits.add(kit);
            }
            kitsSet = true;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(context, kits, debuggable);
        }
    }
}
