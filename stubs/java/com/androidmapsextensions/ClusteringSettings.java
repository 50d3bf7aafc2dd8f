/*
 * Stand-in for Android Maps Extensions (com.androidmapsextensions), the wrapper around Google's map,
 * which draws only inside Google Play services, and no machine here has them. How markers would be
 * grouped into clusters; the stand-in keeps the settings and groups none.
 */
package com.androidmapsextensions;

public class ClusteringSettings {

	private double clusterSize = 180.0;
	private boolean addMarkersDynamically;

	public ClusteringSettings clusterSize(double clusterSize) {
		this.clusterSize = clusterSize;
		return this;
	}

	public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
		this.addMarkersDynamically = addMarkersDynamically;
		return this;
	}
}
