/*
 * Each test logs in a stored phone account and opens a VIP or gold screen, and the offer tests
 * follow a tap to the PayPal page through activity results. firstOffer holds the shared steps:
 * wait for the offer list, check the first row's price text, tap its button and return the intent
 * started for a result. The tests then check that intent's URL and extras, and that no payment
 * reaches the stored user.
 */
package com.ralvoza.babyhey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralvoza.babyhey.bean.UserBean;
import com.ralvoza.babyhey.ui.GoldRechargeActivity;
import com.ralvoza.babyhey.ui.MainActivity;
import com.ralvoza.babyhey.ui.PaypalWebActivity;
import com.ralvoza.babyhey.ui.VipCenterActivity;
import com.ralvoza.babyhey.ui.VipUpdateActivity;
import com.ralvoza.babyhey.utils.SqlUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The VIP centre's Google Play gate, VIP and gold offers, and the PayPal page (unpaid). */
public class VipTest extends AppTestBase {

    /** Opens an offers screen, waits for its 3 offers and taps the first one's button; answers the payment start. */
    private IntentForResult firstOffer(Activity offers, String price) {
        ListView list = offers.findViewById(R.id.listview);
        // The adapter is set after the screen opens, so the rows are counted only once it exists.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 is built straight from the adapter, and its price text is compared whole, e.g. "1"
        // + vip_update_price + "9.99" for the VIP offer.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(price, text(row, R.id.price_tv));
        // performClick returns true only when a click listener ran, so this also proves the button
        // has one.
        assertTrue(row.findViewById(R.id.right_tv).performClick());
        idle();
        IntentForResult pay = shadowOf(offers).getNextStartedActivityForResult();
        assertStarted(PaypalWebActivity.class, pay.intent);
        // Request code 1 is the one expected for payment; the returned IntentForResult lets the
        // caller route the PayPal result back.
        assertEquals(1, pay.requestCode);
        return pay;
    }

    @Test
    public void vipCentreStaysBehindGooglePlay() {
        login("13800000001");
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.rb_4);
        idle();
        // fragments.get(3) is the fourth tab's fragment, which has a view once rb_4 is tapped and
        // the loop idles.
        assertTrue(main.fragments.get(3).getView().findViewById(R.id.vip_layout).performClick());
        Intent intent = nextStarted();
        assertStarted(VipCenterActivity.class, intent);
        VipCenterActivity centre = open(VipCenterActivity.class, intent);
        // Without Google Play services both entries must only show the hint; the final null check
        // proves neither started an activity.
        tap(centre, R.id.vip_update_layout);
        assertToast(app.getString(R.string.no_google_service));
        ShadowToast.reset();
        tap(centre, R.id.gold_recharge_layout);
        assertToast(app.getString(R.string.no_google_service));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void vipOfferGoesToPaymentWhichStaysUnpaid() {
        UserBean before = login("13800000002");
        VipUpdateActivity vip = open(VipUpdateActivity.class);
        IntentForResult pay = firstOffer(vip, "1" + app.getString(R.string.vip_update_price) + "9.99");
        String url = pay.intent.getStringExtra("url");
        // Passing url as the message shows the actual address on failure; offer 901 at 9.99 must
        // appear in both the path and the extras.
        assertTrue(url, url.endsWith("/babyhey/paypal/pay/901.html"));
        assertEquals("901", pay.intent.getStringExtra("goodId"));
        assertEquals("9.99", pay.intent.getStringExtra("totalAmount"));

        PaypalWebActivity web = open(PaypalWebActivity.class, pay.intent);
        WebView page = web.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The simulated page-load callbacks drive the web view client as a finished load would.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        idle();
        assertFalse(web.isFinishing()); // no return from an unpaid order
        tap(web, R.id.back_iv);
        assertTrue(web.isFinishing());
        // Back must finish with RESULT_CANCELED, which is then handed to the VIP screen by hand.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        shadowOf(vip).receiveResult(pay.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        idle();
        UserBean after = SqlUtil.getUser();
        // Grade 0, the unchanged end date and no success toast show that the cancelled payment did
        // not upgrade the user.
        assertEquals(0, after.getGrade());
        assertEquals(before.getEndDate(), after.getEndDate());
        assertFalse(app.getString(R.string.pay_success_hint).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void goldOffersOpenPayment() {
        login("13800000002");
        GoldRechargeActivity gold = open(GoldRechargeActivity.class);
        ListView list = gold.findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter() != null);
        // The gold rows' button must read recharge; offer 911 at 0.99 for 100 gold opens payment
        // while the coin count stays 0.
        assertEquals(app.getString(R.string.recharge),
                text(list.getAdapter().getView(0, null, list), R.id.right_tv));
        IntentForResult pay = firstOffer(gold, "100" + app.getString(R.string.gold_recharge_price) + "0.99");
        assertTrue(pay.intent.getStringExtra("url").endsWith("/babyhey/paypal/pay/911.html"));
        assertEquals(0, SqlUtil.getUser().getGoldCoin());
    }
}
