/*
 * Landscape Zhuyin keyboard view that switches between split layouts 1 and 4 according to
 * mHasTone. notify events 3/103 set mHasTone, events 1/101 with arg1 1 or 5 force layout 1, and
 * updateSIPOnIMEStatus applies the choice after keys are handled. Codes 0xC8..0xF1 are phonetic
 * keys sent as mSIP_ID events on key up, with 0xED..0xF1 as tones. startInput prepares databases
 * for the mode chosen in init and loads the keys into the DAM when one exists.
 */
package com.htc.sense.ime.ezsip.cpsip;

import android.content.Context;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.util.HtcDAM;
import com.htc.sense.ime.util.IMELog;

public class ZYLQwertySIP extends CEZSipView implements IHTCSIP
{
	private final	String			LOG_TAG="ZYPQwertySIP";
	private	HTCSIPData			mMyData = new HTCSIPData();

	private Keyboard.Key mKey;
	/**
	 * Set only by notify events 3/103 and read only by updateSIPOnIMEStatus, so a change takes
	 * effect the next time that method runs.
	 */
	private boolean mHasTone;
	private int mSIPLayout;

	public ZYLQwertySIP(Context context) {
		super(context);
        mMyData.sipName = "ZhuYin Qwerty";
        mMyData.sipID = 4;
        mHasTone = false;
		mSIPLayout = 1;
	}

	public void init(HTCIMEService htcIMM)
	{
		mHTCIMM=htcIMM;
		
		setKeyboard(R.xml.zy_lqwerty_sip, "zy_lqwerty_sip");
		mMyData.sipHeight = mKeyboard.getHeight();
		previewDismiss();
		
		mSIP_ID		= 0x3000000;
		mSIP_LP_ID	= 0xF000000;

		// Index 4 of the landscape table matches sipID 4; a stored value of 9 selects mbIsTouchPal
		// mode.
		mbIsTouchPal = (9 == HTCIMMData.mLandSIPPreferredIME[4]);
	}

	public HTCSIPData getSIPData()
	{
		return mMyData;
	}

	public void startInput()
	{
		super.startInput();
        sendKeyEvent(0x7480000);

		if(mbIsTouchPal)
		{
			initLanguageDB_TP(mMyData);
	    	HTCIMMData.mCurrIM.setKeyHandlerCB(null);	
		}
		else
		{
			mAddMapKeyCount=0;
	    	setKeyMappingCharsCB(mZYMappingCB);
			initKeyboardDB(mMyData);
			initLanguageDB(mMyData);
			initDefaultSetting(mMyData);
		}
		
		setKeyboard(R.xml.zy_lqwerty_sip, "zy_lqwerty_sip");
		adjustButtons();
		// Layout and tone state are reset on each start, so the keyboard opens in layout 1.
		mSIPLayout = 1;
		mKeys = mKeyboard.setSplitKeyLayout(mSIPLayout);
		setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
		mHasTone = false;
		setStatusIcon();

		// Runs after setSplitKeyLayout, so the DAM receives the keys of the layout just applied.
		if (mHTCIMM.getDAM()!=null)
			mHTCIMM.getDAM().loadKeyboard(HtcDAM.getDAMId(1, 2), mKeys);
		
		invalidateAll();
	}
	
	public void restartInput() {}
	public void finishInput()
	{
		releaseDefaultSetting(mMyData);
		closing();
		super.finishInput();
	}
    
    public void setStatusIcon()
    {
    }
    
    public void onCursorChanged()
    {
    }
    
	public void updateSIPOnIMEStatus()
	{
		// mHasTone true gives 4 and false gives 1; the layout is rebuilt only when this differs
		// from mSIPLayout, so repeat calls in the same state do nothing.
		int layout = mHasTone? 4 : 1;
		if (layout != mSIPLayout) 
		{
			mSIPLayout = layout;
			mKeys = mKeyboard.setSplitKeyLayout(mSIPLayout);
			invalidateAll();
		}
	}
	
	protected boolean isBPMFPhonetic(Keyboard.Key key) 
	{
		final int[] codes = key.codes;
		// Together the two ranges cover 0xC8..0xF1; 0xED..0xF1 is the tone subset that isBPMFTone
		// checks.
		boolean b1 = codes[0] >= 0xC8 && codes[0] <= 0xEC;
		boolean b2 = codes[0] >= 0xED && codes[0] <= 0xF1;
		return b1 || b2;
	}
	
	protected boolean isBPMFTone(Keyboard.Key key) 
	{
		final int[] codes = key.codes;
		boolean b1 = codes[0] >= 0xED && codes[0] <= 0xF1;
		return b1;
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
	        	IMELog.i(false, LOG_TAG, "[onKeyDown]: ButtonIndex="+buttonIndex+" status="+status+codes);
	        }
	        
	        // Phonetic keys do nothing on key down; other keys go to the base view, and space
	        // (0x20) or code 8 also send 0x74A0000 and recheck the layout.
	        if(!isBPMFPhonetic(mKey))
	        {
	        	super.onKeyDown(buttonIndex, keyX, keyY);
	        	if (mKey.codes[0] == 0x20 || mKey.codes[0] == 8)
	        	{
	        		sendKeyEvent(0x74A0000);
	        		updateSIPOnIMEStatus();
	        	}
	        }
    	}
	}
	
	@Override
	public void onKeyUp(int buttonIndex, int keyX, int keyY)
	{		
		if (IMELog.isLoggable(android.util.Log.INFO))
			IMELog.i(LOG_TAG, "[onKeyUp]: ButtonIndex="+buttonIndex);
		
		if (buttonIndex >= 0 && buttonIndex < mKeys.length)
		{
	        mKey = mKeys[buttonIndex];
	        // -999 marks a key without a mapped index; the button index is then used.
	        int index = (mKey.mXT9IdxMap != -999) ? mKey.mXT9IdxMap : buttonIndex;
	        
			// Check accent handling first
			if (handleAccent(mKey, keyX, keyY))
				return;
			
			checkReturnMMR(mKey.codes[0]);
			
			if (isBPMFPhonetic(mKey))
			{
				if (!isBPMFTone(mKey))
				{	 		
			        if(mbIsTouchPal)
			        	sendKeyEvent(mSIP_ID|mKey.codes[0],keyX,keyY);
			        else
			        	sendKeyEvent(mSIP_ID|index,keyX,keyY);
			        
			        sendKeyEvent(0x74A0000);
			        updateSIPOnIMEStatus();
				}
				else
				{
			        // Unlike the other phonetic keys, a tone key in mbIsTouchPal mode is sent
			        // without touch coordinates.
			        if(mbIsTouchPal)
			        	sendKeyEvent(mSIP_ID|mKey.codes[0]);
			        else
			        	sendKeyEvent(mSIP_ID|index,keyX,keyY);
					
					sendKeyEvent(0x74A0000);
					updateSIPOnIMEStatus();
				}
			}
			else
			{
				// Non-phonetic keys also recheck the layout after the base view handles them.
				super.onKeyUp(buttonIndex, keyX, keyY);	
				updateSIPOnIMEStatus();
			}
			
		}
	}
	
    public void notify(int event, int arg1, String arg2)
    {
		switch (event)
		{
			case 1:
			case 101:
			{
				switch (arg1)
				{
					case 1:
					case 5:
						// arg1 1 or 5 forces layout 1 and clears mHasTone directly instead of
						// going through updateSIPOnIMEStatus; other arg1 values leave the layout
						// as it is.
						mKeys = mKeyboard.setSplitKeyLayout(1);
						invalidateAll();
						mSIPLayout = 1;
						mHasTone = false;
						break;   				                 					
				}
				break;
			}
			case 3:
			case 103:
			{
				if(1 == arg1) mHasTone = true;
				else mHasTone = false;
				break;
			}
			// Switch SIP as notified.
			case 1001:
				mHTCIMM.setSIPfromNotify(arg1,false);
				break;
			case 1002:
				startInput();
				break;
		}
    }
    
	CEZSipView.KeyMappingCharsCallback mZYMappingCB = new ZYLQwertySIP$1(this);
}
