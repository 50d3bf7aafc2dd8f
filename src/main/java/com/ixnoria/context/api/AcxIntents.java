package com.ixnoria.context.api;

/**
 * Contains ACX intent filter constants and extra values.
 */
public final class AcxIntents {

    // Actions

    /**
     * An Android intent action that ACX Service uses to send stay updates.
     * An intent containing this action is broadcast to all apps that use ACX Service
     * when stay updates are available.
     *
     * Register in AndroidManifest.xml:
     * <pre>
     * {@code
     * <receiver android:name=".StayReceiver" android:enabled="true" android:exported="true">
     *   <intent-filter>
     *     <action android:name="com.ixnoria.context.intent.action.USERSTAY"/>
     *   </intent-filter>
     * </receiver>
     * }
     * </pre>
     *
     * See {@link #EXTRA_USERSTAY_EVENT_TYPE} for stay event type information
     */
    public static final String ACTION_USERSTAY = "com.ixnoria.context.intent.action.USERSTAY";

    /**
     * An Android intent action that ACX Service uses to send position updates.
     * An intent containing this action is broadcast to all apps that use ACX Service
     * when position updates are available.
     *
     * Register in AndroidManifest.xml:
     * <pre>
     * {@code
     * <receiver android:name=".PotentialStayReceiver" android:enabled="true" android:exported="true">
     *   <intent-filter>
     *     <action android:name="com.ixnoria.context.intent.action.POTENTIAL_USERSTAY"/>
     *   </intent-filter>
     * </receiver>
     * }
     * </pre>
     *
     * See {@link #EXTRA_POTENTIAL_USERSTAY_EVENT_TYPE} for position event type information
     */
    public static final String ACTION_POTENTIAL_USERSTAY = "com.ixnoria.context.intent.action.POTENTIAL_USERSTAY";

    /**
     * Intent action for checking the system settings.
     */
    public static final String ACTION_CHECK_SYSTEM_SETTINGS = "com.ixnoria.context.intent.action.CHECK_SYSTEM_SETTINGS";

    // Extras

    /**
     * An integer extra of ACTION_USERSTAY intent, which indicates the stay event type.
     * The value it contains is {@code EXTRA_USERSTAY_EVENT_TYPE_UPDATE}.
     */
    public static final String EXTRA_USERSTAY_EVENT_TYPE = "com.ixnoria.context.intent.extra.USERSTAY_EVENT_TYPE";

    /**
     * Value of {@link #EXTRA_USERSTAY_EVENT_TYPE} when a stay update event occurs.
     */
    public static final int EXTRA_USERSTAY_EVENT_TYPE_UPDATE = 0;

    /**
     * A required integer extra of ACTION_POTENTIAL_USERSTAY intent, which indicates the arrival/departure event type, that is,
     * whether it is arrival or departure. The value it contains is either
     * {@code EXTRA_POTENTIAL_USERSTAY_EVENT_TYPE_ARRIVAL} or {@code EXTRA_POTENTIAL_USERSTAY_EVENT_TYPE_DEPARTURE}.
     */
    public static final String EXTRA_POTENTIAL_USERSTAY_EVENT_TYPE = "com.ixnoria.context.intent.extra.POTENTIAL_USERSTAY_EVENT_TYPE";

    /**
     * Value of {@link #EXTRA_POTENTIAL_USERSTAY_EVENT_TYPE} when the arrival event occurs.
     */
    public static final int EXTRA_POTENTIAL_USERSTAY_EVENT_TYPE_ARRIVAL = 0;

    /**
     * Value of {@link #EXTRA_POTENTIAL_USERSTAY_EVENT_TYPE} when the departure event occurs.
     */
    public static final int EXTRA_POTENTIAL_USERSTAY_EVENT_TYPE_DEPARTURE = 1;

    /**
     * An integer extra naming the system setting that is recommended to be enabled.
     */
    public static final String EXTRA_RECOMMENDED_SYSTEM_SETTINGS = "com.ixnoria.context.intent.extra.RECOMMENDED_SYSTEM_SETTINGS";

    /**
     * Use value for {@link #EXTRA_RECOMMENDED_SYSTEM_SETTINGS} to suggest enabling Location and Network.
     */
    public static final int EXTRA_RECOMMENDED_SYSTEM_SETTINGS_ENABLE_GPS_AND_NETWORK = 0;

    /**
     * Use value for {@link #EXTRA_RECOMMENDED_SYSTEM_SETTINGS} to suggest enabling Location High Accuracy.
     */
    public static final int EXTRA_RECOMMENDED_SYSTEM_SETTINGS_ENABLE_HIGH_ACCURACY = 1;

    /**
     * Use value for {@link #EXTRA_RECOMMENDED_SYSTEM_SETTINGS} to suggest enabling Wi-Fi.
     */
    public static final int EXTRA_RECOMMENDED_SYSTEM_SETTINGS_ENABLE_WIFI = 2;

    /**
     * Use value for {@link #EXTRA_RECOMMENDED_SYSTEM_SETTINGS} to suggest enabling Wi-Fi scanning always available.
     */
    public static final int EXTRA_RECOMMENDED_SYSTEM_SETTINGS_ENABLE_SCANNING_ALWAYS_AVAILABLE = 3;

    /**
     * Private constructor.
     */
    private AcxIntents() {
        // Throwing instead of leaving the constructor empty means that even reflective
        // instantiation fails, so this class stays a holder of constants only.
        throw new UnsupportedOperationException("Cannot instantiate this class.");
    }
}
