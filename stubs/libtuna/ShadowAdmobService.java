// Stand-in for the native game libtuna: receives AdmobService's jni calls.
package libtuna;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each call below only lands in JniLog, in order; no native game code runs.
 */
@Implements(className = "com.alsavik.mm.sng.tuna.admob.AdmobService")
public class ShadowAdmobService {
    @Implementation
    public void jniOnAdClosed() {
        JniLog.record("AdmobService.jniOnAdClosed");
    }

    @Implementation
    public void jniOnMainAdSuccess() {
        JniLog.record("AdmobService.jniOnMainAdSuccess");
    }

    @Implementation
    public void jniOnMainAdFailed() {
        JniLog.record("AdmobService.jniOnMainAdFailed");
    }

    @Implementation
    public void jniOnHuntingAdSuccess() {
        JniLog.record("AdmobService.jniOnHuntingAdSuccess");
    }

    @Implementation
    public void jniOnHuntingAdFailed() {
        JniLog.record("AdmobService.jniOnHuntingAdFailed");
    }
}
