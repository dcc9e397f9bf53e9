/*
 * Landscape stroke keyboard view: init loads the layout and picks a mode from the preferred-IME
 * table, and startInput sets up databases for that mode, then reloads the layout and applies a
 * split-key layout. When mbIsTouchPal is false, mSTMappingCB turns stroke keys into numbered
 * key-map lines through mAddMapKeyCount. Stroke keys are held until key up and sent as one mSIP_ID
 * event, and other keys go to the base view.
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

public class StrokeLQwertySIP extends CEZSipView implements IHTCSIP
{
	private final	String			LOG_TAG="StrokeLQwertySIP";
	private	HTCSIPData			mMyData = new HTCSIPData();
	private Keyboard.Key mKey;
	
	public StrokeLQwertySIP(Context context)
	{
		super(context);
		mMyData.sipName ="Stroke Qwerty";
		mMyData.sipID = 7;
	}

	public void init(HTCIMEService htcIMM)
	{
		mHTCIMM=htcIMM;
		setKeyboard(R.xml.stroke_lqwerty_sip, "stroke_lqwerty_sip");
		mMyData.sipHeight = mKeyboard.getHeight();
		previewDismiss();
		
		mSIP_ID		= 0x8000000;
		mSIP_LP_ID	= 0xF000000;
		
		// Index 7 of the landscape table matches this SIP's sipID, and a stored value of 9 selects
		// mbIsTouchPal mode.
		mbIsTouchPal = (9 == HTCIMMData.mLandSIPPreferredIME[7]);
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
			// Reset before the mapping callback is registered and the keyboard database built, so
			// entries made afterwards are numbered from 0 on each start.
			mAddMapKeyCount=0;
	    	setKeyMappingCharsCB(mSTMappingCB);
			initKeyboardDB(mMyData);
			initLanguageDB(mMyData);
			initDefaultSetting(mMyData);
		}
        setKeyboard(R.xml.stroke_lqwerty_sip, "stroke_lqwerty_sip");
        adjustButtons();
        // Layout mode 1 when the switcher holds a single SIP, otherwise 2.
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
		// Only '1'..'5' keys that have a mapped index count as strokes; key -57 is not one here
		// and is left to the base view.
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
	        	IMELog.i(LOG_TAG, "[onKeyDown]: ButtonIndex="+buttonIndex+" status="+HTCIMMData.mCurrIM.getIMEStatus()+" codes[0]="+Integer.toHexString(mKey.codes[0]));
	        
	        // Stroke keys do nothing on key down; their event is sent on key up.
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
	        // -999 marks a key without a mapped index, so the button index is used instead.
	        int index = (mKey.mXT9IdxMap != -999) ? mKey.mXT9IdxMap : buttonIndex;
	        
			// Check accent handling first
			if (handleAccent(mKey, keyX, keyY))
				return;
			
	        checkReturnMMR(mKey.codes[0]);
	        
	        if (isStroke(mKey))
	        {
	        	// With mSIP_ID 0x8000000, '3' (0x33) is sent as 0x8000033 in mbIsTouchPal mode,
	        	// and mapped index 2 as 0x8000002 otherwise.
	        	if(mbIsTouchPal)
	        		sendKeyEvent(mSIP_ID|mKey.codes[0]);
	        	else 
	        		sendKeyEvent(mSIP_ID|index);
	        }
	        else
	        	super.onKeyUp(buttonIndex, keyX, keyY);
    	}
    }
	
	public void updateIMEStatus(int curIMEStatus) {};
	
    public void notify(int event, int arg1, String arg2)
    {
		switch (event)
		{
			// Switch SIP as notified.
			case 1001:
				mHTCIMM.setSIPfromNotify(arg1,false);
				break;
			case 1002:
				startInput();
				break;  
		}
    }
    
	CEZSipView.KeyMappingCharsCallback mSTMappingCB = new StrokeLQwertySIP$1(this);
}
