package com.ixnoria.context.internal;

import com.ixnoria.sdk.api.datatype.MovingSpeed;

/**
 * Interface for movement state listener, used to receive callbacks when the
 * movement state is changed and receive the previous and current status.
 * 
 */
public interface MovementStateListener {

	/**
	 * Called with the speed before and after each movement update. The two values may be equal.
	 */
	public void onMovementChanged(MovingSpeed previous, MovingSpeed current);
}
