/*
 * Extends the stroke seek-bar dialog with a switch for dynamic stroke speed: while the switch is
 * on the seek bar is hidden, and while it is off the bar is shown. Each time the dialog view is
 * bound, the switch state is read from default shared preferences. The switch listener changes the
 * state live, and the state is written back along with a matching summary only when the dialog
 * closes with a positive result. setSpeedBarVisibility uses mSeekBar and mContainer, which are
 * both set in onBindDialogView, so it must not run before binding.
 */
package com.htc.sense.ime.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.NonAndroidSDK.HtcCompoundButtonWrapper;
import com.htc.sense.ime.R;
import com.htc.sense.ime.util.SIPUtils;

public class SpeedSeekBarPreference extends StrokeSeekBarPreference
{
	private ViewGroup mContainer = null;
	private Context mContext;
			
	public SpeedSeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The superclass constructor skips its own setDialogLayoutResource for this subclass, so
		// this call alone picks the layout.
		setDialogLayoutResource(R.layout.htc_seekbar);
		mContext = context;
	}
	
	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		// mSeekBar was found by super.onBindDialogView just above; this padding has no top margin,
		// unlike the padding the superclass gives its plain layout.
		if(mSeekBar!=null)
			mSeekBar.setPadding(LAYOUT_MARGIN_L, 0, LAYOUT_MARGIN_L, 2*LAYOUT_MARGIN_XS);
		
		// Kept in a field because setSpeedBarVisibility pads it later, including from the switch
		// listener.
		mContainer = (ViewGroup)view.findViewById(R.id.container);
		View extrasPanel = view.findViewById(R.id.dynamic_speed_set_container);
		// Without the switch panel the bar is left visible and mDynamicSpeedEnable keeps whatever
		// value it had.
		if(extrasPanel!=null)
		{
			TextView dynamic_speed_text = (TextView)view.findViewById(R.id.dynamic_speed_text);
			dynamic_speed_text.setText(mContext.getResources().getString(R.string.handwriting_setting_dynamic_writing_stroke_speed));
			int textAppearanceStyle = R.style.seekbar_switch_text;
			if( NonAndroidSDK.sUsing_GEP_Preference)
			{
				// Resolve the theme's medium text appearance, falling back to the default style
				TypedArray appearance = mContext.obtainStyledAttributes(new int[] { android.R.attr.textAppearanceMedium });
				textAppearanceStyle = appearance.getResourceId(0, R.style.seekbar_switch_text);
			}
			dynamic_speed_text.setTextAppearance(mContext, textAppearanceStyle);
			
			SharedPreferences spf = SIPUtils.getDefaultSharedPreferences(mContext);
			// Re-reading on every bind drops a toggle from a dialog that was cancelled; the
			// default of true hides the seek bar when nothing is stored yet.
			mDynamicSpeedEnable = spf.getBoolean("handwriting_settings_dynamic_writing_stroke_speed", true);
			
			NonAndroidSDK.HtcCompoundButtonWrapper mSwitchSpeed = new NonAndroidSDK.HtcCompoundButtonWrapper(extrasPanel);
			mSwitchSpeed.setChecked(mDynamicSpeedEnable);
			mSwitchSpeed.setOnCheckedChangeExListener(new HtcCompoundButtonWrapper.OnCheckedChangeExListener()
			{
				public void onCheckedChangedEx(HtcCompoundButtonWrapper buttonWrapper, boolean isChecked)
				{
					// Only the field changes here; the preference is written in onDialogClosed,
					// and only on a positive result.
					mDynamicSpeedEnable = isChecked;
					setSpeedBarVisibility(!isChecked);
				}
			});
			// Sets the starting layout to match the stored state.
			setSpeedBarVisibility(!mDynamicSpeedEnable);
		}
	}
	
	@Override	
    protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		if (positiveResult)
		{
			// This runs after super.onDialogClosed, so the progress listener has already been told
			// the new stroke value before this flag is saved.
			SIPUtils.getDefaultSharedPreferences(mContext).edit()
				.putBoolean("handwriting_settings_dynamic_writing_stroke_speed", mDynamicSpeedEnable)
				.apply();
			
			setSummary(mDynamicSpeedEnable ? 
					mContext.getResources().getString(R.string.handwriting_setting_dynamic_writing_stroke_speed_on):
					mContext.getResources().getString(R.string.handwriting_setting_dynamic_writing_stroke_speed_off));
		}
	}
	
	boolean mDynamicSpeedEnable;
	
	/**
	 * Hiding the bar doubles the container's bottom padding to LAYOUT_MARGIN_M*2; showing it
	 * restores a bottom padding of LAYOUT_MARGIN_M.
	 */
	final void setSpeedBarVisibility(boolean visible)
	{
		if(visible)
		{
			mSeekBar.setVisibility(View.VISIBLE);
			mContainer.setPadding(LAYOUT_MARGIN_L, LAYOUT_MARGIN_M, LAYOUT_MARGIN_L, LAYOUT_MARGIN_M);
		}
		else
		{
			mSeekBar.setVisibility(View.GONE);
			mContainer.setPadding(LAYOUT_MARGIN_L, LAYOUT_MARGIN_M, LAYOUT_MARGIN_L, LAYOUT_MARGIN_M*2);
		}
	}
}
