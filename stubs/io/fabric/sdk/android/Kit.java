/* Stand-in for the Fabric SDK's io.fabric.sdk.android.Kit (not rebuilt here): the type of a kit passed to Fabric.with. */
package io.fabric.sdk.android;

/**
 * Declares none of Kit's abstract methods.
 */
public abstract class Kit {
}
