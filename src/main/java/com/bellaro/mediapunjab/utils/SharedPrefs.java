/*
 * Wraps one private SharedPreferences file, named by PREFS_NAME, in static getters and setters, so
 * callers pass a key and a Context instead of opening the file themselves. Every write opens an
 * editor and commits it synchronously. Every read falls back to an empty string, zero or false
 * when the key is absent. getSelectedDate builds a date choice on top of these reads.
 */
package com.bellaro.mediapunjab.utils;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;

public class SharedPrefs {
    public static final String PREFS_NAME = "mediaPunjabPrefs";
    public static final String device_id="device_id";
    public static final String google_app_link = "google_app_link";
    public static final String CALENDER_DATE = "calenderDate";
    public static final String NEED_INTRODUCTION = "NEED_INTRODUCTION";

    public static final String CURRENT_DATE="CURRENT_DATE";
    public static final String SELECTED_DATE = "SELECTED_DATE";

    /**
     * Picks the date in order of preference: a stored SELECTED_DATE as is, else the stored
     * CURRENT_DATE passed through GlobalUtils.getServerFormatDate, else today's date from the
     * device clock.
     */
    public static String getSelectedDate(Context context) {
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Calendar.MONTH counts from zero, so one is added to get the calendar month number.
        int month=calendar.get(Calendar.MONTH)+1;

        String selectedDate="";
        if(contains(SELECTED_DATE,context)){
            selectedDate= SharedPrefs.getString(SharedPrefs.SELECTED_DATE,context);
        }else if(contains(CURRENT_DATE,context)){
            selectedDate= GlobalUtils.getServerFormatDate(SharedPrefs.getString(SharedPrefs.CURRENT_DATE,context));
        }else{
            // Fields are joined without zero padding, so the third month and fifth day end the
            // string with "-3-5". This value is not passed through getServerFormatDate like the
            // CURRENT_DATE branch.
            selectedDate= calendar.get(Calendar.YEAR) + "-" + month + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        }

        Log.e("SELECTED DATE", selectedDate);
        return selectedDate;
    }

    /**
     * Mode 0 is the private mode, and commit writes before returning. Its success flag is dropped
     * here and in the other put methods.
     */
    public static void putString(String key, String value, Context context) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().putString(key, value).commit();
    }

    public static void putInt(String key, int value, Context context) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().putInt(key, value).commit();
    }

    public static void putBool(String key, boolean value, Context context) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().putBoolean(key, value).commit();
    }

    public static void putFloat(String key, float value, Context context) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().putFloat(key, value).commit();
    }

    public static void putLong(String key, long value, Context context) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().putLong(key, value).commit();
    }

    public static String getString(String key, Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getString(key, "");
    }

    public static int getInt(String key, Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getInt(key, 0);
    }

    public static boolean getBool(String key, Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(key, false);
    }

    /**
     * The stored float is widened to double on return, and an absent key gives 0.
     */
    public static double getFloat(String key, Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getFloat(key, 0);
    }

    public static long getLong(String key, Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getLong(key, 0);
    }

    public static boolean contains(String key, Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).contains(key);
    }

    /**
     * Removes every key in the file, not just the ones named above, and returns whether the commit
     * succeeded.
     */
    public static boolean clearAll(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).edit().clear().commit();
    }

    /**
     * Returns the commit result, and removing an absent key still commits.
     */
    public static boolean removeKey(String key, Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).edit().remove(key).commit();

    }

}
