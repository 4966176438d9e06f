package com.ralvoza.babyhey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvoza.babyhey.bean.EmojItem;
import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.server.StandInServer;
import com.ralvoza.babyhey.ui.LoginActivity;
import com.ralvoza.babyhey.ui.MainActivity;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Drives the app's own screens under Robolectric against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
        SqlUtil.db.delete(UserBean.class);
        SqlUtil.db.delete(EmojItem.class);
    }

    /**
     * Ends the test's image loads before Robolectric tears the test down: Picasso is a static singleton whose
     * worker threads would otherwise run a transformation between two tests and crash the next one.
     */
    @After
    public void stopImageLoads() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        if (picasso != null) {
            singleton.set(null, null);
            Field dispatcher = Picasso.class.getDeclaredField("dispatcher");
            dispatcher.setAccessible(true);
            Field service = dispatcher.getType().getDeclaredField("service");
            service.setAccessible(true);
            ExecutorService workers = (ExecutorService) service.get(dispatcher.get(picasso));
            picasso.shutdown();
            workers.awaitTermination(5, TimeUnit.SECONDS);
        }
    }

    /** Runs the main looper (and its delayed messages) until done says yes or 10 s pass. */
    protected static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < deadline);
    }

    /** Runs the main looper for about a second (answers from the stand-in included). */
    protected static void idle() {
        long until = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > until);
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app, cls));
    }

    /** The next activity the app started, waiting for it. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no activity was started", next[0]);
        return next[0];
    }

    protected static void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /** Waits for a toast and returns its text. */
    protected static String toast() {
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotNull("no toast", ShadowToast.getTextOfLatestToast());
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        assertTrue(view.performClick());
    }

    /** xUtils @Event drops a click that comes sooner than 300 ms (wall clock) after the last one: space the taps. */
    protected static void pause() {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static void tap(Activity activity, int id) {
        pause();
        click(activity, id);
    }

    /** A spaced tap on a view inside root (a fragment's or a popup's view). */
    protected static void tap(View root, int id) {
        pause();
        assertTrue(root.findViewById(id).performClick());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void assertToast(String expected) {
        idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** Scrolls the list (or grid) under root to its end and drags it up past the footer, as a user asks for more. */
    protected static void pullUp(View root) {
        AbsListView list = root.findViewById(root.findViewById(R.id.listview) != null ? R.id.listview : R.id.gridview);
        View layout = root.findViewById(R.id.refresh_view);
        list.setSelection(list.getCount() - 1);
        idle(); // the refresh header hides 500 ms after the answer
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
        for (int y = 800; y >= 0; y -= 100) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    /** Waits for the pull-to-refresh header under root to end its refresh. */
    protected void assertRefreshEnded(View root) {
        assertSettlesOn(root, R.id.refresh_state_tv, R.string.ptr_pull_to_refresh);
    }

    /** Waits for the load-more footer under root to end its load. */
    protected void assertLoadMoreEnded(View root) {
        assertSettlesOn(root, R.id.loadstate_tv, R.string.ptr_pullup_to_load);
    }

    private void assertSettlesOn(View root, int id, int stringId) {
        String done = app.getString(stringId);
        idleUntil(() -> done.equals(text(root, id)));
        assertEquals(done, text(root, id));
    }

    /** Pulls up for more while the server can't be reached, then again once it can. */
    protected static void pullUpFailingThenAgain(View root) {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            pullUp(root);
            idle();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        pullUp(root);
    }

    private NetworkInfo network;

    /** Takes the device off the network until online(). */
    protected void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    protected void online() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** Sends json to the stand-in server as the app does and answers the reply: sets up data no screen here makes. */
    protected String post(String url, String json) throws Throwable {
        return x.http().postSync(Tool.getParams(json, app, url), String.class);
    }

    /** Logs in through the login screen as a user does; answers the stored user. */
    protected UserBean login(String phone) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.phone_number_et, phone);
        type(login, R.id.password_et, "abc123");
        tap(login, R.id.login_btn);
        assertStarted(MainActivity.class, nextStarted());
        ShadowToast.reset();
        UserBean user = SqlUtil.getUser();
        assertNotNull(user);
        return user;
    }
}
