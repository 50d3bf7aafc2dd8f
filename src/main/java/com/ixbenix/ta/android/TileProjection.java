/*
 * Keeps the tile's indices and the world size for its zoom. latLngToPoint projects a point to
 * world pixels and subtracts the tile's origin (x * tileSize, y * tileSize). getTileBounds runs
 * worldPointToLatLng, the inverse projection, on the tile's corners.
 */
package com.ixbenix.ta.android;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The Mercator projection of one map tile. At a zoom level the world is a square of
 * tileSize * 2^zoom pixels, with (0, 0) at its north-west corner (85.0511 N, 180 W), cut into
 * 2^zoom by 2^zoom tiles; this gives the pixel of tile (x, y) at which a point lies.
 */
public class TileProjection {

	private final int tileSize;
	private final int x;
	private final int y;
	/** The world's width and height in pixels at this zoom. */
	private final double worldSize;

	public TileProjection(int tileSize, int x, int y, int zoom) {
		this.tileSize = tileSize;
		this.x = x;
		this.y = y;
		// For example, tileSize 256 at zoom 3 gives 256 * 8 = 2048 pixels.
		this.worldSize = tileSize * Math.pow(2, zoom);
	}

	/**
	 * A pixel position, in doubles; callers reuse one by setting its fields.
	 */
	public static class DoublePoint {
		public double x;
		public double y;

		public DoublePoint(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Puts in out the pixel of this tile at which the point lies; a point off the tile gets a
	 * position outside [0, tileSize).
	 */
	public void latLngToPoint(double lat, double lng, DoublePoint out) {
		double sinLat = Math.sin(Math.toRadians(lat));
		out.x = (lng / 360.0 + 0.5) * worldSize - (double) x * tileSize;
		// At zoom 0 with tileSize 256, the point (0, 0) gives sinLat 0 and log(1) = 0, so it lands
		// at (128, 128), the tile's centre.
		out.y = (0.5 - Math.log((1.0 + sinLat) / (1.0 - sinLat)) / (4.0 * Math.PI)) * worldSize
				- (double) y * tileSize;
	}

	public void latLngToPoint(LatLng latLng, DoublePoint out) {
		latLngToPoint(latLng.latitude, latLng.longitude, out);
	}

	/**
	 * The latitudes and longitudes that the tile covers.
	 */
	public LatLngBounds getTileBounds() {
		// LatLngBounds takes south-west then north-east. Pixel y grows southward, so the
		// south-west corner is pixel (x, y + 1) and the north-east corner is (x + 1, y).
		return new LatLngBounds(worldPointToLatLng((double) x * tileSize, (double) (y + 1) * tileSize),
				worldPointToLatLng((double) (x + 1) * tileSize, (double) y * tileSize));
	}

	private LatLng worldPointToLatLng(double worldX, double worldY) {
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * worldY / worldSize)))),
				worldX / worldSize * 360.0 - 180.0);
	}
}
