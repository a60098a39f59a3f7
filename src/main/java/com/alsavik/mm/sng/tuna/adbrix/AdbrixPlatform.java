/*
 * Forwards Adbrix tracking events to the static IgawAdbrix API through a lazily created singleton.
 * Each method passes its event name, and an optional parameter string, straight through with no
 * checks and no state of its own.
 */
package com.alsavik.mm.sng.tuna.adbrix;

import com.igaworks.adbrix.IgawAdbrix;

public class AdbrixPlatform
{
	private static AdbrixPlatform itsMe = null;
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static AdbrixPlatform getInstance()
	{
		if(itsMe == null)
			itsMe = new AdbrixPlatform();
		
		return itsMe;
	}


	public void firstTimeExperience(String eventName)
	{
		IgawAdbrix.firstTimeExperience(eventName);
	}

	public void firstTimeExperience(String eventName, String eventParameter)
	{
		IgawAdbrix.firstTimeExperience(eventName, eventParameter);
	}

	public void retention(String eventName)
	{
		IgawAdbrix.retention(eventName);
	}

	public void retention(String eventName, String eventParameter)
	{
		IgawAdbrix.retention(eventName, eventParameter);
	}
	
	public void buy(String eventName)
	{
		IgawAdbrix.buy(eventName);
	}

	public void buy(String eventName, String eventParameter)
	{
		IgawAdbrix.buy(eventName, eventParameter);
	}
}
