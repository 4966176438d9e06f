/*
 * Tests the member card screen: what it shows for a member opened from the grid or by chat id, the
 * refusals for an unknown member or a missing login, and collecting a member only once. The card
 * helpers open NameCardActivity and wait until its nickname is filled, which means the member's
 * data has loaded. card(int) logs in as LEO first; the other tests log in themselves or test the
 * logged-out case.
 */
package com.ralvoza.babyhey;

import static com.ralvoza.babyhey.MainTabsTest.row;
import static com.ralvoza.babyhey.MainTabsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralvoza.babyhey.ui.LoginActivity;
import com.ralvoza.babyhey.ui.MainActivity;
import com.ralvoza.babyhey.ui.NameCardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A member's name card and collecting a member. */
public class ProfileTest extends AppTestBase {

    private NameCardActivity card(Intent intent) {
        NameCardActivity card = open(NameCardActivity.class, intent);
        // The nickname stays empty until the member request answers, so its text is the load
        // signal.
        idleUntil(() -> !text(card, R.id.nick_tv).isEmpty());
        return card;
    }

    private NameCardActivity card(int id) {
        login(MainTabsTest.LEO);
        return card(new Intent(app, NameCardActivity.class).putExtra("id", id));
    }

    @Test
    public void gridCellOpensTheMembersCard() {
        login(MainTabsTest.LEO);
        MainActivity main = open(MainActivity.class);
        idleUntil(() -> MainTabsTest.grid(tab(main, 0)).getCount() > 0);
        assertTrue(row(tab(main, 0), 0).findViewById(R.id.item_1_layout).performClick());
        Intent intent = nextStarted();
        assertStarted(NameCardActivity.class, intent);
        NameCardActivity card = card(intent);
        // "OK" is the server's answer message for a successful load, shown as a toast.
        assertToast("OK");
        assertEquals("Lily", text(card, R.id.nick_tv));
        // Member 3's displayed number is 100003, behind the id_number label.
        assertEquals(app.getString(R.string.id_number) + "100003", text(card, R.id.id_number_tv));
        assertEquals(app.getString(R.string.job) + "Designer", text(card, R.id.work_tv));
        assertEquals(app.getString(R.string.collect), text(card, R.id.collect_btn));
    }

    @Test
    public void chatPartnerCardShowsUnsetFields() {
        login(MainTabsTest.LEO);
        // With type 1 the card is looked up by the string chat user id instead of the numeric "id"
        // extra; the result is Max, whose weight is unset.
        NameCardActivity card = card(new Intent(app, NameCardActivity.class).putExtra("type", 1).putExtra("userId", "babyhey_2"));
        assertEquals("Max", text(card, R.id.nick_tv));
        assertEquals(app.getString(R.string.weight) + app.getString(R.string.unsetting), text(card, R.id.weight_tv));
    }

    @Test
    public void unknownMemberToastsTheAnswerAndIgnoresButtons() {
        login(MainTabsTest.LEO);
        NameCardActivity card = open(NameCardActivity.class, new Intent(app, NameCardActivity.class).putExtra("id", 999));
        assertToast("User not found");
        // Clears the earlier toast so that the later null check sees only toasts raised by the
        // button taps.
        ShadowToast.reset();
        tap(card, R.id.collect_btn);
        tap(card, R.id.gift_btn);
        idle();
        // With no member loaded, neither button raises a toast or starts a screen.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cardNeedsLogin() {
        // Without a login the card shows unlogin_hint, starts the login screen and finishes
        // itself.
        NameCardActivity card = open(NameCardActivity.class, new Intent(app, NameCardActivity.class).putExtra("id", 3));
        assertToast(app.getString(R.string.unlogin_hint));
        assertStarted(LoginActivity.class, nextStarted());
        assertTrue(card.isFinishing());
    }

    @Test
    public void collectMemberOnce() {
        NameCardActivity card = card(3);
        tap(card, R.id.collect_btn);
        assertToast("Collected");
        assertEquals(app.getString(R.string.collected), text(card, R.id.collect_btn));
        tap(card, R.id.collect_btn);
        // A second tap does not collect the member again; it answers with the is_collected hint.
        assertToast(app.getString(R.string.is_collected));
    }
}
