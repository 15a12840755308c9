/*
 * Settings screen where the user picks the colour and the month, weekday and year forms that
 * MainActivity reads back by the same keys. The activity hosts MainSettingsFragment, which
 * inflates the preference list from R.xml.preferences. The fragment binds each of the four
 * preferences to one shared static listener. That listener shows the readable entry of the current
 * value as the summary, once at bind time and again on every change.
 */
package com.dalvatix.digiclock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceManager;

public class PreferencesHelp extends PreferenceActivity implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment replaces the activity's root content area, so the preference list fills the
        // screen.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MainSettingsFragment()).commit();
    }

    public static class MainSettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences are loaded here, while onCreatePreferences stays empty. Each key
            // passed to findPreference must exist in the XML, because bindSummaryValue
            // dereferences the result.
            addPreferencesFromResource(R.xml.preferences);

            bindSummaryValue(findPreference("colourPref"));

            bindSummaryValue(findPreference("monthPref"));

            bindSummaryValue(findPreference("dayPref"));

            bindSummaryValue(findPreference("yearPref"));
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    /**
     * One static listener serves all four keys, and every branch does the same work. It finds the
     * index of the new value among the entry values and shows the entry label at that index; a
     * value found at index 2 shows the third label. A value not found clears the summary, and
     * returning true lets the change be saved.
     */
    private static Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                if (preference.getKey().equals("colourPref")) {
                    ListPreference listPreference = (ListPreference) preference;
                    int prefIndex = listPreference.findIndexOfValue(stringValue);
                    preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
                } else if (preference.getKey().equals("monthPref")) {
                    ListPreference listPreference = (ListPreference) preference;
                    int prefIndex = listPreference.findIndexOfValue(stringValue);
                    preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
                } else if (preference.getKey().equals("dayPref")) {
                    ListPreference listPreference = (ListPreference) preference;
                    int prefIndex = listPreference.findIndexOfValue(stringValue);
                    preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
                } else if (preference.getKey().equals("yearPref")) {
                    ListPreference listPreference = (ListPreference) preference;
                    int prefIndex = listPreference.findIndexOfValue(stringValue);
                    preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
                }
            }
            return true;
        }
    };

    /**
     * The listener is attached first and then called once with the currently stored string, so the
     * summary is filled in before the user changes anything.
     */
    public static void bindSummaryValue(Preference preference) {
        preference.setOnPreferenceChangeListener(listener);

        listener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }
}
