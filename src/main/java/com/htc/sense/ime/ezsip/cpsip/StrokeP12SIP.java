/*
 * A 12-key stroke keyboard view that, depending on the TouchPal flag set in init, either loads
 * only the TouchPal language data or registers a callback that turns stroke keys into mapping
 * lines before loading the keyboard and language data. Keys whose first code is '1'..'5' skip the
 * superclass on key down and are sent on key up as key events tagged with mSIP_ID, while every
 * other key goes to the superclass handlers. init sets mbIsTouchPal and mSIP_ID, which startInput
 * and onKeyUp then read.
 */
package com.htc.sense.ime.ezsip.cpsip;

import android.content.Context;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.util.IMELog;

import java.util.Locale;

public class StrokeP12SIP extends CEZSipView implements IHTCSIP
{
	private final static String LOG_TAG = "StrokeP12SIP";
	/**
	 * Descriptor returned by getSIPData; sipHeight is refreshed from the loaded keyboard in both
	 * init and startInput.
	 */
	private HTCSIPData mMyData = new HTCSIPData();
	/**
	 * Key looked up by the latest onKeyDown or onKeyUp, overwritten on each event.
	 */
	private Key mKey;
	/**
	 * True only when the key's first code is a digit from '1' to '5'; reads codes[0], so the key
	 * needs at least one code.
	 */
	protected boolean isStrokeSymb(Key key)
	{
		boolean bRet = false;
		int keyCode = key.codes[0];
		// stroke keys are '1'..'5'
		if((keyCode >= '1' && keyCode <= '5'))
		{
			bRet = true;
		}
		return bRet;
	}
	
    public StrokeP12SIP(Context context)
    {
        super(context);
        this.mMyData.sipName = "Stroke 12Key";
        this.mMyData.packageName = "com.htc.android.ezsip";
        this.mMyData.sipID = 14;
    }
    
	/**
	 * Builds one mapping line per key index for non-function keys whose first code is -57 (written
	 * as 6) or '1'..'5' (written as 1..5), and returns null for any other key; right and bottom
	 * are inclusive, so '3' at x=10, y=20, 30 wide, 40 high, with counter 0 gives
	 * "key,0,10,20,39,59,1,0x3".
	 */
	KeyMappingCharsCallback mSTMappingCB = new KeyMappingCharsCallback() 
	{
		@Override
		public String onMappingChars(int keyIndex)
		{
			String mapInfo = null;
			Key key = mKeys[keyIndex];
			if(!key.function)
			{
				int keycode = -1;
				int v = key.codes[0];
				switch(v)
				{
					case -57:
						keycode = 6;
						break;
						
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
						keycode = v-'0';
						break;             
					
				}
				
				// The counter grows only when a line is emitted, so emitted lines are numbered
				// without gaps.
				if(-1!=keycode)
				{
					mapInfo = String.format(Locale.ENGLISH,"key,%d,%d,%d,%d,%d,1,0x%x",
							mAddMapKeyCount,key.x,key.y,key.x+key.width-1, key.y+key.height-1,keycode);
					mAddMapKeyCount++;
				}
			}
			return mapInfo;
		}
	};
	
    @Override
    public void init(HTCIMEService imeservice)
    {
        mHTCIMM = imeservice;
        setKeyboard(2131099841, "stroke_p12_sip");        
        mMyData.sipHeight = mKeyboard.getHeight();
        previewDismiss();
        mSIP_ID = 16777216;
        mSIP_LP_ID = 67108864;
        
        // Index 14 is the same value set as sipID in the constructor; the flag is recomputed on
        // every init.
        if(9 == HTCIMMData.mPortSIPPreferredIME[14])
        	mbIsTouchPal = true;
        else
        	mbIsTouchPal = false;
    }

    @Override
    public HTCSIPData getSIPData()
    {
        return mMyData;
    }

    @Override
    public void startInput()
    {
        super.startInput();
        // The counter is reset before the callback is registered, so mapping lines produced after
        // this point start again from 0.
        if(mbIsTouchPal)
        {
        	initLanguageDB_TP(mMyData);
        }else
        {
        	mAddMapKeyCount = 0;
        	setKeyMappingCharsCB(mSTMappingCB);
        	initKeyboardDB(mMyData);
        	initLanguageDB(mMyData);
        	initDefaultSetting(mMyData);	
        }
        
        // The keyboard is reloaded and its height read again after the data setup, then the
        // buttons, preview and icon are refreshed before a full redraw.
        setKeyboard(2131099841, "stroke_p12_sip");
        mMyData.sipHeight = mKeyboard.getHeight();
        adjustButtons();
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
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

    @Override
    protected void onKeyDown(int primaryCode, int x, int y)
    {
        // primaryCode is an index into mKeys, and out-of-range indexes are ignored.
        if(primaryCode >= 0 && primaryCode < mKeys.length)
        {
            mKey = mKeys[primaryCode];
            
            if (IMELog.isLoggable(3))
            {
                final StringBuilder sb = new StringBuilder();
                sb.append("[onKeyDown]: ButtonIndex=").append(primaryCode).append(" status=").append(HTCIMMData.mCurrIM.getIMEStatus())
                  .append(" codes[0]=").append(Integer.toHexString(mKey.codes[0]));
                final String strOut = sb.toString();
                IMELog.i(LOG_TAG, strOut);
            }

            // Stroke keys get no superclass key-down handling; they are sent only on key up.
            if(!isStrokeSymb(mKey))
                super.onKeyDown(primaryCode, x, y);
        }
    }

    @Override
    public void onKeyUp(int primaryCode, int x, int y)
    {
        if(primaryCode >= 0 && primaryCode < mKeys.length)
        {
            mKey = mKeys[primaryCode];
            
            // The sent code defaults to the key index unless the key carries an mXT9IdxMap other
            // than -999.
            int realCode = primaryCode;
            if(mKey.mXT9IdxMap != -999)
                realCode = mKey.mXT9IdxMap;
            
            // When handleAccent returns true the event is consumed and nothing else is sent.
            if(false == handleAccent(mKey, x, y))
            {
                if(isStrokeSymb(mKey))
                {
	            	// TouchPal sends the key's character ORed with mSIP_ID, for example '3' (0x33)
	            	// | 0x1000000 = 0x1000033; otherwise the index or mapped index is ORed
	            	// instead.
	            	if(mbIsTouchPal)
	                {
	                	int keycode = mKey.codes[0] | mSIP_ID;
	                	sendKeyEvent(keycode);
	                }else
	                {
                		realCode |= mSIP_ID;	                
	                    sendKeyEvent(realCode);              
	                }                    
                }
                else
                {
                    super.onKeyUp(primaryCode, x, y);
                }
            }
        }
    }
    
    @Override
    public void notify(int what, int arg1, String arg2)
    {
        // 1001 switches to the SIP given in arg1, 1002 reruns startInput, and other codes are
        // ignored.
        switch(what)
        {
        case 1001:
            mHTCIMM.setSIPfromNotify(arg1, false);
            break;
        case 1002:
            startInput();
            break;
        }
    }
}
