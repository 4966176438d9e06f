/*
 * Checks gift sending and the gift center using test members and the gift catalogue. giftScreen
 * reaches the send screen from Lily's name card and waits for the catalogue grid; chooseAndSend
 * then selects a gift by its cover, presses send and returns the popup that opened, either a price
 * confirmation or a shortage notice. Balances are read back through SqlUtil: member 1 starts at
 * 500 and member 2 at 0. The gift center is opened from the Mine tab or directly, and its second
 * radio button switches from received to sent gifts.
 */
package com.ralvoza.babyhey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvoza.babyhey.ui.ChatActivity;
import com.ralvoza.babyhey.ui.GiftCenterActivity;
import com.ralvoza.babyhey.ui.GoldRechargeActivity;
import com.ralvoza.babyhey.ui.MainActivity;
import com.ralvoza.babyhey.ui.NameCardActivity;
import com.ralvoza.babyhey.ui.SendGiftActivity;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.tencent.TIMConversationType;

import org.junit.Test;

/** Sending a gift from a name card, and my received and sent gifts. */
public class GiftTest extends AppTestBase {

    /** Logs in, opens Lily's name card (id 3) as the lists do and taps its gift button. */
    private SendGiftActivity giftScreen(String phone) {
        login(phone);
        NameCardActivity card = open(NameCardActivity.class, new Intent(app, NameCardActivity.class).putExtra("id", 3));
        // The gift button is tapped only after the nick has loaded, when the card holds the
        // member's data.
        idleUntil(() -> "Lily".equals(text(card.getWindow().getDecorView(), R.id.nick_tv)));
        tap(card, R.id.gift_btn);
        Intent intent = nextStarted();
        assertStarted(SendGiftActivity.class, intent);
        // The card passes the member's user id, which is 3 for Lily.
        assertEquals(3, intent.getIntExtra("userId", 0));
        SendGiftActivity gift = open(SendGiftActivity.class, intent);
        GridView grid = gift.findViewById(R.id.gridview);
        // The grid has an adapter only after the catalogue loads, so both checks are needed.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return gift;
    }

    /** Taps the cover of the gift at position, then the send button; answers the popup shown. */
    private View chooseAndSend(SendGiftActivity gift, int position) {
        GridView grid = gift.findViewById(R.id.gridview);
        // A gift is selected by tapping its cover image, and the idle lets the selection settle
        // before send reads it.
        assertTrue(grid.getAdapter().getView(position, null, grid).findViewById(R.id.cover_iv).performClick());
        idle();
        tap(gift, R.id.send_btn);
        // The latest application popup is the one send opened: a confirmation with the price, or
        // the gold shortage notice.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void sendGiftFromNameCardDebitsGold() {
        SendGiftActivity gift = giftScreen("13800000001");
        GridView grid = gift.findViewById(R.id.gridview);
        assertEquals(6, grid.getAdapter().getCount());
        // Names show the price with a g suffix; gift 0 costs 10.
        assertEquals("10g", text(grid.getAdapter().getView(0, null, grid), R.id.name_tv));
        View pop = chooseAndSend(gift, 0);
        // Confirming gift 0 charges 10 gold, so 500 becomes 490.
        assertEquals(app.getString(R.string.sure_to_send_gift, "10"), text(pop, R.id.pop_message_tv));
        assertTrue(pop.findViewById(R.id.delete_tv).performClick());
        assertToast("Gift sent");
        assertEquals(490, SqlUtil.getUser().getGoldCoin());
    }

    @Test
    public void giftFromChatGoesByImIdentifiers() {
        login("13800000001");
        // From a chat only the IM identifier and the name are passed, with no userId, and the send
        // screen receives that identifier.
        ChatActivity chat = open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("identify", "babyhey_3")
                .putExtra("name", "Lily").putExtra("type", TIMConversationType.C2C));
        tap(chat, R.id.gift_iv);
        Intent intent = nextStarted();
        assertEquals("babyhey_3", intent.getStringExtra("identify"));
        SendGiftActivity gift = open(SendGiftActivity.class, intent);
        GridView grid = gift.findViewById(R.id.gridview);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertTrue(chooseAndSend(gift, 1).findViewById(R.id.delete_tv).performClick()); // Bouquet, 50
        assertToast("Gift sent");
        // Gift 1 costs 50, so 500 becomes 450.
        assertEquals(450, SqlUtil.getUser().getGoldCoin());
    }

    @Test
    public void sendWithoutChoiceAsksForGift() {
        SendGiftActivity gift = giftScreen("13800000001");
        // Sending with nothing chosen only shows a toast.
        tap(gift, R.id.send_btn);
        assertToast(app.getString(R.string.unselecte_gift_hint));
    }

    @Test
    public void typeBarAndRealGiftTabFilterCatalogue() {
        SendGiftActivity gift = giftScreen("13800000001");
        GridView grid = gift.findViewById(R.id.gridview);
        ViewGroup types = gift.findViewById(R.id.type_layout);
        // There are four type buttons, the first being all; the one at index 3 narrows the grid to
        // two gifts, starting with 300g.
        assertEquals(4, types.getChildCount());
        assertEquals(app.getString(R.string.all), ((TextView) types.getChildAt(0)).getText().toString());
        assertTrue(types.getChildAt(3).performClick()); // Luxury
        idleUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals("300g", text(grid.getAdapter().getView(0, null, grid), R.id.name_tv));
        // The second radio button switches to real gifts, which hides the type bar and lists 150g
        // and then 200g.
        gift.findViewById(R.id.radio_02).performClick();
        idleUntil(() -> "150g".equals(text(grid.getAdapter().getView(0, null, grid), R.id.name_tv)));
        assertEquals(View.GONE, gift.findViewById(R.id.horizontal_scrollView).getVisibility());
        assertEquals("200g", text(grid.getAdapter().getView(1, null, grid), R.id.name_tv));
    }

    @Test
    public void tooLittleGoldOffersRecharge() {
        SendGiftActivity gift = giftScreen("13800000002");
        View pop = chooseAndSend(gift, 0);
        // Member 2, with 0 gold, gets the shortage notice; confirming it leads to recharge and
        // nothing is charged.
        assertEquals(app.getString(R.string.gold_coin_less), text(pop, R.id.pop_message_tv));
        assertTrue(pop.findViewById(R.id.delete_tv).performClick());
        assertStarted(GoldRechargeActivity.class, nextStarted());
        assertEquals(0, SqlUtil.getUser().getGoldCoin());
    }

    @Test
    public void giftsOpenedOfflineStopRefreshing() {
        login("13800000001");
        offline();
        // Opened offline with only userId, the screen's catalogue load fails: the no-network toast
        // shows and the refresh stops.
        SendGiftActivity gift = open(SendGiftActivity.class, new Intent(app, SendGiftActivity.class).putExtra("userId", 3));
        assertToast(app.getString(R.string.no_net_hint));
        assertRefreshEnded(gift.getWindow().getDecorView());
    }

    @Test
    public void sentGiftsLoadNextPageAfterOfflineTry() {
        SendGiftActivity gift = giftScreen("13800000001");
        // Six 10-gold gifts to Lily: 500 minus 60 leaves 440.
        for (int i = 0; i < 6; i++) {
            assertTrue(chooseAndSend(gift, 0).findViewById(R.id.delete_tv).performClick());
        }
        idleUntil(() -> SqlUtil.getUser().getGoldCoin() == 440); // 7 sent gifts: two pages of 6
        GiftCenterActivity center = open(GiftCenterActivity.class);
        GridView grid = center.findViewById(R.id.gridview);
        // The received tab holds a single gift.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        center.findViewById(R.id.radio_02).performClick();
        // The sent tab's first page holds six gifts.
        idleUntil(() -> grid.getAdapter().getCount() == 6);
        offline();
        pullUp(center.getWindow().getDecorView());
        assertToast(app.getString(R.string.no_net_hint));
        // With the network off the next-page request fails, and load-more must end so that a later
        // pull can try again.
        assertLoadMoreEnded(center.getWindow().getDecorView());
        online();
        pullUp(center.getWindow().getDecorView());
        idleUntil(() -> grid.getAdapter().getCount() == 7);
        assertEquals(7, grid.getAdapter().getCount());
    }

    @Test
    public void myGiftsFromMineTab() {
        login("13800000001");
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.rb_4);
        idle();
        assertTrue(main.fragments.get(3).getView().findViewById(R.id.gift_layout).performClick());
        Intent intent = nextStarted();
        assertStarted(GiftCenterActivity.class, intent);
        GiftCenterActivity center = open(GiftCenterActivity.class, intent);
        GridView grid = center.findViewById(R.id.gridview);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        // The single received gift shows the sender's name, Lily, in place of a price.
        assertEquals("Lily", text(grid.getAdapter().getView(0, null, grid), R.id.name_tv));
        ImageView cover = grid.getAdapter().getView(0, null, grid).findViewById(R.id.cover_iv);
        idle();
        // the resized, rounded cover stays: no second loader replaces it
        assertEquals(cover.getLayoutParams().width, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        center.findViewById(R.id.radio_02).performClick();
        // The sent tab lists gifts by price, and the first is 10g.
        idleUntil(() -> "10g".equals(text(grid.getAdapter().getView(0, null, grid), R.id.name_tv)));
        assertEquals("10g", text(grid.getAdapter().getView(0, null, grid), R.id.name_tv));
    }
}
