package com.ralvoza.babyhey;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralvoza.babyhey.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start (not part of the normal test set: the name matches no surefire pattern):
 *   mvn -q test -Dtest=LaunchApp
 * Starts the stand-in server, launches the manifest's launcher activity with the real App, runs the main looper
 * in a bounded loop, follows the screens it opens (up to -Dhops=3) and writes target/screenshots/launch-N.png.
 * -Dtap=jump_btn taps the view of that id name on each screen that has it (the guide's skip button: guide, then login).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
        int hops = Integer.getInteger("hops", 3);
        for (int hop = 0; intent != null && hop < hops; hop++) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            int tap = app.getResources().getIdentifier(System.getProperty("tap", ""), "id", app.getPackageName());
            Intent next = null;
            for (int i = 0; i < 50 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(20);
                next = shadowOf(app).getNextStartedActivity();
                if (next == null && i == 10 && tap != 0 && activity.findViewById(tap) != null) {
                    activity.findViewById(tap).performClick();
                }
            }
            File png = Screenshots.capture(activity, "launch-" + hop);
            System.out.println("RESUMED " + cls.getName() + " -> " + png.getAbsolutePath());
            intent = next;
        }
    }
}
