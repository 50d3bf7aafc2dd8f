/*
 * Builds and sends Adobe Mobile analytics page views. The Builder reads device and app details
 * once when it is constructed, and build() copies them into a SiteCatalystV2. Each section() or
 * content() call clears the shared contextData map and refills it through createContextData. That
 * fills brand keys chosen by package name, day and hour fields, device fields, and v-keys mirrored
 * from the c-keys. It then hands the map to Analytics.trackState under an "appName/version" state
 * name, so the map always holds the payload of the most recent call.
 */
package com.ixbenix.ta.android.analytics;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.adobe.mobile.Analytics;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.setup.TAContext;

import java.util.Calendar;
import java.util.HashMap;

public final class SiteCatalystV2
{
    /**
     * Holds the simple class name, "SiteCatalystV2".
     */
    public static final String NAME = SiteCatalystV2.class.getSimpleName();

    /**
     * Lowercase day names that createContextData writes as c42 and mirrors as v21.
     */
    private static final String DAY_SUNDAY = "sunday";
    private static final String DAY_MONDAY = "monday";
    private static final String DAY_TUESDAY = "tuesday";
    private static final String DAY_WEDNESDAY = "wednesday";
    private static final String DAY_THURSDAY = "thursday";
    private static final String DAY_FRIDAY = "friday";
    private static final String DAY_SATURDAY = "saturday";

    /**
     * Day classification written as c43 and mirrored as v22; Saturday and Sunday map to weekend,
     * all other days to weekday.
     */
    private static final String DAY_TYPE_WEEKEND = "weekend";
    private static final String DAY_TYPE_WEEKDAY = "weekday";

    /**
     * Comma-separated report suite lists; the Builder starts with the development list and only
     * uses the production list when it is passed to reportSuiteIds().
     */
    public static final String PRODUCTION_REPORT_SUITE_IDS = "rprod1, prod2";
    public static final String DEVELOPMENT_REPORT_SUITE_IDS = "dev1, dev2";

    /**
     * Default tracking server, used by the Builder unless trackingServer() is given a non-empty
     * value.
     */
    public static final String TRACKING_SERVER = "analytics.radio.example";

    /**
     * Section and content labels for section() and content(); createContextData lowercases
     * whatever is passed, so casing here does not change the payload.
     */
    public static final String SECTION_FEEDBACK = "feedback";
    public static final String SECTION_NOTIFICATIONS = "notifications";
    public static final String SECTION_SETTINGS = "settings";
    public static final String SECTION_PRIVACY_POLICY = "privacy policy";
    public static final String SECTION_TERMS_OF_USE = "terms of use";
    public static final String SECTION_EXIT = "exit";
    public static final String SECTION_SHARE_WITH_FRIENDS = "share with friends";
    public static final String SECTION_660_NEWS = "660 news";
    public static final String SECTION_680_NEWS = "680 news";
    public static final String SECTION_HOME = "home";
    public static final String SECTION_DRIVE_MODE = "drive mode";
    public static final String SECTION_MAP_MODE = "map mode";
    public static final String SECTION_MAP_VIEW = "map view";
    public static final String SECTION_NEWS_1130 = "news 1130";
    public static final String SECTION_NEWS_1310 = "1310news";

    public static final String SECTION_SAVED_DESTINATIONS = "saved destinations";
    public static final String SECTION_COMMUNITY_FAVOURITES = "community favourites";
    public static final String SECTION_SAVED_ROUTES = "saved routes";

    public static final String SECTION_CITYNEWS = "city news";

    /**
     * Stays null when the builder's type is empty, and is then sent as a null c31/v31 value.
     */
    public String applicationType;

    private final String deviceVersion;
    private final String osVersion;
    private String applicationVersion;
    private final String deviceHardwareID;
    private final String mobileApplicationOS;
    private final String mRooted;
    public final String reportSuiteIds;
    public final String trackingServer;

    /**
     * A single map reused by every tracking call: it is cleared first, so keys from an earlier
     * section() call never leak into a later content() call.
     */
    public final HashMap<String, Object> contextData;

    /**
     * Copies the builder's values; later changes to the Builder do not affect an instance that is
     * already built.
     */
    private SiteCatalystV2(Builder builder)
    {
        contextData = new HashMap<>();

        applicationVersion = builder.mApplicationVersion;
        mRooted = builder.mRooted;
        reportSuiteIds = builder.mReportSuiteIds;
        trackingServer = builder.mTrackingServer;
        if (!TextUtils.isEmpty(builder.mApplicationType))
        {
            applicationType = builder.mApplicationType;
        }
        deviceVersion = builder.mDeviceVersion;
        osVersion = builder.mOSVersion;
        applicationVersion = builder.mApplicationVersion;
        deviceHardwareID = builder.mDeviceHardwareID;
        mobileApplicationOS = builder.mMobileApplicationOS;
    }

    public void destroy()
    {
        // Clear the context data
        contextData.clear();
    }

    // c6
    public SiteCatalystV2 section(String section)
    {
        contextData.clear();
        createContextData(section, true);

        // The state name joins the app name and version with a slash, for example "MyApp/2.3".
        Analytics.trackState(TAContext.getAppName() + "/" + TAContext.getActualAppVersion(), contextData);

        return this;
    }

    // c10
    public SiteCatalystV2 content(String content)
    {
        contextData.clear();
        createContextData(content, false);

        Analytics.trackState(TAContext.getAppName() + "/" + TAContext.getActualAppVersion(), contextData);

        return this;
    }

    /**
     * Fills contextData for one tracking call; callers must clear the map first, because this
     * method only adds keys.
     */
    private void createContextData(String sectionOrContent, boolean isSection)
    {
        // Null or empty labels pass through unchanged, so c6/c10 can be null or "".
        if (!TextUtils.isEmpty(sectionOrContent)) sectionOrContent = sectionOrContent.toLowerCase();

        // One Calendar instance supplies both the day of week here and the hour for c41, so both
        // values describe the same moment.
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR);
        int minutes = calendar.get(Calendar.MINUTE);
        int amPm = calendar.get(Calendar.AM_PM);
        String millitary = hour + ":" + (minutes < 30 ? "00" : "30") + (amPm == 0 ? "AM" : "PM");

        // These "unknown" values remain only if DAY_OF_WEEK matches none of the seven cases below.
        String day = "unknown";
        String dayType = "unknown";

        switch (dayOfWeek)
        {
            case Calendar.MONDAY:
                day = DAY_MONDAY;
                dayType = DAY_TYPE_WEEKDAY;
                break;
            case Calendar.TUESDAY:
                day = DAY_TUESDAY;
                dayType = DAY_TYPE_WEEKDAY;
                break;
            case Calendar.WEDNESDAY:
                day = DAY_WEDNESDAY;
                dayType = DAY_TYPE_WEEKDAY;
                break;
            case Calendar.THURSDAY:
                day = DAY_THURSDAY;
                dayType = DAY_TYPE_WEEKDAY;
                break;
            case Calendar.FRIDAY:
                day = DAY_FRIDAY;
                dayType = DAY_TYPE_WEEKDAY;
                break;
            case Calendar.SATURDAY:
                day = DAY_SATURDAY;
                dayType = DAY_TYPE_WEEKEND;
                break;
            case Calendar.SUNDAY:
                day = DAY_SUNDAY;
                dayType = DAY_TYPE_WEEKEND;
                break;
        }

        day = day.toLowerCase();

        // Every payload carries the channel "english".
        contextData.put("ch", "english");

        // Set c1, c2, v67
        if (TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.traffic680.android"))
        {
            contextData.put("c1", "radio");
            contextData.put("c2", "680news");
            contextData.put("v67", "680 traffic");
        }
        else if (TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.citynews.android"))
        {
            contextData.put("c1", "tv");
            contextData.put("c2", "citynews");
            contextData.put("v67", "citynews traffic");
        }
        else if (TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.traffic660.android"))
        {
            contextData.put("c1", "radio");
            contextData.put("c2", "660news");
            contextData.put("v67", "660news traffic");
        }
        else if (TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.traffic1130.android"))
        {
            contextData.put("c1", "radio");
            contextData.put("c2", "news1130");
            contextData.put("v67", "news 1130 traffic");
        }
        else if (TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.traffic1310.android"))
        {
            contextData.put("c1", "radio");
            contextData.put("c2", "news1310");
            contextData.put("v67", "news 1310 traffic");
        }
        else
        {
            // Any other package is treated as radio, and both c2 and v67 take the "brandTag"
            // configuration value, or "" if it is not set.
            contextData.put("c1", "radio");
            contextData.put("c2", TAConfigurations.getConfigurations().getString("brandTag", ""));
            contextData.put("v67", TAConfigurations.getConfigurations().getString("brandTag", ""));
        }

        contextData.put("c4", "app");

        // Exactly one of c6 or c10 is present in a payload, chosen by isSection.
        if (isSection)
        {
            contextData.put("c6", sectionOrContent);
        }
        else
        {
            contextData.put("c10", sectionOrContent);
        }

        // Device and app fields captured by the Builder; the same values go out on every call.
        contextData.put("c31", applicationType);
        contextData.put("c32", deviceVersion);
        contextData.put("c33", osVersion);
        contextData.put("c34", applicationVersion);
        contextData.put("c35", deviceHardwareID);
        contextData.put("c36", mobileApplicationOS);
        contextData.put("c39", "smartphone");

        // HOUR_OF_DAY gives 0 to 23, so at 3:40 PM c41 is "15".
        contextData.put("c41", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))); //military
        contextData.put("c42", day);
        contextData.put("c43", dayType);

        // Every payload reports event1.
        contextData.put("events", "event1");
        // The v-keys copy values already in the map, so these puts must stay after the c-key puts;
        // the numbers do not always match: c41, c42 and c43 go to v20, v21 and v22.
        contextData.put("v1", contextData.get("c1"));
        contextData.put("v2", contextData.get("c2"));
        contextData.put("v4", contextData.get("c4"));
        // Only the label key written above is mirrored, so v6 and v10 never appear together.
        if (isSection)
        {
            contextData.put("v6", contextData.get("c6"));
        }
        else
        {
            contextData.put("v10", contextData.get("c10"));
        }
        contextData.put("v20", contextData.get("c41"));
        contextData.put("v21", contextData.get("c42"));
        contextData.put("v22", contextData.get("c43"));
        contextData.put("v31", contextData.get("c31"));
        contextData.put("v32", contextData.get("c32"));
        contextData.put("v33", contextData.get("c33"));
        contextData.put("v34", contextData.get("c34"));
        contextData.put("v35", contextData.get("c35"));
        contextData.put("v36", contextData.get("c36"));
        contextData.put("v39", contextData.get("c39"));
    }

    /**
     * Collects defaults from the Application in its constructor; reportSuiteIds() and
     * trackingServer() override two of them before build().
     */
    public static final class Builder
    {
        private final Application mApplication;

        private String mApplicationType;
        private String mApplicationVersion;
        private String mDeviceVersion;
        private String mOSVersion;
        private String mDeviceHardwareID;
        private String mMobileApplicationOS;
        private String mRooted;
        private String mReportSuiteIds;
        private String mTrackingServer;

        public Builder(Application application)
        {
            mApplication = application;

            mReportSuiteIds = DEVELOPMENT_REPORT_SUITE_IDS;
            mTrackingServer = TRACKING_SERVER;

            // Falls back to "unknown" when the package manager is null, the package name is empty,
            // the lookup throws, or no PackageInfo is returned.
            String appVerion = "unknown";

            PackageManager mPackMan = application.getPackageManager();
            String mPackName = application.getPackageName();
            if (mPackMan != null && !TextUtils.isEmpty(mPackName))
            {
                try
                {
                    // Flags 0 asks only for basic package information, which includes versionName.
                    PackageInfo mPackInfo = mPackMan.getPackageInfo(mPackName, 0);
                    if (mPackInfo != null)
                    {
                        appVerion = mPackInfo.versionName;
                    }
                }
                catch (PackageManager.NameNotFoundException | NumberFormatException e)
                {
                }
            }

            mApplicationVersion = appVerion;
            mApplicationType = "android";
            // Manufacturer and model joined by a single space.
            mDeviceVersion = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
            mOSVersion = android.os.Build.VERSION.RELEASE;
            // The device's ANDROID_ID, sent as c35/v35.
            mDeviceHardwareID = Settings.Secure.getString(application.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            mMobileApplicationOS = "android";
            mRooted = ""; // -- Not added for android
        }

        /**
         * A null or empty argument resets to the development list, so production reporting needs
         * an explicit reportSuiteIds(PRODUCTION_REPORT_SUITE_IDS).
         */
        public Builder reportSuiteIds(final String reportSuiteIds)
        {
            mReportSuiteIds = TextUtils.isEmpty(reportSuiteIds) ? DEVELOPMENT_REPORT_SUITE_IDS : reportSuiteIds;
            return this;
        }

        /**
         * A null or empty argument falls back to TRACKING_SERVER.
         */
        public Builder trackingServer(final String trackingServer)
        {
            mTrackingServer = TextUtils.isEmpty(trackingServer) ? TRACKING_SERVER : trackingServer;
            return this;
        }

        /**
         * Each call creates a new, independent SiteCatalystV2 from the builder's current values.
         */
        public SiteCatalystV2 build()
        {
            return new SiteCatalystV2(this);
        }
    }
}
