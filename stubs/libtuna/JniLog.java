// Stand-in for the native game libtuna's side of JNI: the shadows here receive the Java services'
// jni... calls, and this log keeps each one, with its arguments, in order.
package libtuna;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JniLog {
    private static final List<String> calls = new ArrayList<String>();

    static synchronized void record(String method, Object... args) {
        String call = method + Arrays.toString(args);
        calls.add(call);
        Log.i("libtuna", call);
        System.out.println("libtuna <- " + call);
    }

    /** The calls that reached the native game, oldest first, as "Class.method[args]". */
    public static synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
