/*
 * Tests PaymentService's purchase, restore and consume flow over IabHelper, whose owned purchases
 * are seeded with recordPurchaseForTest and cleared before each Tuna is built. buy() starts a
 * purchase, answers the recorded purchase request through Tuna.onActivityResult, then idles the
 * main looper so queued callbacks run before JniLog and the latest alert dialog are read. A
 * purchase reaches the game only when IabHelper owns a matching item. Otherwise an error or cancel
 * dialog appears and the game gets the success callback with empty arguments.
 */
package com.alsavik.mm.sng.tuna.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alsavik.mm.sng.tuna_jp.R;
import com.alsavik.mm.sng.tuna_jp.Tuna;
import com.android.vending.billing.util.IabBroadcastReceiver;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;

import java.util.Arrays;
import java.util.Collections;

import libtuna.JniLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Payments as the game calls PaymentService once Tuna started it; the billing stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentServiceTest {
    /**
     * Purchase JSON whose productId matches the sku passed to purchaseProduct.
     */
    private static final String GEM = "{\"productId\":\"gem\"}";
    private static final String COIN = "{\"productId\":\"coin\"}";
    private ActivityController<Tuna> controller;
    private Tuna tuna;
    private PaymentService payment;

    @Before
    public void setUp() {
        // Owned purchases are kept by IabHelper across tests, so they are cleared before Tuna
        // starts billing.
        IabHelper.clearPurchasesForTest();
        controller = Robolectric.buildActivity(Tuna.class).setup();
        tuna = controller.get();
        payment = PaymentService.getInstance();
        JniLog.clear();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game buys sku; the purchase screen answers resultCode to Tuna.onActivityResult. */
    private void buy(String sku, int resultCode) {
        payment.purchaseProduct(sku);
        ShadowActivity.IntentForResult flow = shadowOf(tuna).getNextStartedActivityForResult();
        assertEquals(PaymentService.RC_REQUEST, flow.requestCode);
        // No data intent is passed; the outcome depends on the result code and on what IabHelper
        // already owns.
        shadowOf(tuna).receiveResult(flow.intent, resultCode, null);
        idle();
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String purchased(String sku, String json) {
        // Expected JniLog entry: sku, purchase JSON and signature, in that order.
        return "PaymentService.jniOnResponsePurchaseSuccess[" + sku + ", " + json + ", sig]";
    }

    private static String restored(String sku, String json) {
        return "PaymentService.jniOnResponseRestorePurchaseSuccess[" + sku + ", " + json + ", sig]";
    }

    private static void own(String json) throws Exception {
        IabHelper.recordPurchaseForTest(new Purchase(IabHelper.ITEM_TYPE_INAPP, json, "sig"));
    }

    @Test
    public void startSetsUpBillingAndRegistersItsReceiver() {
        assertTrue(shadowOf(tuna.getApplication()).hasReceiverForIntent(new Intent(IabBroadcastReceiver.ACTION)));
    }

    @Test
    public void boughtItemIsConsumedAndReachesGame() throws Exception {
        own(GEM);
        buy("gem", Activity.RESULT_OK);
        assertEquals(Collections.singletonList(purchased("gem", GEM)), JniLog.calls());
        assertTrue(payment.checkPurchased());
    }

    @Test
    public void cancelledPurchaseShowsCancelDialog() {
        buy("gem", Activity.RESULT_CANCELED);
        assertEquals(tuna.getString(R.string.payment_cancel_msg), dialogMessage());
        // The failure still reaches the game, as the success callback with three empty strings.
        assertEquals(Collections.singletonList("PaymentService.jniOnResponsePurchaseSuccess[, , ]"), JniLog.calls());
    }

    @Test
    public void unpaidPurchaseShowsErrorDialog() {
        buy("gem", Activity.RESULT_OK);
        assertEquals(tuna.getString(R.string.payment_error_msg), dialogMessage());
        assertEquals(Collections.singletonList("PaymentService.jniOnResponsePurchaseSuccess[, , ]"), JniLog.calls());
    }

    @Test
    public void restoreWithNothingOwnedAnswersEmpty() {
        payment.restorePurchases();
        idle();
        assertEquals(Collections.singletonList("PaymentService.jniOnResponseRestorePurchaseSuccess[, , ]"), JniLog.calls());
    }

    @Test
    public void restoreConsumesOwnedItemsOneRetryAtATime() throws Exception {
        own(GEM);
        own(COIN);
        payment.restorePurchases();
        // Only the first owned item is restored now; the next one waits for retryConsumeAsync.
        idle();
        assertEquals(Collections.singletonList(restored("gem", GEM)), JniLog.calls());
        // Each retry consumes one more owned item, in the order the items were recorded.
        payment.retryConsumeAsync();
        idle();
        assertEquals(Arrays.asList(restored("gem", GEM), restored("coin", COIN)), JniLog.calls());
    }

    @Test
    public void retryOfItemNoLongerOwnedShowsErrorDialog() throws Exception {
        own(GEM);
        own(COIN);
        payment.restorePurchases();
        idle();
        // Buying coin consumes it, so the pending retry finds it no longer owned.
        buy("coin", Activity.RESULT_OK);
        JniLog.clear();
        payment.retryConsumeAsync();
        idle();
        assertEquals(tuna.getString(R.string.payment_error_msg), dialogMessage());
        assertEquals(Collections.singletonList("PaymentService.jniOnResponseRestorePurchaseSuccess[, , ]"), JniLog.calls());
    }

    @Test
    public void destroyDisposesBilling() {
        controller.pause().stop().destroy();
        // Destroy unregisters the billing receiver, and a later purchase starts no purchase flow.
        assertFalse(shadowOf(tuna.getApplication()).hasReceiverForIntent(new Intent(IabBroadcastReceiver.ACTION)));
        payment.purchaseProduct("gem");
        assertNull(shadowOf(tuna).getNextStartedActivityForResult());
    }
}
