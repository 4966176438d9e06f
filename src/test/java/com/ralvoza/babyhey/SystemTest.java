/*
 * Checks app-wide behaviour driven by the IM SDK and by start-up: forced sign-out by another login
 * or by a custom message, offline push notifications, the media folders and emoji pack downloads.
 * Listeners that the app handed to TIMManager are read from its private fields by reflection and
 * called directly. Dialogs are answered by clicking a child of their button layout. The sign-out
 * tests then check the started login intent, whether the current screen finishes, and that the
 * stored user and preferences are cleared.
 */
package com.ralvoza.babyhey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvoza.babyhey.bean.EmojItem;
import com.ralvoza.babyhey.ui.EmojDownLoadService;
import com.ralvoza.babyhey.ui.LoginActivity;
import com.ralvoza.babyhey.ui.MainActivity;
import com.ralvoza.babyhey.ui.SettingActivity;
import com.ralvoza.babyhey.utils.Constants;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMOfflinePushListener;
import com.tencent.TIMOfflinePushNotification;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;

public class SystemTest extends AppTestBase {

    /** What the IM SDK was handed by the app (the SDK calls it; nothing in this process can trigger it). */
    private static Object sdkListener(String field) throws Exception {
        // getDeclaredField needs the exact private field name and throws NoSuchFieldException if
        // it is absent; the caller's cast fails if the field holds another type.
        Field f = TIMManager.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(TIMManager.getInstance());
    }

    /** The shown dialog's message; then taps its button (0 = ok, 1 = cancel). */
    private static String answerDialog(int button) {
        // Idling first runs pending work so the dialog is showing before getLatestDialog reads it.
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(R.id.message)).getText().toString();
        ((ViewGroup) d.findViewById(R.id.buttonLayout)).getChildAt(button).performClick();
        return message;
    }

    @Test
    public void accountUsedElsewhereSignsOut() throws Exception {
        login("13800000001");
        SettingActivity s = open(SettingActivity.class);
        ((TIMUserStatusListener) sdkListener("userStatusListener")).onForceOffline();
        // Answering ok (0) must start login with exactly FLAG_ACTIVITY_SINGLE_TOP, finish the
        // settings screen and wipe the user, the emoji rows, phone and countryId.
        assertEquals(app.getString(R.string.accout_login_other), answerDialog(0));
        Intent next = nextStarted();
        assertStarted(LoginActivity.class, next);
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        assertTrue(s.isFinishing());
        assertNull(SqlUtil.getUser());
        assertEquals(0, SqlUtil.db.findAll(EmojItem.class).size());
        assertEquals("", Tool.getStringShared(app, "phone"));
        assertEquals("", Tool.getStringShared(app, "countryId"));
    }

    @Test
    public void mainScreenOnTopAsksToLogInAgainAndStays() throws Exception {
        login("13800000001");
        MainActivity main = open(MainActivity.class);
        // Robolectric's ActivityManager will report this single task with MainActivity on top;
        // cancelling (1) still opens login, but the main screen must stay.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        ((TIMUserStatusListener) sdkListener("userStatusListener")).onForceOffline();
        assertEquals(app.getString(R.string.accout_login_other), answerDialog(1));
        assertStarted(LoginActivity.class, nextStarted());
        assertFalse(main.isFinishing());
    }

    @Test
    public void forceOffLineMessageSignsOut() throws Exception {
        login("13800000001");
        SettingActivity s = open(SettingActivity.class);
        // The test expects a custom element whose JSON TYPE is 3, sent to babyhey_2, to raise the
        // force_off_line dialog; the send callbacks are empty because only that dialog is checked.
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData("{\"TYPE\":\"3\"}".getBytes("UTF-8"));
        msg.addElement(elem);
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "babyhey_2").sendMessage(msg,
                new TIMValueCallBack<TIMMessage>() {
                    public void onError(int code, String desc) {
                    }

                    public void onSuccess(TIMMessage m) {
                    }
                });
        // Even cancel (1) signs out here: login starts, settings finishes, and the user and saved
        // password are cleared.
        assertEquals(app.getString(R.string.force_off_line), answerDialog(1));
        assertStarted(LoginActivity.class, nextStarted());
        assertTrue(s.isFinishing());
        assertNull(SqlUtil.getUser());
        assertEquals("", Tool.getStringShared(app, "password"));
    }

    @Test
    public void startUpMakesFoldersAndOnlyNotifyingPushesShow() throws Exception {
        // No login happens in this test, so start-up alone must create both folders.
        assertTrue(new File(Constants.IMAGE_PATH).isDirectory());
        assertTrue(new File(Constants.EMOJ_PATH).isDirectory());
        TIMOfflinePushListener push = (TIMOfflinePushListener) sdkListener("offlinePushListener");
        // This notification constructor is not public, so reflection builds one from two strings
        // and a receive option.
        Constructor<TIMOfflinePushNotification> note = TIMOfflinePushNotification.class
                .getDeclaredConstructor(String.class, String.class, TIMGroupReceiveMessageOpt.class);
        note.setAccessible(true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // ReceiveNotNotify must post nothing and ReceiveAndNotify exactly one notification, as
        // counted by the shadow NotificationManager.
        push.handleNotification(note.newInstance("Lily", "hi", TIMGroupReceiveMessageOpt.ReceiveNotNotify));
        assertEquals(0, shadowOf(nm).size());
        push.handleNotification(note.newInstance("Lily", "hi", TIMGroupReceiveMessageOpt.ReceiveAndNotify));
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void ownedEmojiPackIsDownloadedAfterLogin() throws Exception {
        login("13800000001");
        // Login is expected to start the emoji download service, and that same intent builds the
        // service under test.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(EmojDownLoadService.class.getName(), service.getComponent().getClassName());
        // The pack folder is named after the first stored EmojItem and must not exist before the
        // service runs.
        File pack = new File(Constants.EMOJ_PATH, SqlUtil.db.findFirst(EmojItem.class).getName());
        assertFalse(pack.exists());
        ServiceController<EmojDownLoadService> downloader = Robolectric.buildService(EmojDownLoadService.class, service);
        // Each later startCommand on the same controller passes the next startId, 2 and then 3.
        downloader.create().startCommand(0, 1);
        idleUntil(() -> new File(pack, "1.gif").isFile());
        assertTrue(new File(pack, "1.gif").isFile());
        downloader.startCommand(0, 2); // the next login starts it again with nothing new to fetch
        // a stored pack the server no longer has fails; the new pack after it still comes down
        SqlUtil.db.save(new Gson().fromJson("{id:0,name:'retired',zipPath:'http://203.0.113.10/babyhey/emoj/retired.zip'}", EmojItem.class));
        SqlUtil.db.save(new Gson().fromJson("{id:2,name:'lucky_dog',zipPath:'http://203.0.113.10/babyhey/emoj/lucky_dog.zip'}", EmojItem.class));
        downloader.startCommand(0, 3);
        File next = new File(Constants.EMOJ_PATH, "lucky_dog/1.gif");
        // Waiting on the lucky_dog file shows that the failing pack saved before it does not stop
        // that download.
        idleUntil(next::isFile);
        assertTrue(next.isFile());
    }
}
