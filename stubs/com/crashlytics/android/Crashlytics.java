// Stand-in for Crashlytics (com.crashlytics.android): the crash-reporting kit registered with Fabric; it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
