/*
 * The contract for an HTTP exchange: a response string, an IO failure, or any other failure.
 */
package com.ixnoria.context.internal;

import java.io.IOException;

public interface ResponseCallback {
	
	void onResponse(String response);
	void onIoError(IOException e);
	void onError(Exception e);

}
