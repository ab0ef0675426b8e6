/*
 * Cancel listener for the sync progress dialog. It holds the SyncTask it was built with, and its
 * onCancel does nothing.
 */
package com.dravalia.buheji.activities;

import android.content.DialogInterface;

final class SyncCancelListener implements DialogInterface.OnCancelListener {
    final SyncTask syncTask;

    SyncCancelListener(SyncTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
