/*
 * Builds a contacts insert intent from a scanned contact card and starts it through the base
 * class's launchIntent, which adds a flag and does nothing when no app takes the intent. The
 * handler keeps no state of its own beyond the activity and result given to the constructor.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * Adds a scanned contact card to the contacts: name, first phone number, first e-mail address,
 * organisation and title.
 */
public final class AddressBookResultHandler extends ResultHandler {

    public AddressBookResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

    @Override
    public void handleButtonPress(int index) {
        // The cast holds only for an AddressBookParsedResult; any other result throws
        // ClassCastException here. The index argument is never read.
        AddressBookParsedResult card = (AddressBookParsedResult) result;
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        putFirst(intent, ContactsContract.Intents.Insert.NAME, card.getNames());
        putFirst(intent, ContactsContract.Intents.Insert.PHONE, card.getPhoneNumbers());
        putFirst(intent, ContactsContract.Intents.Insert.EMAIL, card.getEmails());
        putFirst(intent, ContactsContract.Intents.Insert.POSTAL, card.getAddresses());
        if (card.getOrg() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, card.getOrg());
        }
        if (card.getTitle() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, card.getTitle());
        }
        launchIntent(intent);
    }

    /**
     * Copies only values[0]: for {"Ann", "Bob"} the extra is "Ann". A null array, an empty one or
     * a null first entry leaves the key unset.
     */
    private static void putFirst(Intent intent, String key, String[] values) {
        if (values != null && values.length > 0 && values[0] != null) {
            intent.putExtra(key, values[0]);
        }
    }
}
