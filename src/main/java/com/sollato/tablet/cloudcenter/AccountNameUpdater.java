/*
 * Runnable that DriveServiceConnection posts to the UI thread; it copies the activity's stored
 * title into its title view.
 */
package com.sollato.tablet.cloudcenter;

class AccountNameUpdater implements Runnable {

    final DriveServiceConnection connection;

    AccountNameUpdater(DriveServiceConnection driveServiceConnection) {
        connection = driveServiceConnection;
    }

    @Override
    public void run() {
        connection.activity.titleView.setText(connection.activity.title);
    }
}
