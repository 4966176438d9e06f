/*
 * init registers one shared instance with the application. Later calls return it without
 * registering again, so each resume and pause is counted once. isForeground is true while any
 * activity sits between onResume and onPause.
 */
package com.ralvoza.babyhey.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Tracks whether one of the app's activities is resumed. */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;
    /**
     * This counts activities that are resumed and not yet paused. During a switch the old activity
     * pauses before the new one resumes, so the count can read 0 for a moment.
     */
    private int resumed;

    public static Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public boolean isForeground() {
        return resumed > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
