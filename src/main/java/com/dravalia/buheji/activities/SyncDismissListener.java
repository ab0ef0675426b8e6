/*
 * Dismiss listener for the sync progress dialog. It holds the SyncTask it was built with, and its
 * onDismiss does nothing.
 */
package com.dravalia.buheji.activities;

import android.content.DialogInterface;

final class SyncDismissListener implements DialogInterface.OnDismissListener {
    final SyncTask syncTask;

    SyncDismissListener(SyncTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
