/*
 * Robolectric tests of the settings screen that the clock's settings button opens. openSettings
 * launches the clock and clicks the button, then requires request code 321. It builds
 * PreferencesHelp from the started intent, idles the main looper and returns the fragment placed
 * in android.R.id.content. One test checks the four list preferences and their summaries for
 * stored values. The other picks a dialog entry and checks both the stored string and the summary.
 */
package com.dalvatix.digiclock;

import static com.dalvatix.digiclock.Start.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesHelpTest {

    /** Clicks the clock screen's settings button and opens the screen that it starts. */
    private static PreferenceFragment openSettings() throws Exception {
        MainActivity main = (MainActivity) Start.launch(Start.battery(3, 4));
        main.findViewById(R.id.settings_image).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(321, started.requestCode);
        PreferencesHelp settings = Robolectric.buildActivity(PreferencesHelp.class, started.intent).setup().get();
        // Queued main-looper work is run before the fragment is looked up in the content
        // container.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsButtonOpensFourListsSummarisingTheStoredChoices() throws Exception {
        // Colour "0" and day "1" should summarise as White and Mon; month and year are never
        // stored, so their summaries stay null.
        store("colourPref", "0", "dayPref", "1");
        PreferenceFragment fragment = openSettings();
        assertEquals(4, fragment.getPreferenceScreen().getPreferenceCount());
        assertEquals("White", fragment.findPreference("colourPref").getSummary().toString());
        assertEquals("Mon", fragment.findPreference("dayPref").getSummary().toString());
        assertNull(fragment.findPreference("monthPref").getSummary());
        assertNull(fragment.findPreference("yearPref").getSummary());
    }

    @Test
    public void choosingAnEntryStoresItsValueAndShowsIt() throws Exception {
        Preference colour = openSettings().findPreference("colourPref");
        colour.performClick();
        // The click's dialog is shown only after the looper runs, so getLatestAlertDialog finds
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Index 3 is the fourth entry, stored as the string "3" and summarised as Yellow.
        shadowOf(dialog.getListView()).performItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("colourPref", null));
        assertEquals("Yellow", colour.getSummary().toString());
    }
}
