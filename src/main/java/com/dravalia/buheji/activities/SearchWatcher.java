/*
 * Live search on the phrase field: each edit reads the whole field. Empty text only hides the
 * cancel button, so the list keeps its last result. Any other text shows the button, becomes
 * Main's query untrimmed and reloads the list.
 */
package com.dravalia.buheji.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchWatcher implements TextWatcher {
	final Main main;

	SearchWatcher(Main main) {
		this.main = main;
	}

	@Override
	public final void afterTextChanged(final Editable arg0) {
	}

	@Override
	public final void beforeTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {
	}

	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		String text = main.phrase.getText().toString();
		if (text.length() == 0) {
			main.cancelButton.setVisibility(View.GONE);
		} else {
			main.cancelButton.setVisibility(View.VISIBLE);
			main.query = text;
			main.refreshList();
		}
	}
}
