// Stand-in for the Google Play in-app billing helper (IabHelper): answers unpaid; only a purchase a test records is owned or bought.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Setup, inventory queries and consumption answer on the main looper (posted, as the real helper
 * answers asynchronously). A purchase flow starts the Play Store purchase screen Intent for result;
 * its answer arrives through handleActivityResult: RESULT_CANCELED is a user cancel, RESULT_OK is a
 * purchase only when a test recorded one for that SKU, anything else is an error.
 */
public class IabHelper
{
    static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /** The purchase screen Intent launchPurchaseFlow starts (package com.android.vending). */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";
    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_ITEM_TYPE = "itemType";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public IabAsyncInProgressException(String message)
        {
            super(message);
        }
    }

    /** Purchases owned on this device, by SKU. Only recordPurchaseForTest adds to it. */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<String, Purchase>();

    /** For tests only: makes purchase owned, and the answer a purchase flow of its SKU gets on RESULT_OK. */
    public static void recordPurchaseForTest(Purchase purchase)
    {
        if (purchase == null)
        {
            return;
        }
        synchronized (OWNED)
        {
            OWNED.put(purchase.getSku(), purchase);
        }
    }

    /** For tests only: forgets every recorded purchase. */
    public static void clearPurchasesForTest()
    {
        synchronized (OWNED)
        {
            OWNED.clear();
        }
    }

    private final String mSignatureBase64;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    private boolean mDisposeAfterAsync = false;
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    private int mRequestCode;
    private String mPurchasingSku;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /** The key is kept as given; nothing is verified with it. */
    public IabHelper(Context context, String base64PublicKey)
    {
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        // The real helper binds the Play billing service and throws IllegalStateException when
        // disposed or already set up; this stub binds nothing and posts success, even on a
        // repeated call.
        mMainHandler.post(new Runnable()
        {
            public void run()
            {
                IabResult result;
                if (mDisposed)
                {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IabHelper was disposed of.");
                }
                else
                {
                    mSetupDone = true;
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
                }
                Log.d(TAG, "Setup finished: " + result);
                if (listener != null)
                {
                    listener.onIabSetupFinished(result);
                }
            }
        });
    }

    public void disposeWhenFinished()
    {
        if (mAsyncInProgress)
        {
            mDisposeAfterAsync = true;
        }
        else
        {
            dispose();
        }
    }

    private void dispose()
    {
        // The real helper also unbinds the billing service here.
        mSetupDone = false;
        mDisposed = true;
        mPurchaseListener = null;
        mPurchasingSku = null;
        mPurchasingItemType = null;
        Log.d(TAG, "Disposed.");
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException
    {
        // The real helper throws IllegalStateException when disposed or not set up, and gets its
        // purchase screen from the billing service; this stub reports to the listener and starts a
        // plain Intent.
        IabResult notReady = checkReady();
        if (notReady != null)
        {
            if (listener != null)
            {
                listener.onIabPurchaseFinished(notReady, null);
            }
            return;
        }
        flagStartAsync("launchPurchaseFlow");

        Intent purchaseIntent = new Intent(ACTION_PURCHASE);
        purchaseIntent.setPackage(PLAY_STORE_PACKAGE);
        purchaseIntent.putExtra(EXTRA_SKU, sku);
        purchaseIntent.putExtra(EXTRA_ITEM_TYPE, ITEM_TYPE_INAPP);
        purchaseIntent.putExtra(EXTRA_DEVELOPER_PAYLOAD, extraData == null ? "" : extraData);

        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchasingItemType = ITEM_TYPE_INAPP;
        mPurchaseListener = listener;
        try
        {
            act.startActivityForResult(purchaseIntent, requestCode);
        }
        catch (ActivityNotFoundException e)
        {
            mPurchaseListener = null;
            mPurchasingSku = null;
            flagEndAsync();
            if (listener != null)
            {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "No Play Store purchase screen: " + e.getMessage()), null);
            }
        }
    }

    /** True when requestCode is the one of the pending purchase flow; its listener then gets the result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != mRequestCode || mPurchasingSku == null)
        {
            return false;
        }
        // Unlike the real helper, data is never read: no response code, purchase JSON or
        // signature, so nothing is verified.
        String sku = mPurchasingSku;
        String itemType = mPurchasingItemType;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchasingSku = null;
        mPurchasingItemType = null;
        mPurchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_CANCELED)
        {
            // The real helper reports a cancel as IABHELPER_USER_CANCELLED (-1005), not code 1.
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        }
        else if (resultCode == Activity.RESULT_OK)
        {
            synchronized (OWNED)
            {
                purchase = OWNED.get(sku);
            }
            if (purchase != null && itemType.equals(purchase.getItemType()))
            {
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            }
            else
            {
                purchase = null;
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "No purchase of " + sku + " was made.");
            }
        }
        else
        {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response: " + resultCode);
        }
        Log.d(TAG, "Purchase of " + sku + " finished: " + result);

        flagEndAsync();
        if (listener != null)
        {
            listener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException
    {
        final IabResult notReady = checkReady();
        if (notReady != null)
        {
            // The real helper throws IllegalStateException here, as in consumeAsync; this stub
            // posts the failure to the listener.
            mMainHandler.post(new Runnable()
            {
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onQueryInventoryFinished(notReady, null);
                    }
                }
            });
            return;
        }
        flagStartAsync("refresh inventory");
        mMainHandler.post(new Runnable()
        {
            public void run()
            {
                List<Purchase> owned;
                synchronized (OWNED)
                {
                    // Only test-recorded purchases appear; the real helper queries the billing
                    // service on a background thread.
                    owned = new ArrayList<Purchase>(OWNED.values());
                }
                Inventory inventory = new Inventory(owned);
                flagEndAsync();
                if (!mDisposed && listener != null)
                {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException
    {
        final IabResult notReady = checkReady();
        if (notReady != null)
        {
            mMainHandler.post(new Runnable()
            {
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onConsumeFinished(purchase, notReady);
                    }
                }
            });
            return;
        }
        flagStartAsync("consume");
        mMainHandler.post(new Runnable()
        {
            public void run()
            {
                IabResult result = consume(purchase);
                flagEndAsync();
                if (!mDisposed && listener != null)
                {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    private IabResult consume(Purchase purchase)
    {
        if (purchase == null)
        {
            return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "No purchase to consume.");
        }
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType()))
        {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        synchronized (OWNED)
        {
            Purchase owned = OWNED.get(purchase.getSku());
            // The real helper consumes by purchase token through the billing service; this stub
            // only matches the whole JSON against the recorded purchase.
            if (owned == null || !owned.getOriginalJson().equals(purchase.getOriginalJson()))
            {
                return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
            }
            OWNED.remove(purchase.getSku());
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
    }

    /** Null when the helper can take a request, else the failure to report. */
    private IabResult checkReady()
    {
        if (mDisposed)
        {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IabHelper was disposed of.");
        }
        if (!mSetupDone)
        {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is not set up.");
        }
        return null;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException
    {
        if (mAsyncInProgress)
        {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    private void flagEndAsync()
    {
        mAsyncOperation = "";
        mAsyncInProgress = false;
        if (mDisposeAfterAsync)
        {
            mDisposeAfterAsync = false;
            dispose();
        }
    }
}
