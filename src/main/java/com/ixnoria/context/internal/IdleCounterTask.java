/*
 * On each task interval tick, while no new visit is pending, increments the shared
 * AppFlags.aliveCount, or sets it to zero when ignoreLocation is set.
 */
package com.ixnoria.context.internal;

import com.ixnoria.context.core.AcxCoreService;
import com.ixnoria.context.core.AppFlags;
import com.ixnoria.context.core.CoreConfig;

public class IdleCounterTask extends PeriodicTask {

	public IdleCounterTask(AcxCoreService coreService) {
		super(coreService, CoreConfig.taskInterval);
	}

	@Override
	public void run() {

		if (!shouldRun()) {
			return;
		}

		if (!AppFlags.newVisitPending.get()) {

			if (AppFlags.ignoreLocation.get()) {
				AppFlags.aliveCount = 0;
			} else {
				AppFlags.aliveCount++;
			}
		}
	}

}
