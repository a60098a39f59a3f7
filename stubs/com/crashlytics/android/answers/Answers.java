// Stand-in for Answers (com.crashlytics.android.answers): the analytics kit registered with Fabric; getInstance finds it.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    /**
     * The Answers kit registered through Fabric.with, or null when none is.
     */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }
}
