/*
 * Sends page-view hits through the Adobe ADMS_Measurement library. The Builder reads device, OS
 * and app-version details from the Application and sets defaults for the report suites and
 * tracking server. build() passes these to a private constructor, which configures the measurement
 * object and keeps the details in fields. Each section or content call clears the measurement
 * variables, lets addValues fill props, eVars and event1 from the brand, the page name, those
 * fields and the current day and hour, and then sends the hit with track(). destroy() clears the
 * variables again.
 */
package com.ixbenix.ta.android.analytics;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.setup.TAContext;

import java.util.Calendar;

/**
 * The class that maintains the list and implementation of prop variables, evar variables and the list of counters.
 * 
 * Site catalyst is custom analytics software from Omniture. Used for various analytical flows on the app.
 */
public final class SiteCatalyst {
	// region Props
	/*----------------------------------------------------------------------*/
	public static final String NAME = SiteCatalyst.class.getSimpleName();

	/**
	 * Lower-case day names that addValues sends in prop 42 and eVar 21.
	 */
	private static final String DAY_MONDAY    = "monday";
	private static final String DAY_TUESDAY   = "tuesday";
	private static final String DAY_WEDNESDAY = "wednesday";
	private static final String DAY_THURSDAY  = "thursday";
	private static final String DAY_FRIDAY    = "friday";
	private static final String DAY_SATURDAY  = "saturday";
	private static final String DAY_SUNDAY    = "sunday";

	/**
	 * Day category sent in prop 43 and eVar 22. Saturday and Sunday map to weekend and the other
	 * days map to weekday.
	 */
	private static final String DAY_TYPE_WEEKDAY = "weekday";
	private static final String DAY_TYPE_WEEKEND = "weekend";

	public static final String TRACKING_SERVER = "metrics.example";

	/**
	 * The Builder starts from DEVELOPMENT_REPORT_SUITE_IDS, so this list takes effect only when
	 * passed to Builder.reportSuiteIds.
	 */
	public static final String PRODUCTION_REPORT_SUITE_IDS = "rprod1, prod2";

	public static final String DEVELOPMENT_REPORT_SUITE_IDS = "dev1, dev2";

	/**
	 * Page names for section() or content(). They are already lower case, the form addValues
	 * sends.
	 */
	public static final String SECTION_HOME                 = "home";
	public static final String SECTION_SAVED_ROUTES         = "saved routes";
	public static final String SECTION_SAVED_DESTINATIONS   = "saved destinations";
	public static final String SECTION_660_NEWS             = "660 news";
	public static final String SECTION_680_NEWS             = "680 news";
	public static final String SECTION_MAP_VIEW             = "map view";
	public static final String SECTION_MAP_MODE             = "map mode";
	public static final String SECTION_NOTIFICATIONS        = "notifications";
	public static final String SECTION_NEWS_1130              = "news 1130";
	public static final String SECTION_NEWS_1310              = "1310 news";
	public static final String SECTION_CITYNEWS             = "city news";
	public static final String SECTION_TERMS_OF_USE         = "terms of use";
    public static final String SECTION_DRIVE_MODE           = "drive mode";
	public static final String SECTION_COMMUNITY_FAVOURITES = "community favourites";

	public static final String SECTION_SETTINGS = "settings";

	public static final String SECTION_PRIVACY_POLICY = "privacy policy";

	public static final String SECTION_FEEDBACK = "feedback";

	public static final String SECTION_SHARE_WITH_FRIENDS = "share with friends";

	public static final String SECTION_EXIT = "exit";

	/**
	 * Version name read from PackageInfo in the Builder, or "unknown" when the package lookup
	 * fails. It is sent as prop and eVar 34.
	 */
	private String applicationVersion;

	/**
	 * Value of Settings.Secure.ANDROID_ID, sent as prop and eVar 35.
	 */
	private final String deviceHardwareID;

	private final String mobileApplicationOS;

	private final String deviceVersion;

	private final String osVersion;

	private final String mRooted;

    // endregion

	/**
	 * The destructor of this object
	 */
	public void destroy() {
		// Clears the variables that the last section or content call set on the measurement
		// object.
		measurement.clearVars();
	}

    public String applicationType;

	/**
	 * Configured in the constructor with the report suite IDs and tracking server. section and
	 * content write their variables to it.
	 */
	public final ADMS_Measurement measurement;
	public final String reportSuiteIds;

	// region Constructor
	/*----------------------------------------------------------------------*/
	private SiteCatalyst(Builder builder) {
		measurement = ADMS_Measurement.sharedInstance(builder.mApplication);
		// Configuration happens before any hit can be sent, so every track() call goes to the
		// suites and server chosen in the Builder.
		measurement.configureMeasurement(builder.mReportSuiteIds, builder.mTrackingServer);
		applicationVersion = builder.mApplicationVersion;
		mRooted = builder.mRooted;
		reportSuiteIds = builder.mReportSuiteIds;
		this.applicationType        = !TextUtils.isEmpty(builder.mApplicationType) ? builder.mApplicationType : applicationType;
		this.deviceVersion          = builder.mDeviceVersion;
		this.osVersion              = builder.mOSVersion;
		this.applicationVersion     = builder.mApplicationVersion;
		this.deviceHardwareID       = builder.mDeviceHardwareID;
		this.mobileApplicationOS    = builder.mMobileApplicationOS;
	}
	// endregion

	public SiteCatalyst section(String name) {
        measurement.clearVars();
        addValues(name, true);
        measurement.track();
        return this;
    }

	/**
	 * Same clear, fill and track sequence as section, but the name goes to prop 10 and eVar 10
	 * instead of 6.
	 */
	public SiteCatalyst content(String name) {
        measurement.clearVars();
        addValues(name, false);
        measurement.track();
        return this;
    }

	// region Private Methods

	/*----------------------------------------------------------------------*/

	private void addValues(String name, boolean section) {

		// Lower-cases the name only when it is non-empty, so null or "" is passed on unchanged.
		if (!TextUtils.isEmpty(name)) {
            name = name.toLowerCase();

		}

		// A single Calendar read, in the default time zone, gives both the weekday and the hour,
		// so both describe the same moment.
		Calendar calendar = Calendar.getInstance();

        // Date & Time
        int dayOfWeek      = calendar.get(Calendar.DAY_OF_WEEK);

        int hour           = calendar.get(Calendar.HOUR);
        int minute         = calendar.get(Calendar.MINUTE);
        int meridiem       = calendar.get(Calendar.AM_PM);

        @SuppressWarnings("unused")
        String timeOfDay = new StringBuilder()
                .append(hour)
                .append(":")
                .append(minute < 30 ? "00" : "30")
                .append(meridiem == Calendar.AM ? "AM" : "PM")
                .toString();

        // "unknown" remains only if DAY_OF_WEEK falls outside the seven Calendar day constants
        // handled below.
        String day    = "unknown";
        String dayType = "unknown";

		// Example: on a Saturday DAY_OF_WEEK equals Calendar.SATURDAY, so day becomes "saturday"
		// and dayType becomes "weekend". On a Wednesday they become "wednesday" and "weekday".
		switch (dayOfWeek) {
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

		// The variables below are written through ADMS_Measurement.sharedInstance() rather than
		// through the measurement field.
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();

		measurement.setChannel("english");

		// Brand values depend on the application's package name
		if(TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.traffic680.android")) {
			// The package name is compared case-insensitively. The first match sets the medium in
			// prop 1, the brand in prop 2 and a brand label in eVar 67.
			measurement.setProp(1, "radio");
			measurement.setProp(2, "680news");
			measurement.setEvar(67, "680 traffic");
		}
		else if(TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.citynews.android")) {
			measurement.setProp(1, "tv");
			measurement.setProp(2, "citynews");
			measurement.setEvar(67, "citynews traffic");
		}
		else if(TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.traffic660.android")) {
			measurement.setProp(1, "radio");
			measurement.setProp(2, "660news");
			measurement.setEvar(67, "660news traffic");
		}
		else if(TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.traffic1130.android")) {
			measurement.setProp(1, "radio");
			measurement.setProp(2, "news1130");
			measurement.setEvar(67, "news 1130 traffic");
		}
        else if(TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.traffic1310.android")) {
            measurement.setProp(1, "radio");
            measurement.setProp(2, "news1310");
            measurement.setEvar(67, "news 1310 traffic");
        } else {
			// Any other package name falls back to the "brandTag" configuration entry for prop 2
			// and eVar 67, with prop 1 fixed to "radio". An absent entry sends an empty string.
			measurement.setProp(1, "radio");
			measurement.setProp(2, TAConfigurations.getConfigurations().getString("brandTag", ""));
			measurement.setEvar(67, TAConfigurations.getConfigurations().getString("brandTag", ""));
		}

		// Site Section
		measurement.setProp(4, "app");

		// Sections and content pages go to different props: prop 6 for section() and prop 10 for
		// content().
		if (section) {
			measurement.setProp(6,  name);
		} else {
			measurement.setProp(10, name);
		}

        // Prop 31, 32, 33, 34, 35, 36
        measurement.setProp(31, applicationType);
        // Builder-collected device and app details are set again on every hit because clearVars
        // wipes them before each one.
        measurement.setProp(32, deviceVersion);
        measurement.setProp(33, osVersion);
        measurement.setProp(34, applicationVersion);
        measurement.setProp(35, deviceHardwareID);
        measurement.setProp(36, mobileApplicationOS);
        // Prop 39
        measurement.setProp(39, "smartphone");
        // Props 41-43
        measurement.setProp(41, String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        measurement.setProp(42, day);
        measurement.setProp(43,  dayType);
        // Event1
        measurement.setEvents("event1");
        // EVAR1,2
        measurement.setEvar(1, measurement.getProp(1));
        // Each eVar copies a prop set above through getProp, so these lines must stay after the
        // setProp calls. Placed earlier, they would copy values not yet set for this hit.
        measurement.setEvar(2, measurement.getProp(2));
        // EVAR4, and EVAR6 or EVAR10
        measurement.setEvar(4, measurement.getProp(4));
        if(section) {
            // Follows the same branch as the prop choice, so the eVar mirrors whichever of prop 6
            // or prop 10 holds the name.
            measurement.setEvar(6, measurement.getProp(6));
        } else {
            measurement.setEvar(10, measurement.getProp(10));
        }

        // EVAR20-22;31-36,39
        measurement.setEvar(20, measurement.getProp(41));
        measurement.setEvar(21, measurement.getProp(42));
        measurement.setEvar(22, measurement.getProp(43));
        measurement.setEvar(31, measurement.getProp(31));
        measurement.setEvar(32, measurement.getProp(32));
        measurement.setEvar(33, measurement.getProp(33));
        measurement.setEvar(34, measurement.getProp(34));
        measurement.setEvar(35, measurement.getProp(35));
        measurement.setEvar(36, measurement.getProp(36));
        measurement.setEvar(39, measurement.getProp(39));
	}

	// endregion

	// region Builder
	/*----------------------------------------------------------------------*/
	public static final class Builder {
		/**
		 * Collects the values the private constructor needs. All except the report suites and
		 * tracking server are filled from the device here and have no setters.
		 */
		private final Application mApplication;
		private String mApplicationVersion;
		private String mDeviceHardwareID;
		private String mMobileApplicationOS;
		private String mDeviceVersion;
		private String mOSVersion;
		private String mRooted;
		private       String mReportSuiteIds;
		private       String mTrackingServer;
		private String mApplicationType;
		public Builder(Application application) {
			super();
			this.mApplication = application;
			// The development report suites and the default tracking server stay in place until
			// reportSuiteIds or trackingServer replaces them.
			this.mReportSuiteIds = SiteCatalyst.DEVELOPMENT_REPORT_SUITE_IDS;
			this.mTrackingServer = SiteCatalyst.TRACKING_SERVER;
			String appVersion = "unknown";
			PackageManager packageManager = application.getPackageManager();
			String packageName = application.getPackageName();
			// A failed package lookup leaves appVersion as "unknown". The caught exceptions are
			// ignored, so building continues.
			if (packageManager != null && !TextUtils.isEmpty(packageName)) {
				try {
					PackageInfo info = packageManager.getPackageInfo(packageName, 0);
					if (info != null) {
						appVersion = info.versionName;
					}
				} catch (PackageManager.NameNotFoundException e) {
				} catch (NumberFormatException e) {}
			}
			this.mApplicationVersion = appVersion;

			// Application type
			this.mApplicationType = "android";

			// device version
			this.mDeviceVersion = Build.MANUFACTURER + " " + Build.MODEL;

			// OS version
			this.mOSVersion = Build.VERSION.RELEASE;

			// Device hardwareID
			this.mDeviceHardwareID = Settings.Secure.getString(application.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

			// mobile application OS
			this.mMobileApplicationOS = "android";
			this.mRooted = "";

		}

		/**
		 * Null or empty input falls back to the development suites, so production suites apply
		 * only when passed explicitly, as in reportSuiteIds(PRODUCTION_REPORT_SUITE_IDS).
		 */
		public Builder reportSuiteIds(String reportSuiteIds) {
			this.mReportSuiteIds = TextUtils.isEmpty(reportSuiteIds) ? SiteCatalyst.DEVELOPMENT_REPORT_SUITE_IDS : reportSuiteIds;
			return this;
		}
        public Builder trackingServer(String trackingServer) {
			// Null or empty input restores TRACKING_SERVER instead of leaving the server unset.
			this.mTrackingServer = TextUtils.isEmpty(trackingServer) ? SiteCatalyst.TRACKING_SERVER : trackingServer;
			return this;
		}

		/**
		 * Each build() runs the constructor, which calls configureMeasurement with this Builder's
		 * suites and server.
		 */
		public SiteCatalyst build() {
			return new SiteCatalyst(this);
		}
	}
	// endregion

}
