/*
 * Handles a dialog click by logging when UserAgreeSettings.debug is set, then reporting 0 to the
 * wrapped UserAgreeListener whatever button index arrives.
 */
package com.htc.lib1.useragree;

import android.content.DialogInterface;
import android.util.Log;

final class NoClickListener implements DialogInterface.OnClickListener {
	final UserAgreeListener listener;

	NoClickListener(UserAgreeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (UserAgreeSettings.debug) {
			Log.d("[UserAgree]", "user check no");
		}
		listener.onUserClick(0);
	}
}
