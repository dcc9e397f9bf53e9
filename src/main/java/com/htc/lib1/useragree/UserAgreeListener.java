package com.htc.lib1.useragree;

/**
 * A callback interface that all classes who want to know the result of user's
 * agreement inherit. You must implement the on click logic in the
 * implementation for the execution.
 */
public interface UserAgreeListener {

	/**
	 * Callback function when one user presses one button of [Yes] or [No] on
	 * the pop-up dialog. You must implement your own logic here.
	 *
	 * @param which
	 *            the button that was pressed: 1 for [Yes], 0 for [No]
	 */
	void onUserClick(int which);
}
