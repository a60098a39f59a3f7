/*
 * The tests exercise Tuna.EGLConfigChooser against FakeEgl, which answers only config queries,
 * each from a list of Config objects. Every other EGL call throws, so a chooser that uses anything
 * else fails. Config.matches applies EGL's selection rule, and the tests vary the list to force a
 * direct match, the fallbacks, or null. The remaining tests check the timing of tasks that the
 * volume keys and the system UI listener post to the main looper.
 */
package com.alsavik.mm.sng.tuna_jp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.EGL14;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;

import javax.microedition.khronos.egl.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Tuna's EGL config chooser, volume keys and system UI listener. */
@RunWith(RobolectricTestRunner.class)
public class TunaTest {
    /** EGL's size attributes (red, green, blue, alpha, depth, stencil) and the renderable type. */
    private static final int[] KEYS = {EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE,
            EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE, EGL14.EGL_RENDERABLE_TYPE};
    /**
     * These are the renderable-type bits for OpenGL ES 1 and ES 2, with values 1 and 4.
     */
    private static final int ES1 = EGL14.EGL_OPENGL_ES_BIT, ES2 = EGL14.EGL_OPENGL_ES2_BIT;
    private Tuna tuna;
    private ShadowLooper main;

    @Before
    public void startTuna() {
        tuna = Robolectric.buildActivity(Tuna.class).setup().get();
        main = shadowOf(Looper.getMainLooper());
        // Tasks posted during startup are run here, so any later isIdle or last-scheduled-time
        // check sees only what the test itself caused.
        main.idle();
    }

    /** A config of the fake display: values in the order of KEYS. */
    static class Config extends EGLConfig {
        /**
         * values[i] is the value for KEYS[i], so each Config takes seven values in that order.
         */
        final int[] values;

        Config(int... values) {
            this.values = values;
        }

        Integer get(int attrib) {
            for (int i = 0; i < KEYS.length; i++) if (KEYS[i] == attrib) return values[i];
            // An attribute outside KEYS gives null, which matches unboxes into an int, so the
            // chooser may ask only for the attributes in KEYS.
            return null;
        }

        /** EGL's rule: sizes at least the asked ones, the renderable type holding the asked bits. */
        boolean matches(int[] wanted) {
            // The request is a list of attribute/value pairs ended by EGL_NONE, so the loop steps
            // by 2 and stops at the terminator.
            for (int i = 0; wanted[i] != EGL10.EGL_NONE; i += 2) {
                int have = get(wanted[i]), want = wanted[i + 1];
                // For the renderable type, every requested bit must be present: an ES1 config
                // asked for ES2 gives (1 & 4) = 0, which differs from 4, so it is rejected. Every
                // other attribute only needs to be at least the requested size.
                if (wanted[i] == EGL14.EGL_RENDERABLE_TYPE ? (have & want) != want : have < want) return false;
            }
            return true;
        }
    }

    /** A fake EGL10 answering eglGetConfigs, eglChooseConfig and eglGetConfigAttrib from its configs. */
    static class FakeEgl implements EGL10 {
        final Config[] configs;

        FakeEgl(Config... configs) {
            this.configs = configs;
        }

        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] out, int size, int[] num) {
            // Only the count is reported and out is never filled in, so the chooser may use this
            // call only to learn how many configs exist.
            num[0] = configs.length;
            return true;
        }

        public boolean eglChooseConfig(EGLDisplay d, int[] wanted, EGLConfig[] out, int size, int[] num) {
            num[0] = 0;
            // Matches are stored in list order until size slots are filled, and num counts only
            // the stored ones; with size 1, the first match wins.
            for (Config c : configs) if (c.matches(wanted) && num[0] < size) out[num[0]++] = c;
            return true;
        }

        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attrib, int[] value) {
            // A null config, or an unknown attribute, returns false and leaves value untouched.
            Integer v = c == null ? null : ((Config) c).get(attrib);
            if (v != null) value[0] = v;
            return v != null;
        }

        /**
         * The generic return type lets each unused EGL method throw in a single expression of
         * whatever type it must return.
         */
        private static <T> T no() {
            throw new UnsupportedOperationException();
        }

        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return no(); }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return no(); }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return no(); }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return no(); }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return no(); }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return no(); }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return no(); }
        public EGLContext eglGetCurrentContext() { return no(); }
        public EGLDisplay eglGetCurrentDisplay() { return no(); }
        public EGLSurface eglGetCurrentSurface(int w) { return no(); }
        public EGLDisplay eglGetDisplay(Object id) { return no(); }
        public int eglGetError() { return no(); }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return no(); }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return no(); }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return no(); }
        public String eglQueryString(EGLDisplay d, int n) { return no(); }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return no(); }
        public boolean eglReleaseThread() { return no(); }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return no(); }
        public boolean eglTerminate(EGLDisplay d) { return no(); }
        public boolean eglWaitGL() { return no(); }
        public boolean eglWaitNative(int e, Object t) { return no(); }
    }

    /** The attributes Tuna.onCreateView asks for: RGB565, no alpha, depth 16, stencil 8. */
    private Tuna.EGLConfigChooser gameChooser() {
        // The six values are the red, green, blue, alpha, depth and stencil sizes. An inner-class
        // constructor needs the tuna instance to create it.
        return tuna.new EGLConfigChooser(new int[]{5, 6, 5, 0, 16, 8});
    }

    @Test
    public void chooserPicksAnEs2ConfigWithTheAskedSizes() {
        // es1 fails the ES2 bit, and shallow fails stencil because 0 < 8, which leaves only game
        // matching.
        Config es1 = new Config(8, 8, 8, 8, 24, 8, ES1), shallow = new Config(8, 8, 8, 8, 16, 0, ES2),
                game = new Config(5, 6, 5, 0, 16, 8, ES2);
        assertSame(game, gameChooser().chooseConfig(new FakeEgl(es1, shallow, game), null));
    }

    @Test
    public void chooserFallsBackToRgb565WithoutDepthOrGivesNull() {
        Config es1 = new Config(8, 8, 8, 8, 24, 8, ES1), rgb565 = new Config(5, 6, 5, 0, 0, 0, ES2);
        // Neither config matches the full request, so the test expects a fallback to RGB565
        // without depth, and null once only an ES1 config is left.
        assertSame(rgb565, gameChooser().chooseConfig(new FakeEgl(es1, rgb565), null));
        assertNull(gameChooser().chooseConfig(new FakeEgl(es1), null));
    }

    @Test
    public void chooserWithAlphaFallsBackToRgba4444() {
        Config rgb565 = new Config(5, 6, 5, 0, 0, 0, ES2), rgba4444 = new Config(4, 4, 4, 4, 0, 0, ES2);
        // When alpha is requested, rgb565 (alpha 0) is expected to be skipped even though it comes
        // first in the list, and rgba4444 to be chosen instead.
        Tuna.EGLConfigChooser alpha = tuna.new EGLConfigChooser(8, 8, 8, 8, 16, 8);
        assertSame(rgba4444, alpha.chooseConfig(new FakeEgl(rgb565, rgba4444), null));
    }

    private Duration inTwoSeconds() {
        // Robolectric's SystemClock is the looper's clock, so this gives the time a task posted
        // now with a 2000 ms delay would be due.
        return Duration.ofMillis(SystemClock.uptimeMillis() + 2000);
    }

    @Test
    public void volumeKeysPostTheNaviTimerAndKeepTheDefaultHandling() {
        // A key other than volume posts nothing and returns false.
        assertFalse(tuna.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(main.isIdle());
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            Duration naviRunAt = inTwoSeconds();
            // Returning false leaves the volume change to the default handling, while a task is
            // expected to be posted 2000 ms ahead.
            assertFalse(tuna.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertEquals(naviRunAt, main.getLastScheduledTaskTime());
            // The clock is advanced so the posted task runs and the queue is empty again before
            // the next key is tested.
            main.idleFor(Duration.ofMillis(2000));
            assertTrue(main.isIdle());
        }
    }

    @Test
    public void systemUiListenerShowsTheBarsWhenImmersiveFlagsAreCleared() throws Exception {
        View decor = tuna.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        main.idle();
        // Dispatching only calls the listener, so the flags read back show what it set. Here
        // HIDE_NAVIGATION is still set, so nothing is expected to change and nothing to be posted.
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility());
        assertTrue(main.isIdle());
        Duration naviRunAt = inTwoSeconds();
        // Once the flags are cleared to VISIBLE (0), the listener is expected to set the
        // visibility itself and post a task due 2000 ms later.
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
        assertEquals(naviRunAt, main.getLastScheduledTaskTime());
    }
}
