/*
 * Stand-in for io.fabric.sdk.android.Kit (Fabric), the base of the SDKs that Fabric.with starts.
 * Fabric is not served here; a kit holds no state.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
