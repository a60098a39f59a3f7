// Stand-in for the native game libtuna: receives GooglePlusService's jni calls.
package libtuna;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Calls only land in JniLog, the token as given; no native code runs.
 */
@Implements(className = "com.alsavik.mm.sng.tuna.google.GooglePlusService")
public class ShadowGooglePlusService {
    @Implementation
    public void jniOnConnected() {
        JniLog.record("GooglePlusService.jniOnConnected");
    }

    @Implementation
    public void jniOnConnectFailed() {
        JniLog.record("GooglePlusService.jniOnConnectFailed");
    }

    @Implementation
    public void jniOnResponseGetAccessToken(String access_token) {
        JniLog.record("GooglePlusService.jniOnResponseGetAccessToken", access_token);
    }
}
