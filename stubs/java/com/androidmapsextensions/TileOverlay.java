/*
 * Stand-in for Android Maps Extensions (com.androidmapsextensions), the wrapper around Google's map,
 * which draws only inside Google Play services, and no machine here has them. A layer of tiles
 * over the map; getTile asks it for one tile, as Google's renderer does, and keeps the tile until
 * clearTileCache.
 */
package com.androidmapsextensions;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.util.HashMap;
import java.util.Map;

public class TileOverlay {

	private final TileProvider tileProvider;
	private final Map<String, Tile> tileCache = new HashMap<>();
	private boolean visible = true;
	private float zIndex;

	TileOverlay(TileOverlayOptions options) {
		// Only the provider is taken from the options; fadeIn is dropped, whereas Google's overlay
		// keeps it for getFadeIn.
		tileProvider = options.tileProvider;
	}

	/** Tile (x, y) at a zoom level, from the cache or else from the tile provider. */
	public Tile getTile(int x, int y, int zoom) {
		String key = zoom + "/" + x + "/" + y;
		Tile tile = tileCache.get(key);
		if (tile == null) {
			tile = tileProvider.getTile(x, y, zoom);
			tileCache.put(key, tile);
		}
		return tile;
	}

	public void clearTileCache() {
		tileCache.clear();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public float getZIndex() {
		return zIndex;
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}
}
