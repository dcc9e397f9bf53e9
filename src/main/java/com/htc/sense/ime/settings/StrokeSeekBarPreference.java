/*
 * Dialog preference for an integer stroke setting chosen with a seek bar. It keeps two copies of
 * the progress. mTmpSeekBarProgress follows the bar while the dialog is open. mSeekBarProgress
 * takes that value only on a positive close, and then the OnProgressSubmittedListener receives it.
 * The class stores nothing itself. onBindDialogView copies the max and progress into the bar, so
 * setMax and setProgress take effect from the next time the dialog is bound.
 */
package com.htc.sense.ime.settings;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;

public class StrokeSeekBarPreference extends GenericSeekBarDialogPreference
                                implements SeekBar.OnSeekBarChangeListener
{

	protected SeekBar mSeekBar = null;
	/**
	 * Until setMax and setProgress are called, the range is 0 to 5 and the starting progress is 1.
	 */
	private int mSeekBarMax = 5;
	private int mSeekBarProgress = 1;
	/**
	 * Follows each onProgressChanged call; it is copied into mSeekBarProgress only on a positive
	 * close.
	 */
	private int mTmpSeekBarProgress = 1;
	private OnProgressSubmittedListener mOnProgressSubmittedListener;
	
	protected final int LAYOUT_MARGIN_M;
	protected final int LAYOUT_MARGIN_L;
	protected final int LAYOUT_MARGIN_XS;
	
	public StrokeSeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		final Resources res = context.getResources();
		// Resolved to pixels once here; the subclass also uses these for its padding.
		LAYOUT_MARGIN_M = res.getDimensionPixelSize(R.dimen.layout_margin_m);
		LAYOUT_MARGIN_L = res.getDimensionPixelSize(R.dimen.layout_margin_l);
		LAYOUT_MARGIN_XS = res.getDimensionPixelSize(R.dimen.layout_margin_xs);
		
		// The instanceof check leaves the layout choice to SpeedSeekBarPreference, and under GEP
		// preferences the inherited dialog layout is kept.
		if( !NonAndroidSDK.sUsing_GEP_Preference && !(this instanceof SpeedSeekBarPreference) )
			setDialogLayoutResource(R.layout.htc_seekbar);
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		mSeekBar = (SeekBar)view.findViewById(R.id.seekbar);
		
		if(mSeekBar==null)
			mSeekBar=(SeekBar) view.findViewById(HTCIMMData.getFrameworkSeekBarId());

		// The listener is registered before setProgress, so setting the progress can report
		// through onProgressChanged and update mTmpSeekBarProgress.
		mSeekBar.setOnSeekBarChangeListener(this);
		// Max is set before progress because setProgress clamps to the bar's current max.
		mSeekBar.setMax(mSeekBarMax);
		mSeekBar.setProgress(mSeekBarProgress);
		
		if( !NonAndroidSDK.sUsing_GEP_Preference && !(this instanceof SpeedSeekBarPreference))
		{
			// The plain layout hides the switch container, which only the subclass fills in.
			view.findViewById(R.id.container).setVisibility(View.GONE);
			mSeekBar.setPadding(LAYOUT_MARGIN_L, LAYOUT_MARGIN_L, LAYOUT_MARGIN_L, 2*LAYOUT_MARGIN_XS);
		}
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		if (positiveResult)
		{
			// Example: opened at 1, dragged to 4, then OK gives progress 4 and sends 4 to the
			// listener; Cancel leaves it at 1.
			mSeekBarProgress = mTmpSeekBarProgress;
			if(mOnProgressSubmittedListener!=null)
				mOnProgressSubmittedListener.onProgressSubmitted(this, mSeekBarProgress);
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		mTmpSeekBarProgress = progress;
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
	
	public void setMax(int max)
	{
		mSeekBarMax = max;
	}
	
	public void setProgress(int progress)
	{
		// Both copies are updated, so a positive close without dragging submits this value.
		mSeekBarProgress = progress;
		mTmpSeekBarProgress = mSeekBarProgress;
	}
	
	public int getProgress()
	{
		return mSeekBarProgress;
	}
	
	public interface OnProgressSubmittedListener
	{
		public abstract void onProgressSubmitted(StrokeSeekBarPreference pref, int progresss);
	}
	
	public void setOnProgressSubmittedListener(OnProgressSubmittedListener l)
	{
		mOnProgressSubmittedListener = l;
	}
}
