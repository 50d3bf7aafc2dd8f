/*
 * Describes the device and app the SDK runs on, built one of two ways: create reads it live from
 * the Android context, while fromJson rebuilds it field by field through AcxDeviceBuilder. toJson
 * and fromJson use the same twelve snake_case keys, so a device with no null fields written by
 * toJson reads back equal under equals. All fields are final and set once by one of the two
 * private constructors, so an instance never changes after it is made.
 */
package com.ixnoria.context.api.model.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixnoria.context.core.AppFlags;
import com.ixnoria.context.core.CoreInfo;
import com.ixnoria.context.internal.DeviceUpdater;

import org.json.JSONException;
import org.json.JSONObject;

public            final class AcxDevice
{
    /**
     * The id is fixed at -1 here; only fromJson or the builder can set another id. The lifecycle
     * event must not be null, because its action name is read in the constructor.
     */
    public static AcxDevice create(Context appContext, DeviceUpdater.LifeCycleEvent lifeCycle)
    {
        return new AcxDevice(appContext, lifeCycle);
    }
    
    // Device key made of the IMEI (or, without one, the platform id) followed by the Wi-Fi MAC address.
    public static String getDeviceKey(Context appContext)
    {
        TelephonyManager tm = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId(); 
        if (imei == null) {
            // No IMEI, as on a Wi-Fi-only device: the platform's id for this device and app keeps
            // the key unique where the MAC below is a fixed placeholder.
            imei = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The MAC comes from the current Wi-Fi connection info. The key joins the two parts with
        // no separator, so an id "X" and a MAC "Y" give "XY".
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        String mac = wInfo.getMacAddress(); 
        return imei + mac;                
    }

    /**
     * -1 unless a different value was set through fromJson or the builder.
     */
    private final long id;
    private final String guid;
    private final String make;
    private final String model;
    private final String osName;
    private final String osVersion;
    private final String appIdForOs;
    private final String sdkVersion;
    /**
     * Fixed at 1 by create, and also 1 by default in the builder.
     */
    private final int sdkConfigVersion;
    private final String mcc;
    private final String mnc;
    /**
     * Text form of the lifecycle event, serialized under the key sdk_lifecycle rather than under
     * the field name.
     */
    private final String lifeCycle;

    private AcxDevice(Context appContext, DeviceUpdater.LifeCycleEvent lifeCycle)
    {
        this.id = -1L;
        // The key is worked out anew on each create call, so this needs the telephony and Wi-Fi
        // services of the given context.
        this.guid = getDeviceKey(appContext);
        this.make = Build.MANUFACTURER;
        this.model = Build.MODEL;
        // The platform prefix followed by the provider name from AppFlags, so a provider name P
        // gives "Android:P".
        this.osName = "Android:"+AppFlags.providerName;
        // The API level number as text, so level 19 gives "19" rather than a release name.
        this.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        this.appIdForOs = appContext.getPackageName();
        this.sdkVersion = CoreInfo.getVersion();
        this.sdkConfigVersion = 1;
        // MCC and MNC are read from the resource configuration as ints and turned into text, so
        // leading zeros are lost and an MNC of 01 is stored as "1". Where the configuration leaves
        // them undefined, the stored value is "0".
        Configuration telephonyConfig = appContext.getResources().getConfiguration();
        this.mcc = String.valueOf(telephonyConfig.mcc);
        this.mnc = String.valueOf(telephonyConfig.mnc);
        this.lifeCycle = lifeCycle.toActionName();
    }

    public long getId()
    {
        return id;
    }

    /**
     * Copies every builder field as is, with no check, so the builder's empty-string and -1
     * defaults pass straight through.
     */
    private AcxDevice(AcxDeviceBuilder builder)
    {
        this.id = builder.id;
        this.guid = builder.guid;
        this.make = builder.make;
        this.model = builder.model;
        this.osName = builder.osName;
        this.osVersion = builder.osVersion;
        this.appIdForOs = builder.appIdForOs;
        this.sdkVersion = builder.sdkVersion;
        this.sdkConfigVersion = builder.sdkConfigVersion;
        this.mcc = builder.mcc;
        this.mnc = builder.mnc;
        this.lifeCycle = builder.lifeCycle;
    }

    /**
     * Writes all twelve fields. The key names here must stay in step with the ones read in
     * fromJson, or a round trip will fail.
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject jObj = new JSONObject();
        jObj.put("id", this.id);
        jObj.put("guid", this.guid);
        jObj.put("make", this.make);
        jObj.put("model", this.model);
        jObj.put("os_name", this.osName);
        jObj.put("os_version", this.osVersion);
        jObj.put("app_id_for_os", this.appIdForOs);
        jObj.put("sdk_version", this.sdkVersion);
        jObj.put("sdk_config_version", this.sdkConfigVersion);
        jObj.put("mcc", this.mcc);
        jObj.put("mnc", this.mnc);
        jObj.put("sdk_lifecycle", this.lifeCycle);
        return jObj;
    }

    /**
     * Returns null for null input. Every key except sdk_lifecycle is required, and a missing one
     * throws JSONException. sdk_lifecycle falls back to the empty string through optString, so
     * JSON without it still parses.
     */
    public static AcxDevice fromJson(final JSONObject jObj) throws JSONException
    {
        AcxDevice device;
        if (jObj == null)
        {
            device = null;
        }
        else
        {
            final long id = jObj.getLong("id");
            final String guid = jObj.getString("guid");
            final String make = jObj.getString("make");
            final String model = jObj.getString("model");
            final String osName = jObj.getString("os_name");
            final String osVersion = jObj.getString("os_version");
            final String appIdForOs = jObj.getString("app_id_for_os");
            final String sdkVersion = jObj.getString("sdk_version");
            final int sdkConfigVersion = jObj.getInt("sdk_config_version");
            final String mcc = jObj.getString("mcc");
            final String mnc = jObj.getString("mnc");
            final String lifeCycle = jObj.optString("sdk_lifecycle");
            device = new AcxDeviceBuilder().setId(id).setGuid(guid).setMake(make).setModel(model).setOsName(osName)
                    .setOsVersion(osVersion).setAppIdForOs(appIdForOs).setSdkVersion(sdkVersion)
                    .setSdkConfigVersion(sdkConfigVersion).setMcc(mcc).setMnc(mnc).setLifeCycle(lifeCycle).build();
        }
        return device;
    }
    
    /**
     * Mixes all twelve fields with the 31-multiplier scheme and treats null as 0, so the result
     * agrees with equals.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((appIdForOs == null) ? 0 : appIdForOs.hashCode());
        result = prime * result + ((guid == null) ? 0 : guid.hashCode());
        // Folds the long id into an int by XOR-ing its high and low halves. For id -1 the two
        // halves cancel out, giving 0.
        result = prime * result + (int)(id ^ (id >>> 32));
        result = prime * result + ((lifeCycle == null) ? 0 : lifeCycle.hashCode());
        result = prime * result + ((make == null) ? 0 : make.hashCode());
        result = prime * result + ((mcc == null) ? 0 : mcc.hashCode());
        result = prime * result + ((mnc == null) ? 0 : mnc.hashCode());
        result = prime * result + ((model == null) ? 0 : model.hashCode());
        result = prime * result + ((osName == null) ? 0 : osName.hashCode());
        result = prime * result + ((osVersion == null) ? 0 : osVersion.hashCode());
        result = prime * result + sdkConfigVersion;
        result = prime * result + ((sdkVersion == null) ? 0 : sdkVersion.hashCode());
        return result;
    }

    /**
     * Compares the same twelve fields as hashCode, one by one, with null equal only to null. The
     * getClass check rules out any object that is not exactly an AcxDevice.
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
        AcxDevice other = (AcxDevice)obj;
        if (appIdForOs == null)
        {
            if (other.appIdForOs != null)
            {
                return false;
            }
        } else if (!appIdForOs.equals(other.appIdForOs))
        {
            return false;
        }
        if (guid == null)
        {
            if (other.guid != null)
            {
                return false;
            }
        } else if (!guid.equals(other.guid))
        {
            return false;
        }
        if (id != other.id)
        {
            return false;
        }
        if (lifeCycle == null)
        {
            if (other.lifeCycle != null)
            {
                return false;
            }
        } else if (!lifeCycle.equals(other.lifeCycle))
        {
            return false;
        }
        if (make == null)
        {
            if (other.make != null)
            {
                return false;
            }
        } else if (!make.equals(other.make))
        {
            return false;
        }
        if (mcc == null)
        {
            if (other.mcc != null)
            {
                return false;
            }
        } else if (!mcc.equals(other.mcc))
        {
            return false;
        }
        if (mnc == null)
        {
            if (other.mnc != null)
            {
                return false;
            }
        } else if (!mnc.equals(other.mnc))
        {
            return false;
        }
        if (model == null)
        {
            if (other.model != null)
            {
                return false;
            }
        } else if (!model.equals(other.model))
        {
            return false;
        }
        if (osName == null)
        {
            if (other.osName != null)
            {
                return false;
            }
        } else if (!osName.equals(other.osName))
        {
            return false;
        }
        if (osVersion == null)
        {
            if (other.osVersion != null)
            {
                return false;
            }
        } else if (!osVersion.equals(other.osVersion))
        {
            return false;
        }
        if (sdkConfigVersion != other.sdkConfigVersion)
        {
            return false;
        }
        if (sdkVersion == null)
        {
            if (other.sdkVersion != null)
            {
                return false;
            }
        } else if (!sdkVersion.equals(other.sdkVersion))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return "AcxDevice [id=" + id + ", guid=" + guid + ", make=" + make + ", model=" + model + ", osName=" + osName
                + ", osVersion=" + osVersion + ", appIdForOs=" + appIdForOs + ", sdkVersion=" + sdkVersion
                + ", sdkConfigVersion=" + sdkConfigVersion + ", mcc=" + mcc + ", mnc=" + mnc + ", lifeCycle="
                + lifeCycle + "]";
    }

    /**
     * Defaults are id -1, sdkConfigVersion 1 and empty strings for everything else, so an unset
     * field is never null unless a setter was given null.
     */
    public static final class AcxDeviceBuilder
    {
        private long id;
        private String guid;
        private String make;
        private String model;
        private String osName;
        private String osVersion;
        private String appIdForOs;
        private String sdkVersion;
        private int sdkConfigVersion;
        private String mcc;
        private String mnc;
        private String lifeCycle;

        public AcxDeviceBuilder()
        {
            this.id = -1L;
            this.guid = "";
            this.make = "";
            this.model = "";
            this.osName = "";
            this.osVersion = "";
            this.appIdForOs = "";
            this.sdkVersion = "";
            this.sdkConfigVersion = 1;
            this.mcc = "";
            this.mnc = "";
            this.lifeCycle = "";
        }

        public AcxDeviceBuilder setId(final long id)
        {
            this.id = id;
            return this;
        }

        public AcxDeviceBuilder setGuid(final String guid)
        {
            this.guid = guid;
            return this;
        }

        public AcxDeviceBuilder setMake(final String make)
        {
            this.make = make;
            return this;
        }

        public AcxDeviceBuilder setModel(final String model)
        {
            this.model = model;
            return this;
        }

        public AcxDeviceBuilder setOsName(final String osName)
        {
            this.osName = osName;
            return this;
        }

        public AcxDeviceBuilder setOsVersion(final String osVersion)
        {
            this.osVersion = osVersion;
            return this;
        }

        public AcxDeviceBuilder setAppIdForOs(final String appIdForOs)
        {
            this.appIdForOs = appIdForOs;
            return this;
        }

        public AcxDeviceBuilder setSdkVersion(final String sdkVersion)
        {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public AcxDeviceBuilder setSdkConfigVersion(final int sdkConfigVersion)
        {
            this.sdkConfigVersion = sdkConfigVersion;
            return this;
        }

        public AcxDeviceBuilder setMcc(final String mcc)
        {
            this.mcc = mcc;
            return this;
        }

        public AcxDeviceBuilder setMnc(final String mnc)
        {
            this.mnc = mnc;
            return this;
        }

        public AcxDeviceBuilder setLifeCycle(final String lifeCycle)
        {
            this.lifeCycle = lifeCycle;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new AcxDevice from the builder's current
         * values.
         */
        public AcxDevice build()
        {
            return new AcxDevice(this);
        }
    }
}
