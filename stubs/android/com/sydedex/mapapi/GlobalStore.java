// Stand-in for the vendor map SDK's GlobalStore (SDK not to be had): whether the map is running (a MapActivity is resumed).
package com.sydedex.mapapi;

public class GlobalStore {
	static volatile boolean running;

	public static boolean isRunning() {
		return running;
	}
}
