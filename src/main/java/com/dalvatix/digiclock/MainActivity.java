/*
 * Shows a full-screen digital clock with date, month, weekday, year and battery percentage, styled
 * by choices kept in the default shared preferences. onCreate binds the views and reads the stored
 * choices into the four int fields. It then applies the colours and sets default TextClock
 * patterns for the current 12/24-hour mode. Last, setMonth, setDay and setYear replace those
 * patterns with the stored long or short forms. The settings button opens PreferencesHelp; when it
 * returns, onActivityResult rereads the preferences and applies colours and patterns again.
 */
package com.dalvatix.digiclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    /**
     * The TextClock views update themselves using the pattern for the active hour mode; the plain
     * TextView labels only get the font and colour here.
     */
    TextClock time_HH_MM_SS, format_AM_PM;
    TextClock date_format, month_format, day_format, year_format;
    TextView date, month, day, year;
    ImageButton ib_batteryStatusImage, ib_alarm, ib_power, ib_settings;
    TextView tv_batteryStatusPercentage;

    /**
     * Indexes parsed from the string preferences colourPref, monthPref, dayPref and yearPref, with
     * 0 when a key is unset. setColours handles 0 to 5; the date parts use 0 for the long form and
     * 1 for the short form.
     */
    int coloursChoice = 0, monthChoice = 0, dayChoice = 0, yearChoice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The full-screen and keep-screen-on flags are set on the window before the content view
        // is inflated, so the display stays awake while this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        time_HH_MM_SS = findViewById(R.id.time_hh_mm_ss);
        format_AM_PM = findViewById(R.id.format_am_pm);

        date_format = findViewById(R.id.date_format);
        month_format = findViewById(R.id.month_format);
        day_format = findViewById(R.id.day_format);
        year_format = findViewById(R.id.year_format);

        date = findViewById(R.id.date);
        month = findViewById(R.id.month);
        day = findViewById(R.id.day);
        year = findViewById(R.id.year);

        ib_batteryStatusImage = findViewById(R.id.battery_status_image);
        tv_batteryStatusPercentage = findViewById(R.id.battery_status_percentage);

        ib_alarm = findViewById(R.id.alarm_image);
        ib_power = findViewById(R.id.power_image);
        ib_settings = findViewById(R.id.settings_image);

        // The choices must be loaded before setColours, which branches on coloursChoice. The views
        // must already be bound, because setColours changes them.
        mySharedPreference();
        setColours();

        // One font asset is loaded once and shared by every text view. Asset names are
        // case-sensitive, so the .TTF extension must match the file in assets.
        Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/digital_font.TTF");
        time_HH_MM_SS.setTypeface(face);
        format_AM_PM.setTypeface(face);

        date_format.setTypeface(face);
        month_format.setTypeface(face);
        day_format.setTypeface(face);
        year_format.setTypeface(face);

        date.setTypeface(face);
        month.setTypeface(face);
        day.setTypeface(face);
        year.setTypeface(face);

        tv_batteryStatusPercentage.setTypeface(face);

        // TextClock uses the 24-hour pattern only when the system is in 24-hour mode, and the
        // 12-hour pattern otherwise, so each branch sets just the one that will show. In 24-hour
        // mode the AM/PM clock is hidden; in 12-hour mode "hh" gives 01 to 12 and "a" prints the
        // AM/PM marker.
        if (DateFormat.is24HourFormat(MainActivity.this)) {
            time_HH_MM_SS.setFormat24Hour("HH:mm:ss");
            format_AM_PM.setVisibility(View.GONE);

            date_format.setFormat24Hour("dd");
            month_format.setFormat24Hour("MMMM");
            day_format.setFormat24Hour("EEEE");
            year_format.setFormat24Hour("yyyy");
        } else {
            time_HH_MM_SS.setFormat12Hour("hh:mm:ss");
            format_AM_PM.setFormat12Hour("a");

            date_format.setFormat12Hour("dd");
            month_format.setFormat12Hour("MMMM");
            day_format.setFormat12Hour("EEEE");
            year_format.setFormat12Hour("yyyy");
        }

        // Applied after the default formats so the saved choices are not overwritten
        setMonth();
        setDay();
        setYear();

        // The battery percentage is read once here and is not refreshed while the activity stays
        // open.
        getBatteryLevel();

        ib_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands off to whichever app handles the system show-alarms action.
                startActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
            }
        });

        ib_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 321 is never checked on return; onActivityResult reapplies the
                // settings for any result.
                startActivityForResult(new Intent(MainActivity.this, PreferencesHelp.class), 321);
            }
        });

        ib_power.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this task's activities, then System.exit(0) ends the
                // process.
                finishAffinity();
                System.exit(0);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs after the settings screen closes, whatever the result code, so edits made there are
        // reread and the colours and date-part patterns are applied again. Choices other than 0 or
        // 1 leave a date pattern as it was.
        super.onActivityResult(requestCode, resultCode, data);
        mySharedPreference();
        setColours();

        setMonth();
        setDay();
        setYear();

    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last battery state
     * straight away. The receiver unregisters itself on that first delivery, which makes this a
     * one-time read.
     */
    public void getBatteryLevel() {
        BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int level = -1;
                // The level is scaled to a percentage, so level 3 on scale 4 gives 300 / 4 = 75.
                // When either extra is missing, the label shows "-1%".
                if (currentLevel >= 0 && scale > 0) {
                    level = (currentLevel * 100) / scale;
                }
                tv_batteryStatusPercentage.setText(level + "%");
            }
        };
        registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private void mySharedPreference() {
        // The choices are stored as strings, as the list preferences save them, and parsed to
        // ints. A stored value that is not a whole number makes parseInt throw
        // NumberFormatException.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        coloursChoice = Integer.parseInt(sharedPreferences.getString("colourPref", "0"));
        monthChoice = Integer.parseInt(sharedPreferences.getString("monthPref", "0"));
        dayChoice = Integer.parseInt(sharedPreferences.getString("dayPref", "0"));
        yearChoice = Integer.parseInt(sharedPreferences.getString("yearPref", "0"));
    }

    /**
     * Sets the text colour and swaps the four button drawables to the matching colour set. A
     * coloursChoice outside 0 to 5 leaves the current colours unchanged.
     */
    private void setColours() {
        if (coloursChoice == 0) {
            setColorOfText("#FFFFFF");

            ib_batteryStatusImage.setBackgroundResource(R.drawable.battery_status_white);
            ib_alarm.setBackgroundResource(R.drawable.alarm_white);
            ib_settings.setBackgroundResource(R.drawable.settings_white);
            ib_power.setBackgroundResource(R.drawable.power_white);

        } else if (coloursChoice == 1) {
            setColorOfText("#FF0000");

            ib_batteryStatusImage.setBackgroundResource(R.drawable.battery_status_red);
            ib_alarm.setBackgroundResource(R.drawable.alarm_red);
            ib_settings.setBackgroundResource(R.drawable.settings_red);
            ib_power.setBackgroundResource(R.drawable.power_red);

        } else if (coloursChoice == 2) {
            setColorOfText("#00FF00");

            ib_batteryStatusImage.setBackgroundResource(R.drawable.battery_status_green);
            ib_alarm.setBackgroundResource(R.drawable.alarm_green);
            ib_settings.setBackgroundResource(R.drawable.settings_green);
            ib_power.setBackgroundResource(R.drawable.power_green);

        } else if (coloursChoice == 3) {
            setColorOfText("#FFFF00");

            ib_batteryStatusImage.setBackgroundResource(R.drawable.battery_status_yellow);
            ib_alarm.setBackgroundResource(R.drawable.alarm_yellow);
            ib_settings.setBackgroundResource(R.drawable.settings_yellow);
            ib_power.setBackgroundResource(R.drawable.power_yellow);

        } else if (coloursChoice == 4) {
            setColorOfText("#00FFFF");

            ib_batteryStatusImage.setBackgroundResource(R.drawable.battery_status_cyan);
            ib_alarm.setBackgroundResource(R.drawable.alarm_cyan);
            ib_settings.setBackgroundResource(R.drawable.settings_cyan);
            ib_power.setBackgroundResource(R.drawable.power_cyan);

        } else if (coloursChoice == 5) {
            setColorOfText("#FF00FF");

            ib_batteryStatusImage.setBackgroundResource(R.drawable.battery_status_magenta);
            ib_alarm.setBackgroundResource(R.drawable.alarm_magenta);
            ib_settings.setBackgroundResource(R.drawable.settings_magenta);
            ib_power.setBackgroundResource(R.drawable.power_magenta);
        }
    }

    /**
     * Only the pattern for the current hour mode is updated, matching what onCreate set. 0 gives
     * the full month name ("MMMM"), 1 the short name ("MMM"), and any other value keeps the
     * pattern.
     */
    public void setMonth() {
        if (monthChoice == 0) {
            if (DateFormat.is24HourFormat(MainActivity.this)) {
                month_format.setFormat24Hour("MMMM");
            } else {
                month_format.setFormat12Hour("MMMM");
            }
        } else if (monthChoice == 1) {
            if (DateFormat.is24HourFormat(MainActivity.this)) {
                month_format.setFormat24Hour("MMM");
            } else {
                month_format.setFormat12Hour("MMM");
            }
        }
    }

    /**
     * Same scheme for the weekday: 0 gives the full name ("EEEE"), 1 the short name ("EEE"), and
     * other values keep the pattern.
     */
    public void setDay() {
        if (dayChoice == 0) {
            if (DateFormat.is24HourFormat(MainActivity.this)) {
                day_format.setFormat24Hour("EEEE");
            } else {
                day_format.setFormat12Hour("EEEE");
            }
        } else if (dayChoice == 1) {
            if (DateFormat.is24HourFormat(MainActivity.this)) {
                day_format.setFormat24Hour("EEE");
            } else {
                day_format.setFormat12Hour("EEE");
            }
        }
    }

    /**
     * Same scheme for the year: 0 gives four digits ("yyyy"), 1 only the last two ("yy"), and
     * other values keep the pattern.
     */
    public void setYear() {
        if (yearChoice == 0) {
            if (DateFormat.is24HourFormat(MainActivity.this)) {
                year_format.setFormat24Hour("yyyy");
            } else {
                year_format.setFormat12Hour("yyyy");
            }
        } else if (yearChoice == 1) {
            if (DateFormat.is24HourFormat(MainActivity.this)) {
                year_format.setFormat24Hour("yy");
            } else {
                year_format.setFormat12Hour("yy");
            }
        }
    }

    /**
     * Parses the hex code for each view in turn, so every clock, label and the battery text share
     * one colour.
     */
    public void setColorOfText(String colorCode) {
        time_HH_MM_SS.setTextColor(Color.parseColor(colorCode));
        format_AM_PM.setTextColor(Color.parseColor(colorCode));

        date_format.setTextColor(Color.parseColor(colorCode));
        month_format.setTextColor(Color.parseColor(colorCode));
        day_format.setTextColor(Color.parseColor(colorCode));
        year_format.setTextColor(Color.parseColor(colorCode));

        tv_batteryStatusPercentage.setTextColor(Color.parseColor(colorCode));

        date.setTextColor(Color.parseColor(colorCode));
        month.setTextColor(Color.parseColor(colorCode));
        day.setTextColor(Color.parseColor(colorCode));
        year.setTextColor(Color.parseColor(colorCode));
    }
}
