// Stand-in for the vendor map SDK's ItemizedOverlay (SDK not to be had): draws one marker, and its title, per item.
package com.sydedex.mapapi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
		titlePaint.setColor(Color.BLACK);
		titlePaint.setTextSize(24);
	}

	/**
	 * Puts the bottom centre of the drawable on the point it is drawn at.
	 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	/**
	 * Takes the items from size() and createItem(int); call it whenever they change.
	 */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public Item getItem(int position) {
		return items.get(position);
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Point p = new Point();
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			defaultMarker.draw(canvas);
			canvas.restore();
			if (item.title != null) {
				canvas.drawText(item.title, p.x + defaultMarker.getBounds().right + 4, p.y, titlePaint);
			}
		}
	}
}
