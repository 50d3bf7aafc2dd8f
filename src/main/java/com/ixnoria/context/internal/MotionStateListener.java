package com.ixnoria.context.internal;

import com.ixnoria.sdk.api.datatype.MovementState;

/**
 * Interface for motion state listener, used to receive callbacks when the
 * motion state is changed and receive the previous and current status.
 * 
 */
public interface MotionStateListener {

	/**
	 * Called with the state before and after each motion update. The two values may be equal.
	 */
	public void onMotionChanged(MovementState previous, MovementState current);

}
