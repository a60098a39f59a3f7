// Stand-in for the Android support library's MultiDexApplication: a plain Application (one dex
// file needs no install step).
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
