/*
 * Handles a dialog click by calling UserAgreeSettings.setAgreed with the stored context and false
 * when the shared checked flag is set, logging if debug is on, then reporting 1 to the wrapped
 * listener.
 */
package com.htc.lib1.useragree;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

final class YesClickListener implements DialogInterface.OnClickListener {
	final Context context;
	final UserAgreeListener listener;

	YesClickListener(Context context, UserAgreeListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (UserAgreeSettings.checked) {
				UserAgreeSettings.setAgreed(context, false);
		}
		if (UserAgreeSettings.debug) {
			Log.d("[UserAgree]", "user check yes");
		}
		listener.onUserClick(1);
	}
}
