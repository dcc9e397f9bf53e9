/*
 * Portrait stroke keyboard view: init loads the layout and picks a mode from the portrait
 * preferred-IME table, and startInput initialises the databases for that mode, reloads the layout,
 * refreshes sipHeight and applies a split-key layout. Outside mbIsTouchPal mode, mSTMappingCB
 * numbers stroke keys through mAddMapKeyCount. Stroke keys are sent on key up as mSIP_ID events,
 * and other keys go to the base view.
 */
package com.htc.sense.ime.ezsip.cpsip;

import android.content.Context;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.util.IMELog;

public class StrokePQwertySIP extends CEZSipView implements IHTCSIP
{
	private final	String			LOG_TAG="StrokePQwertySIP";
	private	HTCSIPData			mMyData = new HTCSIPData();
	private Keyboard.Key mKey;

	public StrokePQwertySIP(Context context)
	{
		super(context);
		mMyData.sipName ="Stroke Qwerty";
		mMyData.packageName = "com.htc.android.ezsip";
		mMyData.sipID = 15;
	}

	public void init(HTCIMEService htcIMM)
	{
		mHTCIMM=htcIMM;
		setKeyboard(R.xml.stroke_pqwerty_sip, "stroke_pqwerty_sip");
		mMyData.sipHeight = mKeyboard.getHeight();
		previewDismiss();
		
		mSIP_ID		= 0x3000000;
		mSIP_LP_ID	= 0xF000000;

		// Index 15 of the portrait table matches sipID 15, and a stored value of 9 selects
		// mbIsTouchPal mode.
		mbIsTouchPal = (9 == HTCIMMData.mPortSIPPreferredIME[15]);
	}
	
	public void startInput()
	{	
		super.startInput();
		
		if(mbIsTouchPal)
		{	
			initLanguageDB_TP(mMyData);
	    	HTCIMMData.mCurrIM.setKeyHandlerCB(null);
		}
		else
		{
			// Zeroed before the mapping callback is registered and the keyboard database built, so
			// numbering starts again from 0 on every start.
			mAddMapKeyCount=0;
	    	setKeyMappingCharsCB(mSTMappingCB);
			initKeyboardDB(mMyData);
			initLanguageDB(mMyData);
			initDefaultSetting(mMyData);
		}
        setKeyboard(R.xml.stroke_pqwerty_sip, "stroke_pqwerty_sip");
        // Re-read after the layout is reloaded, so getSIPData reports the height of the keyboard
        // just loaded.
        mMyData.sipHeight = mKeyboard.getHeight();
        adjustButtons();
        // Mode 1 when only one SIP is in the switcher, else 2; the returned keys replace mKeys,
        // which both key handlers and the mapping callback index.
        int layoutMode = (1 == mHTCIMM.getSIPSwitcher().getSIPCount()) ? 1 : 2;
        mKeys = mKeyboard.setSplitKeyLayout(layoutMode);
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
		setStatusIcon();
        invalidate();
	}
	
	public HTCSIPData getSIPData()
	{
		return mMyData;
	}
	
	public void restartInput() {}
	public void finishInput()
	{
		closing();
		super.finishInput();
	}
	
    public void setStatusIcon()
    {
    }
    
    public void onCursorChanged()
    {
    }
    
	protected boolean isStroke(Keyboard.Key key) 
	{
		final int[] codes = key.codes;
		// A stroke is a '1'..'5' key that also has a mapped index; anything else goes through the
		// base view.
		boolean b = codes[0] >= 0x31 && codes[0] <= 0x35 && key.mXT9IdxMap != -999;
		return b;
	}
	
    @Override
    protected void onKeyDown(int buttonIndex, int keyX, int keyY)
    {
    	if (buttonIndex >= 0 && buttonIndex < mKeys.length)
    	{
	        mKey = mKeys[buttonIndex];
	        if (IMELog.isLoggable(android.util.Log.INFO))
	        {
	        	int status = HTCIMMData.mCurrIM.getIMEStatus();
	        	String codes = (" codes[0]="+Integer.toHexString(mKey.codes[0]));
	        	IMELog.i(LOG_TAG, "[onKeyDown]: ButtonIndex="+buttonIndex+" status="+status+codes);
	        }
	        
	        // Stroke keys are skipped on key down and produce their event only on key up.
	        if(!isStroke(mKey))
	        	super.onKeyDown(buttonIndex, keyX, keyY);
    	}
    }
    
    @Override
    protected void onKeyUp(int buttonIndex, int keyX, int keyY)
    {
    	if (IMELog.isLoggable(android.util.Log.INFO))
    		IMELog.i(LOG_TAG, "[onKeyUp]: ButtonIndex="+buttonIndex);
    	
    	if (buttonIndex >= 0 && buttonIndex < mKeys.length)
    	{
	        mKey = mKeys[buttonIndex];
	        // -999 means no mapped index, so the button index stands in.
	        int index = (mKey.mXT9IdxMap != -999) ? mKey.mXT9IdxMap : buttonIndex;
	        
			// Check accent handling first
			if (handleAccent(mKey, keyX, keyY))
				return;
			
	        checkReturnMMR(mKey.codes[0]);
	        
	        if (isStroke(mKey))
	        {
	        	// With mSIP_ID 0x3000000, '5' (0x35) is sent as 0x3000035 in mbIsTouchPal mode;
	        	// otherwise mapped index 4 is sent as 0x3000004.
	        	if(mbIsTouchPal)
	        		sendKeyEvent(mSIP_ID|mKey.codes[0]);
	        	else 
	        		sendKeyEvent(mSIP_ID|index);
	        }
	        else
	        	super.onKeyUp(buttonIndex, keyX, keyY);
    	}
    }
	
    public void notify(int event, int arg1, String arg2)
    {
		switch (event)
		{
			// Switch SIP as notified.
			case 1001:
				mHTCIMM.setSIPfromNotify(arg1,false);
				break;
			case 1002:
				// Event 1002 reruns startInput, which resets the counter and rebuilds databases
				// and layout for the current mode.
				startInput();
				break;
		}
    }
    
	CEZSipView.KeyMappingCharsCallback mSTMappingCB = new StrokePQwertySIP$1(this);
}
