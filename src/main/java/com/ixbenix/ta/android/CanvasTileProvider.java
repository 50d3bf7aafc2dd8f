/*
 * Base for map tile overlays drawn with a Canvas. When the map asks getTile for a tile by x, y and
 * zoom, a subclass's onDraw paints into a 512-pixel square bitmap through a projection for that
 * tile, and the bitmap is returned as PNG bytes. Each thread reuses one bitmap, which is erased
 * before every draw.
 */
package com.ixbenix.ta.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;

public abstract class CanvasTileProvider implements TileProvider {
	
	/**
	 * Width and height in pixels of both the bitmap and the returned tile.
	 */
	private static int TILE_SIZE = 512;

    private static final String TAG = CanvasTileProvider.class.getSimpleName();
    
    private BitMapThreadLocal tlBitmap;
    

    public CanvasTileProvider() {
        tlBitmap = new BitMapThreadLocal();
    }

    public abstract void onDraw(Canvas canvas, TileProjection proj);

    @Override
    public Tile getTile(int x, int y, int zoom) {
        TileProjection proj = new TileProjection(TILE_SIZE, x, y, zoom);
        Bitmap image = getNewBitmap();
        Canvas canvas = new Canvas(image);
        onDraw(canvas, proj);
        byte[] data = bitmapToByteArray(image);
        Tile tile = new Tile(TILE_SIZE, TILE_SIZE, data);

        return tile;
    }

    private Bitmap getNewBitmap() {
        Bitmap bitmap = tlBitmap.get();
        // Clears to fully transparent so nothing from the previous tile drawn on this thread shows
        // through.
        bitmap.eraseColor(0);
        return bitmap;
    }

    private static byte[] bitmapToByteArray(Bitmap bm)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 75 has no effect, and transparency is kept.
        bm.compress(Bitmap.CompressFormat.PNG, 75, bos);
        byte[] data = bos.toByteArray();
        return data;
    }

    // One reusable tile bitmap per thread.
    class BitMapThreadLocal extends ThreadLocal<Bitmap> {
        @Override
        protected Bitmap initialValue() {
            // ARGB_4444 uses half the memory of ARGB_8888, at the cost of colour depth.
            return Bitmap.createBitmap(
                            TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_4444);
        }
    }
}
