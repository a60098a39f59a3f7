/*
 * Holds two compile-time settings: a resource-download switch and a relative image directory path.
 */
package com.alsavik.mm.sng.tuna.common;

public class Constants
{
	public static final boolean NO_USE_RESOURCE_DOWNLOAD = false;
	public static final String RESOURCE_DIR = "Tuna/images";
}
