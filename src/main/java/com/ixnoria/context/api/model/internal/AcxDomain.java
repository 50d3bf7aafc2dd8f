/*
 * Maps each API cluster to its base URL and to the matching ALDomain value, in both directions.
 * The base URLs come from the mutable static fields of AcxDomainUrls and are read once, when the
 * enum constants are made. The reverse map from base URL back to constant is then filled in by the
 * static block.
 */
package com.ixnoria.context.api.model.internal;

import com.ixnoria.sdk.api.datatype.ALDomain;

import java.util.HashMap;

public            enum AcxDomain
{
    A(AcxDomainUrls.aUrl),
    B(AcxDomainUrls.bUrl),
    C(AcxDomainUrls.cUrl),
    D(AcxDomainUrls.dUrl),
    E(AcxDomainUrls.eUrl),
    AMAP(AcxDomainUrls.amapUrl),
    WWW(AcxDomainUrls.wwwUrl),
    DEV(AcxDomainUrls.devUrl),
    /**
     * NONE has an empty base, so calling getUrl on it yields just "/api".
     */
    NONE("");

    /**
     * Keyed by the bare base URL, without the /api or /v1 suffix. If two constants share a base,
     * the one declared later wins.
     */
    private static final HashMap<String, AcxDomain> domainsByUrl = new HashMap<String, AcxDomain>();
    static
    {
        for (AcxDomain domain : AcxDomain.values())
        {
            domainsByUrl.put(domain.url, domain);
        }
    }

    /**
     * Looks up by exact string match on the bare base. An unknown string, or a URL that already
     * carries a suffix, returns null rather than NONE.
     */
    public static AcxDomain fromUrl(final String url)
    {
        return domainsByUrl.get(url);
    }

    private String url;

    private AcxDomain(final String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return this.url + "/api";
    }

    public String getV1Url()
    {
        return this.url + "/v1";
    }

    /**
     * The nine cases pair one to one with those in fromALDomain, so converting there and back
     * returns the same constant.
     */
    public ALDomain toDomain()
    {
        ALDomain domain = ALDomain.NONE_CLUSTER;
        switch (this)
        {
        case A:
            domain = ALDomain.A_CLUSTER;
            break;
        case B:
            domain = ALDomain.B_CLUSTER;
            break;
        case C:
            domain = ALDomain.C_CLUSTER;
            break;
        case D:
            domain = ALDomain.D_CLUSTER;
            break;
        case E:
            domain = ALDomain.E_CLUSTER;
            break;
        case AMAP:
            domain = ALDomain.AMAP_CLUSTER;
            break;
        case WWW:
            domain = ALDomain.WWW_CLUSTER;
            break;
        case DEV:
            domain = ALDomain.DEV_CLUSTER;
            break;
        case NONE:
            domain = ALDomain.NONE_CLUSTER;
            break;
        default:
            domain = ALDomain.NONE_CLUSTER;
        }
        return domain;
    }

    /**
     * A null argument throws NullPointerException from the switch. Any ALDomain value not listed
     * here maps to NONE.
     */
    public static AcxDomain fromALDomain(ALDomain domain)
    {
        AcxDomain aDomain;
        switch (domain)
        {
        case NONE_CLUSTER:
            aDomain = AcxDomain.NONE;
            break;
        case AMAP_CLUSTER:
            aDomain = AcxDomain.AMAP;
            break;
        case A_CLUSTER:
            aDomain = AcxDomain.A;
            break;
        case B_CLUSTER:
            aDomain = AcxDomain.B;
            break;
        case C_CLUSTER:
            aDomain = AcxDomain.C;
            break;
        case D_CLUSTER:
            aDomain = AcxDomain.D;
            break;
        case E_CLUSTER:
            aDomain = AcxDomain.E;
            break;
        case WWW_CLUSTER:
            aDomain = AcxDomain.WWW;
            break;
        case DEV_CLUSTER:
            aDomain = AcxDomain.DEV;
            break;
        default:
            aDomain = AcxDomain.NONE;
        }
        return aDomain;
    }

    /**
     * These fields are public and not final. A change made before AcxDomain is first loaded
     * affects its constants; a change made afterwards does not.
     */
    public static final class AcxDomainUrls
    {
        public static String aUrl = "https://a.context-api.example";
        public static String bUrl = "https://b.context-api.example";
        public static String cUrl = "https://c.context-api.example";
        public static String dUrl = "https://d.context-api.example";
        public static String eUrl = "https://e.context-api.example";
        public static String wwwUrl = "https://www.context-api.example";
        public static String devUrl = "http://192.168.2.148:8090";
        public static String amapUrl = "https://partner.maps.example";
    }
}
