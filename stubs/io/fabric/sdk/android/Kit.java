/* Stand-in for Fabric's kit base type: a crash-reporting kit that Fabric.with starts. */
package io.fabric.sdk.android;

public abstract class Kit {
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
