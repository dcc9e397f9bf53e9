/*
 * Copies each checked-state change of an HtcCompoundButton into the static
 * UserAgreeSettings.checked flag, which YesClickListener reads when its dialog button is clicked.
 */
package com.htc.lib1.useragree;

import com.htc.lib1.cc.widget.HtcCompoundButton;
import com.htc.lib1.cc.widget.CheckedChangeListener;

final class AgreeCheckListener implements CheckedChangeListener {
	AgreeCheckListener() {
	}

	@Override
	public void onCheckedChanged(HtcCompoundButton buttonView, boolean isChecked) {

		if (isChecked) {					
				UserAgreeSettings.checked = true;
		} else {
				UserAgreeSettings.checked = false;
		}
	}
}
