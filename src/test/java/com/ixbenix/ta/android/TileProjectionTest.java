/*
 * Checks TileProjection, built from a tile size, a tile's x and y and a zoom. latLngToPoint writes
 * a position's pixel coordinates, measured from that tile's north-west corner, into a reused
 * DoublePoint. getTileBounds gives the tile's latitude and longitude box. The points take both raw
 * degrees and LatLng, and the bounds are checked against points inside the tile and just past its
 * edges.
 */
package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;

public class TileProjectionTest {

	/** The latitude of the top edge of the Mercator world. */
	private static final double TOP = 85.0511287798066;

	/**
	 * Compares both pixel coordinates to 1e-6 px.
	 */
	private static void assertPixel(double x, double y, TileProjection.DoublePoint point) {
		assertEquals(x, point.x, 1e-6);
		assertEquals(y, point.y, 1e-6);
	}

	@Test
	public void pointsFallOnTheirKnownPixels() {
		TileProjection.DoublePoint point = new TileProjection.DoublePoint(0, 0);
		// At zoom 1 the world is four 512-px tiles that meet at (0, 0).
		new TileProjection(512, 1, 1, 1).latLngToPoint(0, 0, point);
		assertPixel(0, 0, point);
		// Measured from tile (0, 0), the same point is one whole tile right and down, at (512,
		// 512). Coordinates are relative to the tile's corner and may exceed the tile size.
		new TileProjection(512, 0, 0, 1).latLngToPoint(new LatLng(0, 0), point);
		assertPixel(512, 512, point);
		// The world's north-west corner is pixel (0, 0) of tile (0, 0) at any zoom.
		new TileProjection(512, 0, 0, 3).latLngToPoint(TOP, -180, point);
		assertPixel(0, 0, point);
		// Berlin lies in tile (550, 335) of zoom 10, 33.22 px from its west side and 211.48 px down
		// (the slippy-map formula gives 550.1298, 335.8261 tiles).
		new TileProjection(256, 550, 335, 10).latLngToPoint(52.52, 13.405, point);
		// The fractions of the tile numbers times 256 give the pixels: 0.1298 × 256 ≈ 33.2 and
		// 0.8261 × 256 ≈ 211.5, hence the 0.01 tolerance.
		assertEquals(33.22, point.x, 0.01);
		assertEquals(211.48, point.y, 0.01);
	}

	@Test
	public void tileBoundsHoldTheTilesPointsOnly() {
		// Tile (1, 0) at zoom 1 is the north-east quarter: from the equator up to TOP and from
		// longitude 0 east.
		LatLngBounds northEast = new TileProjection(512, 1, 0, 1).getTileBounds();
		assertEquals(0, northEast.southwest.latitude, 1e-9);
		assertEquals(0, northEast.southwest.longitude, 1e-9);
		assertEquals(TOP, northEast.northeast.latitude, 1e-9);
		// One point in the quarter and one point each across its west and south edges.
		assertTrue(northEast.contains(new LatLng(45, 90)));
		assertFalse(northEast.contains(new LatLng(45, -90)));
		assertFalse(northEast.contains(new LatLng(-10, 90)));

		LatLng berlin = new LatLng(52.52, 13.405);
		assertTrue(new TileProjection(256, 550, 335, 10).getTileBounds().contains(berlin));
		// The neighbouring tiles to the east and south must not hold the point, so each tile's
		// bounds stop at its own edges.
		assertFalse(new TileProjection(256, 551, 335, 10).getTileBounds().contains(berlin));
		assertFalse(new TileProjection(256, 550, 336, 10).getTileBounds().contains(berlin));
	}
}
