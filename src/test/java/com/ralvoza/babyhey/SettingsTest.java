/*
 * Tests the settings flows: the Mine tab's entries to settings, terms and about, password change
 * and its ordered input checks, and logout clearing the stored session. It also tests editing
 * weight, signature, birthday and country through ModifyInfoActivity and ModifyDetailActivity.
 * Answers are mostly read from toasts, so toastOf clears the toast record before each tap. Results
 * are then checked in SqlUtil's stored user and in the shared preferences read through Tool.
 */
package com.ralvoza.babyhey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvoza.babyhey.pickerview.LoopView;
import com.ralvoza.babyhey.ui.AboutUsActivity;
import com.ralvoza.babyhey.ui.ChooseCountryActivity;
import com.ralvoza.babyhey.ui.LoginActivity;
import com.ralvoza.babyhey.ui.MainActivity;
import com.ralvoza.babyhey.ui.ModifyDetailActivity;
import com.ralvoza.babyhey.ui.ModifyInfoActivity;
import com.ralvoza.babyhey.ui.ModifyPassWordActivity;
import com.ralvoza.babyhey.ui.SettingActivity;
import com.ralvoza.babyhey.ui.TextShowActivity;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.ralvoza.babyhey.utils.Tool;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;

public class SettingsTest extends AppTestBase {

    /** Taps the view, then answers the toast it brings. */
    private static String toastOf(Activity a, int id) {
        // Without the reset, toast() could return a toast left by an earlier tap.
        ShadowToast.reset();
        tap(a, id);
        return toast();
    }

    /** Opens the Mine tab of the main screen and taps one of its entries; answers the screen it starts. */
    private Intent fromMineTab(int entry) {
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.rb_4);
        // Lets the tab switch finish before tapping an entry on the Mine page.
        idle();
        tap(main, entry);
        return nextStarted();
    }

    private ActivityController<ModifyInfoActivity> info(int type) {
        // The int "type" extra decides what the screen opens with; the tests use 1 for birthday, 2
        // for signature and 3 for country.
        return Robolectric.buildActivity(ModifyInfoActivity.class,
                new Intent(app, ModifyInfoActivity.class).putExtra("type", type)).setup();
    }

    @Test
    public void mineTabOpensSettingsTermsAndAbout() {
        login("13800000001");
        Intent intent = fromMineTab(R.id.setting_layout);
        assertStarted(SettingActivity.class, intent);
        SettingActivity setting = open(SettingActivity.class, intent);
        tap(setting, R.id.use_terms_layout);
        TextShowActivity terms = open(TextShowActivity.class, nextStarted());
        assertEquals(app.getString(R.string.use_terms), text(terms, R.id.top_title));
        assertEquals(app.getString(R.string.use_terms_content), text(terms, R.id.text_view));
        tap(setting, R.id.about_us_layout);
        Intent about = nextStarted();
        assertStarted(AboutUsActivity.class, about);
        // The version line is the about_us_version format filled with the app's version from
        // Tool.getVersion.
        assertEquals(app.getString(R.string.about_us_version, Tool.getVersion(app)),
                text(open(AboutUsActivity.class, about), R.id.version_tv));
    }

    @Test
    public void changePassword() {
        // Max's current password is abc123.
        login("13800000002");
        tap(open(SettingActivity.class), R.id.modify_password_layout);
        Intent intent = nextStarted();
        assertStarted(ModifyPassWordActivity.class, intent);
        ModifyPassWordActivity m = open(ModifyPassWordActivity.class, intent);
        type(m, R.id.old_password_et, "abc123");
        type(m, R.id.new_password_et, "newpw1");
        type(m, R.id.sure_password_et, "newpw1");
        assertEquals("Password changed", toastOf(m, R.id.sure_btn));
        assertTrue(m.isFinishing());
        // The new password is also stored in shared preferences, not only sent to the server.
        assertEquals("newpw1", Tool.getStringShared(app, "password"));
    }

    @Test
    public void passwordInputIsCheckedInOrder() {
        login("13800000002");
        ModifyPassWordActivity m = open(ModifyPassWordActivity.class);
        // Each row passes every earlier check and fails exactly the next one. The checks are:
        // empty old, empty new, empty confirm, 17 characters too long, 3 too short, six letters
        // without a digit, mismatched confirm, and a wrong old password. The last answer is the
        // server's message, so c[3] holds a String there instead of a resource id.
        Object[][] cases = {
                {"", "", "", R.string.old_password_empty_hint},
                {"abc123", "", "", R.string.new_password_empty_hint},
                {"abc123", "a1", "", R.string.sure_password_empty_hint},
                {"abc123", "abcdefgh123456789", "x", R.string.new_password_too_long_hint},
                {"abc123", "ab1", "x", R.string.new_password_too_short_hint},
                {"abc123", "abcdef", "x", R.string.new_password_error_hint},
                {"abc123", "abc456", "abc457", R.string.new_password_unsame_hint},
                {"wrong1", "abc456", "abc456", "The old password is wrong"}};
        for (Object[] c : cases) {
            type(m, R.id.old_password_et, (String) c[0]);
            type(m, R.id.new_password_et, (String) c[1]);
            type(m, R.id.sure_password_et, (String) c[2]);
            String expected = c[3] instanceof Integer ? app.getString((Integer) c[3]) : (String) c[3];
            assertEquals(expected, toastOf(m, R.id.sure_btn));
        }
        // No failed attempt may change the stored password.
        assertEquals("abc123", Tool.getStringShared(app, "password"));
    }

    @Test
    public void logout() {
        login("13800000001");
        SettingActivity s = open(SettingActivity.class);
        tap(s, R.id.logout_tv);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals(app.getString(R.string.sure_to_logout),
                ((TextView) pop.getContentView().findViewById(R.id.pop_message_tv)).getText().toString());
        pop.getContentView().findViewById(R.id.delete_tv).performClick();
        Intent next = nextStarted();
        assertStarted(LoginActivity.class, next);
        // The login screen must be opened as a new task with the old one cleared, so back cannot
        // return to the logged-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals(app.getString(R.string.logout_success), toast());
        // Logout clears the stored user, the phone and countryId preferences, and the messaging
        // login.
        assertNull(SqlUtil.getUser());
        assertEquals("", Tool.getStringShared(app, "phone"));
        assertEquals("", Tool.getStringShared(app, "countryId"));
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void editProfileListRowFromMineTab() {
        login("13800000001");
        Intent intent = fromMineTab(R.id.modify_layout_1);
        assertStarted(ModifyInfoActivity.class, intent);
        ActivityController<ModifyInfoActivity> c = Robolectric.buildActivity(ModifyInfoActivity.class, intent).setup();
        ModifyInfoActivity info = c.get();
        assertEquals(app.getString(R.string.my_info), text(info, R.id.part_tv));
        tap(info, R.id.weight_layout);
        Intent detail = nextStarted();
        assertEquals("weight", detail.getStringExtra("type"));
        ModifyDetailActivity d = open(ModifyDetailActivity.class, detail);
        ListView list = d.findViewById(R.id.lsit_view);
        // The third weight entry, index 2, is picked. Clicking it saves at once and closes the
        // detail screen.
        String pick = app.getResources().getStringArray(R.array.weight_array)[2];
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("Saved", toast());
        assertTrue(d.isFinishing());
        assertEquals(pick, SqlUtil.getUser().getWeight());
        // Pausing and resuming makes ModifyInfoActivity show the saved weight, as checked next.
        c.pause().resume();
        assertEquals(pick, text(info, R.id.weight_tv));
    }

    @Test
    public void signatureLengthIsChecked() {
        login("13800000001");
        tap(info(2).get(), R.id.sign_layout);
        ModifyDetailActivity d = open(ModifyDetailActivity.class, nextStarted());
        // A single character is refused as a signature; "Hello there" is accepted and stored.
        type(d, R.id.edit_tv, "a");
        assertEquals(app.getString(R.string.sign_not_right), toastOf(d, R.id.right_tv));
        type(d, R.id.edit_tv, "Hello there");
        assertEquals("Saved", toastOf(d, R.id.right_tv));
        assertEquals("Hello there", SqlUtil.getUser().getSelfSignature());
    }

    @Test
    public void birthdayPickerChecksAge() {
        login("13800000001");
        ModifyInfoActivity info = info(1).get();
        tap(info, R.id.age_layout);
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        ((LoopView) pop.findViewById(R.id.pop_year_lv)).setPosition(95);
        pop.findViewById(R.id.sure_tv).performClick();
        assertEquals(app.getString(R.string.age_error), toast());
        ShadowToast.reset();
        tap(info, R.id.age_layout);
        // Turning 25 tomorrow means the person is still 24. The stored age must match Period's
        // whole years, not just the difference between years.
        LocalDate birthday = LocalDate.now().minusYears(25).plusDays(1); // 25 tomorrow
        ((LoopView) pop.findViewById(R.id.pop_year_lv)).setPosition(birthday.getYear() - LocalDate.now().getYear() + 100);
        ((LoopView) pop.findViewById(R.id.pop_month_lv)).setPosition(birthday.getMonthValue() - 1);
        ((LoopView) pop.findViewById(R.id.pop_day_lv)).setPosition(birthday.getDayOfMonth() - 1);
        pop.findViewById(R.id.sure_tv).performClick();
        assertEquals("Saved", toast());
        assertEquals(Period.between(birthday, LocalDate.now()).getYears(), SqlUtil.getUser().getAge());
        assertTrue(info.isFinishing());
    }

    @Test
    public void countryIsChosenFromList() {
        login("13800000001");
        ModifyInfoActivity info = info(3).get();
        tap(info, R.id.country_layout);
        Intent choose = nextStarted();
        // Type 1 asks ChooseCountryActivity to return its choice instead of acting on it.
        assertEquals(1, choose.getIntExtra("type", 0));
        ChooseCountryActivity cc = open(ChooseCountryActivity.class, choose);
        ExpandableListView list = cc.findViewById(R.id.lv_content);
        assertEquals(1, list.getHeaderViewsCount());
        idleUntil(() -> list.getExpandableListAdapter() != null);
        // The first child of the first group is Afghanistan. Clicking it sets the chooser's result
        // intent.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        // Robolectric does not return the result by itself, so the chooser's result intent is
        // passed to ModifyInfoActivity by hand. That screen then saves the country.
        shadowOf(info).receiveResult(choose, Activity.RESULT_OK, shadowOf(cc).getResultIntent());
        assertEquals("Saved", toast());
        assertEquals("Afghanistan", text(info, R.id.country_tv));
        assertEquals("Afghanistan", SqlUtil.getUser().getCountry());
    }
}
