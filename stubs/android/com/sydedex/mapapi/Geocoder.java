// Stand-in for the vendor map SDK's Geocoder (SDK not to be had): hands on to Android's Geocoder; no map-datum correction.
package com.sydedex.mapapi;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.List;

public class Geocoder {
	private final android.location.Geocoder geocoder;

	/** The key is the vendor's; Android's own geocoder needs none. */
	public Geocoder(Context context, String key) {
		geocoder = new android.location.Geocoder(context);
	}

	/**
	 * The addresses near a raw GPS position, as the host's geocoder gives them.
	 */
	public List<Address> getFromRawGpsLocation(double latitude, double longitude, int maxResults) throws IOException {
		return geocoder.getFromLocation(latitude, longitude, maxResults);
	}
}
