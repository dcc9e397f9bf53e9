/*
 * A preference with a checkable radio icon whose checked state lives in the bound view. Each bind
 * calls the change listener with false so the owner can restore the check, and a click on an
 * unchecked radio calls it with true. Theme keys get HTC styling and the HTC list item height.
 */
package com.htc.sense.ime.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;

public class RadioPreference extends GenericPreference {
	private Checkable mRadioButton;
	private boolean mIsHTCstyle = false;
	private int mListItemHeight = 0;

	public RadioPreference(Context ctx, AttributeSet attrSet) {
		super(ctx, attrSet);

		String key = getKey();
		if(key != null && (key.equals(ctx.getString(R.string.keyboard_settings_theme_apply_key)) || key.equals(ctx.getString(R.string.keyboard_settings_theme_defalut_key)))){
			mIsHTCstyle = true;
		}
		if(mIsHTCstyle){
			NonAndroidSDK.getHTCstyleLayoutInflater(ctx);
		}

		this.setWidgetLayoutResource(R.layout.preference_widget_radio);

		// Unboxing throws if the property lookup returns null.
		mListItemHeight = (Integer) NonAndroidSDK.HtcAdded.getProperty(ctx, "HtcListItemHeight");
	}
	public View getView(View convertView, ViewGroup parent) {
		View view = super.getView(convertView, parent);

		View widgetView = view.findViewById(R.id.radioicon);

		if (widgetView instanceof Checkable) {
			mRadioButton = (Checkable) widgetView;
		}
		callChangeListener(false);
		if(mIsHTCstyle){
			widgetView.getLayoutParams().height = mListItemHeight;
		}
		return view;
	}
	@Override
	protected void onClick() {
		// Clicking a radio that is already checked does nothing.
		if (mRadioButton != null && !mRadioButton.isChecked()) {
			callChangeListener(true);
		}
	}

	public void setRadioButtonChecked(boolean isChecked) {
		// Before the first getView there is no radio, so the call has no effect.
		if (mRadioButton != null) {
			mRadioButton.setChecked(isChecked);
		}
	}
}
