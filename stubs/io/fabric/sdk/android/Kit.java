// Stand-in for Fabric's Kit (io.fabric.sdk.android): a component registered with Fabric (Twitter, Crashlytics, Answers).
package io.fabric.sdk.android;

/**
 * Empty here, unlike Fabric's Kit, whose subclasses implement getIdentifier and getVersion.
 */
public abstract class Kit {
}
