package com.ixnoria.context.api.model.internal;

import com.ixnoria.context.internal.LogFileWriter;

/**
 * Immutable account, created through {@link AcxAccountBuilder}. Builders are not guaranteed thread safe.
 */
public            final class AcxAccount
{
    /**
     * Log tag used by isValid.
     */
    static final String TAG = AcxAccount.class.getSimpleName();
    private final int appId;
    private final String ixnoriaUid;
    private final String token;
    private final long userId;
    private final long deviceId;

    private AcxAccount(final AcxAccountBuilder builder) throws IllegalArgumentException
    {
        this.appId = builder.appId;
        this.ixnoriaUid = builder.ixnoriaUid;
        this.token = builder.token;
        this.userId = builder.userId;
        this.deviceId = builder.deviceId;
    }

    /**
     * @return app id
     */
    public int getAppId()
    {
        return appId;
    }

    /**
     * @return Ixnoria UID, empty if not specified.
     */
    public String getIxnoriaUid()
    {
        return ixnoriaUid;
    }

    /**
     * @return user's token
     */
    public String getToken()
    {
        return token;
    }

    /**
     * @return user's id
     */
    public long getUserId()
    {
        return userId;
    }

    /**
     * @return the device's id
     */
    public long getDeviceId()
    {
        return deviceId;
    }

    /**
     * @return true if valid
     */
    public boolean isValid()
    {
        boolean valid = false;
        if(ixnoriaUid == null || ixnoriaUid.isEmpty())
        {
            LogFileWriter.logDebug(TAG, "[account] invalid : ixnoriaUid="+ixnoriaUid);
        }
        else if(userId <= 0)
        {
            LogFileWriter.logDebug(TAG, "[account] invalid: userId="+userId);
        }
        else if(token == null || token.isEmpty())
        {
            LogFileWriter.logDebug(TAG, "[account] invalid: token="+token);
        }
        else
        {
            valid = true;
        }
        return valid;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder(AcxAccount.class.getSimpleName());
        sb.append("[");
        sb.append("appId=");
        sb.append(appId);
        sb.append(",ixnoriaUid=");
        sb.append(ixnoriaUid);
        sb.append(",token=");
        sb.append(token);
        sb.append(",userId=");
        sb.append(userId);
        sb.append(",deviceId=");
        sb.append(deviceId);
        sb.append("]");
        return sb.toString();
    }

    /**
     * A class for building instances of {@link AcxAccount}. Builder instances are not necessarily thread-safe.
     */
    public static class AcxAccountBuilder
    {
        private int appId;
        private String ixnoriaUid;
        private String token;
        private long userId;
        private long deviceId;

        /**
         * Every default fails isValid. An empty UID and token and -1 ids mean unset, so a fresh
         * builder's account is invalid.
         */
        public AcxAccountBuilder()
        {
            this.appId = -1;
            this.ixnoriaUid = "";
            this.token = "";
            this.userId = -1;
            this.deviceId = -1;
        }

        /**
         * Set the application ID for this account.
         * 
         * @param appId
         *            id
         * @return This builder
         */
        public AcxAccountBuilder setAppId(final int appId)
        {
            this.appId = appId;
            return this;
        }

        /**
         * Set the Ixnoria UID for this account.
         * 
         * @param ixnoriaUid
         *            Ixnoria UID
         * @return This builder
         */
        public AcxAccountBuilder setIxnoriaUid(final String ixnoriaUid)
        {
            this.ixnoriaUid = ixnoriaUid;
            return this;
        }

        /**
         * Set the token for this account.
         * 
         * @param token
         *            token
         * @return This builder
         */
        public AcxAccountBuilder setToken(final String token)
        {
            this.token = token;
            return this;
        }

        /**
         * Set to user ID for this account
         * 
         * @param domainUserId
         * @return This builder
         */
        public AcxAccountBuilder setUserId(final long domainUserId)
        {
            this.userId = domainUserId;
            return this;
        }

        /**
         * Set to device ID for this account
         * 
         * @param domainDeviceId
         * @return This builder
         */
        public AcxAccountBuilder setDeviceId(final long domainDeviceId)
        {
            this.deviceId = domainDeviceId;
            return this;
        }

        /**
         * Build an {@link AcxAccount} based on the values passed into the {@link AcxAccountBuilder}.
         * 
         * @return A new {@link AcxAccount} instance.
         */
        public AcxAccount build() throws IllegalArgumentException
        {
            return new AcxAccount(this);
        }

    }
}
