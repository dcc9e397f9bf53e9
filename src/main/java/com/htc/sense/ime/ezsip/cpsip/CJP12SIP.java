/*
 * A 12-key Cangjie soft keyboard where the keys with codes 50 to 57 each carry a letter group
 * entered by multi-tap. Behaviour branches on mbIsTouchPal, which init reads from the portrait
 * preferred-IME table. startInput reads the normal/quick mode preference, prepares one of the two
 * engine setups, reloads the layout and resizes mMultiTapIndex to match it. Symbol keys act at
 * key-up through mMultiTapHandler, whose last-key index repeatKey also resets. The mode key (-56)
 * is also handled at key-up; it cancels any pending multi-tap before flipping and saving the mode.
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
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.util.Locale;

public class CJP12SIP extends CEZSipView implements IHTCSIP {
	private final String LOG_TAG = "CJP12SIP";
	private HTCSIPData mMyData = new HTCSIPData();
	private Key mKey;
	/**
	 * True for normal mode and false for quick mode; it is loaded in startInput, defaulting to
	 * true, and flipped and saved by the -56 key.
	 */
	private boolean bNormalCJMode = true;

	/**
	 * Letter groups for the eight multi-tap keys, indexed by key code minus 50: code 50 takes the
	 * first entry and code 57 the eighth. Each entry lists character codes separated by |.
	 */
	String[] mapStr = {"0x61|0x62|0x63","0x64|0x65|0x66","0x67|0x68|0x69","0x6a|0x6b|0x6c","0x6d|0x6e|0x6f","0x70|0x71|0x72|0x73","0x74|0x75|0x76","0x77|0x78|0x79"};
	
    /**
     * Emits a mapping line for each non-function key with a code from 50 to 57. The line gives the
     * running number, inclusive bounds, flag 1 where the Qwerty layouts use 0, and the key's
     * mapStr group. Example: code 53 at x=0 with width 60 gives right edge 59 and group mapStr[3].
     * Other keys give null and leave mAddMapKeyCount unchanged.
     */
    CEZSipView.KeyMappingCharsCallback mCJMappingCB = new CEZSipView.KeyMappingCharsCallback(){		
		public String onMappingChars(int keyIndex){
			Key key = mKeys[keyIndex];
        	String result = null;
        	
        	if(!key.function){
        		int k = key.codes[0];
        	    if(k >= 50 && k <= 57) {       	    	
        	        result = String.format(Locale.ENGLISH, "key,%d,%d,%d,%d,%d,1,%s", mAddMapKeyCount, 
        	        		key.x, key.y, key.x+key.width-1, key.y+key.height-1, mapStr[k-50]);       	        
        	        mAddMapKeyCount++;
        	    }
        	}

	    	return result;
		}		
	};
    
    public CJP12SIP(Context context) {
        super(context);
        mMyData.sipName = "ChangJie 12Key";
        mMyData.packageName = "com.htc.android.ezsip";
        mMyData.sipID = 8;
    }

    public HTCSIPData getSIPData() {
        return mMyData;
    }

    public void init(HTCIMEService imservice) {
        mHTCIMM = imservice;
        setKeyboard(R.xml.cj_p12_sip, "cj_p12_sip");
        mMyData.sipHeight = mKeyboard.getHeight();
        // One multi-tap slot per key; startInput recreates the array after reloading the layout
        // because mKeys is replaced then.
        mMultiTapIndex = new int[mKeys.length];
        previewDismiss();

        // Events sent by this class OR a key index or a digit into mSIP_ID.
        mSIP_ID = 16777216;
        mSIP_LP_ID = 67108864;
        
        // 9 = TouchPal IME
        mbIsTouchPal = (9 == HTCIMMData.mPortSIPPreferredIME[8]);
    }
    
    @Override
    public void startInput()
    {
        super.startInput();
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(mContext);
        // A missing preference means normal mode.
        bNormalCJMode = sp.getBoolean(mContext.getResources().getString(R.string.changjei_settings_normal_quick_mode), true);
        
        if(mbIsTouchPal){
        	// On this path the mode goes through HTCIMMData, and mCJMappingCB is never registered.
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

        setKeyboard(R.xml.cj_p12_sip, "cj_p12_sip");
        // Height and the multi-tap array follow the reloaded layout; unlike the Qwerty keyboards,
        // no split layout is applied, so mKeys stays as loaded.
        mMyData.sipHeight = mKeyboard.getHeight();
        mMultiTapIndex = new int[mKeys.length];
        adjustButtons();
        
        // set cangjie button
        Key cangjieKey = mKeyboard.getKey(-56);
        if(null != cangjieKey){
            cangjieKey.setToggle(bNormalCJMode);
        }
        
        // set invalidate multitap key
        sendKeyEvent(121962499);
        
        // set preview status;
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        
        // Sent after the preview setup and before the multi-tap indices are cleared.
        sendKeyEvent(118816770);
        // reset multitap indices
        for(int i=0; i<mKeys.length; i++)
        {
        	mMultiTapIndex[i] = 0;
        }
        
        setStatusIcon();
   
        invalidateAll();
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

    /**
     * True for codes 50 to 57, the eight keys that have mapStr groups; these skip the superclass
     * on key-down and go through multi-tap on key-up.
     */
    protected boolean isCJSymb(Key key){
    	int k = key.codes[0];
		return (k >= 50 && k <= 57);
    }
    
    protected void onKeyDown(int buttonIndex, int x, int y) {        
        if ((buttonIndex >= 0) && (buttonIndex < mKeys.length)) {
            mKey = mKeys[buttonIndex];
            if(IMELog.isLoggable(3)) {
                IMELog.i(LOG_TAG, "[onKeyDown]: ButtonIndex=" + buttonIndex + 
                        " status=" + HTCIMMData.mCurrIM.getIMEStatus() + 
                        " codes[0]=" + Integer.toHexString(mKey.codes[0])
                );  
            }
            
            // Symbol keys act only at key-up.
            if (!isCJSymb(mKey)) {
                super.onKeyDown(buttonIndex, x, y);
            }
        }
    }
    
    @Override
    public void onKeyUp(int buttonIndex, int x, int y) {
        if(IMELog.isLoggable(4)) {
            IMELog.i(LOG_TAG, "[onKeyUp]: ButtonIndex=" + buttonIndex);
        }
        
        if ((buttonIndex >= 0) && (buttonIndex < mKeys.length)) {
            mKey = mKeys[buttonIndex];
            boolean flag = false;
            // miu is mXT9IdxMap, or the button index when that is -999; it keys both the sent
            // event and the multi-tap state.
            int miu = mKey.mXT9IdxMap == -999 ? buttonIndex : mKey.mXT9IdxMap;
            
            if ( ! handleAccent(mKey, x, y)) { // check accents first
                // --CHINESE SYMBOL
                if (isCJSymb(mKey)) {
                    // call multi-tap here
                    if(65535 != mMultiTapHandler.mLastMultitapKeyIndex && mMultiTapHandler.mLastMultitapKeyIndex != miu) {
                        // 65535 means no multi-tap is pending. Pressing a different symbol key
                        // commits the pending one first, while pressing the same key again keeps
                        // cycling. Example: last index 3 and now 5 calls MultitapDone, then
                        // records 5.
                        mMultiTapHandler.MultitapDone();
                    }                    
                    if(mbIsTouchPal){
                        // Code 50 sends mSIP_ID | 2 and code 57 sends mSIP_ID | 9.
                        sendKeyEvent(mSIP_ID | (mKey.codes[0] - 48)); // isCJSymb(mKey) = '2' ~ '9'
                    } else { // hwkeyboard 12key
                        sendKeyEvent(mSIP_ID | miu);
                    }
                    // Recording miu before KeyDown lets the next press tell a repeat of this key
                    // from a different key.
                    mMultiTapHandler.mLastMultitapKeyIndex = miu;
                    mMultiTapHandler.KeyDown(miu);
                } else {
                    // --OTHERS
                	switch (mKey.codes[0])
                	{
                	case -56: // switch cangjie mode
                		// flag stops the superclass from also handling the mode key after the
                		// switch.
                		flag = true;
                		// Any pending multi-tap is cancelled before the mode changes.
                		mMultiTapHandler.Cancel();
                		sendKeyEvent(119275520);
                
                        if (HTCIMMData.sFeature_Memory_Optimize) {
                            initKeyboardDB(mMyData);
                            initLanguageDB(mMyData);
                            sendKeyEvent(118816770);
                        }
                		
                		// The flip comes before the events below, so mCPInputType becomes 4 for
                		// normal mode and 5 for quick mode; mKBDResID is fixed here, unlike on the
                		// Qwerty keyboards.
                		bNormalCJMode = !bNormalCJMode;
                		if(mbIsTouchPal){
							HTCIMMData.mCPInputType = bNormalCJMode ? 4 : 5;	
							HTCIMMData.mCPLanguage = 0;
                            HTCIMMData.mKBDResID = 2131165186;
							sendKeyEvent(121634816);		
                        } else {
                            if (bNormalCJMode)
            				    sendKeyEvent(121634820);
            			    else
        					    sendKeyEvent(121634821);
                        }
        				
            			// Toggles the pressed key itself to show the new mode.
            			mKey.setToggle(bNormalCJMode);
        				invalidateAll();
        				
        				// Saving the mode lets the next startInput restore it; apply() writes
        				// asynchronously.
        				SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putBoolean(mContext.getResources().getString(R.string.changjei_settings_normal_quick_mode), bNormalCJMode);
                        edit.apply();	
        				break;
                	}
                	
                	// Every key except the mode key, space and backspace included, falls through
                	// to the superclass.
                	if (flag == false) {
                        super.onKeyUp(buttonIndex, x, y);
                	}
                }
            }
        }
    }
    
    @Override
    protected boolean repeatKey()
    {
        // Acts on the held key at mRepeatKeyIndex; ki is mXT9IdxMap, or that index when it is
        // -999.
        Key key = mKeys[mRepeatKeyIndex];
        int ki = key.mXT9IdxMap == -999 ? mRepeatKeyIndex : key.mXT9IdxMap;
        
        switch (key.codes[0])
        {
        // Only the mbIsTouchPal path special-cases backspace (8) and space, sending the fixed
        // offsets 0xff and 0x101; the other path always sends ki. Space goes through sendKeyEvent,
        // the other keys through sendInternalKeyDownEvent.
        case 8 : // backspace
        	if(mbIsTouchPal)
        		mHTCIMM.sendInternalKeyDownEvent(mSIP_ID | 0xff);
        	else
        		mHTCIMM.sendInternalKeyDownEvent(mSIP_ID | ki);
            break;
        case ' ' :
        	if(mbIsTouchPal)
        		sendKeyEvent(mSIP_ID | 0x101);
        	else
        		sendKeyEvent(mSIP_ID | ki);
        	break;
        default:
            mHTCIMM.sendInternalKeyDownEvent(mSIP_ID | ki);
            break;
        }
        
        // Resetting to 65535 makes the next symbol press start a fresh multi-tap without calling
        // MultitapDone.
        mMultiTapHandler.mLastMultitapKeyIndex = 65535;
      
        // Always reports that the repeat was handled.
        return true;
    }
    
    @Override
    public void notify(int from, int keycode, String msg)
    {
        // Only sources 1001 and 1002 are handled; 1002 reruns the whole startInput setup.
        switch (from)
        {
            case 1001:
                mHTCIMM.setSIPfromNotify(keycode, false);
                break;
            case 1002:
                startInput();
                break;
        }
    }
}
