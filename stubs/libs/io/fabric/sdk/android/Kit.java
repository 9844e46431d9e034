// Stand-in for Fabric's io.fabric.sdk.android.Kit, which the registry does not serve: the type of
// the kits handed to Fabric.with. Written from how the app calls it; it carries nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
