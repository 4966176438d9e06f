/*
 * Tests the likes, visitors and collections lists: their rows, the empty screen, deleting in edit
 * mode, paging with and without membership, and behaviour when the network fails. Most tests go
 * through enter, which logs in and opens Main. It then picks a tab page, taps an entry there, and
 * returns the root view of the activity that entry started. The grid and row helpers shared with
 * MainTabsTest read that root view. Some tests first post favorites or profile views so that a
 * list runs past its first page. deleteFirst relies on the latest popup being the delete
 * confirmation, so any earlier prompt must be closed before it runs.
 */
package com.ralvoza.babyhey;

import static com.ralvoza.babyhey.MainTabsTest.LEO;
import static com.ralvoza.babyhey.MainTabsTest.MAX;
import static com.ralvoza.babyhey.MainTabsTest.grid;
import static com.ralvoza.babyhey.MainTabsTest.row;
import static com.ralvoza.babyhey.MainTabsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.ralvoza.babyhey.ui.LikelyListActivity;
import com.ralvoza.babyhey.ui.MainActivity;
import com.ralvoza.babyhey.ui.NameCardActivity;
import com.ralvoza.babyhey.ui.VipUpdateActivity;
import com.ralvoza.babyhey.ui.VisitorOrCollectActivity;
import com.ralvoza.babyhey.utils.Tool;

import org.junit.Test;

import java.util.Arrays;

/** Likes, visitors and collections, with removing entries. */
public class LikesVisitorsTest extends AppTestBase {

    /** Logs in, opens Main, selects tab page (rb_2 or rb_4), taps entry there and opens the screen it starts. */
    private <T extends Activity> View enter(String phone, int rb, int page, int entry, Class<T> cls) {
        // Each call starts a fresh session, so a test can use enter only once per login and must
        // not log in beforehand.
        login(phone);
        MainActivity main = open(MainActivity.class);
        tap(main, rb);
        tap(tab(main, page), entry);
        // The started intent is taken from the application shadow and checked before it is opened,
        // so a wrong target fails here rather than as a cast or missing view later.
        Intent intent = nextStarted();
        assertStarted(cls, intent);
        View root = open(cls, intent).getWindow().getDecorView();
        // Runs pending main-looper work so that the list's first load can run before the caller
        // reads rows.
        idle();
        return root;
    }

    /**
     * Page 1 is the Encounter page that rb_2 selects; its lovely_iv entry leads to the likes list.
     */
    private View likes(String phone) {
        return enter(phone, R.id.rb_2, 1, R.id.lovely_iv, LikelyListActivity.class);
    }

    /** Edit mode, tick the first cell, leave edit mode and confirm the delete popup. */
    private void deleteFirst(View root) {
        // edit_iv switches the grid into edit mode, where tapping a cell ticks it instead of
        // opening the member's card.
        tap(root, R.id.edit_iv);
        tap(row(root, 0), R.id.item_1_layout);
        // left_tv leaves edit mode. Only when a cell is ticked does it raise the delete popup, as
        // leavingEditModeWithNothingTickedDeletesNothing checks.
        tap(root, R.id.left_tv);
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        assertTrue(p.isShowing());
        tap(p.getContentView(), R.id.delete_tv);
        assertToast("Deleted");
    }

    @Test
    public void likesListOpensCardsAndDeletesInEditMode() {
        // Leo starts with two likes, which fit in one two-cell row: Emma in the first cell and
        // member 3 (Lily) in the second.
        View root = likes(LEO);
        assertEquals(1, grid(root).getCount());
        assertEquals("Emma", text(row(root, 0), R.id.nick_tv_1));
        tap(row(root, 0), R.id.item_2_layout);
        Intent card = nextStarted();
        assertStarted(NameCardActivity.class, card);
        assertEquals(3, card.getIntExtra("id", 0));
        deleteFirst(root);
        // Deleting Emma shifts Lily into the first cell. The list still has one row, but its
        // second cell is now hidden rather than removed.
        idleUntil(() -> text(row(root, 0), R.id.nick_tv_1).equals("Lily"));
        assertEquals(1, grid(root).getCount());
        assertEquals(View.INVISIBLE, row(root, 0).findViewById(R.id.item_2_layout).getVisibility());
    }

    @Test
    public void leavingEditModeWithNothingTickedDeletesNothing() {
        // With nothing ticked, leaving edit mode must bring back edit_iv and show no popup. A
        // later cell tap then opens a card again, which shows edit mode is really over.
        View root = likes(LEO);
        tap(root, R.id.edit_iv);
        tap(root, R.id.left_tv);
        assertEquals(View.VISIBLE, root.findViewById(R.id.edit_iv).getVisibility());
        assertEquals(null, shadowOf(app).getLatestPopupWindow());
        tap(row(root, 0), R.id.item_1_layout);
        assertStarted(NameCardActivity.class, nextStarted());
    }

    @Test
    public void emptyLikesLeadToEncounterTab() {
        // Max has no likes, so the empty layout shows instead of the grid. Its button sets
        // mainRadio to 1, the Encounter page; collections use 0 instead.
        View root = likes(MAX);
        assertEquals(View.VISIBLE, root.findViewById(R.id.null_layout).getVisibility());
        assertEquals(app.getString(R.string.like_null_hint), text(root, R.id.error_tv));
        assertEquals(app.getString(R.string.encounter_right_now), text(root, R.id.error_btn));
        tap(root, R.id.error_btn);
        assertStarted(MainActivity.class, nextStarted());
        assertEquals(1, Tool.getIntShared(app, "mainRadio"));
    }

    /** Page 1 holds six members, two a row; a load-more that failed on the network must not skip page 2. */
    private static void loadMoreAfterFailure(View root) {
        // Six members at two per row give three rows. After the failed load-more is retried, page
        // 2 must add a fourth row.
        assertEquals(3, grid(root).getCount());
        pullUpFailingThenAgain(root);
        idleUntil(() -> grid(root).getCount() == 4);
        assertEquals(4, grid(root).getCount());
    }

    @Test
    public void likesLoadMoreRetriesAFailedPage() throws Throwable {
        // These five favorites for user 1 take Leo's likes past the six that page 1 holds.
        for (int id : new int[] {2, 5, 6, 7, 8}) {
            post("http://203.0.113.10/babyhey/user/addFavoriteUser", "{\"userId\":1,\"favoriteId\":" + id + "}");
        }
        loadMoreAfterFailure(likes(LEO));
    }

    /** Offline, the likes and the visitors lists end their first refresh and offer to try again. */
    @Test
    public void listsOfflineEndRefreshAndOfferRetry() {
        // Opens both lists directly after going offline, without going through Main, so only their
        // own first refresh is checked.
        login(LEO);
        offline();
        for (Class<? extends Activity> cls : Arrays.asList(LikelyListActivity.class, VisitorOrCollectActivity.class)) {
            View root = open(cls).getWindow().getDecorView();
            assertRefreshEnded(root);
            assertEquals(app.getString(R.string.http_error_1), text(root, R.id.error_tv));
        }
    }

    /** The members-only prompt of a load-more must not take the place of the delete confirmation. */
    @Test
    public void nonVipDeletesAfterLoadMorePrompt() throws Throwable {
        // Gives Max one like, Lily, so the list has an entry to delete.
        post("http://203.0.113.10/babyhey/user/addFavoriteUser", "{\"userId\":2,\"favoriteId\":3}");
        View root = likes(MAX);
        pullUp(root);
        // Cancelling closes the membership prompt, so deleteFirst's latest popup must be a new
        // confirmation, not this prompt.
        tap(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.cancel_tv);
        deleteFirst(root);
    }

    @Test
    public void likesLoadMoreNeedsVip() {
        View root = likes(MAX);
        // radio_02 switches the likes screen to a second list, in which Lily is Max's only entry.
        root.findViewById(R.id.radio_02).performClick();
        idleUntil(() -> grid(root).getCount() == 1);
        assertEquals("Lily", text(row(root, 0), R.id.nick_tv_1));
        pullUp(root);
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        assertEquals(app.getString(R.string.not_vip_hint), text(p.getContentView(), R.id.pop_message_tv));
        // delete_tv is the popup's confirm button. On the membership prompt it leads to the
        // upgrade screen.
        tap(p.getContentView(), R.id.delete_tv);
        assertStarted(VipUpdateActivity.class, nextStarted());
    }

    @Test
    public void likesNetworkFailureOffersRefresh() {
        login(LEO);
        // Setting http.proxyPort to 1 makes the list's requests fail. The old value is put back
        // before the refresh tap so that the retry reaches the server. The finally block also
        // restores it if an assertion fails, so later tests are not left offline.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            View root = open(LikelyListActivity.class).getWindow().getDecorView();
            idleUntil(() -> root.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE);
            assertEquals(app.getString(R.string.http_error_1), text(root, R.id.error_tv));
            assertEquals(app.getString(R.string.refresh), text(root, R.id.error_btn));
            System.setProperty("http.proxyPort", port);
            tap(root, R.id.error_btn);
            idleUntil(() -> grid(root).getCount() == 1);
            // After a successful refresh the pull-to-refresh view is visible again, in place of
            // the error layout.
            assertEquals(View.VISIBLE, root.findViewById(R.id.refresh_view).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void visitorsFromMineTabAndClearing() {
        // Page 3 is the Mine tab selected by rb_4; its visitor_layout entry opens the shared
        // visitors-or-collections screen in visitor mode.
        View root = enter(LEO, R.id.rb_4, 3, R.id.visitor_layout, VisitorOrCollectActivity.class);
        assertEquals(app.getString(R.string.visitor_title), text(root, R.id.top_title));
        assertEquals(2, grid(root).getCount());
        assertEquals("Lily", text(row(root, 0), R.id.nick_tv_1));
        deleteFirst(root);
        // Deleting Lily leaves Yuki first and reduces the grid from two rows to one.
        idleUntil(() -> text(row(root, 0), R.id.nick_tv_1).equals("Yuki"));
        assertEquals(1, grid(root).getCount());
    }

    @Test
    public void visitorsLoadMoreRetriesAFailedPage() throws Throwable {
        // These four viewers join Leo's existing visitors, taking the list past page 1's six
        // entries.
        for (int id : new int[] {2, 4, 7, 8}) { // each opens Leo's card
            post("http://203.0.113.1/babyhey/user/getOneUserById", "{\"userId\":1,\"loginId\":" + id + "}");
        }
        loadMoreAfterFailure(enter(LEO, R.id.rb_4, 3, R.id.visitor_layout, VisitorOrCollectActivity.class));
    }

    @Test
    public void collectionsFromMineTabClearedToEmpty() {
        // Leo's only collection is Emma, so deleting her must empty the list and show the empty
        // layout.
        View root = enter(LEO, R.id.rb_4, 3, R.id.collect_layout, VisitorOrCollectActivity.class);
        assertEquals(app.getString(R.string.collect_title), text(root, R.id.top_title));
        assertEquals("Emma", text(row(root, 0), R.id.nick_tv_1));
        deleteFirst(root);
        idleUntil(() -> root.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.collect_null_hint), text(root, R.id.error_tv));
        assertEquals(app.getString(R.string.go_add), text(root, R.id.error_btn));
        tap(root, R.id.error_btn);
        assertStarted(MainActivity.class, nextStarted());
        // The collections empty button sends the user to the Recommend page (0), while the likes
        // empty button goes to Encounter (1).
        assertEquals(0, Tool.getIntShared(app, "mainRadio"));
    }
}
