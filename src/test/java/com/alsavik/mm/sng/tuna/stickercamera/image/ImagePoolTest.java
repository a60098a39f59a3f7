/*
 * Robolectric tests for ImagePool, which maps string keys to Bitmaps up to the capacity given to
 * its constructor. They check that lookups return the stored instance, that unknown keys return
 * null, and that the earliest-put entry is evicted first once capacity is passed.
 */
package com.alsavik.mm.sng.tuna.stickercamera.image;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The thumbnail pool of the sticker list: keeps up to its size, drops the oldest past it. */
@RunWith(RobolectricTestRunner.class)
public class ImagePoolTest {
    private static Bitmap bitmap() {
        return Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void keepsImagesWithinItsSize() {
        // Capacity 2 holds both images.
        ImagePool pool = new ImagePool(2);
        Bitmap a = bitmap(), b = bitmap();
        pool.putImage("a", a);
        pool.putImage("b", b);
        // The same instance comes back, not a copy.
        assertSame(a, pool.getImage("a"));
        assertSame(b, pool.getImage("b"));
        assertNull(pool.getImage("c"));
    }

    @Test
    public void dropsTheOldestPastItsSize() {
        ImagePool pool = new ImagePool(2);
        pool.putImage("a", bitmap());
        pool.putImage("b", bitmap());
        Bitmap c = bitmap();
        // The third put exceeds capacity 2; with no reads in between, "a" is the oldest and is
        // evicted.
        pool.putImage("c", c);
        assertNull(pool.getImage("a"));
        assertNotNull(pool.getImage("b"));
        assertSame(c, pool.getImage("c"));
    }
}
