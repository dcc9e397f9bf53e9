/*
 * A Cangjie Qwerty soft keyboard whose key handling branches on mbIsTouchPal, which init sets from
 * the landscape preferred-IME table. init loads the layout and the base event IDs. startInput then
 * reads the normal/quick mode preference, prepares one of the two engine setups, reloads and
 * splits the layout, and syncs the mode key's toggle. Letter keys act only at key-up, where their
 * index or a shifted code is OR'd into mSIP_ID. The mode key (-56) acts at key-down: it flips
 * bNormalCJMode, sends engine events and saves the new mode so the next startInput restores it.
 */
package com.htc.sense.ime.ezsip.cpsip;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.util.HtcDAM;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.util.Locale;

public class CJLQwertySIP extends CEZSipView implements IHTCSIP
{
	private final String LOG_TAG = "CJPQwertySIP";
	private HTCSIPData mMyData = new HTCSIPData();
	private Key mKey;
	/**
	 * True for normal mode and false for quick mode. startInput loads it from preferences,
	 * defaulting to true when the preference is absent; the -56 key flips it and writes it back.
	 */
	private boolean bNormalCJMode = true;
	
	/**
	 * Builds one mapping line for each non-function letter key: its running number, inclusive
	 * pixel bounds and key code in hex; other keys give null. Example: a letter key at x=10, y=0
	 * with width 30 and height 50, mapped third, gives number 2 and bounds 10,0,39,49.
	 * mAddMapKeyCount advances only when a line is made, so the numbers stay consecutive.
	 */
	KeyMappingCharsCallback mCJMappingCB = new KeyMappingCharsCallback(){		
		public String onMappingChars(int keyIndex){
			Key key = mKeys[keyIndex];
        	String result = null;
        	
        	if(!key.function){
        		int k = key.codes[0];
        	    if(Character.isLetter(k)){       	    	
        	        result = String.format(Locale.ENGLISH, "key,%d,%d,%d,%d,%d,0,0x%x", mAddMapKeyCount, 
        	        		key.x, key.y, key.x+key.width-1, key.y+key.height-1, k);
        	        
        	        mAddMapKeyCount++;
        	    }
        	}

	    	return result;
		}		
	};
	
    public CJLQwertySIP(Context context)
    {
        super(context);
        mMyData.sipName = "ChangJie Qwerty";
        mMyData.sipID = 5;
    }

    @Override
    public HTCSIPData getSIPData()
    {
        return mMyData;
    }

    @Override
    public void init(HTCIMEService imservice)
    {
        mHTCIMM = imservice;
        setKeyboard(R.xml.cj_lqwerty_sip, "cj_lqwerty_sip");
        // sipHeight comes from the layout loaded here; startInput reloads the same XML without
        // updating it.
        mMyData.sipHeight = mKeyboard.getHeight();
        previewDismiss();
        
        // Key events sent by this class OR a key index or a shifted key code into mSIP_ID.
        mSIP_ID = 50331648;
        mSIP_LP_ID = 251658240;
        
        // 9 = TouchPal IME
        mbIsTouchPal = (9 == HTCIMMData.mLandSIPPreferredIME[5]);
    }
    
    @Override
    public void startInput()
    {
        super.startInput();
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(mContext);
        // A missing preference means normal mode.
        bNormalCJMode = sp.getBoolean(mContext.getResources().getString(R.string.changjei_settings_normal_quick_mode), true);

        if(mbIsTouchPal){
            // On this path the mode is published through HTCIMMData, and mCJMappingCB is never
            // registered.
            HTCIMMData.mCPCangjieMode = bNormalCJMode;
        	initLanguageDB_TP(mMyData);
        	HTCIMMData.mCurrIM.setKeyHandlerCB(null);
        } else {
	        // Reset before registering the callback so that its numbers start at 0 on every
	        // startInput.
	        mAddMapKeyCount = 0;
	        setKeyMappingCharsCB(mCJMappingCB);
	        
	        initKeyboardDB(mMyData);
	        initLanguageDB(mMyData);            
            initDefaultSetting(mMyData);		
        }
        
        // The layout is reloaded after the engine setup. mKeys is then replaced by the split
        // layout: 1 when the switcher holds exactly one SIP, otherwise 2. All later lookups by
        // button index use this array.
        setKeyboard(R.xml.cj_lqwerty_sip, "cj_lqwerty_sip");
        adjustButtons();
        int splitp = mHTCIMM.getSIPSwitcher().getSIPCount() == 1 ? 1 : 2;
        mKeys = mKeyboard.setSplitKeyLayout(splitp);
        
        // set cangjie button
        Key cangjieKey = mKeyboard.getKey(-56);
        if(null != cangjieKey){
            // The toggle mirrors the stored mode; the null check covers a layout without the key.
            cangjieKey.setToggle(bNormalCJMode);
        }
        
        // set preview status
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        
        setStatusIcon();

        // reload DAM keyboard after setKeyboard()
        if(mHTCIMM.getDAM() != null)
            mHTCIMM.getDAM().loadKeyboard(HtcDAM.getDAMId(1, 4), mKeys);

        invalidate();
    }
    
    @Override
    public void restartInput()
    {

    }
    
    @Override
    public void finishInput()
    {
    	closing();
        super.finishInput();
    }
    
    @Override
    public void setStatusIcon()
    {
    }

    @Override
    public void onCursorChanged()
    {
    }
    
    @Override
    protected void onKeyDown(int buttonIndex, int x, int y)
    {        
        // Out-of-range indices are ignored without logging.
        if ((buttonIndex >= 0) && (buttonIndex < mKeys.length))
        {
            mKey = mKeys[buttonIndex];
            if(IMELog.isLoggable(4))
            {
                IMELog.i(LOG_TAG, "[onKeyDown]: ButtonIndex=" + buttonIndex + 
                        " status=" + HTCIMMData.mCurrIM.getIMEStatus() + 
                        " codes[0]=" + Integer.toHexString(mKey.codes[0])
                );  
            }
            
            int mapIndex = mKey.mXT9IdxMap == -999 ? buttonIndex : mKey.mXT9IdxMap;
            
            // Letter keys do nothing on key-down; they are sent on key-up.
            if ( ! isAlphabet(mKey))
            {
            	switch (mKey.codes[0])
            	{
                case -56 : // switch cangjie mode
                    // This event goes out before the mode flips. With sFeature_Memory_Optimize
                    // set, the keyboard and language databases are also rebuilt before the flip.
                    sendKeyEvent(119275520); 
                    
                    if (HTCIMMData.sFeature_Memory_Optimize) 
                    {
                        initKeyboardDB(mMyData);
                        initLanguageDB(mMyData);
                    }
                    
                    // The flip comes before the events below so they describe the new mode; for
                    // example, mCPInputType becomes 4 for normal mode and 5 for quick mode.
                    bNormalCJMode = !bNormalCJMode;
                    if(mbIsTouchPal){
						HTCIMMData.mCPInputType = bNormalCJMode ? 4 : 5;	
						HTCIMMData.mCPLanguage = 0;
                        HTCIMMData.mKBDResID = HTCIMMData.sFeature_RegionalCorrection_CJ ? 2131165188 : 2131165187;
						sendKeyEvent(121634816);
                    } else {
                        // The first event is sent when switching to normal mode, the second when
                        // switching to quick mode.
                        if (bNormalCJMode)
                            sendKeyEvent(121634820);
                        else
                            sendKeyEvent(121634821);
                    }
                    
                    // Toggles the pressed key, even when mXT9IdxMap is set.
                    mKey.setToggle(bNormalCJMode);
                    invalidateAll();  
                    
                    // Saving the new mode lets the next startInput read it back; apply() writes
                    // asynchronously.
                    SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean(mContext.getResources().getString(R.string.changjei_settings_normal_quick_mode), bNormalCJMode);
                    edit.apply();
                    break;
                    
            	default:
                    // Other non-letter keys get the superclass key-down handling.
                    super.onKeyDown(buttonIndex, x, y);
            		break;
            	}
            }
        }
    }
    
    @Override
    protected void onKeyUp(int buttonIndex, int x, int y)
    {
        if(IMELog.isLoggable(4))
        {
            IMELog.i(LOG_TAG, "[onKeyUp]: ButtonIndex=" + buttonIndex);
        }

        if ((buttonIndex >= 0) && (buttonIndex < mKeys.length))
        {
            mKey = mKeys[buttonIndex];
            
            // mapIndex is mXT9IdxMap, or the button index when that is -999.
            int mapIndex = mKey.mXT9IdxMap == -999 ? buttonIndex : mKey.mXT9IdxMap;
    		
            // A key-up consumed by accent handling goes no further.
            if ( ! handleAccent(mKey, x, y)) // check accents first
            {
            	checkReturnMMR(mKey.codes[0]); 

            	// -- LETTER
    			if (isAlphabet(mKey)) {
    				// Example: key code 97 sends mSIP_ID | 29 and 98 sends mSIP_ID | 30; the other
    				// path sends mapIndex, along with the touch coordinates.
    				if(mbIsTouchPal)
                        sendKeyEvent(mSIP_ID | (mKey.codes[0] - 97 + 29), x, y);
                    else // hwkeyboard full
                        sendKeyEvent(mSIP_ID | mapIndex, x, y);
    			} else {
                    super.onKeyUp(buttonIndex, x, y);
    			}          	
            }
        }
    }
    
    @Override
    public void notify(int from, int keycode, String msg)
    {
        // Only sources 1001 and 1002 are handled, and others are ignored; 1002 reruns the whole
        // startInput setup.
        switch (from)
        {
            case 1001:
                // This class uses setSIP, whereas the two portrait keyboards call
                // setSIPfromNotify.
                mHTCIMM.setSIP(keycode, false);
                break;
            case 1002:
                startInput();
                break;
        }
    }
}
