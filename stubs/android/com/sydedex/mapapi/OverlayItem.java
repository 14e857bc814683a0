// Stand-in for the vendor map SDK's OverlayItem (SDK not to be had): a point with a title (the snippet is not kept: nothing reads it).
package com.sydedex.mapapi;

public class OverlayItem {
	private final GeoPoint point;
	final String title;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
