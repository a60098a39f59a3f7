// Stand-in for the native game libtuna: receives FacebookPlatform's jni calls.
package libtuna;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.alsavik.mm.sng.tuna.facebook.FacebookPlatform")
public class ShadowFacebookPlatform {
    @Implementation
    public void jniOnConnect() {
        JniLog.record("FacebookPlatform.jniOnConnect");
    }

    @Implementation
    public void jniOnConnectFailed() {
        JniLog.record("FacebookPlatform.jniOnConnectFailed");
    }
}
