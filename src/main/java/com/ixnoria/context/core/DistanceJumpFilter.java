/*
 * Flags a location as a jump when it lands in a grid cell not yet seen and lies 100 m to 100 km
 * from the previous location. Cells are kept in a map keyed by snapped E6 coordinates with a hit
 * count, and pruneFarCells trims that map.
 */
package com.ixnoria.context.core;

import android.location.Location;

import com.ixnoria.context.internal.PointE6;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Filters out bad location, such as wifi noise.
 * 
 */

public class DistanceJumpFilter {
	private int lastLatE6 = 0, lastLngE6 = 0;

	private HashMap<String, CellCounter> cells = new HashMap<String, CellCounter>();

	/**
	 * 
	 * @param lastOffTime
	 *            only check after lastOffTime.
	 */
	public boolean isLocationJump(int latE6, int lngE6, long lastOffTime) {
		final int hashSize = cells.keySet().size();
		final float sz = 250.0f;
		// Snaps to a 250-unit grid by truncation toward zero; for example, 35681234 becomes
		// 35681000.
		final int cLatE6 = (int) ((int) (latE6 / sz) * sz);
		final int cLngE6 = (int) ((int) (lngE6 / sz) * sz);

		int count = 0;
		String id = Integer.toString(cLatE6) + "," + Integer.toString(cLngE6);
		try {
			// An unseen cell makes get return null and the exception is swallowed, leaving count
			// 0, so a new cell gets count 1.
			count = cells.get(id).count;
		} catch (Exception e) {
		}
		++count;
		long now = System.currentTimeMillis();
		CellCounter cc = new CellCounter(now, new PointE6(cLatE6, cLngE6),
				count);
		cells.put(id, cc);

		float[] dist = new float[5];
		Location.distanceBetween(latE6 / 1e6, lngE6 / 1e6, lastLatE6 / 1e6,
				lastLngE6 / 1e6, dist);
		final float distJumped = dist[0];
		lastLatE6 = latE6;
		lastLngE6 = lngE6;

		// The cell and last point are updated before these checks, so the first call, a call
		// within 5 min of lastOffTime and a revisited cell all return false.
		if (hashSize == 0) return false;
		if (now - lastOffTime < 5 * 60 * 1000) return false;
		if (count > 1) return false;

		if (distJumped >= 100 && distJumped < 100000) {
			return true;
		}
		return false;
	}

	/**
	 * Remove cells that are too far away or too old.
	 */
	public void pruneFarCells(int currentLatE6, int currentLngE6) {
		if (cells == null || cells.size() == 0) return;
		Iterator<Map.Entry<String, CellCounter>> iter = cells.entrySet().iterator();

		PointE6 here = new PointE6(currentLatE6, currentLngE6);
		Map.Entry<String, CellCounter> pair;
		CellCounter counter;
		long now = System.currentTimeMillis();
		while (iter.hasNext()) {
			pair = iter.next();
			counter = pair.getValue();
			// Cells unseen for over 4 h, or whose snapped corner is more than 2000 m away, are
			// dropped.
			if (now - counter.lastSeen > 4 * 60 * 60 * 1000) {
				iter.remove();
				continue;
			}
			PointE6 p = counter.center;
			float[] r = new float[5];
			Location.distanceBetween(here.getLatE6() / 1e6,
					here.getLngE6() / 1e6, p.getLatE6() / 1e6,
					p.getLngE6() / 1e6, r);
			if (r[0] > 2000) {
				iter.remove();
			}
		}
	}

	private static class CellCounter {
		public CellCounter(long lastTime, PointE6 point, int count) {
			this.lastSeen = lastTime;
			this.center = point;
			this.count = count;
		}

		public long lastSeen;
		public PointE6 center;
		public int count;
	}
}
