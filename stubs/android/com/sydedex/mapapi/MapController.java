// Stand-in for the vendor map SDK's MapController (SDK not to be had): sets the map view's zoom and centre.
package com.sydedex.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		mapView.zoom = zoom;
		mapView.invalidate();
	}

	/** Moves the centre at once; this stand-in does not animate. */
	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}
}
