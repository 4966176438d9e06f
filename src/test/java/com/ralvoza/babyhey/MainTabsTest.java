/*
 * Tests the main screen's tabs and back-to-exit, the Recommend grid with its pinned-member strip,
 * the nearby mode, paging, search, pinning oneself with gold, and Encounter card swiping. Two
 * accounts are used. LEO is a member with gold, and MAX has neither, so each feature is checked on
 * both the allowed path and the refused path. The static helpers tab, grid and row find a tab's
 * root view, unwrap its list adapter and build single rows. LikesVisitorsTest and ProfileTest
 * reuse these helpers. main logs in and waits for Recommend's first page, so the tests start from
 * loaded data.
 */
package com.ralvoza.babyhey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralvoza.babyhey.ui.GoldRechargeActivity;
import com.ralvoza.babyhey.ui.LikelyListActivity;
import com.ralvoza.babyhey.ui.MainActivity;
import com.ralvoza.babyhey.ui.NameCardActivity;
import com.ralvoza.babyhey.ui.SearchResultActivity;
import com.ralvoza.babyhey.ui.VipUpdateActivity;
import com.ralvoza.babyhey.utils.SqlUtil;

import org.junit.Test;

/** Tabs and exit, the recommended/nearby grid, search, pinning to the top, Encounter cards. */
public class MainTabsTest extends AppTestBase {
    /**
     * Phone numbers used to log in. The tests show LEO as a member with 500 gold and MAX as a
     * non-member with 0 gold.
     */
    static final String LEO = "13800000001", MAX = "13800000002";

    /** Logs in, opens Main and waits for the Recommend grid's first page. */
    MainActivity main(String phone) {
        login(phone);
        MainActivity main = open(MainActivity.class);
        // Waiting for the first page means later count checks do not race the initial request.
        idleUntil(() -> grid(tab(main, 0)).getCount() > 0);
        return main;
    }

    static View tab(MainActivity main, int page) {
        // The index follows the ViewPager page order: 0 Recommend, 1 Encounter, 3 Mine.
        return main.fragments.get(page).getView();
    }

    /** The two-per-row adapter of the list under root (without the header). */
    static BaseAdapter grid(View root) {
        ListAdapter a = ((ListView) root.findViewById(R.id.listview)).getAdapter();
        // A ListView with header views wraps its adapter in HeaderViewListAdapter. Unwrapping it
        // keeps counts and positions free of the header: the Recommend grid reports 3 rows, not 4
        // with its strip.
        return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    static View row(View root, int position) {
        // Builds a new row view from the adapter, with a null convertView, instead of reading an
        // on-screen child. Rows can therefore be read before layout or off screen, and taps on it
        // reach the listeners the adapter attaches.
        return grid(root).getView(position, null, (ViewGroup) root.findViewById(R.id.listview));
    }

    PopupWindow popup() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        // The latest popup may already be dismissed, so only a showing window counts. Callers test
        // for null to mean no prompt is open.
        return p != null && p.isShowing() ? p : null;
    }

    /** Checks the showing popup's message, then taps its confirm button. */
    void confirm(int message) {
        PopupWindow p = popup();
        assertEquals(app.getString(message), text(p.getContentView(), R.id.pop_message_tv));
        tap(p.getContentView(), R.id.delete_tv);
        // The confirm button must also close the popup, not just start its action.
        assertFalse(p.isShowing());
    }

    /** Main stays below the login it opens; backed out of login, its Recommend tab still takes taps. */
    @Test
    public void mainWithoutUserOpensLogin() {
        // Without a logged-in user, opening Main starts the login screen, yet the Recommend tab
        // still loads. Its pin button shows no popup, and a pull-up must end the load-more instead
        // of hanging.
        View t0 = tab(open(MainActivity.class), 0);
        assertStarted(com.ralvoza.babyhey.ui.LoginActivity.class, nextStarted());
        ViewGroup strip = t0.findViewById(R.id.title_recommend_layout);
        idleUntil(() -> grid(t0).getCount() > 0 && strip.getChildCount() > 0);
        tap(t0, R.id.self_iv);
        assertTrue(popup() == null);
        assertTrue(strip.getChildAt(0).performClick());
        assertStarted(NameCardActivity.class, nextStarted());
        pullUp(t0);
        assertLoadMoreEnded(t0);
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() {
        MainActivity main = main(LEO);
        // rb_2 selects page 1. A second Main instance opens on the same page, so the choice is
        // kept across instances.
        tap(main, R.id.rb_2);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        MainActivity again = open(MainActivity.class);
        assertEquals(1, ((ViewPager) again.findViewById(R.id.viewPager)).getCurrentItem());
        // The first back press only shows back_hint; the second press finishes the activity.
        again.onBackPressed();
        assertToast(app.getString(R.string.back_hint));
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void recommendGridAndVipStripOpenProfiles() {
        MainActivity main = main(LEO);
        View t0 = tab(main, 0);
        // Three rows; the first cell is Lily, member 3, whose card opens with id 3.
        assertEquals(3, grid(t0).getCount());
        View row = row(t0, 0);
        assertEquals("Lily", text(row, R.id.nick_tv_1));
        tap(row, R.id.item_1_layout);
        Intent card = nextStarted();
        assertStarted(NameCardActivity.class, card);
        assertEquals(3, card.getIntExtra("id", 0));
        ViewGroup strip = t0.findViewById(R.id.title_recommend_layout);
        // The pinned strip loads separately from the grid, hence the separate wait. Its second
        // entry is Leo himself, and tapping it switches to the Mine page (3) instead of opening a
        // card.
        idleUntil(() -> strip.getChildCount() == 3);
        assertEquals("Emma", text(strip.getChildAt(0), R.id.name_tv));
        assertEquals("Leo", text(strip.getChildAt(1), R.id.name_tv));
        assertTrue(strip.getChildAt(1).performClick());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void nearbyModeDropsHeaderAndShowsOnlineBadges() {
        View t0 = tab(main(LEO), 0);
        ListView list = t0.findViewById(R.id.listview);
        // radio_02 switches to nearby mode. The header strip goes away and the country fields show
        // online or offline badges; the first cell here is online and the second offline.
        t0.findViewById(R.id.radio_02).performClick();
        idleUntil(() -> text(row(t0, 0), R.id.country_tv_1).equals(app.getString(R.string.on_line)));
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals("Lily", text(row(t0, 0), R.id.nick_tv_1));
        assertEquals(app.getString(R.string.off_line), text(row(t0, 0), R.id.country_tv_2));
    }

    @Test
    public void loadMoreAddsTheNextPageForVip() {
        View t0 = tab(main(LEO), 0);
        pullUp(t0);
        // Page 2 adds one row to Leo's three. Sophie is the first cell of row index 3.
        idleUntil(() -> grid(t0).getCount() == 4);
        assertEquals(4, grid(t0).getCount());
        assertEquals("Sophie", text(row(t0, 3), R.id.nick_tv_1));
    }

    @Test
    public void refreshWithoutNetworkClosesTheHeader() {
        View t0 = tab(main(LEO), 0);
        // Refreshing offline must show the no-network toast and still close the refresh header.
        offline();
        t0.findViewById(R.id.radio_02).performClick();
        assertToast(app.getString(R.string.no_net_hint));
        assertRefreshEnded(t0);
    }

    @Test
    public void loadMoreWithoutVipOffersTheUpgrade() {
        View t0 = tab(main(MAX), 0);
        pullUp(t0);
        // For Max the grid stays at three rows and the membership prompt appears instead.
        idle();
        assertEquals(3, grid(t0).getCount());
        confirm(R.string.not_vip_hint);
        assertStarted(VipUpdateActivity.class, nextStarted());
    }

    @Test
    public void searchByKeywordShowsMatches() {
        View t0 = tab(main(LEO), 0);
        // Tapping search_et opens a search popup, not an inline keyboard entry. Submitting closes
        // the popup and passes the keyword as the "search" extra.
        tap(t0, R.id.search_et);
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.pop_search_et)).setText("li");
        tap(pop, R.id.search_iv);
        assertTrue(popup() == null);
        Intent intent = nextStarted();
        assertStarted(SearchResultActivity.class, intent);
        assertEquals("li", intent.getStringExtra("search"));
        View result = open(SearchResultActivity.class, intent).getWindow().getDecorView();
        idleUntil(() -> grid(result).getCount() > 0);
        // Only Lily matches "li", giving a single row.
        assertEquals(1, grid(result).getCount());
        assertEquals("Lily", text(row(result, 0), R.id.nick_tv_1));
    }

    @Test
    public void pinMyselfToTopCostsTenGold() {
        // Pinning costs ten gold, so Leo's 500 becomes 490, and Leo moves to the front of the
        // strip.
        View t0 = tab(main(LEO), 0);
        tap(t0, R.id.self_iv);
        confirm(R.string.sure_to_setTop);
        assertToast(app.getString(R.string.set_top_success));
        assertEquals(490, SqlUtil.getUser().getGoldCoin());
        ViewGroup strip = t0.findViewById(R.id.title_recommend_layout);
        idleUntil(() -> strip.getChildCount() > 0 && text(strip.getChildAt(0), R.id.name_tv).equals("Leo"));
        assertEquals("Leo", text(strip.getChildAt(0), R.id.name_tv));
    }

    @Test
    public void pinWithoutGoldLeadsToRecharge() {
        // With 0 gold, Max gets the gold_coin_less prompt, and confirming leads to recharge
        // without spending anything.
        tap(tab(main(MAX), 0), R.id.self_iv);
        confirm(R.string.gold_coin_less);
        assertStarted(GoldRechargeActivity.class, nextStarted());
        assertEquals(0, SqlUtil.getUser().getGoldCoin());
    }

    @Test
    public void encounterRightSwipeLikesTheCard() {
        MainActivity main = main(LEO);
        tap(main, R.id.rb_2);
        View t1 = tab(main, 1);
        ViewGroup cards = t1.findViewById(R.id.swipview);
        idleUntil(() -> cards.getChildCount() > 0);
        // The top card of the stack is the last child, so Mia is the card the buttons act on.
        assertEquals("Mia", text(cards.getChildAt(cards.getChildCount() - 1), R.id.nick_tv));
        tap(t1, R.id.right_btn);
        idle();
        tap(t1, R.id.lovely_iv);
        Intent intent = nextStarted();
        assertStarted(LikelyListActivity.class, intent);
        View likes = open(LikelyListActivity.class, intent).getWindow().getDecorView();
        // Leo's two likes plus Mia make three members, which is two rows. Mia, the newest, comes
        // first.
        idleUntil(() -> grid(likes).getCount() == 2);
        assertEquals("Mia", text(row(likes, 0), R.id.nick_tv_1));
    }

    @Test
    public void encounterStopsNonVipAfterFourCards() {
        MainActivity main = main(MAX);
        tap(main, R.id.rb_2);
        View t1 = tab(main, 1);
        ViewGroup cards = t1.findViewById(R.id.swipview);
        idleUntil(() -> cards.getChildCount() > 0);
        // Max may pass on four cards without a prompt; the fifth action, a like, brings up the
        // membership prompt.
        for (int i = 0; i < 4; i++) {
            tap(t1, R.id.left_btn);
            idle();
        }
        assertTrue(popup() == null);
        tap(t1, R.id.right_btn);
        confirm(R.string.not_vip_hint);
        assertStarted(VipUpdateActivity.class, nextStarted());
        long t = SystemClock.uptimeMillis();
        // Drags 400 px to the right across the card stack to check that a swipe gesture is refused
        // the same way as the button.
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 700, 300, 0));
        idle();
        assertEquals(app.getString(R.string.not_vip_hint), text(popup().getContentView(), R.id.pop_message_tv));
    }
}
