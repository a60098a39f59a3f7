/*
 * Checks FilePlatform's path helpers after a Tuna activity has started, using the app's files
 * directory as the base. createPath treats a trailing slash as a request for folders only and a
 * last segment without one as a file to create, making any missing parents on the way. It returns
 * true when the path exists as asked, also when it already did, and false when a plain file stands
 * where a folder is needed.
 */
package com.alsavik.mm.sng.tuna.file;

import static org.junit.Assert.*;

import com.alsavik.mm.sng.tuna_jp.Tuna;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FilePlatform as the game calls it once Tuna has started: paths under the app's files dir. */
@RunWith(RobolectricTestRunner.class)
public class FilePlatformTest {
    private Tuna tuna;
    private String base;

    @Before
    public void startTuna() {
        tuna = Robolectric.buildActivity(Tuna.class).setup().get();
        // Read once per test so every path below is built from the same base.
        base = FilePlatform.getInstance().getPath();
    }

    @Test
    public void pathIsTheAppFilesDir() {
        assertEquals(tuna.getFilesDir().getAbsolutePath(), base);
    }

    @Test
    public void trailingSlashMakesEveryFolder() {
        assertTrue(FilePlatform.getInstance().createPath(base + "/save/slot1/"));
        assertTrue(new File(base, "save/slot1").isDirectory());
        assertTrue("an existing folder is fine", FilePlatform.getInstance().createPath(base + "/save/slot1/"));
    }

    @Test
    public void lastSegmentWithoutSlashIsAFile() {
        assertTrue(FilePlatform.getInstance().createPath(base + "/save/player.dat"));
        assertTrue(new File(base, "save").isDirectory());
        assertTrue(new File(base, "save/player.dat").isFile());
    }

    @Test
    public void folderUnderAFileCannotBeMade() throws Exception {
        assertTrue(new File(base, "blocker").createNewFile());
        assertFalse(FilePlatform.getInstance().createPath(base + "/blocker/sub/"));
        // A failed call leaves nothing behind under the blocking file.
        assertFalse(new File(base, "blocker/sub").exists());
    }
}
