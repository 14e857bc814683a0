// Stand-in for the vendor map SDK's Projection (SDK not to be had): turns points into the map view's pixels (Web Mercator).
package com.sydedex.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Fills out (a new Point when null) with the point's pixel position, the map centre being the
	 * middle of the view.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double world = 256.0 * Math.pow(2, mapView.zoom);
		GeoPoint c = mapView.center;
		out.x = (int) Math.round((x(in) - x(c)) * world) + mapView.getWidth() / 2;
		out.y = (int) Math.round((y(in) - y(c)) * world) + mapView.getHeight() / 2;
		return out;
	}

	private static double x(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360;
	}

	private static double y(GeoPoint p) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}
}
