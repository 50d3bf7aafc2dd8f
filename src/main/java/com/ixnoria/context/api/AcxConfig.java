package com.ixnoria.context.api;

import com.ixnoria.context.api.model.internal.AcxDomain;

/**
 * Build-wide settings of the SDK.
 */
public class AcxConfig {

    /**
     * The server the SDK talks to unless setServiceDomain picks another: DEV, whose address the
     * host app sets (AcxDomain.AcxDomainUrls.devUrl) from its settings before the SDK starts.
     */
    public static AcxDomain SERVICE_DOMAIN = AcxDomain.DEV;
}
