/*
 * Declares one callback, updateMenuList, used to ask an implementer to refresh its menu list.
 */
package com.ixbenix.ta.android;

/**
 * Communication interface
 */
public interface Communicator {
	public void updateMenuList();
}
