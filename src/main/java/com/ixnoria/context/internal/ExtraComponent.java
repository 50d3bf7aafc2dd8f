package com.ixnoria.context.internal;

import com.ixnoria.context.core.LoggedObject;

/**
 * The connected-wifi filter of the federated row queue.
 */
public class ExtraComponent extends LoggedObject {
}
