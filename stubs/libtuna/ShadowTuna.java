// Stand-in for the native game libtuna as Tuna loads it: naming Tuna here makes Robolectric
// instrument it, so its System.loadLibrary("tuna") is intercepted.
package libtuna;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(className = "com.alsavik.mm.sng.tuna_jp.Tuna")
public class ShadowTuna extends ShadowActivity {
}
