/*
 * Wraps an in-app billing helper in a lazily created shared instance that buys and restores
 * consumable in-app products and reports each outcome to native code. startService must run first:
 * it builds the helper and, once asynchronous setup succeeds, registers a broadcast receiver;
 * disposeService undoes both. A purchase runs purchaseProduct, then the activity result forwarded
 * through handleActivityResult, mPurchaseFinishedListener, and consumption in
 * mConsumeFinishedListener, which calls jniOnResponsePurchaseSuccess. A restore runs
 * restorePurchases, mGotInventoryListener, retryConsumeAsync and mRestoreFinishedListener, which
 * calls jniOnResponseRestorePurchaseSuccess. failPurchase and failRestore show a dialog and send
 * the matching native call with three empty strings.
 */
package com.alsavik.mm.sng.tuna.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.android.vending.billing.util.IabBroadcastReceiver;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.alsavik.mm.sng.tuna.widget.Widget;
import com.alsavik.mm.sng.tuna_jp.R;
import com.alsavik.mm.sng.tuna_jp.Tuna;

import java.util.ArrayList;
import java.util.List;

public class PaymentService
{
    static final String TAG = "PaymentService";
    /**
     * Request code given to launchPurchaseFlow; the helper matches returning activity results
     * against it, so a result with any other code is left to the caller.
     */
    static final int RC_REQUEST = 10001;
    /**
     * Shared instance, created on the first getInstance call.
     */
    static PaymentService paymentService = null;
    IabHelper mHelper;
    IabBroadcastReceiver mBroadcastReceiver;
    Context context;
    /**
     * Restorable purchases from the last inventory query, consumed one at a time from the head by
     * retryConsumeAsync.
     */
    List<Purchase> ownedPurchases = new ArrayList<Purchase>();

    public PaymentService()
    {
        paymentService = null;
    }

    public static PaymentService getInstance()
    {
        if (null == paymentService)
        {
            paymentService = new PaymentService();
        }

        return paymentService;
    }

    /**
     * The stored context must be an Activity, because purchaseProduct casts it to one.
     */
    public void startService(Context _context)
    {
        context = _context;

        mHelper = new IabHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // Setup is asynchronous, so the receiver is registered only when a successful result
        // arrives; a failed setup registers nothing.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
            {
                public void onIabSetupFinished(IabResult result)
                {
                    if (result == null)  {  return; }
                    if (!result.isSuccess()) { Log.e(TAG, "Failed to start");  return;  }
                    // disposeService may have cleared the helper before this callback arrives.
                    if (mHelper == null) { return; }
                    Log.i(TAG, "Service started");

                    // Register for broadcast messages about updated purchases once the helper is set up.
                    if (context != null)
                    {
                        mBroadcastReceiver = new IabBroadcastReceiver(new PaymentIabBroadcastListener());
                        IntentFilter broadcastFilter = new IntentFilter(IabBroadcastReceiver.ACTION);
                        context.registerReceiver(mBroadcastReceiver, broadcastFilter);
                    }
                }
            });
    }

    /**
     * The receiver is unregistered before the helper is disposed, and mHelper is set to null so
     * every listener's null check turns late callbacks into no-ops.
     */
    public void disposeService()
    {
        if (context != null)
        {
            if (mBroadcastReceiver != null)
            {
                context.unregisterReceiver(mBroadcastReceiver);
            }
        }

        if (mHelper != null)
        {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }

        Log.i(TAG, "Service disposed");
    }

    /**
     * Returns true only when the helper recognised and handled the result of its own purchase
     * flow; false when the service isn't started or has been disposed, so the caller handles the
     * result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (mHelper == null)
        {
            return false;
        }

        if (mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // Launch purchase flow
    public void purchaseProduct(String productId)
    {
        // Any missing precondition returns silently, with no dialog and no native callback.
        if (mHelper == null) { return; }
        if (context == null) { return; }
        if (productId == null) { return; }
        if (mPurchaseFinishedListener == null) { return; }

        Log.i(TAG, "Try to purchase: " + productId);

        Activity activity = (Activity) context;
        try
        {
            // The developer payload is passed as an empty string.
            mHelper.launchPurchaseFlow(activity, productId, RC_REQUEST, mPurchaseFinishedListener, "");
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            // The flow is not launched, so no callback reaches native code for this attempt.
            Log.d(TAG, "Error launching purchase flow. Another async operation in progress.");
        }
    }

    public void restorePurchases()
    {
        // Requires Tuna.APP_CONTEXT to be a Tuna activity; the inventory query is started on its
        // UI thread.
        Tuna activity = (Tuna) Tuna.APP_CONTEXT;

        activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (null == mGotInventoryListener) { return; }
                    if (mHelper == null) { return; }
                    try
                    {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                    catch (IabHelper.IabAsyncInProgressException e)
                    {
                        Log.d(TAG, "Error querying. Another async operation in progress.");
                    }
                }
            });
    }

    // Listener that's called when we finish querying the items we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            if (mHelper == null) { return; }
            if (result == null) { return; }
            if (inventory == null) { return; }
            if (result.isFailure()) { return; }

            // Cleared first so that a repeated restore doesn't keep entries from the previous
            // query.
            ownedPurchases.clear();
            // Only in-app item SKUs are collected; other item types in the inventory are ignored.
            for (String productId : inventory.getAllOwnedSkus(IabHelper.ITEM_TYPE_INAPP))
            {
                Purchase purchase = inventory.getPurchase(productId);
                if (purchase != null && verifyDeveloperPayload(purchase))
                {
                    ownedPurchases.add(purchase);
                }
            }

            // With nothing to restore, native code gets the same three empty strings that
            // failRestore sends.
            if (ownedPurchases.isEmpty())
            {
                // if empty purchase
                jniOnResponseRestorePurchaseSuccess("", "", "");
            }
            else
            {
                retryConsumeAsync();
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (mHelper == null) { return; }
            // A null result with a non-null purchase is still consumed, as if it had succeeded.
            if (result == null)
            {
                if (purchase == null) { return; }

                try
                {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    Log.d(TAG, "Error consuming. Another async operation in progress.");
                }
                return;
            }
            if (result.isFailure())
            {
                Log.e(TAG, "Failed to purchase");
                failPurchase(result.getResponse());
                return;
            }
            // A purchase that fails the payload check is dropped with no consume and no native
            // callback.
            if (!verifyDeveloperPayload(purchase)) { return; }

            Log.i(TAG, "Purchase finished");

            // consume
            try
            {
                // Success is reported to native code only after consumption finishes, in
                // mConsumeFinishedListener.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            catch (IabHelper.IabAsyncInProgressException e)
            {
                Log.d(TAG, "Error consuming. Another async operation in progress.");
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        // Reports a consumed purchase's SKU, original JSON and signature to native code as a
        // completed purchase, or routes the failure code to failPurchase.
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            if (mHelper == null) { return; }
            if (purchase == null) { return; }
            if (result == null) { return; }

            if (result.isSuccess())
            {
                Log.i(TAG, "Consume finished");
                Log.d(TAG, " - getOriginalJson: " + purchase.getOriginalJson());
                Log.d(TAG, " - getSignature: " + purchase.getSignature());

                jniOnResponsePurchaseSuccess(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
            }
            else
            {
                Log.e(TAG, "Failed to consume");
                failPurchase(result.getResponse());
            }
        }
    };

    /**
     * Same steps as mConsumeFinishedListener, but for restored purchases: it reports through the
     * restore native call and routes failures to failRestore.
     */
    IabHelper.OnConsumeFinishedListener mRestoreFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            if (mHelper == null) { return; }
            if (purchase == null) { return; }
            if (result == null) { return; }

            if (result.isSuccess())
            {
                Log.i(TAG, "Consume finished");
                Log.d(TAG, " - getOriginalJson: " + purchase.getOriginalJson());
                Log.d(TAG, " - getSignature: " + purchase.getSignature());

                jniOnResponseRestorePurchaseSuccess(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
            }
            else
            {
                Log.e(TAG, "Failed to consume");
                failRestore(result.getResponse());
            }
        }
    };

    /** Accepts the developer payload of every purchase. */
    boolean verifyDeveloperPayload(Purchase purchase)
    {
        return true;
    }

    /**
     * The user-canceled response code gets the cancel message; every other code gets the generic
     * error message. Native code then receives empty strings.
     */
    public void failPurchase(int response)
    {
        if (response == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) // User canceled purchase
        {
            Widget.getInstance().showPurchaseErrorDialog(R.string.payment_cancel_msg);
        }
        else // purchase error
        {
            Widget.getInstance().showPurchaseErrorDialog(R.string.payment_error_msg);
        }

        jniOnResponsePurchaseSuccess("", "", "");
    }

    public void failRestore(int response)
    {
        if (response == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) // User canceled purchase
        {
            Widget.getInstance().showPurchaseErrorDialog(R.string.payment_cancel_msg);
        }
        else // purchase error
        {
            Widget.getInstance().showPurchaseErrorDialog(R.string.payment_error_msg);
        }

        jniOnResponseRestorePurchaseSuccess("", "", "");
    }

    /**
     * Each call consumes at most the head purchase and removes it even when launching the consume
     * throws; for example, three owned purchases leave two after one call.
     */
    public void retryConsumeAsync()
    {
        if (ownedPurchases.size() > 0)
        {
            Purchase purchase = ownedPurchases.get(0);
            if (purchase != null && verifyDeveloperPayload(purchase))
            {
                try
                {
                    mHelper.consumeAsync(purchase, mRestoreFinishedListener);
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    Log.d(TAG, "Error consuming. Another async operation in progress.");
                }
            }
            ownedPurchases.remove(0);
        }
    }

    public boolean checkPurchased()
    {
        return true;
    }

    /**
     * Implemented in native code; three empty strings mean failure or nothing to report.
     */
    public native void jniOnResponsePurchaseSuccess(String product_id, String purchase_data, String signedData);
    public native void jniOnResponseRestorePurchaseSuccess(String product_id, String purchase_data, String signedData);
}
