/*
 * Stand-in for Android Maps Extensions (com.androidmapsextensions), the wrapper around Google's map,
 * which draws only inside Google Play services, and no machine here has them. The map's view: a
 * plain ground on which it draws, as Google's renderer would, what the app put on the map at the
 * camera's position and zoom (the Mercator world 256 dp wide at zoom 0): the tiles of the visible
 * tile overlays (asked of the app's tile providers), the polylines and the visible markers.
 */
package com.androidmapsextensions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;

import java.util.List;

class MapSurface extends View {

	private final GoogleMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	MapSurface(Context context, GoogleMap map) {
		super(context);
		this.map = map;
		setBackgroundColor(0xffe8e4da);
	}

	/** The world's width in pixels at the camera's zoom. */
	private double worldPixels() {
		return 256.0 * getResources().getDisplayMetrics().density * Math.pow(2, map.getCameraPosition().zoom);
	}

	/** Where a point lies on the world (0 to 1 across and down). */
	private static double[] world(LatLng point) {
		double sin = Math.sin(Math.toRadians(point.latitude));
		return new double[] {(point.longitude + 180.0) / 360.0, 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)};
	}

	/** Where a point lies on this view, in pixels. */
	private float[] screen(LatLng point) {
		double[] p = world(point);
		double[] c = world(map.getCameraPosition().target);
		double w = worldPixels();
		return new float[] {(float) ((p[0] - c[0]) * w + getWidth() / 2.0), (float) ((p[1] - c[1]) * w + getHeight() / 2.0)};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawTiles(canvas);
		for (Polyline polyline : map.getPolylines()) {
			paint.setColor(polyline.getColor());
			paint.setStrokeWidth(polyline.getWidth());
			List<LatLng> points = polyline.getPoints();
			for (int i = 1; i < points.size(); i++) {
				float[] a = screen(points.get(i - 1));
				float[] b = screen(points.get(i));
				canvas.drawLine(a[0], a[1], b[0], b[1], paint);
			}
		}
		for (Marker marker : map.getMarkers()) {
			if (marker.isVisible()) {
				drawMarker(canvas, marker);
			}
		}
	}

	private void drawTiles(Canvas canvas) {
		int zoom = Math.max(0, Math.round(map.getCameraPosition().zoom));
		int count = 1 << zoom;
		double tilePixels = worldPixels() / count;
		double[] c = world(map.getCameraPosition().target);
		double left = c[0] * worldPixels() - getWidth() / 2.0;
		double top = c[1] * worldPixels() - getHeight() / 2.0;
		int firstX = (int) Math.floor(left / tilePixels), lastX = (int) Math.floor((left + getWidth()) / tilePixels);
		int firstY = Math.max(0, (int) Math.floor(top / tilePixels)), lastY = Math.min(count - 1, (int) Math.floor((top + getHeight()) / tilePixels));
		for (TileOverlay overlay : sortedOverlays()) {
			for (int x = firstX; x <= lastX; x++) {
				for (int y = firstY; y <= lastY; y++) {
					Tile tile = overlay.getTile(((x % count) + count) % count, y, zoom);
					Bitmap image = tile == null || tile.data == null ? null : BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
					if (image != null) {
						RectF to = new RectF((float) (x * tilePixels - left), (float) (y * tilePixels - top),
								(float) ((x + 1) * tilePixels - left), (float) ((y + 1) * tilePixels - top));
						canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), to, paint);
					}
				}
			}
		}
	}

	/** The visible overlays, lowest z-index first. */
	private List<TileOverlay> sortedOverlays() {
		List<TileOverlay> overlays = map.getTileOverlays();
		overlays.removeIf(overlay -> !overlay.isVisible());
		overlays.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
		return overlays;
	}

	/** The marker's icon with its bottom centre on the marker's point; without an icon, Google's red pin as a ringed dot. */
	private void drawMarker(Canvas canvas, Marker marker) {
		float[] at = screen(marker.getPosition());
		BitmapDescriptor icon = marker.getIcon();
		if (icon != null && icon.bitmap != null) {
			canvas.drawBitmap(icon.bitmap, at[0] - icon.bitmap.getWidth() / 2f, at[1] - icon.bitmap.getHeight(), paint);
		} else if (icon != null && icon.resourceId != 0) {
			Drawable drawable = getResources().getDrawable(icon.resourceId, null);
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 24;
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 24;
			drawable.setBounds((int) at[0] - w / 2, (int) at[1] - h, (int) at[0] + w - w / 2, (int) at[1]);
			drawable.draw(canvas);
		} else {
			float dp = getResources().getDisplayMetrics().density;
			paint.setColor(0xffb71c1c);
			canvas.drawCircle(at[0], at[1] - 10 * dp, 10 * dp, paint);
			paint.setColor(0xffffffff);
			canvas.drawCircle(at[0], at[1] - 10 * dp, 4 * dp, paint);
		}
	}
}
