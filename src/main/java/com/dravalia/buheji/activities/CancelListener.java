/*
 * Cancel listener for the download dialog; it keeps its task but takes no action when cancelled.
 */
package com.dravalia.buheji.activities;

import android.content.DialogInterface;

final class CancelListener implements android.content.DialogInterface.OnCancelListener {
	final DownloadTask task;

	CancelListener(DownloadTask task) {
		this.task = task;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
