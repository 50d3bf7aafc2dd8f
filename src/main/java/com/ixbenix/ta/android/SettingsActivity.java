/*
 * Builds the settings screen in code: onCreate passes the PreferenceScreen from
 * createPreferenceHierarchy to the activity, then stores the activity as context. Each checkbox
 * starts from a value read from TAConfigurations; when toggled, it mostly logs a ClickStreamV2
 * event and writes the new value back under the same key. Feature flags decide which entries are
 * added at all. Two toggles also start background work (GCM registration, the context service),
 * and two plain entries open other activities.
 */
package com.ixbenix.ta.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;

public class SettingsActivity extends PreferenceActivity {
    /**
     * Entries created under a feature flag stay null when their flag keeps them off the screen;
     * only auto drive and Bluetooth are always built.
     */
    private CheckBoxPreference pushNotificationCheckboxPref;
    private CheckBoxPreference schoolZoneAlertCheckboxPref;
    private CheckBoxPreference ixnoriaServiceCheckboxPref;
    private CheckBoxPreference jungoCheckboxPref;
    private CheckBoxPreference hfpCheckboxPref;
    private CheckBoxPreference autoDriveModeCheckboxPref;
    private CheckBoxPreference noIssueAlertCheckboxPref;
    /**
     * Though named as checkboxes, these two are created as plain Preference entries that only
     * respond to clicks.
     */
    private Preference regionSelectionCheckboxPref;
    private Preference broadcastSubscriptionCheckboxPref;
    /**
     * Assigned after the hierarchy is built. The push toggle's thread reads it only after a user
     * change, and by then onCreate has returned.
     */
    private Context context;


    @Override
    protected void onResume() {
        super.onResume();
        TAContext.setCurrentActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ClickStreamV2.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ClickStreamV2.onEndSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hierarchy is built before context is set; nothing during the build reads context,
        // only listeners that fire later.
        setPreferenceScreen(createPreferenceHierarchy());

        context = this;
    }

    /**
     * All entries go into one category under the root, and the order of the addPreference calls
     * below is the order on screen.
     */
    private PreferenceScreen createPreferenceHierarchy() {
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        // Inline preferences
        PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
        inlinePrefCat.setTitle(TAContext.getAppContext().getString(R.string.SETTINGS));
        root.addPreference(inlinePrefCat);

        autoDriveModeCheckboxPref = new CheckBoxPreference(this);
        autoDriveModeCheckboxPref.setTitle(TAContext.getAppContext().getString(R.string.Auto_Drive_Mode));
        autoDriveModeCheckboxPref.setSummary(TAContext.getAppContext().getString(R.string.Auto_Drive_Mode_Summary));
        // The stored value becomes the default, and no key is set on the preference, so the
        // checkbox opens showing the value TAConfigurations holds. A missing EnableAutoDriveMode
        // reads as true.
        autoDriveModeCheckboxPref.setDefaultValue(TAConfigurations.getConfigurations().getBoolean("EnableAutoDriveMode", true));
        autoDriveModeCheckboxPref.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object value) {
                // The new value arrives as Object and is cast to Boolean, which is the type a
                // CheckBoxPreference passes in.
                ClickStreamV2.logEvent("Settings - [Toggle Auto Drive...]", "Enabled:", (Boolean) value);

                TAConfigurations.setBoolean("EnableAutoDriveMode", (Boolean) value);

                // Returning true accepts the change so the checkbox flips; it is this listener,
                // not the preference, that saves the value into TAConfigurations.
                return true;
            }
        });
        inlinePrefCat.addPreference(autoDriveModeCheckboxPref);

        // Shown only when EnableFeatureNoIssueAlert is stored as true, since a missing flag reads
        // as false.
        if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureNoIssueAlert", false)) {
            noIssueAlertCheckboxPref = new CheckBoxPreference(this);
            noIssueAlertCheckboxPref.setTitle(getString(R.string.Hear_All_Alerts));
            // With EnableFeatureRoadConditions on, the AMA wording of the summary is used instead.
            if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureRoadConditions", false)) {
                noIssueAlertCheckboxPref.setSummary(getString(R.string.Hear_All_Alerts_Summary_AMA));
            } else {
                noIssueAlertCheckboxPref.setSummary(getString(R.string.Hear_All_Alerts_Summary));
            }
            noIssueAlertCheckboxPref.setDefaultValue(TAConfigurations.getConfigurations().getBoolean("EnableNoIssueAlert", true));
            noIssueAlertCheckboxPref.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object value) {
                    ClickStreamV2.logEvent("Settings - [Toggle No Issue Alert...]", "Enabled:", (Boolean) value);
                    // PlayNoIssueAlerts is set to true on every toggle, on or off; only
                    // EnableNoIssueAlert follows the checkbox.
                    TAConfigurations.setBoolean("PlayNoIssueAlerts", true);
                    TAConfigurations.setBoolean("EnableNoIssueAlert", (Boolean) value);

                    return true;
                }
            });
            inlinePrefCat.addPreference(noIssueAlertCheckboxPref);
        }

        // The Bluetooth alternate toggle is always shown and writes EnableHFP, which reads as true
        // when missing.
        hfpCheckboxPref = new CheckBoxPreference(this);
        hfpCheckboxPref.setTitle(TAContext.getAppContext().getString(R.string.Bluetooth_Alternate));
        hfpCheckboxPref.setSummary(TAContext.getAppContext().getString(R.string.Bluetooth_Alternate_Summary));
        hfpCheckboxPref.setDefaultValue(TAConfigurations.getConfigurations().getBoolean("EnableHFP", true));
        hfpCheckboxPref.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object value) {
                ClickStreamV2.logEvent("Settings - [Toggle Bluetooth...]", "Enabled:", (Boolean) value);

                TAConfigurations.setBoolean("EnableHFP", (Boolean) value);

                return true;
            }
        });
        inlinePrefCat.addPreference(hfpCheckboxPref);

        // Both flags read as true when missing, so the push entry appears unless
        // ShowPushNotificationSetting or EnableFeaturePushNotification is stored as false.
        if(TAConfigurations.getConfigurations().getBoolean("ShowPushNotificationSetting", true))	{
            if(TAConfigurations.getConfigurations().getBoolean("EnableFeaturePushNotification", true)) {
                pushNotificationCheckboxPref = new CheckBoxPreference(this);
                pushNotificationCheckboxPref.setTitle(TAContext.getAppContext().getString(R.string.Broadcast_Notification));
                pushNotificationCheckboxPref.setSummary(TAContext.getAppContext().getString(R.string.Broadcast_Notification_Summary));
                pushNotificationCheckboxPref.setDefaultValue(TAConfigurations.getConfigurations().getBoolean("EnablePushNotification", true));
                pushNotificationCheckboxPref.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
                    // value is final so the Runnable below can still read it after this callback
                    // has returned.
                    public boolean onPreferenceChange(Preference preference, final Object value) {
                        ClickStreamV2.logEvent("Settings - [Toggle Broadcast...]", "Enabled:", (Boolean) value);

                        // The setting is written before the thread starts, so TAConfigurations
                        // holds the new value no matter how the GCM call later turns out.
                        TAConfigurations.setBoolean("EnablePushNotification", (Boolean) value);
                        (new Thread(new Runnable() {
                            public void run() {
                                // Runs on a new thread so the callback returns at once. A checked
                                // box registers with GCM through GcmManager and an unchecked one
                                // unregisters, both using the stored context.
                                if ((Boolean) value) {
                                    // register
                                    Logger.d("C2DM", "register c2dm...");
                                    com.ixbenix.ta.android.managers.GcmManager.getInstance(context).registerGcm();
                                } else {
                                    // unregister
                                    Logger.d("C2DM", "unregister c2dm...");
                                    com.ixbenix.ta.android.managers.GcmManager.getInstance(context).unregisterGcm();
                                }
                            }
                        })).start();

                        return true;
                    }
                });
                inlinePrefCat.addPreference(pushNotificationCheckboxPref);
            }
        }

        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureSchoolZoneAlerts",false)) {
            schoolZoneAlertCheckboxPref = new CheckBoxPreference(this);
            schoolZoneAlertCheckboxPref.setTitle(TAContext.getAppContext().getString(R.string.School_Zone_Alert));
            schoolZoneAlertCheckboxPref.setSummary(TAContext.getAppContext().getString(R.string.School_Zone_Alert_Summary));
            // Appears only with EnableFeatureSchoolZoneAlerts on. The toggle writes
            // EnableSchoolZoneAlerts and logs no analytics event.
            schoolZoneAlertCheckboxPref.setDefaultValue(TAConfigurations.getConfigurations().getBoolean("EnableSchoolZoneAlerts", true));
            schoolZoneAlertCheckboxPref.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, final Object value) {
                    TAConfigurations.setBoolean("EnableSchoolZoneAlerts", (Boolean) value);

                    return true;
                }
            });
            inlinePrefCat.addPreference(schoolZoneAlertCheckboxPref);
        }

        // The Ixnoria entry shows only when its feature is on and the kill switch is off. The kill
        // switch hides the entry even if the feature flag is set.
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureIxnoria", false) && !TAConfigurations.getConfigurations().getBoolean("EnableIxnoriaKillSwitch", false)) {
            ixnoriaServiceCheckboxPref = new CheckBoxPreference(this);
            ixnoriaServiceCheckboxPref.setTitle(TAContext.getAppContext().getString(R.string.Ixnoria_Service));
            ixnoriaServiceCheckboxPref.setSummary(TAContext.getAppContext().getString(R.string.Ixnoria_Service_Summary));
            // RegisterIxnoriaService reads as true when missing, so the box starts checked if
            // nothing is stored.
            ixnoriaServiceCheckboxPref.setDefaultValue(TAConfigurations.getConfigurations().getBoolean("RegisterIxnoriaService", true));
            ixnoriaServiceCheckboxPref.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, final Object value) {
                    TAConfigurations.setBoolean("RegisterIxnoriaService", (Boolean) value);
                    (new Thread(new Runnable() {
                        public void run() {
                            // Starts or stops the context service on a new thread after the flag
                            // is written, so Constants.serviceManager must already be set when the
                            // user toggles.
                            if      ((Boolean) value) { Constants.serviceManager.startContextService(); }
                            else                      { Constants.serviceManager.stopContextService();  }
                        }
                    })).start();

                    return true;
                }
            });
            inlinePrefCat.addPreference(ixnoriaServiceCheckboxPref);
        }

        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureGasPrice", false)) {
            // Kept in a local rather than a field. Gas price and Jungo both read as false when
            // their stored value is missing, unlike the toggles above them.
            CheckBoxPreference gasPriceCheckboxPref = new CheckBoxPreference(this);
            gasPriceCheckboxPref.setTitle(TAContext.getAppContext().getString(R.string.Gas_Price_Alert));
            gasPriceCheckboxPref.setSummary(TAContext.getAppContext().getString(R.string.Gas_Price_Alert_Summary));
            gasPriceCheckboxPref.setDefaultValue(TAConfigurations.getConfigurations().getBoolean("EnableGasPrice", false));
            gasPriceCheckboxPref.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, final Object value) {
                    ClickStreamV2.logEvent("Settings - [Toggle Gas Price...]", "Enabled:", (Boolean) value);

                    TAConfigurations.setBoolean("EnableGasPrice", (Boolean) value);

                    return true;
                }
            });
            inlinePrefCat.addPreference(gasPriceCheckboxPref);
        }

        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureJungo", false)) {
            jungoCheckboxPref = new CheckBoxPreference(this);
            jungoCheckboxPref.setTitle(TAContext.getAppContext().getString(R.string.Jungo));
            jungoCheckboxPref.setSummary(TAContext.getAppContext().getString(R.string.Jungo_Summary));
            jungoCheckboxPref.setDefaultValue(TAConfigurations.getConfigurations().getBoolean("EnableJungo", false));
            jungoCheckboxPref.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, final Object value) {
                    ClickStreamV2.logEvent("Settings - [Toggle Jungo...]", "Enabled:", (Boolean) value);

                    TAConfigurations.setBoolean("EnableJungo", (Boolean) value);

                    return true;
                }
            });
            inlinePrefCat.addPreference(jungoCheckboxPref);
        }

        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureAMA", false)) {
            // A plain Preference holds no value; it only opens RegionSelectionActivity with the
            // action "settings" when tapped, and it is shown only when EnableFeatureAMA is on.
            regionSelectionCheckboxPref = new Preference(this);
            regionSelectionCheckboxPref.setTitle(TAContext.getAppContext().getString(R.string.Region_Selection));
            regionSelectionCheckboxPref.setSummary(TAContext.getAppContext().getString(R.string.Region_Selection_Summary));
            // A click listener is used instead of a change listener because this entry has no
            // value to change.
            regionSelectionCheckboxPref.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    ClickStreamV2.logEvent("Settings - [Region Selection]");

                    Intent intent = new Intent(getApplicationContext() ,com.ixbenix.ta.android.RegionSelectionActivity.class);
                    intent.setAction("settings");
                    startActivity(intent);
                    return true;
                }
            });

            inlinePrefCat.addPreference(regionSelectionCheckboxPref);
        }

        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureEgx", false)) {
            // Like region selection, a click-only entry that opens BroadcastSubscriptionActivity
            // with the action "broadcast_subscription" when EnableFeatureEgx is on.
            broadcastSubscriptionCheckboxPref = new Preference(this);
            broadcastSubscriptionCheckboxPref.setTitle(TAContext.getAppContext().getString(R.string.Broadcast_Subsription));
            broadcastSubscriptionCheckboxPref.setSummary(TAContext.getAppContext().getString(R.string.Broadcast_Subscription_Summary));

            broadcastSubscriptionCheckboxPref.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    ClickStreamV2.logEvent("Settings - [Broadcast Subscription]");

                    Intent intent = new Intent(getApplicationContext(), BroadcastSubscriptionActivity.class);
                    intent.setAction("broadcast_subscription");
                    startActivity(intent);
                    // Returning true marks the click as handled.
                    return true;
                }
            });
            inlinePrefCat.addPreference(broadcastSubscriptionCheckboxPref);
        }

        // The root holds the single category; entries that their flags left out never appear in
        // it.
        return root;
    }
}
