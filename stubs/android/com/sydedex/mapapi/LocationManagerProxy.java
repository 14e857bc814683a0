// Stand-in for the vendor map SDK's LocationManagerProxy (SDK not to be had): hands on to Android's LocationManager, its "network" provider named "SydeDexNetwork".
package com.sydedex.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
	private static final String NETWORK = "SydeDexNetwork";
	private final LocationManager manager;

	/** The key is the vendor's; Android's own manager needs none. */
	public LocationManagerProxy(Context context, String apiKey) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public List<String> getProviders(boolean enabledOnly) {
		List<String> names = new ArrayList<String>();
		for (String name : manager.getProviders(enabledOnly)) {
			names.add(LocationManager.NETWORK_PROVIDER.equals(name) ? NETWORK : name);
		}
		return names;
	}

	public boolean isProviderEnabled(String provider) {
		return manager.isProviderEnabled(host(provider));
	}

	public Location getLastKnownLocation(String provider) {
		return manager.getLastKnownLocation(host(provider));
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		manager.requestLocationUpdates(host(provider), minTime, minDistance, listener);
	}

	public void removeUpdates(LocationListener listener) {
		manager.removeUpdates(listener);
	}

	private static String host(String provider) {
		return NETWORK.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
	}
}
