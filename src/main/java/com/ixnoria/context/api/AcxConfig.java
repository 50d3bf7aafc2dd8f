package com.ixnoria.context.api;

import com.ixnoria.context.api.model.internal.AcxDomain;

/**
 * Build-wide settings of the SDK.
 */
public class AcxConfig {

    /**
     * The server the SDK talks to unless setServiceDomain picks another.
     */
    public static AcxDomain SERVICE_DOMAIN = AcxDomain.C;
}
