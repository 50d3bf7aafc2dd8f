/*
 * Stand-in for Google's map (com.google.android.gms.maps), which draws only inside Google Play
 * services, and no machine here has them. Gives the image of tile (x, y) at a zoom level, on the
 * 2^zoom by 2^zoom grid of the Mercator world.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {

	Tile getTile(int x, int y, int zoom);
}
