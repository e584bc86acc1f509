package com.sollato.tablet.browser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Display;
import android.view.LayoutInflater;

import com.sollato.tablet.R;
import com.sollato.tablet.error.IabHelper;
import com.sollato.tablet.error.Inventory;
import com.sollato.tablet.error.InventoryFinishedListener;
import com.sollato.tablet.error.Product;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.view.IabShopItem;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Process-wide browser state: the application context, exit state, display helpers, and the
 * in-app store (products, what is owned, the purchase flow and its listeners). All of it is used
 * from the main thread.
 */
public class Browser {
    private static final String LOGTAG = "browser";

    /** Request code of the store's purchase screen. */
    private static final int REQUEST_PURCHASE = 10001;

    public static final Product premiumProduct = new Product("pro", R.string.buy_pro_label,
            R.string.buy_pro_desc, R.drawable.ic_profeatures_contents_items_list_prolicense_nor);
    public static final Product folderProduct = new Product("sd_folder", R.string.buy_folder,
            R.string.buy_folder_desc, R.drawable.ic_profeatures_contents_items_list_sdfolder_nor);
    public static final Product firefoxProduct = new Product("firefox_sync", R.string.buy_firefox,
            R.string.buy_firefox_desc, R.drawable.ic_profeatures_contents_items_list_firefox_nor);
    public static final Product floatingTabProduct = new Product("floating_tab",
            R.string.floating_tab, R.string.buy_floating_tab_desc,
            R.drawable.ic_profeatures_contents_items_list_floatingtab_nor);
    public static final Product removeAdsProduct = new Product("remove_ads",
            R.string.pro_remove_ads, R.string.pro_remove_ads_des,
            R.drawable.ic_profeatures_contents_items_list_removeads_nor);
    public static final Product enclipperProduct = new Product("en_clipper",
            R.string.dlg_enclipper_title, R.string.dlg_en_clipper_content,
            R.drawable.ic_profeatures_contents_items_list_webclipper_nor);

    /** MainController's names for premiumProduct and enclipperProduct. */
    public static final Product ITEM_PRO = premiumProduct;
    public static final Product ITEM_EN_CLIPPER = enclipperProduct;

    private static final Product[] PRODUCTS = { premiumProduct, folderProduct, firefoxProduct,
            floatingTabProduct, removeAdsProduct, enclipperProduct };

    /** The features a Pro licence unlocks besides itself. */
    private static final Product[] PRO_FEATURES = { folderProduct, firefoxProduct,
            floatingTabProduct, removeAdsProduct };

    static Context appContext;

    /** 1 while the browser is exiting, when MainController stops the process; otherwise 0. */
    public static int exitingState;

    /** The orientation last applied to the browser activity. */
    public static int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /** Products the store reports as owned, with the features owned ones unlock. */
    static final HashSet<Product> ownedProducts = new HashSet<Product>();

    /** The product the store dialog or the running purchase flow is about. */
    static Product pendingProduct;

    static IabHelper iabHelper;

    /** False when the store answered that billing is unavailable. */
    static boolean iabReady;

    /** Receives the owned items read when billing is set up in initIab. */
    static final InventoryFinishedListener purchaseListener = new InventoryQueryListener();

    /** Activities between initIab and releaseIab; the helper is disposed when none is left. */
    private static int iabUsers;

    private static final ArrayList<DragStateListener> listeners =
            new ArrayList<DragStateListener>();

    private Browser() {
    }

    /**
     * Called when the browser activity is created; sets up billing so ownership is known early.
     */
    public static void init(Activity activity) {
        initIab(activity);
    }

    public static void release(Activity activity) {
        releaseIab(activity);
    }

    public static int displayWidth(Display display) {
        return display.getWidth();
    }

    public static int displayHeight(Display display) {
        return display.getHeight();
    }

    /**
     * One of the Surface.ROTATION_* values.
     */
    public static int displayOrientation(Display display) {
        return display.getRotation();
    }

    /**
     * Starts billing for an activity and reads what is owned. Each call must be matched by
     * releaseIab from the same activity.
     */
    public static void initIab(Activity activity) {
        appContext = activity.getApplicationContext();
        iabUsers++;
        if (iabHelper == null) {
            iabHelper = new IabHelper(appContext);
            iabHelper.startSetup(new InAppBillingSetupListener());
        }
    }

    public static void releaseIab(Activity activity) {
        if (iabUsers > 0) {
            iabUsers--;
        }
        if (iabUsers == 0 && iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
            iabReady = false;
        }
    }

    public static boolean isProductOwned(Product product) {
        return ownedProducts.contains(product);
    }

    public static boolean isPurchased(Product product) {
        return isProductOwned(product);
    }

    static void addOwnedProduct(Product product) {
        if (product != null) {
            ownedProducts.add(product);
        }
    }

    /**
     * Brings derived ownership up to date: a Pro licence unlocks every feature in PRO_FEATURES.
     */
    static void updateIabState() {
        if (ownedProducts.contains(premiumProduct)) {
            for (Product feature : PRO_FEATURES) {
                ownedProducts.add(feature);
            }
        }
    }

    /**
     * Makes the store's inventory the owned set and tells listeners about each product whose
     * state changed.
     */
    static void processInventory(Inventory inventory) {
        HashSet<Product> before = new HashSet<Product>(ownedProducts);
        ownedProducts.clear();
        for (Product product : PRODUCTS) {
            if (inventory.hasPurchase(product.getSku())) {
                ownedProducts.add(product);
            }
        }
        updateIabState();
        for (Product product : PRODUCTS) {
            boolean owned = ownedProducts.contains(product);
            if (owned != before.contains(product)) {
                notifyProductChanged(product, owned);
            }
        }
    }

    /**
     * Buys product through the store. Without a set-up billing helper it sets one up first,
     * behind a progress dialog, and IabSetupListener goes on from there.
     */
    static void purchaseProduct(Activity activity, Product product) {
        appContext = activity.getApplicationContext();
        pendingProduct = product;
        if (iabHelper != null && iabHelper.isSetupDone()) {
            if (iabHelper.isBusy()) {
                Logger.warn(LOGTAG, "billing is busy, purchase of " + product + " not started");
                return;
            }
            iabHelper.launchPurchaseFlow(activity, product.getSku(), REQUEST_PURCHASE,
                    new PurchaseListener());
            return;
        }

        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.please_wait));
        dialog.setOnCancelListener(new AlertCancelListener());
        dialog.show();
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = new IabHelper(appContext);
        iabHelper.startSetup(new IabSetupListener(dialog, activity, product));
    }

    /**
     * Passes an activity result to the running purchase flow; true when it was the flow's.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public static boolean handleBuyResult(int requestCode, int resultCode, Intent data) {
        return handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the store dialog for product in activity: the item, Buy (BuyClickListener) and
     * Cancel. Closing it without buying reaches the listeners' onShopCancel.
     */
    public static void showStoreDialog(Activity activity, Product product) {
        appContext = activity.getApplicationContext();
        pendingProduct = product;

        IabShopItem item = (IabShopItem) LayoutInflater.from(activity)
                .inflate(R.layout.iab_shop_item, null);
        item.setLabelText(product.getTitleId());
        item.setDescText(product.getDescriptionId());
        item.setImgRes(product.getIconId());
        item.setItemSelected(true);
        if (isProductOwned(product)) {
            item.setPriceText(R.string.iab_have_buy);
        }

        PopupDialog dialog = new PopupDialog(activity);
        DialogParams params = new DialogParams();
        params.title = activity.getString(R.string.shop);
        params.selectedIcon = activity.getResources().getDrawable(R.drawable.ic_popupdialoge_store);
        params.customView = item;
        // PopupDialog takes the positive button's text from message.
        params.message = activity.getString(R.string.buy);
        params.positiveButtonTextId = 2;
        params.positiveClickListener = new BuyClickListener(activity, dialog);
        params.neutralButtonText = activity.getString(android.R.string.cancel);
        params.neutralButtonTextId = 1;
        params.neutralClickListener = new DismissClickListener(dialog);
        params.cancelListener = new DialogCancelListener();
        dialog.setParams(params);
        dialog.show();
    }

    public static void showBuyPro(Activity activity, Product product) {
        showStoreDialog(activity, product);
    }

    public static void addListener(DragStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(DragStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The store dialog was left without buying, or billing could not be used.
     */
    static void notifyIabError() {
        for (DragStateListener listener : new ArrayList<DragStateListener>(listeners)) {
            listener.onShopCancel();
        }
    }

    static void notifyProductChanged(Product product, boolean owned) {
        for (DragStateListener listener : new ArrayList<DragStateListener>(listeners)) {
            listener.onPurchaseStateChanged(product, owned);
        }
    }
}
