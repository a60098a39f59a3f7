/*
 * Keeps one sticker data string and a size in static fields shared by all callers; before any put
 * the string is null, while clearing sets it empty and size zero.
 */
package com.alsavik.mm.sng.tuna.stickercamera.extra;

public class StickerExtraDataHolder {
    private static String stickerData;
    private static int stickerDataSize = 0;

    public static void PutStickerData(String dataString, int dataSize){
        stickerData = dataString;
        stickerDataSize = dataSize;
    }

    public static String PullStickerData(){
        return stickerData;
    }

    public static int GetStickerDataSize(){
        return stickerDataSize;
    }

    public static void ClearStickerData(){
        stickerData = "";
        stickerDataSize = 0;
    }
}
