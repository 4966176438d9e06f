/*
 * Keeps a static list of activities that callers add and remove; each added activity stays
 * referenced until it is removed.
 */
package com.ralvoza.babyhey.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The activities that are alive. */
public class ActivityStackControlUtil {

    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }
}
