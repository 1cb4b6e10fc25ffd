/*
 * Sets up crash reporting and leak detection at process start. It then caches the app instance,
 * the default shared preferences and a single editor in static fields that other screens use
 * directly. The paid and Amazon flags are read once from boolean resources, and the first-run flag
 * from preferences, so every static helper here depends on onCreate having run first. The helpers
 * apply the chosen locale, report the trial days left, persist the first-run flag and show a
 * periodic purchase prompt.
 */
package com.quarivel.lightmeter;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import lightmeter.hardware.lightsensor.R;

/**
 * Small configuration app, allows us to cache information
 * among the app.
 */
public class LightMeterTools extends Application {

    public static SharedPreferences preferences;
    /**
     * One editor is shared by all callers, and edits made through it are saved only when some
     * caller commits.
     */
    public static SharedPreferences.Editor editor;

    //singleton instance of the app
    private static LightMeterTools singleton;

    //otto event bus for passing data between elements of the app
    private static Bus bus = new Bus(ThreadEnforcer.MAIN);

    //Play store release
    private static boolean ISPAID = false;
    //Amazon store release
    private static boolean ISAMAZON = false;

    /**
     * Mirrors the stored FIRST_RUN value, and setFirstRun keeps both in step.
     */
    public static boolean FIRSTRUN = false;

    /**
     * The preference key carries a version suffix, so a key with a different suffix reads as a
     * fresh first run.
     */
    public static String FIRST_RUN = "firstrun-6.0.1";

    private static long milToDay = 1000L * 60 * 60 * 24;
    /**
     * Trial window of 62 days, in milliseconds.
     */
    private static long trialTime = milToDay*62;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set up Crashlytics
        Crashlytics crashlyticsKit = new Crashlytics();
        Fabric.with(this, crashlyticsKit);

        //LeakCanary
        LeakCanary.install(this);

        singleton = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        ISPAID = getResources().getBoolean(R.bool.paid);
        ISAMAZON = getResources().getBoolean(R.bool.amazon);

        // Defaults to true when the key has never been written, that is, before setFirstRun has
        // stored a value.
        FIRSTRUN = LightMeterTools.preferences.getBoolean(FIRST_RUN, true);
    }

    public static LightMeterTools getInstance() {
        return singleton;
    }

    public static boolean isPaid() {
        return ISPAID;
    }

    /**
     * Check if this is an amazon-publish release
     * @return true if this is an amazon release, false if this is a google-play release
     */
    public static boolean isAmazon(){
        return ISAMAZON;
    }

    /**
     * Get the localization string saved in SharedPreferences
     * @return the string representation of the 2 character localization (en, es, etc)
     */
    public static String getLocalization() {
        // Falls back to "en" when the user has never picked a language.
        return preferences.getString("force_localization", "en");
    }

    /**
     * Update the localization of the app to the user's set/chosen version, reflected
     * in the device preferences.
     */
    public static void updateLocalization() {

        String localization = getLocalization();

        Resources res = LightMeterTools.getInstance().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The resources' Configuration object is changed in place and pushed back. Only resources
        // looked up afterwards use the new language.
        conf.locale = new Locale(localization);
        res.updateConfiguration(conf, dm);
    }

    /**
     * Return a reference to the Otto event bus
     * @return Event bus instance
     */
    public static Bus getBus() {
        return bus;
    }

    /**
     * Check if the user asked for the app to be shown in english
     * @return true when the localization preference is "en"
     */
    public static boolean forceEnglish() {
        return "en".equals(getLocalization());
    }

    /**
     * Days left of the trial, counted from the app's first install
     * @return the whole days (rounded up) left of trialTime, 0 once it has run out
     */
    public static int trialLeft() {
        long installed;
        try {
            // firstInstallTime is in epoch milliseconds, the same base as
            // System.currentTimeMillis.
            installed = singleton.getPackageManager().getPackageInfo(singleton.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
        // Time remaining is the fixed window minus the time since install. It goes zero or
        // negative once the window has passed.
        long left = trialTime - (System.currentTimeMillis() - installed);
        if (left <= 0) {
            return 0;
        }
        // Rounds up by ceiling division. With 36 hours left, (36h + 24h − 1 ms) / 24h gives 2,
        // while exactly 48 hours also gives 2, not 3.
        return (int) ((left + milToDay - 1) / milToDay);
    }

    public static boolean checkTrial(){
        // The result depends only on the paid flag; trialLeft is not consulted.
        return isPaid();
    }

    public static void setFirstRun(boolean b){
        editor.putBoolean(FIRST_RUN, b);
        // commit writes synchronously, so the flag is stored before the static copy changes.
        editor.commit();
        FIRSTRUN = b;
    }

    public static void trialExpired(final Context context){
        // Acts only when given the main activity, because the purchase button calls its
        // displayView. Any other context returns without counting.
        if(context instanceof ActivityMain) {
            // The call counter persists across launches under key_trial. Starting from 0, the
            // prompt shows on the 1st, 6th and 11th calls, when count is 0, 5 and 10.
            int count = preferences.getInt("key_trial", 0);

            // Show the purchase prompt on every fifth call
            if (count % 5 == 0) {
                new AlertDialog.Builder(context)
                        .setMessage(R.string.support_this_app_description).setTitle(R.string.support_this_app)
                        .setCancelable(true)
                        .setNegativeButton(R.string.not_now, null)
                        .setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((ActivityMain)context).displayView(ActivityMain.ACTION_PURCHASE);

                            }
                        })
                        .show();
            }

            count++;
            // A fresh editor is used with apply, which writes asynchronously. It is separate from
            // the shared editor, so pending edits held there are not written by this call.
            preferences.edit().putInt("key_trial", count).apply();
        }
    }

}
