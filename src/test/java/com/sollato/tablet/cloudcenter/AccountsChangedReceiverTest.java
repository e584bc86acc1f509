/*
 * Sends the account-change broadcast twice. The saved drive account should stay while the matching
 * device account exists and be cleared once that account is removed. app, USER, accounts and
 * account come from DriveTestBase.
 */
package com.sollato.tablet.cloudcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.AccountManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class AccountsChangedReceiverTest extends DriveTestBase {

    private void accountsChanged() {
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theDriveAccountIsForgottenOnlyWhenTheDeviceAccountIsGone() {
        DataService.saveAccount(app, USER);
        accountsChanged();
        assertEquals(USER, DataService.getAccount(app));

        accounts.removeAccountExplicitly(account);
        accountsChanged();
        assertNull(DataService.getAccount(app));
    }
}
