/*
 * Covers the sticker pack shop for test members: buying with gold, the free path for a member with
 * a crown, the recharge offer when gold runs short, giving a pack to a recent contact, and
 * downloading owned packs again. Downloaded packs land under Constants.EMOJ_PATH, which is wiped
 * before and after every test so gif counts start from nothing. The helpers wait for the shop's
 * four packs, read the latest popup and count a pack's gif files. Gold checks read the stored user
 * through SqlUtil: member 1 goes from 500 to 450 after a 50-gold pack, and member 3 stays at 300
 * on the free path.
 */
package com.ralvoza.babyhey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralvoza.babyhey.ui.ChatActivity;
import com.ralvoza.babyhey.ui.EmojDetailActivity;
import com.ralvoza.babyhey.ui.EmojPackageActivity;
import com.ralvoza.babyhey.ui.GoldRechargeActivity;
import com.ralvoza.babyhey.ui.LoginActivity;
import com.ralvoza.babyhey.ui.MainActivity;
import com.ralvoza.babyhey.ui.MyEmojActivity;
import com.ralvoza.babyhey.ui.RecentContectListActivity;
import com.ralvoza.babyhey.ui.VipCenterActivity;
import com.ralvoza.babyhey.utils.Constants;
import com.ralvoza.babyhey.utils.SqlUtil;
import com.tencent.TIMConversationType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

/** The sticker shop (buy, crown free path, download), giving a pack to a contact, my packs. */
public class EmojiTest extends AppTestBase {

    /**
     * Running on both sides keeps a pack downloaded in one test from raising another test's gif
     * count.
     */
    @Before
    @After
    public void clearPacks() {
        delete(new File(Constants.EMOJ_PATH));
    }

    /**
     * Deletes children depth-first so each directory is empty before its own delete; listFiles
     * gives null for a plain file or a missing path, so those are deleted directly and a missing
     * root is passed over.
     */
    private static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File c : files) delete(c);
        f.delete();
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        return list.getAdapter().getView(position, null, list);
    }

    private EmojPackageActivity shop() {
        EmojPackageActivity shop = open(EmojPackageActivity.class);
        ListView list = shop.findViewById(R.id.listview);
        // The shop is ready only once all four packs have loaded.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        return shop;
    }

    private View popup() {
        // Takes the most recent popup the application has shown, so it must be called right after
        // the tap that opens it.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static int gifs(String pack) {
        // Counts only the .gif files in the pack's folder; the folder must already exist, since
        // File.list gives null for a missing directory.
        return new File(Constants.EMOJ_PATH, pack).list((d, n) -> n.endsWith(".gif")).length;
    }

    @Test
    public void crownGetsFreePackFromMineTabAndItIsUnzipped() {
        login("13800000003");
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.rb_4);
        idle();
        // Index 3 is the fragment of the fourth tab, the one rb_4 selects.
        assertTrue(main.fragments.get(3).getView().findViewById(R.id.vip_layout).performClick());
        Intent intent = nextStarted();
        assertStarted(VipCenterActivity.class, intent);
        tap(open(VipCenterActivity.class, intent), R.id.emoj_package_layout);
        intent = nextStarted();
        assertStarted(EmojPackageActivity.class, intent);
        EmojPackageActivity shop = open(EmojPackageActivity.class, intent);
        ListView list = shop.findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("love_hearts", text(row(shop, 2), R.id.name));
        // Only the crown-free pack in row 2 shows the crown hint; other rows keep it INVISIBLE, so
        // the layout still reserves its space.
        assertEquals(View.VISIBLE, row(shop, 2).findViewById(R.id.crown_hint_tv).getVisibility());
        assertEquals(View.INVISIBLE, row(shop, 1).findViewById(R.id.crown_hint_tv).getVisibility());
        assertTrue(row(shop, 2).findViewById(R.id.buy).performClick());
        idle();
        // For this crown member the price in the prompt is 0.
        assertEquals(app.getString(R.string.buy_emoj_hint, "0"), text(popup(), R.id.pop_message_tv));
        assertTrue(popup().findViewById(R.id.delete_tv).performClick());
        assertToast("下载成功");
        // Confirming downloads and unzips the pack: the folder holds four gifs and the balance
        // stays at 300.
        assertEquals(4, gifs("love_hearts"));
        assertEquals(300, SqlUtil.getUser().getGoldCoin());
        // The button label changes later, so a freshly built row is polled until it reads already
        // bought.
        idleUntil(() -> app.getString(R.string.already_buy).equals(text(row(shop, 2), R.id.buy)));
        assertEquals(app.getString(R.string.already_buy), text(row(shop, 2), R.id.buy));
    }

    @Test
    public void buyingWithGoldDebitsIt() {
        login("13800000001");
        EmojPackageActivity shop = shop();
        assertTrue(row(shop, 1).findViewById(R.id.buy).performClick());
        idle();
        // Row 1 costs 50 for this member, and confirming takes the balance from 500 to 450.
        assertEquals(app.getString(R.string.buy_emoj_hint, "50"), text(popup(), R.id.pop_message_tv));
        assertTrue(popup().findViewById(R.id.delete_tv).performClick());
        assertToast("下载成功");
        assertEquals(450, SqlUtil.getUser().getGoldCoin());
        assertEquals(6, gifs("lucky_dog"));
    }

    @Test
    public void tooLittleGoldOffersRecharge() {
        login("13800000002");
        // Member 2 has too little gold for row 1, so the prompt shows the shortage message instead
        // of a price.
        assertTrue(row(shop(), 1).findViewById(R.id.buy).performClick());
        idle();
        assertEquals(app.getString(R.string.gold_coin_less), text(popup(), R.id.pop_message_tv));
        assertTrue(popup().findViewById(R.id.delete_tv).performClick());
        assertStarted(GoldRechargeActivity.class, nextStarted());
    }

    @Test
    public void shopOpenedOfflineStopsRefreshing() {
        login("13800000001");
        // The network is cut before the shop opens, so its first load fails: the no-network toast
        // shows and the pull-to-refresh indicator must stop.
        offline();
        EmojPackageActivity shop = open(EmojPackageActivity.class);
        assertToast(app.getString(R.string.no_net_hint));
        assertRefreshEnded(shop.getWindow().getDecorView());
    }

    @Test
    public void myPacksWithoutLoginGoToLogin() {
        MyEmojActivity mine = open(MyEmojActivity.class);
        // Without a login, the screen finishes itself at once and starts the login screen.
        assertTrue(mine.isFinishing());
        assertStarted(LoginActivity.class, nextStarted());
    }

    @Test
    public void boughtPackSaysAlreadyBought() {
        login("13800000001");
        EmojPackageActivity shop = shop();
        // Member 1 already owns the pack in row 0; its button says so, and a tap only shows a
        // toast, with no purchase popup.
        assertEquals(app.getString(R.string.already_buy), text(row(shop, 0), R.id.buy));
        assertTrue(row(shop, 0).findViewById(R.id.buy).performClick());
        assertToast(app.getString(R.string.emoj_already_buy));
    }

    @Test
    public void givePackToRecentContact() {
        login("13800000001");
        Intent chat = new Intent(app, ChatActivity.class).putExtra("identify", "babyhey_3").putExtra("userId", 3)
                .putExtra("name", "Lily").putExtra("type", TIMConversationType.C2C);
        ChatActivity chatScreen = open(ChatActivity.class, chat);
        // Sending one message makes Lily a recent contact, so the picker has a row to choose.
        type(chatScreen, R.id.input_et, "Hi Lily");
        tap(chatScreen, R.id.send_btn);
        EmojPackageActivity shop = shop();
        // Tapping the pack row itself, not its buy button, opens the detail screen for a result
        // with request code 101.
        assertTrue(row(shop, 1).performClick());
        idle();
        IntentForResult toDetail = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(101, toDetail.requestCode);
        EmojDetailActivity detail = open(EmojDetailActivity.class, toDetail.intent);
        // The detail's send button opens the recent list as a picker, marked by type 1, which also
        // changes its title.
        tap(detail, R.id.send_btn);
        IntentForResult toPicker = shadowOf(detail).getNextStartedActivityForResult();
        assertStarted(RecentContectListActivity.class, toPicker.intent);
        assertEquals(1, toPicker.intent.getIntExtra("type", 0));
        RecentContectListActivity picker = open(RecentContectListActivity.class, toPicker.intent);
        idle();
        assertEquals(app.getString(R.string.chat_pick_title), text(picker.getWindow().getDecorView(), R.id.top_title));
        ListView list = picker.findViewById(R.id.listview);
        assertEquals("Lily", text(row(picker, 0), R.id.name));
        assertTrue(list.performItemClick(row(picker, 0), 0, 0));
        // Picking a row ends the picker with RESULT_OK and puts the chosen conversation's
        // identifier under id.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("babyhey_3", picked.getStringExtra("id"));
        // The picker's result is handed to the detail screen by hand, as the detail would receive
        // it from the picker.
        shadowOf(detail).receiveResult(toPicker.intent, Activity.RESULT_OK, picked);
        assertToast("Sticker pack sent");
        // Giving the pack charges its price, so 500 minus 50 leaves 450.
        assertEquals(450, SqlUtil.getUser().getGoldCoin());
    }

    @Test
    public void myPacksDownloadAgainAndPreview() {
        login("13800000001");
        // The shop's left title button leads to the member's own packs.
        assertTrue(shop().findViewById(R.id.left_tv).performClick());
        Intent intent = nextStarted();
        assertStarted(MyEmojActivity.class, intent);
        MyEmojActivity mine = open(MyEmojActivity.class, intent);
        ListView list = mine.findViewById(R.id.listview);
        // Member 1 owns one pack, happy_cat, and it shows a download button because clearPacks
        // emptied the folder.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("happy_cat", text(row(mine, 0), R.id.name));
        View buy = row(mine, 0).findViewById(R.id.buy);
        assertEquals(app.getString(R.string.download), ((android.widget.TextView) buy).getText().toString());
        assertTrue(buy.performClick());
        assertToast("下载成功");
        // After the download the folder holds eight gifs, and a freshly built row hides the
        // download button.
        assertEquals(8, gifs("happy_cat"));
        assertEquals(View.GONE, row(mine, 0).findViewById(R.id.buy).getVisibility());
        assertTrue(row(mine, 0).performClick());
        intent = nextStarted();
        // Opening a pack from my packs passes type 1, and the detail screen then hides its bottom
        // bar.
        assertEquals(1, intent.getIntExtra("type", 0));
        EmojDetailActivity detail = open(EmojDetailActivity.class, intent);
        assertEquals(View.GONE, detail.findViewById(R.id.bottom_layout).getVisibility());
    }
}
