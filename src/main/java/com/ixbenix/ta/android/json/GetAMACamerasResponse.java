/*
 * Holds a list of wrapper entries, each wrapping one com.ixbenix.ta.android.json.Cameras object.
 */
package com.ixbenix.ta.android.json;

import java.util.ArrayList;

public class GetAMACamerasResponse {
	private ArrayList<Cameras> cameras;

	public ArrayList<Cameras> getCameras() {
		return cameras;
	}

	public void setCameras(ArrayList<Cameras> cameras) {
		this.cameras = cameras;
	}


	/**
	 * This nested Cameras hides the package class of the same name, so its field and accessors
	 * must use the fully qualified name.
	 */
	public static class Cameras {
		private com.ixbenix.ta.android.json.Cameras cameras;

		public com.ixbenix.ta.android.json.Cameras getCameras() {
			return cameras;
		}

		public void setCameras(com.ixbenix.ta.android.json.Cameras cameras) {
			this.cameras = cameras;
		}
	}
}
