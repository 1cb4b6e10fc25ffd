/*
 * Builds the settings screen from the preferences XML, fills the two ISO range lists from the
 * shared ISO value list, and wires the change listeners. Changing the forced language writes the
 * new value through the shared editor and reapplies the locale at once. In paid builds the two
 * quick-launch checkboxes turn separate launcher components on or off through the package manager.
 * In other builds those checkboxes are shown disabled and get no listeners.
 */
package com.quarivel.lightmeter;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.quarivel.lightmeter.utils.ValueListManager;

import java.util.ArrayList;

import lightmeter.hardware.lightsensor.R;

public class FragmentPreferences extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the findPreference calls, which can only return preferences once the
        // XML has been inflated.
        addPreferencesFromResource(R.xml.preferences);

        ListPreference preferenceISOMax = (ListPreference) findPreference("iso_max");
        ListPreference preferenceISOMin = (ListPreference) findPreference("iso_min");

        // Both limits get the same list, so the minimum and maximum offer identical choices.
        setISOData(preferenceISOMax);
        setISOData(preferenceISOMin);

        ListPreference preferenceForceLocalization = (ListPreference) findPreference("force_localization");

        preferenceForceLocalization.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Saved before updateLocalization, which reads the language back from preferences.
                // The change listener runs before the framework stores newValue itself, so without
                // this write the old language would be applied.
                LightMeterTools.editor.putString("force_localization", (String) newValue).commit();
                LightMeterTools.updateLocalization();
                // Returning true lets the framework also store the value in the preference.
                return true;
            }
        });

        final CheckBoxPreference preferenceQuickLaunchCamera = (CheckBoxPreference) findPreference("camera_quick_launch");
        final CheckBoxPreference preferenceQuickLaunchSensor = (CheckBoxPreference) findPreference("sensor_quick_launch");

        if(LightMeterTools.isPaid()) {
            final PackageManager pm = LightMeterTools.getInstance().getPackageManager();
            preferenceQuickLaunchCamera.setEnabled(true);
            preferenceQuickLaunchCamera.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The checkbox's new value arrives boxed as a Boolean: checked enables the
                    // component and unchecked disables it.
                    int state = (boolean)newValue ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                    // The component name is the package_name string plus a class suffix.
                    // DONT_KILL_APP keeps the running process alive while the change takes effect.
                    pm.setComponentEnabledSetting(new ComponentName(LightMeterTools.getInstance(), getString(R.string.package_name)+".LaunchCameraMeter"), state, PackageManager.DONT_KILL_APP);
                    return true;
                }
            });

            preferenceQuickLaunchSensor.setEnabled(true);
            preferenceQuickLaunchSensor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int state = (boolean)newValue ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                    pm.setComponentEnabledSetting(new ComponentName(LightMeterTools.getInstance(), getString(R.string.package_name)+".LaunchSensorMeter"), state, PackageManager.DONT_KILL_APP);
                    return true;
                }
            });
        }else{
            preferenceQuickLaunchCamera.setEnabled(false);
            preferenceQuickLaunchSensor.setEnabled(false);
        }
    }

    /**
     * Uses the same strings for entries and values, so the stored preference is the ISO number as
     * text; for example, 100 becomes "100". A null preference is skipped.
     */
    protected static void setISOData(ListPreference listPreference) {
        if (listPreference != null) {

            final ArrayList<Integer> isos = ValueListManager.getISOList();
            final CharSequence[] charSequences = new CharSequence[isos.size()];

            for (int i = 0; i < isos.size(); i++) {
                charSequences[i] = isos.get(i).toString();
            }
            listPreference.setEntries(charSequences);
            listPreference.setEntryValues(charSequences);

        }
    }
}
