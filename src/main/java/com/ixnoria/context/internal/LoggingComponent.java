package com.ixnoria.context.internal;

import com.ixnoria.context.core.LoggedObject;

/**
 * The accuracy filter of the federated row queue.
 */
public class LoggingComponent extends LoggedObject {
}
