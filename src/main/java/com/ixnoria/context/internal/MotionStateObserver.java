package com.ixnoria.context.internal;

import java.util.Observable;
import java.util.Observer;

import com.ixnoria.sdk.api.datatype.MovementState;
import com.ixnoria.sdk.api.datatype.MovingSpeed;

/**
 * Observer for motion state, it will translate the values into
 * {@link MovementState} and notify registered listeners.
 * 
 */
public class MotionStateObserver implements Observer {

	protected volatile MovementState motionState = MovementState.NODATA;
	protected volatile MovementState previousMotionState = MovementState.NODATA;
	protected volatile MovementState motion = MovementState.NODATA;

	protected volatile boolean enabled = false;

	protected MotionStateListener motionListener = null;

	protected volatile MovingSpeed movementState = MovingSpeed.UNKNOWN;
	protected volatile MovingSpeed previousMovementState = MovingSpeed.UNKNOWN;
	protected volatile MovingSpeed movement = MovingSpeed.UNKNOWN;

	protected MovementStateListener movementListener = null;

	/**
	 * Only movement updates refresh this timestamp.
	 */
	private long lastUpdateTime;

	public MotionStateObserver() {

		lastUpdateTime = System.currentTimeMillis();

	}


	/**
	 * Receives motion and movement updates and notifies the registered
	 * listeners.
	 */
	@Override
	public void update(Observable observable, Object data) {

		// Any other payload type is ignored and no listener is called.
		if (data instanceof TypedValue2) {
			TypedValue2 entry = (TypedValue2) data;

			// notify motion level change
			if (entry.type == ContextType.MOTION) {

				if (entry.value instanceof Integer) {

					int value = ((Integer) entry.value).intValue();

					// Codes outside 0 to 4, or a value that is not an Integer, keep the last
					// motion value, and that value is reported again.
					switch (value) {
					case 0: // stationary
						motion = MovementState.STATIONARY;
						break;

					case 1: // walking
						motion = MovementState.WALKING;
						break;

					case 2: // micro movement
						motion = MovementState.MICROMOVEMENT;
						break;


					case 4: // big movement
						motion = MovementState.BIGMOVEMENT;
						break;

					case 3: // no data
						motion = MovementState.NODATA;
						break;

					default:

					}
				}

				// The listener is notified even when motion has not changed.
				motionState = motion;

				// notify motion state change
				if (motionListener != null) {
					motionListener.onMotionChanged(previousMotionState, motion);
				}

				// Stored after the callback, so the listener always gets the value from before
				// this update as previous.
				previousMotionState = motion;

			}

			// notify movement level change
			else if (entry.type == ContextType.MOVEMENT) {

				if (entry.value instanceof Integer) {

					int value = ((Integer) entry.value).intValue();

					// Codes outside 0 to 3 keep the last movement value.
					switch (value) {
					case 0: // moving without knowing the speed
						movement = MovingSpeed.UNKNOWN;
						break;
					case 1: // not moving
						movement = MovingSpeed.NOT_MOVING;
						break;
					case 2: // slow moving
						movement = MovingSpeed.SLOW_MOVING;
						break;

					case 3: // fast moving
						movement = MovingSpeed.FAST_MOVING;
						break;
					}
				}

				long now = System.currentTimeMillis();
				float elapsed = (float) (now - lastUpdateTime) / (float) 1000;
				lastUpdateTime = now;

				movementState = movement;

				if (movementListener != null) {
					movementListener.onMovementChanged(
							previousMovementState, movement);
				}

				// Updated after notifying, so previous always refers to the prior update.
				previousMovementState = movement;
			}

		}
	}
}
