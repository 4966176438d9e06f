/*
 * Error and debug messages go to android.util.Log under the given tag; in a release build both
 * calls do nothing.
 */
package com.ralvoza.babyhey.utils;

import android.util.Log;

import com.ralvoza.babyhey.BuildConfig;

/** Log output for debug builds only. */
public class MyLog {

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
