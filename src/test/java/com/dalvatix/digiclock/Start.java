package com.dalvatix.digiclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;

/**
 * The start (README): Robolectric is the Android host here. This gives the device's sticky
 * ACTION_BATTERY_CHANGED broadcast (-Dlevel, -Dscale), the system clock mode (-Dclock=12 or 24),
 * this machine's time and any stored settings (-DcolourPref=0 to 5, -DmonthPref, -DdayPref,
 * -DyearPref=0 or 1), launches the manifest's launcher activity as a phone's launcher does,
 * brings it to resumed and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, System.getProperty("clock", "24"));
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        for (String key : new String[] {"colourPref", "monthPref", "dayPref", "yearPref"}) {
            if (System.getProperty(key) != null) {
                store(key, System.getProperty(key));
            }
        }
        Activity activity = launch(battery(Integer.getInteger("level", 3), Integer.getInteger("scale", 4)));
        int flags = activity.getWindow().getAttributes().flags;
        System.out.println("full screen " + ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
                + ", screen kept on " + ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
                + ", action bar showing " + ((AppCompatActivity) activity).getSupportActionBar().isShowing());
        print(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** Stores key, value pairs in the default shared preferences, as the settings screen does. */
    static void store(String... prefs) {
        for (int i = 0; i < prefs.length; i += 2) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString(prefs[i], prefs[i + 1]).commit();
        }
    }

    /** The device's sticky battery broadcast; a null level or scale leaves that extra out. */
    static Intent battery(Integer level, Integer scale) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        if (level != null) battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        if (scale != null) battery.putExtra(BatteryManager.EXTRA_SCALE, scale);
        return battery;
    }

    /** Sends the battery broadcast, then starts the launcher activity and brings it to resumed. */
    static Activity launch(Intent battery) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(battery);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    private static void print(View view) {
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            String line = view.getResources().getResourceEntryName(view.getId())
                    + (view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                line += ": \"" + text.getText() + "\" in #" + String.format("%06X", text.getCurrentTextColor() & 0xFFFFFF);
            }
            if (view instanceof ImageButton) {
                int drawable = shadowOf(view.getBackground()).getCreatedFromResId();
                line += ": " + (drawable == 0 ? "no drawable" : view.getResources().getResourceEntryName(drawable));
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
