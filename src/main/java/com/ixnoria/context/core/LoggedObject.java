/*
 * Base class that logs a debug "created" entry, tagged with the runtime class name, whenever a
 * subclass instance is built.
 */
package com.ixnoria.context.core;

import com.ixnoria.context.internal.LogFileWriter;

public abstract class LoggedObject {

	protected String getTag() {
		return getClass().getName().toString();
	}
	
	public LoggedObject() {
		LogFileWriter.logDebug(getTag(), "created"); 
	}

}
