/*
 * Settings screen that shows the stored preferences from an XML resource and keeps the summaries
 * of three entries in step with the database. onCreate loads the resource, the default shared
 * preferences and a DatabaseHandler. onResume then finds the aircraft list and the two entries
 * that open AeroplaneSettings and Airstrips, wires their listeners and calls
 * refreshAeroplaneSettings. When either child screen returns, onActivityResult runs the same
 * refresh, so the aircraft choices and counts reflect edits made there. The public keys and QNH
 * limits are shared with other screens such as QNHEntry and SurfaceAttitude.
 */
package com.selvavia.attitude.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.selvavia.attitude.R;
import com.selvavia.attitude.db.DatabaseHandler;
import com.selvavia.attitude.db.Table_Aircraft_Settings;
import com.selvavia.attitude.db.Table_Airstrips_Settings;
import com.selvavia.attitude.utilities.SmoothAnimation;

import java.util.ArrayList;

public class Preferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * Preference keys are public so other screens read and write the same stored values.
     */
    public static final String KEY_REFRESH_RATE = "preference_refreshrate";
    public static final String KEY_DISABLE_ANIMATIONS = "preference_disable_animations";
    public static final String KEY_SMOOTH_ANIMATION = "preference_smooth_animation";
    public static final String KEY_CURRENT_QNH_VALUE = "preference_current_qnh_value";

    public static final String KEY_AEROPLANE_SETTINGS_TEMPLATES = "preference_aeroplane_settings_templates";
    public static final String KEY_AEROPLANE_CURRENT_SETTINGS = "preference_aeroplane_current_settings";

    public static final String KEY_AIRSTRIP_SETTINGS = "preference_airstrips_settings";
    public static final String KEY_AIRSTRIP_CURRENT_SETTINGS = "preference_airstrips_current_settings";

    private SharedPreferences prefs;
    private Preference pKEY_REFRESH_RATE;
    private DatabaseHandler DB;
    private Preference pKEY_AEROPLANE_SETTINGS_TEMPLATES;
    private ListPreference pKEY_AEROPLANE_CURRENT_SETTINGS;
    private Preference pKEY_AIRSTRIP_SETTINGS;

    /**
     * Bounds in millibars for the QNH picker: QNHEntry maps 890..1050 onto a seek bar of 160
     * steps, and 1013 is both the marked base and the default value.
     */
    public static final int  QNH_GLOBAL_MIN = 890;
    public static final int  QNH_GLOBAL_MAX = 1050;
    public static final float QNH_GLOBAL_MULTIPLIER = 27;
    public static final float QNH_GLOBAL_CONSTANT = 1013;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        DB = new DatabaseHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // These are looked up on every resume, before refreshAeroplaneSettings runs, because that
        // method needs all three fields set.
        pKEY_AEROPLANE_SETTINGS_TEMPLATES = findPreference(KEY_AEROPLANE_SETTINGS_TEMPLATES);
        pKEY_AEROPLANE_CURRENT_SETTINGS = (ListPreference) findPreference(KEY_AEROPLANE_CURRENT_SETTINGS);
        pKEY_AIRSTRIP_SETTINGS = findPreference(KEY_AIRSTRIP_SETTINGS);

        // This activity becomes the change listener for the aircraft list only.
        pKEY_AEROPLANE_CURRENT_SETTINGS.setOnPreferenceChangeListener(this);

        pKEY_AEROPLANE_SETTINGS_TEMPLATES.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, AeroplaneSettings.class);
                // Both child screens use request code 100, and onActivityResult ignores the code,
                // so any return triggers a refresh.
                startActivityForResult(intent, 100);
                // Returning false leaves the click unconsumed, so the framework's default click
                // handling still runs.
                return false;
            }
        });

        pKEY_AIRSTRIP_SETTINGS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Preferences.this, Airstrips.class);
                startActivityForResult(intent, 100);
                return false;
            }
        });
        refreshAeroplaneSettings();
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Any exception while building a summary is swallowed and true is still returned, so the
        // new value is stored either way.
        try {
            final String key = preference.getKey();
            if (KEY_REFRESH_RATE.equals(key)) {
                preference.setSummary(String.valueOf(newValue));
            }
            if (KEY_SMOOTH_ANIMATION.equals(key)) {
                preference.setSummary(SmoothAnimation.valueOf((String) newValue).getSummary());
            } else if (KEY_DISABLE_ANIMATIONS.equals(key)) {
                // no summary to update
            } else if (KEY_AEROPLANE_CURRENT_SETTINGS.equals(key)) {
                // The list values are aircraft IDs as strings, so for example "3" parses to 3 and
                // the summary becomes that aircraft's name read from the database.
                preference.setSummary(Table_Aircraft_Settings.getName(DB, Integer.parseInt(newValue.toString())));
            }
        } catch(Exception e) {}
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The refresh runs for any request or result code, RESULT_CANCELED included.
        refreshAeroplaneSettings();
    }

    private void refreshAeroplaneSettings() {
        try {
            // Entries and entry values are parallel arrays, so index i holds both the shown name
            // and the stored ID of the same aircraft.
            ArrayList<Table_Aircraft_Settings> aircrafts = Table_Aircraft_Settings.getList(DB, true);
            String[] buildNames = new String[aircrafts.size()];
            String[] buildValues = new String[aircrafts.size()];
            for (int i=0;i<aircrafts.size();i++) {
                // One entry and one value per aircraft, so a name may hold commas.
                buildNames[i] = aircrafts.get(i).getFieldAeroplaneName();
                buildValues[i] = String.valueOf(aircrafts.get(i).getID());
            }
            pKEY_AEROPLANE_CURRENT_SETTINGS.setEntries(buildNames);
            pKEY_AEROPLANE_CURRENT_SETTINGS.setEntryValues(buildValues);

            // The summary comes from getDefaultName in the database rather than from the list's
            // current value.
            pKEY_AEROPLANE_CURRENT_SETTINGS.setSummary(Table_Aircraft_Settings.getDefaultName(DB));
            pKEY_AEROPLANE_SETTINGS_TEMPLATES.setSummary(getString(R.string.preference_x_aircrafts, aircrafts.size()));

            ArrayList<Table_Airstrips_Settings> airstrips = Table_Airstrips_Settings.getList(DB);
            // A null list and an empty list both show the tap-to-add prompt; otherwise the count
            // is shown, so 2 airstrips give the x-airstrips string filled with 2.
            if (airstrips == null || airstrips.size() <= 0) {
                pKEY_AIRSTRIP_SETTINGS.setSummary(getString(R.string.preference_tap_to_add_new_airstrips));
            } else {
                pKEY_AIRSTRIP_SETTINGS.setSummary(getString(R.string.preference_x_airstrips, airstrips.size()));
            }
        } catch (Exception e) {
        }
    }

}
