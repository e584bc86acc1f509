package com.sollato.tablet.error;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.sollato.tablet.util.Logger;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Client of the store's in-app billing service (API version 3, one-time items). One operation
 * runs at a time: queryInventoryAsync and launchPurchaseFlow throw IllegalStateException before
 * setup is done or while another operation is running. What is owned comes only from the store's
 * answers.
 */
public class IabHelper {
    private static final String LOGTAG = "iabhelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    private static final int RESPONSE_OK = 0;
    // The helper's own failure codes; the store's are 0 or above.
    private static final int RESULT_BAD_RESPONSE = -1002;
    private static final int RESULT_VERIFICATION_FAILED = -1003;
    private static final int RESULT_SEND_INTENT_FAILED = -1004;
    private static final int RESULT_USER_CANCELLED = -1005;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean busy;

    // The purchase waiting for the store screen's activity result; listener null when none is.
    private int purchaseRequestCode;
    private String purchaseSku;
    private PurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Asks the store whether it sells in-app items to this app. The listener is called on the
     * main thread after this returns.
     */
    public void startSetup(final SetupFinishedListener listener) {
        int response = InAppBillingService.isBillingSupported(API_VERSION,
                context.getPackageName(), ITEM_TYPE_INAPP);
        setupDone = response == RESPONSE_OK;
        final ErrorInfo result = new ErrorInfo(response,
                setupDone ? "Setup successful." : "Billing v3 is not supported.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(result);
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Reads the owned items from the store on a worker thread; the listener gets them on the main
     * thread.
     */
    public void queryInventoryAsync(final InventoryFinishedListener listener) {
        startOperation("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                final ErrorInfo result = readPurchases(inventory);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                        listener.onQueryInventoryFinished(result,
                                result.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the store's purchase screen for sku; its result must be passed to
     * handleActivityResult. When the store gives no screen, the listener hears the store's
     * answer at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseFinishedListener listener) {
        startOperation("launchPurchaseFlow");
        Bundle buy = InAppBillingService.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                ITEM_TYPE_INAPP);
        int response = buy.getInt(RESPONSE_CODE);
        PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
        if (response != RESPONSE_OK || buyIntent == null) {
            busy = false;
            listener.onIabPurchaseFinished(new ErrorInfo(response, "Unable to buy " + sku), null);
            return;
        }

        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchaseListener = listener;
        try {
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Logger.error(LOGTAG, "can't open the purchase screen", e);
            finishPurchase(new ErrorInfo(RESULT_SEND_INTENT_FAILED, "Failed to send intent."),
                    null);
        }
    }

    /**
     * Ends a waiting purchase flow with the store screen's result. A purchase counts only when the
     * store then lists the item as owned. Returns false for results of other requests.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }

        if (resultCode != Activity.RESULT_OK || data == null) {
            finishPurchase(new ErrorInfo(RESULT_USER_CANCELLED, "Purchase cancelled."), null);
            return true;
        }
        int response = data.getIntExtra(RESPONSE_CODE, RESPONSE_OK);
        if (response != RESPONSE_OK) {
            finishPurchase(new ErrorInfo(response, "Purchase failed."), null);
            return true;
        }

        Inventory inventory = new Inventory();
        ErrorInfo result = readPurchases(inventory);
        Purchase purchase = inventory.getPurchase(purchaseSku);
        if (result.isSuccess() && purchase == null) {
            result = new ErrorInfo(RESULT_VERIFICATION_FAILED,
                    "The store does not list " + purchaseSku + " as owned.");
        }
        finishPurchase(result, purchase);
        return true;
    }

    /**
     * Stops using the store; a waiting purchase flow is dropped. The helper can't be used after
     * this.
     */
    public void dispose() {
        setupDone = false;
        purchaseListener = null;
    }

    private void startOperation(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing is not set up; can't " + operation);
        }
        if (busy) {
            throw new IllegalStateException("Another billing operation runs; can't " + operation);
        }
        busy = true;
    }

    private void finishPurchase(ErrorInfo result, Purchase purchase) {
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        busy = false;
        listener.onIabPurchaseFinished(result, purchase);
    }

    private ErrorInfo readPurchases(Inventory inventory) {
        Bundle owned = InAppBillingService.getPurchases(API_VERSION, context.getPackageName(),
                ITEM_TYPE_INAPP);
        int response = owned.getInt(RESPONSE_CODE);
        if (response != RESPONSE_OK) {
            return new ErrorInfo(response, "Error reading owned items.");
        }
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        try {
            if (data != null) {
                for (String purchaseData : data) {
                    inventory.addPurchase(new Purchase(purchaseData));
                }
            }
        } catch (JSONException e) {
            Logger.error(LOGTAG, "bad purchase data", e);
            return new ErrorInfo(RESULT_BAD_RESPONSE, "Bad purchase data from the store.");
        }
        return new ErrorInfo(RESPONSE_OK, "Inventory read.");
    }
}
