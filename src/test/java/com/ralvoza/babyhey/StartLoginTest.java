/*
 * Drives the start-up and sign-in screens end to end: the welcome screen's choice between the
 * guide, the login screen and an automatic login, then phone login, country codes, Facebook and
 * WeChat sign-in, registration and password reset. Each test opens an activity and types into or
 * taps its views. It then takes the next started intent and checks its target, extras and flags,
 * along with the toast shown, the stored user and the shared preferences. Every test that opens
 * the welcome screen first sets the stored version in first_pref, which decides that screen's
 * path. Switching between offline and online checks that network failures leave the user able to
 * try again.
 */
package com.ralvoza.babyhey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.ui.AppGuideActivity;
import com.ralvoza.babyhey.ui.ChooseCountryActivity;
import com.ralvoza.babyhey.ui.ForgetPassWordActivity;
import com.ralvoza.babyhey.ui.LoginActivity;
import com.ralvoza.babyhey.ui.MainActivity;
import com.ralvoza.babyhey.ui.PerfectInfoActivity;
import com.ralvoza.babyhey.ui.RegisterActivity;
import com.ralvoza.babyhey.ui.WelcomeActivity;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;
import com.tencent.TIMManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class StartLoginTest extends AppTestBase {

    /**
     * Writes the version string that the welcome screen compares with the app's own; commit()
     * writes synchronously, so the value is in place before the activity is opened.
     */
    private void setVersion(String version) {
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putString("version", version).commit();
    }

    @Test
    public void firstStartShowsGuideThenLogin() {
        // The test expects this stored value to mark a first start, so the welcome screen opens
        // the guide rather than login.
        setVersion("");
        open(WelcomeActivity.class);
        Intent guide = nextStarted();
        assertStarted(AppGuideActivity.class, guide);
        AppGuideActivity g = open(AppGuideActivity.class, guide);
        assertEquals(app.getString(R.string.app_guide_title_1), text(g, R.id.title_tv));
        ((ViewPager) g.findViewById(R.id.viewpager)).setCurrentItem(3);
        assertEquals(app.getString(R.string.app_guide_title_4), text(g, R.id.title_tv));
        assertEquals(View.GONE, g.findViewById(R.id.jump_btn).getVisibility());
        // Leaving from the last page must clear isFirstIn, start login and finish the guide;
        // assertEquals on getFlags fails if any flag other than FLAG_ACTIVITY_CLEAR_TOP is set.
        click(g, R.id.go_home_btn);
        Intent next = nextStarted();
        assertStarted(LoginActivity.class, next);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertFalse(app.getSharedPreferences("first_pref", 0).getBoolean("isFirstIn", true));
        assertTrue(g.isFinishing());
    }

    @Test
    public void sameVersionWithoutUserOpensLogin() {
        // Storing the current version makes this a repeat start, and with no user logged in
        // beforehand the welcome screen is expected to go straight to login.
        setVersion(Tool.getVersion(app));
        WelcomeActivity w = open(WelcomeActivity.class);
        assertStarted(LoginActivity.class, nextStarted());
        assertTrue(w.isFinishing());
    }

    @Test
    public void restartLogsInWithStoredPhone() {
        login("13800000002");
        // After this reset, the getLoginUser check below is meant to show that the welcome screen
        // logged in to IM again itself.
        TIMManager.getInstance().init(app); // a new process
        setVersion(Tool.getVersion(app));
        WelcomeActivity w = open(WelcomeActivity.class);
        assertStarted(MainActivity.class, nextStarted());
        assertEquals("Login successful", toast());
        assertEquals(SqlUtil.getUser().getTimIdentifier(), TIMManager.getInstance().getLoginUser());
        assertTrue(w.isFinishing());
    }

    @Test
    public void restartWithWrongStoredPasswordOpensLogin() {
        login("13800000002");
        // Overwriting the saved password makes the automatic login fail with the server's error
        // toast, so login opens instead of the main screen.
        Tool.setStringShared(app, "password", "wrong1");
        setVersion(Tool.getVersion(app));
        WelcomeActivity w = open(WelcomeActivity.class);
        assertEquals("Wrong password", toast());
        assertStarted(LoginActivity.class, nextStarted());
        assertTrue(w.isFinishing());
    }

    @Test
    public void restartOfflineOpensLogin() {
        login("13800000002");
        setVersion(Tool.getVersion(app));
        // Going offline after the version is stored keeps the repeat-start path but makes the
        // automatic login fail for lack of network.
        offline();
        WelcomeActivity w = open(WelcomeActivity.class);
        assertStarted(LoginActivity.class, nextStarted());
        assertEquals(app.getString(R.string.no_net_hint), toast());
        assertTrue(w.isFinishing());
    }

    @Test
    public void phoneLogin() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.phone_number_et, "13800000001");
        type(login, R.id.password_et, "abc123");
        // The first tap runs offline: it must show the no-network hint and leave the button
        // enabled so the user can retry.
        offline();
        tap(login, R.id.login_btn);
        assertEquals(app.getString(R.string.no_net_hint), toast());
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        online();
        // Clearing toasts stops the later toast check from picking up the offline hint left by the
        // first tap.
        ShadowToast.reset();
        tap(login, R.id.login_btn);
        Intent main = nextStarted();
        assertStarted(MainActivity.class, main);
        // Phone login is expected to pass type 2 to the main screen; the Facebook sign-up later
        // expects type 1 on the profile screen.
        assertEquals(2, main.getIntExtra("type", 0));
        assertEquals(app.getString(R.string.login_success), toast());
        assertEquals("Leo", SqlUtil.getUser().getNick());
        assertEquals("13800000001", Tool.getStringShared(app, "phone"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void chosenCountryCodeIsSentWithLogin() {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.country_id_tv);
        Intent choose = nextStarted();
        assertStarted(ChooseCountryActivity.class, choose);
        ChooseCountryActivity cc = open(ChooseCountryActivity.class, choose);
        ExpandableListView list = cc.findViewById(R.id.lv_content);
        // The country list's adapter is not there at once, so the test idles until it is set
        // before reading rows.
        idleUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(0, list.getHeaderViewsCount());
        // Child 0 of group 0 is the first country; building its view from the adapter and clicking
        // it avoids scrolling the list.
        View afghanistan = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("Afghanistan", ((TextView) afghanistan.findViewById(R.id.name)).getText().toString());
        afghanistan.performClick();
        assertTrue(cc.isFinishing());
        // Robolectric does not pass an activity result back by itself, so the chooser's result
        // intent is handed to the login screen by hand.
        shadowOf(login).receiveResult(choose, Activity.RESULT_OK, shadowOf(cc).getResultIntent());
        assertEquals("+93", text(login, R.id.country_id_tv));
        type(login, R.id.phone_number_et, "13800000001");
        type(login, R.id.password_et, "abc123");
        // Under +93 the number that logs in under the default code is unknown: the button must be
        // disabled while the request runs, enabled again after the error, and no user stored.
        tap(login, R.id.login_btn);
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        assertEquals("This phone number is not registered", toast());
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        assertNull(SqlUtil.getUser());
    }

    @Test
    public void facebookNewAccountCompletesProfileThenLogsInDirectly() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // The first Facebook tap expects the sign-up screen, because this account is not yet
        // known.
        tap(login, R.id.facebook_iv);
        assertStarted(PerfectInfoActivity.class, nextStarted());
        tap(login, R.id.facebook_iv); // backed out of sign-up: a second tap asks the server again
        Intent perfect = nextStarted();
        assertStarted(PerfectInfoActivity.class, perfect);
        // thirdType fb and type 1 are the extras expected for a third-party sign-up; openId is
        // compared with the saved preference further down.
        assertEquals("fb", perfect.getStringExtra("thirdType"));
        assertEquals(1, perfect.getIntExtra("type", 0));
        PerfectInfoActivity p = open(PerfectInfoActivity.class, perfect);
        type(p, R.id.nick_et, "Nora");
        type(p, R.id.age_et, "26");
        ((RadioButton) p.findViewById(R.id.radio_01)).setChecked(true);
        tap(p, R.id.sure_btn);
        assertStarted(MainActivity.class, nextStarted());
        assertEquals("Nora", SqlUtil.getUser().getNick());
        assertEquals(perfect.getStringExtra("openId"), Tool.getStringShared(app, "openId"));

        // Deleting the stored user while keeping preferences means the next Facebook tap must find
        // the now-registered account and log in without the profile screen.
        SqlUtil.db.delete(UserBean.class);
        ShadowToast.reset();
        LoginActivity again = open(LoginActivity.class);
        tap(again, R.id.facebook_iv);
        assertStarted(MainActivity.class, nextStarted());
        assertEquals(app.getString(R.string.login_success), toast());
        assertEquals("Nora", SqlUtil.getUser().getNick());

        setVersion(Tool.getVersion(app)); // restart: auto-login with the stored Facebook id
        TIMManager.getInstance().init(app);
        // The first welcome screen runs offline and falls back to login; once online, a second
        // start must reach the main screen and log in to IM.
        offline();
        open(WelcomeActivity.class);
        assertStarted(LoginActivity.class, nextStarted());
        online();
        open(WelcomeActivity.class);
        assertStarted(MainActivity.class, nextStarted());
        assertEquals(SqlUtil.getUser().getTimIdentifier(), TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void weChatErrorLetsUserTryAgain() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.weixin_iv);
        // The WeChat platform's listener is private, so reflection fetches it and calls onError
        // directly with error code 8.
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        Field listener = Platform.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((PlatformActionListener) listener.get(wechat)).onError(wechat, 8, new IllegalStateException("auth failed"));
        // After the error a second tap must show no toast, which a null latest toast after the
        // reset proves.
        ShadowToast.reset();
        tap(login, R.id.weixin_iv);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerNewPhone() {
        tap(open(LoginActivity.class), R.id.regist_tv);
        Intent intent = nextStarted();
        assertStarted(RegisterActivity.class, intent);
        RegisterActivity r = open(RegisterActivity.class, intent);
        type(r, R.id.phone_number_et, "13900000009");
        type(r, R.id.password_et, "pass12");
        // A confirmation that does not match must be rejected with the hint, and the second tap
        // succeeds only after it is corrected.
        type(r, R.id.sure_password_et, "pass13");
        tap(r, R.id.sure_btn);
        assertEquals(app.getString(R.string.new_password_unsame_hint), toast());
        type(r, R.id.sure_password_et, "pass12");
        ShadowToast.reset();
        tap(r, R.id.sure_btn);
        assertEquals("Registration successful", toast());
        assertTrue(r.isFinishing());
        // The new account must then work with its password through the normal login screen.
        loginWith("13900000009", "pass12");
    }

    @Test
    public void forgottenPasswordIsReset() {
        tap(open(LoginActivity.class), R.id.forget_pwd_tv);
        Intent intent = nextStarted();
        assertStarted(ForgetPassWordActivity.class, intent);
        ForgetPassWordActivity f = open(ForgetPassWordActivity.class, intent);
        // Tapping with every field empty must first give the empty-phone hint.
        tap(f, R.id.sure_btn);
        assertEquals(app.getString(R.string.account_phone_empty_hint), toast());
        type(f, R.id.phone_number_et, "13800000002");
        type(f, R.id.password_et, "newpw9");
        type(f, R.id.sure_password_et, "newpw9");
        ShadowToast.reset();
        tap(f, R.id.sure_btn);
        assertEquals("Password reset", toast());
        assertTrue(f.isFinishing());
        // Logging in with the new password proves the reset reached the server.
        loginWith("13800000002", "newpw9");
    }

    /**
     * Shared ending for registration and reset: clears toasts, logs in through the screen, then
     * checks that the main screen opens and the phone number is saved.
     */
    private void loginWith(String phone, String password) {
        ShadowToast.reset();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.phone_number_et, phone);
        type(login, R.id.password_et, password);
        tap(login, R.id.login_btn);
        assertStarted(MainActivity.class, nextStarted());
        assertEquals(phone, Tool.getStringShared(app, "phone"));
    }
}
