/*
 * Tests the static sticker-data holder: data put in comes back on pull with its size, and clearing
 * leaves an empty string and zero.
 */
package com.alsavik.mm.sng.tuna.stickercamera.extra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The game puts the sticker JSON before starting the camera; CameraActivity pulls and clears it. */
public class StickerExtraDataHolderTest {
    @Test
    public void putThenPullGivesTheDataAndItsSize() {
        StickerExtraDataHolder.PutStickerData("{\"cat\":[]}", 11);
        assertEquals("{\"cat\":[]}", StickerExtraDataHolder.PullStickerData());
        // The size comes back exactly as passed, here 11, so the holder stores it rather than
        // measuring the string.
        assertEquals(11, StickerExtraDataHolder.GetStickerDataSize());
    }

    @Test
    public void clearLeavesAnEmptyStringAndSizeZero() {
        StickerExtraDataHolder.PutStickerData("{}", 2);
        StickerExtraDataHolder.ClearStickerData();
        // After clearing, pull gives an empty string, not null.
        assertEquals("", StickerExtraDataHolder.PullStickerData());
        assertEquals(0, StickerExtraDataHolder.GetStickerDataSize());
    }
}
