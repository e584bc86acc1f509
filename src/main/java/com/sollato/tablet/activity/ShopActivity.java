/*
 * Hosts a store purchase dialog and nothing else. It picks a product from the iab_index extra,
 * registers with Browser for purchase callbacks, shows the dialog, and finishes on cancel or on
 * any purchase outcome, successful or not. It unregisters in onDestroy and lets Browser handle
 * activity results first.
 */
package com.sollato.tablet.activity;

import android.content.Intent;
import android.os.Bundle;

import com.sollato.tablet.error.Product;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.DragStateListener;
import com.sollato.tablet.util.Logger;

public class ShopActivity extends BaseActivity implements DragStateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("shopactivity", "on create");
        
        Product item = Browser.premiumProduct;
        Intent intent = getIntent();
        if(intent != null) {
            // A missing extra defaults to 3, the floating-tab product. Values outside 0 to 3, or a
            // null intent, keep the premium product set above.
            int iab_index = intent.getIntExtra("iab_index", 3);
            switch(iab_index) {
                case 0:
                    item = Browser.premiumProduct;
                    break;
                case 1:
                    item = Browser.folderProduct;
                    break;
                case 2:
                    item = Browser.firefoxProduct;
                    break;
                case 3:
                    item = Browser.floatingTabProduct;
                    break;
            }
        }
        
        // Registered before the dialog is shown, so its cancel and purchase callbacks reach this
        // activity.
        Browser.addListener(this);
        Browser.showStoreDialog(this, item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Browser.removeListener(this);
        Logger.info("shopactivity", "on destroy");
    }
    
    @Override
    public void onShopCancel() {
        Logger.debug("shopactivity", "onShopCancel === ");
        finish();
    }

    @Override
    public void onPurchaseStateChanged(Product item, boolean success) {
        Logger.debug("shopactivity", "onBuyItemCompleted item === " + item);
        Logger.debug("shopactivity", "onBuyItemCompleted success === " + success);
        finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Browser.handleActivityResult returns true when it consumed the result; otherwise the
        // default handling runs.
        if (!Browser.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

}
