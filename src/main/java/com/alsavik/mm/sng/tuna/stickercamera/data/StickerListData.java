package com.alsavik.mm.sng.tuna.stickercamera.data;

/**
 * One entry of the sticker JSON: category index ("ci"), level needed ("ul"), unlock state ("u")
 * and the image file path (prefix + "ip").
 */
public class StickerListData {

	public int catIndex;
	public int useLevel;
	public boolean unlock;
	public String imagePath;

	public StickerListData(int catIndex, int useLevel, boolean unlock, String imagePath) {
		this.catIndex = catIndex;
		this.useLevel = useLevel;
		this.unlock = unlock;
		this.imagePath = imagePath;
	}

	public boolean isUnlock() {
		return unlock;
	}
}
