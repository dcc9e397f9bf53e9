package com.htc.lib1.useragree;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * State of the user agreement: the check box of the open dialog, and the stored answer.
 */
final class UserAgreeSettings {
	private static final String PREFS = "user_agree";
	private static final String KEY_AGREED = "agreed";
	private static final String KEY_ASK_AGAIN = "ask_again";

	static boolean debug = false;

	/**
	 * Whether the check box of the open dialog is ticked.
	 */
	static boolean checked = false;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Stores that the user agreed; askAgain false keeps the dialog from being shown again.
	 */
	static void setAgreed(Context context, boolean askAgain) {
		// apply() writes to disk in the background; reads in this process see the new values at
		// once.
		prefs(context).edit().putBoolean(KEY_AGREED, true).putBoolean(KEY_ASK_AGAIN, askAgain).apply();
	}

	/**
	 * True when an agreement is stored that needs no new question.
	 */
	static boolean isAgreed(Context context) {
		SharedPreferences sp = prefs(context);
		// Both keys must agree. agreed stays false until setAgreed, and ask_again defaults to
		// true, so with nothing stored the dialog is shown.
		return sp.getBoolean(KEY_AGREED, false) && !sp.getBoolean(KEY_ASK_AGAIN, true);
	}
}
