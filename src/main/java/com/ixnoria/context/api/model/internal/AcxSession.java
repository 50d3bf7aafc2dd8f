/*
 * Holds a session read from JSON: its id, the Ixnoria UID, the token and the AcxDevice it belongs
 * to. fromJson reads those four values and passes them to AcxSessionBuilder, which feeds the
 * private constructor. The fields are final, so a session does not change once built. equals and
 * hashCode cover all four fields and rely on AcxDevice for the device part.
 */
package com.ixnoria.context.api.model.internal;

import org.json.JSONException;
import org.json.JSONObject;

public            final class AcxSession
{
    private final long sessionId;
    private final String ixnoriaUid;
    private final String token;
    private final AcxDevice device;

    private AcxSession(final AcxSessionBuilder builder)
    {
        this.sessionId = builder.sessionId;
        this.ixnoriaUid = builder.ixnoriaUid;
        this.token = builder.token;
        this.device = builder.device;
    }

    public long getSessionId()
    {
        return sessionId;
    }

    public String getIxnoriaUid()
    {
        return ixnoriaUid;
    }

    public String getToken()
    {
        return token;
    }

    public AcxDevice getDevice()
    {
        return device;
    }

    /**
     * Returns null for null input. Keys "id", "ixnoria_uid", "token" and "device" are required, and
     * any missing one throws JSONException.
     */
    public static AcxSession fromJson(final JSONObject jObj) throws JSONException
    {
        AcxSession session;
        if (jObj == null)
        {
            session = null;
        }
        else
        {
            final long id = jObj.getLong("id");
            final String ixnoriaUid = jObj.getString("ixnoria_uid");
            final String token = jObj.getString("token");
            // The device key is required here, and AcxDevice.fromJson returns null only for null
            // input, so a parsed session always has a device.
            final JSONObject deviceJObj = jObj.getJSONObject("device");
            final AcxDevice device = AcxDevice.fromJson(deviceJObj);
            session = new AcxSessionBuilder().setSessionId(id).setIxnoriaUid(ixnoriaUid).setToken(token)
                    .setDevice(device).build();
        }
        return session;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ixnoriaUid == null) ? 0 : ixnoriaUid.hashCode());
        result = prime * result + ((device == null) ? 0 : device.hashCode());
        // Folds the long id into an int by XOR-ing its high and low halves, the same way AcxDevice
        // does.
        result = prime * result + (int)(sessionId ^ (sessionId >>> 32));
        result = prime * result + ((token == null) ? 0 : token.hashCode());
        return result;
    }

    /**
     * Devices are compared with AcxDevice.equals. Two sessions with the same id, UID and token are
     * therefore still unequal if their devices differ in any field, lifecycle included.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        AcxSession other = (AcxSession)obj;
        if (ixnoriaUid == null)
        {
            if (other.ixnoriaUid != null)
            {
                return false;
            }
        } else if (!ixnoriaUid.equals(other.ixnoriaUid))
        {
            return false;
        }
        if (device == null)
        {
            if (other.device != null)
            {
                return false;
            }
        } else if (!device.equals(other.device))
        {
            return false;
        }
        if (sessionId != other.sessionId)
        {
            return false;
        }
        if (token == null)
        {
            if (other.token != null)
            {
                return false;
            }
        } else if (!token.equals(other.token))
        {
            return false;
        }
        return true;
    }

    /**
     * Has no defaults: an unset sessionId stays 0, and an unset UID, token or device stays null.
     */
    public static class AcxSessionBuilder
    {
        private long sessionId;
        private String ixnoriaUid;
        private String token;
        private AcxDevice device;

        public AcxSessionBuilder setSessionId(final long id)
        {
            sessionId = id;
            return this;
        }

        public AcxSessionBuilder setIxnoriaUid(final String ixnoriaUid)
        {
            this.ixnoriaUid = ixnoriaUid;
            return this;
        }

        public AcxSessionBuilder setToken(final String token)
        {
            this.token = token;
            return this;
        }

        public AcxSessionBuilder setDevice(final AcxDevice device)
        {
            this.device = device;
            return this;
        }

        /**
         * Does no validation, so a session built from an empty builder holds id 0 and three nulls.
         */
        public AcxSession build()
        {
            return new AcxSession(this);
        }
    }
}
