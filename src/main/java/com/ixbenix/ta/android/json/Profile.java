/*
 * A Serializable profile that sorts by recentTime. Setting that time can also pass the profile to
 * Utilities.setJsonObjectToFile with the context from TAContext.getAppContext().
 */
package com.ixbenix.ta.android.json;

import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Utilities;

import java.io.Serializable;

public class Profile implements Serializable, Comparable<Object> {

	
	private long recentTime;


	public long getRecentTime() {
		return recentTime;
	}

	public void setRecentTime(long recentTime) {
		
		setRecentTime(recentTime,true);
	}

	/**
	 * The one-argument overload always passes true; pass false to change the field in memory
	 * without the write.
	 */
	public void setRecentTime(long recentTime,boolean updateNeeded) {

		this.recentTime = recentTime;
		if(updateNeeded){
			// save to file
			Utilities.setJsonObjectToFile(TAContext.getAppContext(), this);
		}
	}


	// most recent first
	@Override
	public int compareTo(Object other) {
		// Example: this at 200 and other at 100 gives -1, so 200 sorts before 100. A non-Profile
		// argument throws ClassCastException.
		return getRecentTime() == ((Profile) other).getRecentTime() ? 0
				: getRecentTime() < ((Profile) other).getRecentTime() ? 1
						: getRecentTime() > ((Profile) other)
								.getRecentTime() ? -1 : 0;
	}

}
