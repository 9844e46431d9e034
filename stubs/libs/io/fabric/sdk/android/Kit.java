// Stand-in for Fabric's io.fabric.sdk.android.Kit, which the registry does not serve: the type of
// the kits handed to Fabric.with. It carries nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
