// Stand-in for the vendor map SDK's OverlayItem (SDK not to be had): a point with a title and a snippet.
package com.sydedex.mapapi;

public class OverlayItem {
	private final GeoPoint point;
	final String title;
	final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
