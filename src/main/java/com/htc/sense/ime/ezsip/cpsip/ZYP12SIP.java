/*
 * Implements a twelve-key ZhuYin soft keyboard view on top of CEZSipView. init loads the
 * zy_p12_sip layout and its fixed event IDs, and startInput picks either the TouchPal engine or
 * the keyboard/language DB path, registering mZYMappingCB on the latter. Phonetic keys (digits
 * 1-9, '#', '*') skip base key-down handling and are sent straight out on key up, while every
 * other key falls through to the base class. notify reacts to engine messages by refreshing or
 * hiding a spell scroll panel that setSpellScrollView attaches, and mKey holds the key last
 * pressed or released.
 */
package com.htc.sense.ime.ezsip.cpsip;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.util.IMELog;

import java.util.Locale;

public class ZYP12SIP extends CEZSipView implements IHTCSIP {
    private final String LOG_TAG = "ZYP12SIP";
    /**
     * Returned by getSIPData and passed to each init/release call, so the width and height written
     * into it must be refreshed after every setKeyboard.
     */
    private HTCSIPData mMyData = new HTCSIPData();
    private Keyboard.Key mKey;
    private View mSpellScrollContent;
    private P12SpellScrollView mSpellScrollView;

    public ZYP12SIP(Context context)
    {
        super(context);
        mMyData.sipName = "ZhuYin 12Key";
        mMyData.packageName = "com.htc.android.ezsip";
        mMyData.sipID = 10;
    }

    /**
     * Registered through setKeyMappingCharsCB; returns null for function keys and for any code
     * outside the eleven phonetic keys, otherwise a descriptor
     * "key,n,left,top,right,bottom,1,values" whose right and bottom edges are inclusive: a key at
     * x=10, y=20, 50 wide and 40 high yields bounds 10,20,59,59.
     */
    CEZSipView.KeyMappingCharsCallback mZYMappingCB = new CEZSipView.KeyMappingCharsCallback(){
        @Override
        public String onMappingChars(int keyIndex)
        {
            final Keyboard.Key key = mKeys[keyIndex];
            if(key.function) {
                return null;
            }
            // The empty string means no mapping and is turned into null below, so any code not
            // listed in the switch produces no descriptor.
            String keyCode = "";
            switch(key.codes[0])
            {
            case '1':
                keyCode = String.format(Locale.ENGLISH,"key,%d,%d,%d,%d,%d,1,0x3105|0x3109|0x311A",mAddMapKeyCount,key.x,key.y,key.x + key.width - 1,key.y + key.height - 1);
                break;
            case '2':
                keyCode = String.format(Locale.ENGLISH,"key,%d,%d,%d,%d,%d,1,0x310D|0x3110|0x311E",mAddMapKeyCount,key.x,key.y,key.x + key.width - 1,key.y + key.height - 1);
                break;
            case '3':
                keyCode = String.format(Locale.ENGLISH,"key,%d,%d,%d,%d,%d,1,0x3113|0x3117|0x3122|0x3126",mAddMapKeyCount,key.x,key.y,key.x + key.width - 1,key.y + key.height - 1);
                break;
            case '4':
                keyCode = String.format(Locale.ENGLISH,"key,%d,%d,%d,%d,%d,1,0x3106|0x310a|0x311b",mAddMapKeyCount,key.x,key.y,key.x + key.width - 1,key.y + key.height - 1);
                break;
            case '5':
                keyCode = String.format(Locale.ENGLISH,"key,%d,%d,%d,%d,%d,1,0x310e|0x3111|0x311f",mAddMapKeyCount,key.x,key.y,key.x + key.width - 1,key.y + key.height - 1);
                break;
            case '6':
                keyCode = String.format(Locale.ENGLISH,"key,%d,%d,%d,%d,%d,1,0x3114|0x3118|0x3123|0x3127",mAddMapKeyCount,key.x,key.y,key.x + key.width - 1,key.y + key.height - 1);
                break;
            case '7':
                keyCode = String.format(Locale.ENGLISH,"key,%d,%d,%d,%d,%d,1,0x3107|0x310b|0x311c",mAddMapKeyCount,key.x,key.y,key.x + key.width - 1,key.y + key.height - 1);
                break;
            case '8':
                keyCode = String.format(Locale.ENGLISH,"key,%d,%d,%d,%d,%d,1,0x310f|0x3112|0x3120|0x3121",mAddMapKeyCount,key.x,key.y,key.x + key.width - 1,key.y + key.height - 1);
                break;
            case '9':
                keyCode = String.format(Locale.ENGLISH,"key,%d,%d,%d,%d,%d,1,0x3115|0x3119|0x3124|0x3128",mAddMapKeyCount,key.x,key.y,key.x + key.width - 1,key.y + key.height - 1);
                break;
            case '#':
                keyCode = String.format(Locale.ENGLISH,"key,%d,%d,%d,%d,%d,1,0x3116|0x3125|0x3129",mAddMapKeyCount,key.x,key.y,key.x + key.width - 1,key.y + key.height - 1);
                break;
            case '*':
                keyCode = String.format(Locale.ENGLISH,"key,%d,%d,%d,%d,%d,1,0x3108|0x310C|0x311D",mAddMapKeyCount,key.x,key.y,key.x + key.width - 1,key.y + key.height - 1);
                break;
            }
            if(keyCode.length() == 0) {
                return null;
            }
            // The counter advances only when a descriptor is returned, so mapped keys are numbered
            // consecutively from the zero set in startInput.
            mAddMapKeyCount++;
            return keyCode;
        }
    };

    @Override
    public void init(HTCIMEService imeservice) {
        mHTCIMM = imeservice;

        // Loading the layout here makes the keyboard size available before startInput, which loads
        // it again.
        setKeyboard(R.xml.zy_p12_sip, "zy_p12_sip");
        mMyData.sipWidth = mKeyboard.getWidth();
        mMyData.sipHeight = mKeyboard.getHeight();

        previewDismiss();

        mSIP_ID = 16777216;
        mSIP_LP_ID = 67108864; // Long press id

        // TouchPal mode is chosen when preferred-IME entry 11 equals 9; it is read only here, so a
        // changed preference is seen only after the next init.
        mbIsTouchPal = (HTCIMMData.mPortSIPPreferredIME[11] == 
            9) ? true : false;
    }

    @Override
    public HTCSIPData getSIPData() {
        return mMyData;
    }

    @Override
    public void startInput() {
        super.startInput();
        // The TouchPal branch clears the key handler callback; the other branch resets
        // mAddMapKeyCount before registering the mapping callback so descriptor numbering restarts
        // at zero each session.
        if (mbIsTouchPal) {
            //Load Touchpal resource
            initLanguageDB_TP(mMyData);
            HTCIMMData.mCurrIM.setKeyHandlerCB(null);
        } else {
            mAddMapKeyCount = 0;
            setKeyMappingCharsCB(mZYMappingCB);
            initKeyboardDB(mMyData);
            initLanguageDB(mMyData);
            initDefaultSetting(mMyData);
        }
        // The layout is reloaded after engine setup and its size republished before buttons are
        // adjusted and the view is redrawn.
        setKeyboard(R.xml.zy_p12_sip, "zy_p12_sip");
        mMyData.sipWidth = mKeyboard.getWidth();
        mMyData.sipHeight = mKeyboard.getHeight();
        adjustButtons();
        setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
        invalidateAll();
    }

    @Override
    public void restartInput() {
        //do nothing here
    }

    @Override
    public void finishInput() {
        // Teardown order is release of the default setting, then closing, then the base
        // finishInput.
        releaseDefaultSetting(mMyData);
        closing();
        super.finishInput();
    }

    @Override
    public void setStatusIcon() {
    }

    @Override
    public void onCursorChanged() {
    }

    /**
     * Matches the same eleven codes handled in mZYMappingCB; '0' is not a phonetic key here.
     */
    private boolean isBPMFPhonetic(Keyboard.Key key)
    {
        int idx = key.codes[0];
        if (( idx  >= '1' && idx <= '9') || 
                ('#' == idx) || ('*' == idx)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onKeyDown(int keyIndex, int posX, int posY) {

        // Touches that hit no key (index -1 or past the end) are dropped before mKeys is indexed.
        if (keyIndex < 0 || keyIndex >= mKeys.length) return;//outside the key range, e.g. on the gap of keys.

        mKey = mKeys[keyIndex];
        if (IMELog.isLoggable(3)) {
            IMELog.i(LOG_TAG,"[onKeyDown]: ButtonIndex="+keyIndex+
                " status="+HTCIMMData.mCurrIM.getIMEStatus()+
                " codes[0]="+Integer.toHexString(mKey.codes[0]));
        }
        // Phonetic keys get no base key-down handling; their whole action happens in onKeyUp.
        if (!isBPMFPhonetic(mKey)) {
            super.onKeyDown(keyIndex, posX, posY);
        }
    }

    @Override
    public void onKeyUp(int keyIndex, int posX, int posY) {
        if (IMELog.isLoggable(4)) {
            IMELog.i(LOG_TAG,"[onClick]: ButtonIndex="+keyIndex);
        }
        if (keyIndex < 0 || keyIndex >= mKeys.length) return; //outside the key range, e.g. on the gap of keys.
        
        mKey = mKeys[keyIndex];
        // A mXT9IdxMap of -999 means no override, so the raw key index is used; a key at index 5
        // mapped to 3 sends 3.
        int xt9index = (mKey.mXT9IdxMap == -999) ? keyIndex : mKey.mXT9IdxMap;

        // handleAccent gets the first chance at the release; when it consumes it, neither phonetic
        // nor base handling runs.
        if (handleAccent(mKey, posX, posY)) { //accent
            return;
        }
        //handle BPMF
        if (isBPMFPhonetic(mKey)) {
            // In TouchPal mode the character code ('1' is 49) is OR'ed into mSIP_ID, otherwise the
            // XT9 index is.
            sendKeyEvent(mSIP_ID | (mbIsTouchPal ? mKey.codes[0] : xt9index));
            return;
        } else {
            super.onKeyUp(keyIndex, posX, posY);
        }
    }

    @Override
    public void notify(int msg, int status, String extraMessage) {
	    // Messages come in pairs (2/102, 1/101, 5/105): 2 refreshes candidates, 1 refreshes or
	    // hides depending on status, 5 hides, 1001 forwards the status to the service, and 1002
	    // restarts input.
	    switch(msg)
	    {
	    case 2:
	    case 102:
            // mSpellScrollView stays null until setSpellScrollView finds it, so earlier
            // notifications are ignored.
            if(mSpellScrollView!=null) {
                mSpellScrollView.setCandList();
                mSpellScrollView.invalidate();
            }
	    	break;
	    case 1:
	    case 101:
	    switch(status)
        {
        case 1:
        case 5:
            hideSpellScrollView();
            break;
        case 3:
                    if(mSpellScrollView!=null) {
                        mSpellScrollView.setCandList();
                        mSpellScrollView.invalidate();
                    }
            break;
        }
	        break;
	    case 5:
	    case 105:
	        hideSpellScrollView();
	        break;
	    case 1001:
	        mHTCIMM.setSIPfromNotify(status,false);
	        break;
        case 1002:
            startInput();
            break;
	    }
    }

    /**
     * Sizes the panel to span from the top of key '1' to the bottom of key '7' minus paddings:
     * with '7' at y=200, height 100, bottom padding 5 and a top padding of 5 on '1', h is 290. If
     * either key is missing the view is stored but neither initialized nor sized.
     */
    public void setSpellScrollView(View content)
    {
        mSpellScrollContent = content;
        P12SpellScrollView spellView =(P12SpellScrollView)content.findViewById(R.id.spell_scroll_view);
        if(spellView != null)
        {
            mSpellScrollView = spellView;
            Keyboard.Key upperKey = mKeyboard.getKey('1');
            Keyboard.Key bottomKey = mKeyboard.getKey('7');
            if(upperKey != null && bottomKey != null)
            {
                int h = bottomKey.y + bottomKey.height - bottomKey.padding.bottom - upperKey.padding.top;
                spellView.init(mHTCIMM);
                spellView.setDisplayHeight(h);
                // The existing layout params are edited in place, and the negative left margin of
                // the keyboard width pulls the panel over the keyboard's own area.
                LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams)content.getLayoutParams();
                lp.width = upperKey.x + upperKey.padding.left;
                lp.height = h;
                lp.topMargin = upperKey.padding.top;
                lp.leftMargin = -mMyData.sipWidth;
            }
        }
    }

    /**
     * Hides the panel only when it is currently visible, does nothing before setSpellScrollView
     * has run, and uses INVISIBLE so the panel keeps its layout space.
     */
    public void hideSpellScrollView()
    {
        if(mSpellScrollContent != null && mSpellScrollContent.getVisibility() == View.VISIBLE)
        {
            mSpellScrollContent.setVisibility(View.INVISIBLE);
        }
    }
}
