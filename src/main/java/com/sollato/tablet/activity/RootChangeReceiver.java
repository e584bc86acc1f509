/*
 * Resets the bookmark fragment to its root folder on every broadcast it receives. The intent's
 * action and extras are never read.
 */
package com.sollato.tablet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollato.tablet.util.Logger;

class RootChangeReceiver extends BroadcastReceiver {
	final BookmarksFragment owner;

	RootChangeReceiver(BookmarksFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("bookmark", "ChangeToRootBroadcastReceiver.onReceive");
		owner.resetToRoot();
	}
}
