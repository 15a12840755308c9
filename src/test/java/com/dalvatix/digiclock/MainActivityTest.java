/*
 * Robolectric tests of the launcher clock activity, built on the Start helpers. Most tests call
 * start, which writes the system 12/24 setting and stored preferences and then launches with a
 * sticky battery broadcast of level 3 and scale 4. The tests then inspect the views. Patterns are
 * read from each TextClock in whichever mode it reports. Colours are checked on every text view
 * and by the resource entry names of the four button backgrounds. Clicks are checked through the
 * intents the shadow activity records, and the power button through an exit-catching security
 * manager.
 */
package com.dalvatix.digiclock;

import static com.dalvatix.digiclock.Start.battery;
import static com.dalvatix.digiclock.Start.launch;
import static com.dalvatix.digiclock.Start.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextClock;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every text view whose colour and typeface the tests compare. DATE holds the clocks whose
     * patterns switch with the clock mode, and FORMS the month, day and year clocks that the
     * short-form preferences change.
     */
    private static final int[] TEXTS = {R.id.time_hh_mm_ss, R.id.format_am_pm, R.id.date_format, R.id.month_format,
            R.id.day_format, R.id.year_format, R.id.date, R.id.month, R.id.day, R.id.year, R.id.battery_status_percentage};
    private static final int[] DATE = {R.id.time_hh_mm_ss, R.id.date_format, R.id.month_format, R.id.day_format, R.id.year_format};
    private static final int[] FORMS = {R.id.month_format, R.id.day_format, R.id.year_format};

    /**
     * The clock mode and preferences are written before launch so that the activity starts with
     * them; battery 3 of 4 gives the 75% asserted elsewhere.
     */
    private static MainActivity start(String clock, String... prefs) throws Exception {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, clock);
        store(prefs);
        return (MainActivity) launch(battery(3, 4));
    }

    /** The patterns of the given clocks in the current clock mode, joined by spaces. */
    private static String patterns(Activity activity, int... ids) {
        StringBuilder patterns = new StringBuilder();
        for (int id : ids) {
            TextClock clock = activity.findViewById(id);
            // A space goes only between entries, so a single id such as format_am_pm yields just
            // "a".
            patterns.append(patterns.length() == 0 ? "" : " ")
                    .append(clock.is24HourModeEnabled() ? clock.getFormat24Hour() : clock.getFormat12Hour());
        }
        return patterns.toString();
    }

    /**
     * Each button background must come from the drawable named by its prefix plus name, for
     * example "alarm_red" when name is "red".
     */
    private static void assertColours(Activity activity, int colour, String name) {
        for (int id : TEXTS) {
            assertEquals(colour, ((TextView) activity.findViewById(id)).getCurrentTextColor());
        }
        String[] icons = {"battery_status_", "alarm_", "settings_", "power_"};
        int[] buttons = {R.id.battery_status_image, R.id.alarm_image, R.id.settings_image, R.id.power_image};
        for (int i = 0; i < buttons.length; i++) {
            ImageButton button = activity.findViewById(buttons[i]);
            assertEquals(icons[i] + name, activity.getResources().getResourceEntryName(
                    shadowOf(button.getBackground()).getCreatedFromResId()));
        }
    }

    @Test
    public void opensFullScreenWithActionBarHiddenScreenOnAndDigitalFont() throws Exception {
        MainActivity activity = start("24");
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(activity.getSupportActionBar().isShowing());
        Typeface face = ((TextView) activity.findViewById(R.id.time_hh_mm_ss)).getTypeface();
        // The typeface is first compared by equality with a freshly loaded asset font; the loop
        // then requires the very same instance on every text view.
        assertEquals(Typeface.createFromAsset(activity.getAssets(), "fonts/digital_font.TTF"), face);
        for (int id : TEXTS) {
            assertSame(face, ((TextView) activity.findViewById(id)).getTypeface());
        }
        assertColours(activity, Color.WHITE, "white");
    }

    @Test
    public void clockModeChoosesPatternAndAmPm() throws Exception {
        MainActivity activity = start("24");
        assertEquals("HH:mm:ss dd MMMM EEEE yyyy", patterns(activity, DATE));
        // In 24-hour mode the hours use HH and the AM/PM view is removed from layout; 12-hour mode
        // below uses hh and shows the "a" pattern.
        assertEquals(View.GONE, activity.findViewById(R.id.format_am_pm).getVisibility());

        activity = start("12");
        assertEquals("hh:mm:ss dd MMMM EEEE yyyy", patterns(activity, DATE));
        assertEquals("a", patterns(activity, R.id.format_am_pm));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.format_am_pm).getVisibility());
    }

    @Test
    public void batteryPercentageComesOnceFromTheStickyBroadcast() throws Exception {
        // The app is launched directly with level 3 of scale 4, which shows as 75%.
        Activity activity = launch(battery(3, 4));
        TextView percentage = activity.findViewById(R.id.battery_status_percentage);
        assertEquals("75%", percentage.getText().toString());
        // A later sticky broadcast of 1 of 4 would read 25%, but after the looper is idled the
        // text still reads 75%, so the value is taken only at launch.
        activity.sendStickyBroadcast(battery(1, 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("75%", percentage.getText().toString());

        // A broadcast without level and scale extras, or one with scale 0, shows "-1%" rather than
        // a percentage.
        assertEquals("-1%", ((TextView) launch(battery(null, null)).findViewById(R.id.battery_status_percentage)).getText().toString());
        assertEquals("-1%", ((TextView) launch(battery(3, 0)).findViewById(R.id.battery_status_percentage)).getText().toString());
    }

    @Test
    public void alarmButtonShowsTheAlarms() throws Exception {
        MainActivity activity = start("24");
        activity.findViewById(R.id.alarm_image).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void storedColourSetsTextAndIcons() throws Exception {
        // Colour choice "4" gives #00FFFF text and the "_cyan" icons.
        assertColours(start("24", "colourPref", "4"), Color.parseColor("#00FFFF"), "cyan");
    }

    @Test
    public void shortDateFormsInTwelveHourMode() throws Exception {
        // Value "1" for month, day and year switches each to its short form, even in 12-hour mode.
        MainActivity activity = start("12", "monthPref", "1", "dayPref", "1", "yearPref", "1");
        assertEquals("MMM EEE yy", patterns(activity, FORMS));
    }

    @Test
    public void backFromSettingsAppliesTheChoicesWhateverTheResult() throws Exception {
        MainActivity activity = start("24");
        activity.findViewById(R.id.settings_image).performClick();
        // The started settings intent is kept so that receiveResult can answer it as the settings
        // screen would.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;

        store("colourPref", "1", "monthPref", "1", "dayPref", "1", "yearPref", "1");
        // Even a cancelled result applies the newly stored choices: colour "1" turns everything
        // red, and the forms become short.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertColours(activity, Color.RED, "red");
        assertEquals("MMM EEE yy", patterns(activity, FORMS));

        // A colour outside 0 to 5 leaves the colours as they are; 0 gives the long forms back.
        store("colourPref", "6", "monthPref", "0", "dayPref", "0", "yearPref", "0");
        // The same request is answered again, this time with RESULT_OK.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertColours(activity, Color.RED, "red");
        assertEquals("MMMM EEEE yyyy", patterns(activity, FORMS));
    }

    @Test
    public void powerButtonFinishesAndExitsWithZero() throws Exception {
        MainActivity activity = start("24");
        int[] status = {-1};
        // checkExit records the exit code and throws, so System.exit cannot end the test JVM.
        // checkPermission is empty so that other checks pass, including resetting the manager to
        // null in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            activity.findViewById(R.id.power_image).performClick();
            // Reaching this line means no exit was attempted.
            fail("the process did not exit");
        } catch (SecurityException expected) {
            assertEquals(0, status[0]);
            assertTrue(activity.isFinishing());
        } finally {
            // Removing the manager in finally keeps later tests free of it even when an assertion
            // fails.
            System.setSecurityManager(null);
        }
    }
}
