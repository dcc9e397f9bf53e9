package com.htc.lib1.useragree;

import android.app.AlertDialog;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcCompoundButton;

/**
 * The dialog that asks the user to agree before a feature runs: the agreement text, a check box
 * ("do not ask again") and [Yes]/[No]. A stored agreement answers [Yes] at once.
 */
public final class HtcUserAgreeDialog {
	private HtcUserAgreeDialog() {
	}

	/**
	 * @param token window token to attach the dialog to when shown from a service, or null
	 */
	public static void show(Context context, AgreementInfo info, UserAgreeListener listener, IBinder token) {
		// A stored agreement skips the dialog and answers 1, the same answer as [Yes].
		if (UserAgreeSettings.isAgreed(context)) {
			listener.onUserClick(1);
			return;
		}
		// The check box state is static, so it is reset for each dialog. Otherwise a tick left
		// from an earlier dialog would carry over.
		UserAgreeSettings.checked = false;

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(context);
		message.setText(TextUtils.isEmpty(info.message) ? context.getString(ResourceIds.default_message) : info.message);
		content.addView(message);
		HtcCompoundButton checkBox = new HtcCompoundButton(context);
		checkBox.setText(TextUtils.isEmpty(info.checkBox) ? context.getString(ResourceIds.default_checkbox) : info.checkBox);
		checkBox.setOnCheckedChangeListener(new AgreeCheckListener());
		content.addView(checkBox);

		// Because the dialog is not cancelable, back and outside taps do not close it. Only the
		// buttons answer the listener.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(info.text)
				.setView(content)
				.setPositiveButton(TextUtils.isEmpty(info.positiveButton) ? context.getString(ResourceIds.yes) : info.positiveButton,
						new YesClickListener(context, listener))
				.setNegativeButton(TextUtils.isEmpty(info.negativeButton) ? context.getString(ResourceIds.no) : info.negativeButton,
						new NoClickListener(listener))
				.setCancelable(false)
				.create();
		Window window = dialog.getWindow();
		// From a service there is no activity window. The token attaches the dialog to the given
		// window, and FLAG_ALT_FOCUSABLE_IM keeps the dialog from interacting with the input
		// method.
		if (token != null && window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.token = token;
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		dialog.show();
	}
}
