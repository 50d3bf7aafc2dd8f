/*
 * Fixed set of cluster identifiers; NONE_CLUSTER comes first, with ordinal zero.
 */
package com.ixnoria.sdk.api.datatype;

public enum ALDomain {
	NONE_CLUSTER, AMAP_CLUSTER, A_CLUSTER, B_CLUSTER, C_CLUSTER, D_CLUSTER, E_CLUSTER, WWW_CLUSTER, DEV_CLUSTER
}
