/*
 * Sleeps 3 seconds, or less if interrupted, then dismisses the HtcDAM popup if it is still
 * showing; the flag only picks the log tag.
 */
package com.htc.sense.ime.util;

import android.util.Log;

class NotifyDismissThread extends Thread {
	final HtcDAM dam;
	final boolean isDha;
	
	NotifyDismissThread(final HtcDAM dam, final boolean isDha) {
		this.dam = dam;
		this.isDha = isDha;
	}
	
	@Override
	public void run() {
		final int PROMPT_TIMEOUT = 3000;

		try {
			this.sleep(PROMPT_TIMEOUT);
		} catch (InterruptedException e) {
			Log.w((isDha ? "HtcDHA" : "DAM"),
					"In handleNotificationAndThread.run()", e);
		}

		if (dam.mNotify != null
				&& dam.mNotify.isShowing()) {
			dam.mNotify.dismiss();
		}
	}
}
