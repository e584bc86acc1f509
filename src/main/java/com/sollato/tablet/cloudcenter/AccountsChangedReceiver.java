/*
 * Clears the Google account stored by DataService once that account is no longer on the device. On
 * the LOGIN_ACCOUNTS_CHANGED broadcast, it compares the stored name against every "com.google"
 * account and calls DataService.resetAccount when none matches.
 */
package com.sollato.tablet.cloudcenter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollato.tablet.util.Logger;

public class AccountsChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        Logger.debug("ds", "intent action = " + action);
        if (action != null && action.equals("android.accounts.LOGIN_ACCOUNTS_CHANGED")) {
            // A null name means no account was ever stored, so there is nothing to check and
            // nothing is reset.
            final String myAccountName = DataService.getAccount(context);
            Logger.debug("ds", "myAccountName = " + myAccountName);
            if(myAccountName != null){
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                boolean found = false;
                if (accounts != null && accounts.length > 0)
                    for (int i = 0; i < accounts.length; i++) {
                        String accountStr = accounts[i].name;
                        // The match is exact and case-sensitive. The loop keeps going after a hit,
                        // but found cannot turn false again.
                        if (accountStr.equals(myAccountName))
                            found = true;
                    }
                if(!found){
                	DataService.resetAccount(context);
                }
            }
        }
    }
}
