/*
 * Builds the SDK version string and defines the service states, each paired with a fixed integer
 * value that is independent of its ordinal.
 */
package com.ixnoria.context.core;

import android.util.SparseArray;

import com.ixnoria.context.api.AcxConfig;
import com.ixnoria.context.api.model.internal.AcxDomain;

public class CoreInfo {

	public static String getVersion() {
        StringBuilder version = new StringBuilder("1.1.0 5E290");
        // The domain's enum name is appended after a space for every domain except C.
        if (!AcxConfig.SERVICE_DOMAIN.equals(AcxDomain.C)) {
            version.append(" ");
            version.append(AcxConfig.SERVICE_DOMAIN.name());
        }
        return version.toString();
	}

    public enum ServiceState {

        UNKNOWN(0),
        STABLE_CWIFI(5),
        OFF(10),
        OFF2(15),
        WALK(18),
        WAKEUP(20),
        ON2(25),
        ON(30),
        HOT(32);

        /**
         * Filled once in the static block below and keyed by each state's value, so 30 maps to ON
         * and 5 to STABLE_CWIFI.
         */
        private static final SparseArray<ServiceState> statesByValue = new SparseArray<>();

        static {
          for (ServiceState state : values()) {
            statesByValue.append(state.getValue(), state);
          }
        }

        private int value;

        ServiceState(final int value) {
            this.value = value;
        }

        public int getValue() { return this.value; }

    }
}
