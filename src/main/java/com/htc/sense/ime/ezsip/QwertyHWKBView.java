/*
 * Turns physical QWERTY key presses into encoded engine events for the active input method. The
 * constructor loads lookup tables from resources: key code to engine index for each language and
 * script, multi-tap lists and accent strings. It also fills the static id-to-layout maps. setEZSIP
 * picks the paired soft keyboard and adopts its SIPData, whose sipID startInput then uses to
 * choose which tables are live. onKeyDown settles system keys, an open character picker, FN/shift
 * meta and accent terminators, then dispatches by sipID to onKeyDownLATIN, onKeyDownZY or
 * onKeyDownCHT. onKeyUp reads mIsPassKeyDownToSystem, set during key-down, to swallow the matching
 * release.
 */
package com.htc.sense.ime.ezsip;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.cpsip.CJLQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.CJPQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.PYLQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.PYPQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.StrokeLQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.StrokePQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.ZYLQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.ZYPQwertySIP;
import com.htc.sense.ime.ezsip.talvatix.LandTalvatixKeyboardView;
import com.htc.sense.ime.ezsip.talvatix.PortTalvatixKeyboardView;
import com.htc.sense.ime.switcher.SIPSwitcherData;
import com.htc.sense.ime.switcher.SIPSwitcherHWKB;
import com.htc.sense.ime.util.IMELog;

import java.util.HashMap;

/**
 * The QwertyHWKBView class handles input from a hardware
 * QWERTY keyboard.
 */
public class QwertyHWKBView extends EZHWKBView implements IHTCSIP {
    
    //-----------------------------------------------------------------------------
    // Member variables
    //-----------------------------------------------------------------------------
    
    private final String TAG = "QwertyHWKBView";
    private final int INFO = 2;

    /**
     * Paired soft keyboard view. startInput creates it lazily as a landscape Qwerty view when
     * setEZSIP has not run, and setEZSIP replaces it according to orientation and sipID.
     */
    private IHTCSIP ezSIP = null;
    // language switcher
    SIPSwitcherHWKB mIMSwitcher;

    // Status of key
    private boolean mHandleAtUp = false;
    /**
     * When true, onKeyDownZY maps the space key to engine index 237 instead of looking it up.
     * notify commands 3/103 set it, and commands 1/101 with value 1 or 5 clear it.
     */
    boolean mHasTone = false;
    /**
     * Set whenever a key-down is left to the framework. onKeyUp clears it on the next release that
     * is not a modifier, back or search key, and returns false for that release.
     */
    protected boolean mIsPassKeyDownToSystem = false;
    
    protected boolean isDoChangeToEngIM = false;
    protected boolean isDoChangeToNextIM = false;    

    
    // For SIPData
    protected HTCSIPData mSIPdata = new HTCSIPData();

    // static define
    protected int[] mappingKeyCode;

    //  for Latin
    protected int[] mappingXT9idx;
    /**
     * Candidate tables; startInput copies one of them into mappingXT9idx according to the
     * language.
     */
    private int[] mappingXT9idx_RUS;
    private int[] mappingXT9idx_WWE;
    private int[] mappingXT9idx_Nordic;

    /**
     * Key codes that cycle through characters. startInput sets this only for Russian and nulls it
     * otherwise, so mapping2arrays returns -1 and the multi-tap branch in onKeyDownLATIN is
     * skipped.
     */
    private int[] multiTapKey;
    private int[] multiTapKey_RUS;
    /**
     * Row i holds, as int char values, the characters of resource string i, which belong to key
     * multiTapKey_RUS[i].
     */
    private int[][] multiTapKeylist_RUS;
    /**
     * Key code to character list, rebuilt by startInput only when the language is Russian.
     */
    private HashMap<Integer, int[]> multiTapKeylist;

    //  for Chinese
    private int[] mappingXT9idx_ZY;
    private int[] mappingXT9idx_CJ;
    private int[] mappingXT9idx_PY;
    private int[] mappingXT9idx_STROKE;
    
    /**
     * Indexed directly by keyCode - KEYCODE_A in the ZY and CHT handlers, so the selected table
     * needs an entry for each of the 26 letter key codes.
     */
    private int[] mappingKeyCode2XT9idx;
    
    private int[] mappingKeyCode2XT9idx_RUS;
    private int[] mappingKeyCode2XT9idx_WWE;
    private int[] mappingKeyCode2XT9idx_FRA;
    private int[] mappingKeyCode2XT9idx_GER;
    private int[] mappingKeyCode2XT9idx_Nordic;
    private int[] mappingKeyCode2XT9idx_ZY;
    private int[] mappingKeyCode2XT9idx_CJ;
    private int[] mappingKeyCode2XT9idx_PY;
    private int[] mappingKeyCode2XT9idx_STROKE;

    
    
    //-----------------------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------------------
    
    public QwertyHWKBView(Context context) {
        // The base view is set up first, then this view's SIP defaults, before any tables are
        // read.
        super(context);
        
        mSIPdata.sipName = "hardward keyboard";
        mSIPdata.packageName = "com.htc.sense.ime.ezsip";
        mSIPdata.sipHeight = 0;
        mSIPdata.sipID = 0;
        
        // All tables are loaded once here; startInput only switches references between them.
        loadConstant(context);
    }
    
    //-----------------------------------------------------------------------------
    // Miscellaneous Methods
    //-----------------------------------------------------------------------------
    
    private void loadConstant(Context context) {
        // Reads every mapping table from resources and populates the static id-to-language maps,
        // which are shared by every instance.
        Resources res = context.getResources();
        mappingKeyCode = res.getIntArray(R.array.wwe_map_keycode);
        
        // Set up mapings list for Latin
        mappingXT9idx_RUS = res.getIntArray(R.array.rus_map_xt9idx);
        mappingXT9idx_WWE = res.getIntArray(R.array.wwe_map_xt9idx);
        mappingXT9idx_Nordic = res.getIntArray(R.array.nordic_map_xt9idx);

        // Set up mapings list for Chinese
        mappingXT9idx_ZY = res.getIntArray(R.array.zy_map_xt9idx);
        
        mappingXT9idx_CJ = res.getIntArray(R.array.cj_map_xt9idx);
        mappingXT9idx_PY = res.getIntArray(R.array.py_map_xt9idx);
        mappingXT9idx_STROKE = res.getIntArray(R.array.stroke_map_xt9idx);
        mappingKeyCode2XT9idx_RUS = res.getIntArray(R.array.rus_code_2_xt9idx);

        mappingKeyCode2XT9idx_WWE = res.getIntArray(R.array.wwe_code_2_xt9idx);

        mappingKeyCode2XT9idx_FRA = res.getIntArray(R.array.fra_code_2_xt9idx);
        mappingKeyCode2XT9idx_GER = res.getIntArray(R.array.ger_code_2_xt9idx);
        mappingKeyCode2XT9idx_Nordic = res.getIntArray(R.array.nordic_code_2_xt9idx);

        // Set up mapings list for Chinese
        mappingKeyCode2XT9idx_ZY = res.getIntArray(R.array.zy_code_2_xt9idx);
        mappingKeyCode2XT9idx_CJ = res.getIntArray(R.array.cj_code_2_xt9idx);
        mappingKeyCode2XT9idx_PY = res.getIntArray(R.array.py_code_2_xt9idx);
        mappingKeyCode2XT9idx_STROKE = res.getIntArray(R.array.stroke_code_2_xt9idx);

        // Set up multitaplist array
        multiTapKey_RUS = res.getIntArray(R.array.rus_multitap_keycode);

        // Rows are allocated from the key-code array length, so the keylist string array needs at
        // least that many entries or the loop below indexes past its end.
        multiTapKeylist_RUS = new int[multiTapKey_RUS.length][];
        String[] multitapKeyList_RUS_str = res.getStringArray(R.array.rus_multitap_keylist);
        
        for(int i = 0; i < multiTapKey_RUS.length; i++)
        {
            multiTapKeylist_RUS[i] = new int[multitapKeyList_RUS_str[i].length()];
            for(int j = 0; j < multitapKeyList_RUS_str[i].length(); j++)
            {
                // Each char is widened to int; for example, a three-character string yields a
                // three-element row of those char values.
                multiTapKeylist_RUS[i][j] = multitapKeyList_RUS_str[i].charAt(j);
            }
        }

        // AZERTY
        mAccent_list_AZ = res.getStringArray(R.array.keyboard_accent);

        // QWERTY group
        mAccent_list_others = res.getStringArray(R.array.wwe_keyboard_accent);

        // These three arrays are read as parallel lists, where entry i of each describes the same
        // id.
        String[] cid_list = res.getStringArray(R.array.ime_id_list);
        String[] lang_list = res.getStringArray(R.array.supported_layouts_hw);
        String[] defAttr = res.getStringArray(R.array.default_attr_list);
        
        int cid_size = cid_list.length;
        int lang_size = lang_list.length;
        int defAttr_size = defAttr.length;
        
        // A size mismatch is only logged; the loop still runs cid_size times.
        if(cid_size != lang_size | cid_size !=defAttr_size)
            Log.e(TAG ,"cid mapping array size error!!");
        
        // Puts into static maps, so each new instance re-puts the same keys, and a repeated id in
        // the list keeps its last value.
        for(int i = 0; i< cid_size; i++ ) {
            SIPSwitcherData.CID_LANG_MAPPING.put(cid_list[i], lang_list[i]);
            SIPSwitcherData.CID_DEF_LANG_MAPPING.put(cid_list[i], defAttr[i]);
        }
    }

    /**
     * May return null before startInput or setEZSIP has run.
     */
    public final IHTCSIP getEZSIP()
    {
        return ezSIP;
    }
    
    @Override
    public HTCSIPData getSIPData() {
        return mSIPdata;
    }

    /**
     * The init() method initializes a specified QwertyHWKBView.
     * 
     * @param HTCIMEService instance of The input method
     * @return no return value
     */
    @Override
    public void init(HTCIMEService newHTCIMM) {
        // Stores the service that later calls use for input connections and internal events; the
        // two SIP ids are fixed for this view.
        mHTCIMM = newHTCIMM;
        mSIP_ID = 134217728;
        mSIP_LP_ID = 251658240;
    }

    /**
     * The setSwitcher() method sets the hardware keyboard switcher.
     * 
     * @param SIPSwitcherHWKB instance of IME Switcher
     * @return no return value
     */
    public void setSwitcher(SIPSwitcherHWKB imv) {
        mIMSwitcher = imv;
    }

    /**
     * The startInput() method creates the UI when the user uses Hardware-based Qwerty InputMethod.
     * 
     * @param no input parameter
     * @return no return value
     */
    @Override
    public void startInput() {
        // When setEZSIP was never called, a landscape Qwerty view is made and initialised before
        // its startInput below.
        if(ezSIP==null){
            ezSIP = new LandQwertySIPView(getContext());
            ezSIP.init(mHTCIMM);
        }
        // The language is saved before both startInput calls and restored after them, so neither
        // call can leave a changed language behind.
        int langMetaState = HTCIMMData.mLanguage;
        super.startInput();
        ezSIP.startInput();
        
        HTCIMMData.mLanguage = langMetaState;
        // reference
        if(ezSIP instanceof KeyboardView){
       		mSIPkeyboard = ((KeyboardView)ezSIP).getKeyboard();
       	}

        
        // Chooses the live tables from sipID. IDs 0 and 2 are Latin and choose by language: 1
        // French, 2 German, 6 Russian with multi-tap, 8/9/10/12 Nordic, and anything else the
        // worldwide tables. The other IDs pick the ZY, CJ, PY or stroke tables, and unknown IDs
        // leave the previous tables in place.
        switch (mSIPdata.sipID) {
        case 0:
        case 2:
            // Multi-tap is reset first so only the Russian case turns it on.
            multiTapKey = null;
            multiTapKeylist = null;
            switch (HTCIMMData.mLanguage) {
            case 1:
                mappingXT9idx = mappingXT9idx_WWE;
                mappingKeyCode2XT9idx = mappingKeyCode2XT9idx_FRA;
                break;
            case 2:
                mappingXT9idx = mappingXT9idx_WWE;
                mappingKeyCode2XT9idx = mappingKeyCode2XT9idx_GER;
                break;
            case 6:
                mappingXT9idx = mappingXT9idx_RUS;
                multiTapKey = multiTapKey_RUS;
                mappingKeyCode2XT9idx = mappingKeyCode2XT9idx_RUS;

                // Rebuilt on every Russian startInput from the parallel key and list arrays.
                multiTapKeylist = new HashMap<Integer, int[]>(multiTapKey_RUS.length);
                for(int i = 0; i < multiTapKey_RUS.length; i++)
                    multiTapKeylist.put(multiTapKey_RUS[i], multiTapKeylist_RUS[i]);
                
                break;
            case 8:
            case 9:
            case 10:
            case 12:
                mappingXT9idx = mappingXT9idx_Nordic;
                mappingKeyCode2XT9idx = mappingKeyCode2XT9idx_Nordic;
                break;
            default:
                mappingXT9idx = mappingXT9idx_WWE;
                mappingKeyCode2XT9idx = mappingKeyCode2XT9idx_WWE;
            }
            // Engine settings are sent only for Latin layouts.
            initLatinIM();
            break;
        case 4:
        case 11:
            mappingXT9idx = mappingXT9idx_ZY;
            mappingKeyCode2XT9idx = mappingKeyCode2XT9idx_ZY;
            break;
        case 5:
        case 9:
            mappingXT9idx = mappingXT9idx_CJ;
            mappingKeyCode2XT9idx = mappingKeyCode2XT9idx_CJ;
            break;
        case 6:
        case 13:
            mappingXT9idx = mappingXT9idx_PY;
            mappingKeyCode2XT9idx = mappingKeyCode2XT9idx_PY;
            break;
        case 7:
        case 15:
            mappingXT9idx = mappingXT9idx_STROKE;
            mappingKeyCode2XT9idx = mappingKeyCode2XT9idx_STROKE;
            break;
        default:
            break;
        }
        // Cap mode is recomputed from the field's context, and the FN and caps states are zeroed
        // so a state held in a previous field does not carry over.
        setIMECapMode(doAutoCapCheck(1), true);

        mSystemFnState = 0;        
        mSystemCapState = 0;
    }

    /**
     * Russian first gets an extra event; after that, the T9 settings and the prediction mode are
     * sent in that order for every Latin language.
     */
    private void initLatinIM(){
        // Russian needs its language switch sent to the engine
        if(HTCIMMData.mLanguage == 6 ){
            sendKeyEvent(118889497);                    
        }
        InitialT9Setting();
        setPredictionMode(HTCIMMData.mContentTypePredictionMode, false);
    }

    /**
     * The restartInput() method do nothing for normal layout.
     * 
     * @return no return value
     */
    @Override
    public void restartInput() {
    }

    /**
     * The finishInput() method is called after cleaning up the previous composing text to the client.
     * 
     * @param no input parameter
     * @return no return value
     */
    @Override
    public void finishInput() {
        // Dismisses the picker and hides the switch menu so neither stays on screen after the
        // field ends.
        if (mCharPicker != null && mCharPicker.isShowing()) {
            mCharPicker.dismiss();
        }

        if (mIMSwitcher != null) {
            mIMSwitcher.hideSwitchMenu();
        }
    }

    /**
     * The setStatusIcon() method does nothing for the hardware keyboard.
     * 
     * @return no return value
     */
    @Override
    public void setStatusIcon() {
    }


    /**
     * The onCursorChanged() method notify the cursor has been moved
     * 
     * @param no parameter
     * @return no return value
     */    
    @Override
    public void onCursorChanged() {
        // When the forced check is on, cap mode is recomputed from context; otherwise it is
        // adjusted from the last key pressed.
        if (HTCIMMData.mForceAutoCapCheck) {
            setIMECapMode(doAutoCapCheck(1), false);
        } else {
            shiftStateCheck();
        }
    }
    

    /**
     * The notify() method control sip.
     * 
     * @param int type is the command
     * @param int value is the command value
     * @param String extra information
     */
    @Override
    public void notify(int cmd, int value, String string) {
    	// Only commands 1/101 and 3/103 change state, and both only affect the tone flag used by
    	// the ZY handler.
    	boolean b = false;
    	
    	switch(cmd){
    	// SIP Properties
    	case 1:
    	case 101:
    		switch (value) {
    		case 1:
            case 5:
                mHasTone = false;
               	break;
            default:
            	break;
    		}    		
               	
    		break;
    	case 3:
    	case 103:
			// The tone flag becomes true only for value 1; any other value clears it.
			b = (1 == value) ? true : false;
    		if(mHasTone != b)
    			mHasTone = b;
    		break;
    	default:
    		break;
    	}
        return ;
        }

    /**
     * Replaces the soft SIP. Landscape and portrait use separate id sets; for example, 8 yields
     * the portrait CJ view but the generic landscape view. Any unlisted id falls back to the
     * generic Qwerty view for that orientation.
     */
    public void setEZSIP(int sipID){
        ezSIP = null;
        if(HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE){
            switch(sipID){
            case 4:
                ezSIP = new ZYLQwertySIP(getContext());
                break;
            case 5:
                ezSIP = new CJLQwertySIP(getContext());
                break;
            case 6:
                ezSIP = new PYLQwertySIP(getContext());
                break;
            case 7:
                ezSIP = new StrokeLQwertySIP(getContext());
                break;
            case 13:
                ezSIP = new LandTalvatixKeyboardView(getContext());
                break;
            default:
                ezSIP = new LandQwertySIPView(getContext());
            }
        }else{
            switch(sipID){
            case 8:
            case 9:
                ezSIP = new CJPQwertySIP(getContext());
                break;
            case 10:
            case 11:
                ezSIP = new ZYPQwertySIP(getContext());
                break;
            case 12:
            case 13:
                ezSIP = new PYPQwertySIP(getContext());
                break;
            case 15:
                ezSIP = new StrokePQwertySIP(getContext());
                break;
            case 25:
                ezSIP = new PortTalvatixKeyboardView(getContext());
                break;
            default:
                ezSIP = new PortQwertySIPView(getContext());
            }
        }

        // Adopts the soft SIP's data object so that sipID reflects the chosen layout; the height
        // is then forced to 0 for the hardware view.
        if(ezSIP.getSIPData()!= null){
            mSIPdata = ezSIP.getSIPData();
        }

        mSIPdata.sipHeight = 0;

        // In portrait, sipID 0 becomes 2; both values take the Latin paths in startInput and
        // onKeyDown.
        if(HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT
                && mSIPdata.sipID == 0
            ){
            mSIPdata.sipID = 2;
        }

        // The new view is initialised only after its data has been adopted.
        ezSIP.init(mHTCIMM);
    }

    /**
     * Returns true for every key when the input method type is 10, 23 or 28, and for Alt, Shift
     * and Search in any type. For example, KEYCODE_SHIFT_LEFT with type 1 gives true. The result
     * is also stored for onKeyUp.
     */
    protected boolean passKeyDownToSystem(int code){
        boolean isPass_CN = false;
        switch(HTCIMMData.mInputMethodType){
            case 10:
            case 23:
            case 28:
                isPass_CN = true;
                break;
            default:
                break;
        }
        switch(code){
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
            case KeyEvent.KEYCODE_SEARCH:
                isPass_CN = true;
                break;
            default:
                break;
        }
        mIsPassKeyDownToSystem = isPass_CN;
        return isPass_CN;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;

        // Keys given to the system return false so the framework handles them.
        if(passKeyDownToSystem(keyCode)) return res;

        // While the picker is open, delete and back close it and navigation keys are forwarded to
        // it. Every key here is consumed.
        if (mCharPicker !=null && mCharPicker.isShowing()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                case KeyEvent.KEYCODE_BACK:
                    mCharPicker.dismiss();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    mCharPicker.handleKey(keyCode);
                    break;
                default:
                    break;
            }
            updateState();
            return true;
        }

        // Meta is built from the IME's own shift and FN state, not from the event: shift state 2
        // or 3 adds SHIFT and FN adds ALT. KeyCharacterMap.get returns 0 when the key produces no
        // character.
        int metaMode = 0;

        final boolean isFNOn = getFnState();

        final boolean isShiftOnOrLocked = (mShiftState == 2 ||
                mShiftState == 3) ? true : false;

        if(isShiftOnOrLocked){
            metaMode |= KeyEvent.META_SHIFT_ON;
        }

        if(isFNOn){
            metaMode |= KeyEvent.META_ALT_ON;
        }

        final KeyCharacterMap kcm = KeyCharacterMap.load(event.getDeviceId());
        final int ucode = kcm.get(keyCode, metaMode);
        final int typeOfUcode = Character.getType(ucode);
        final int count = event.getRepeatCount();

        // Accent handling
        if(count == 0){
            // The accent string is looked up only on the first down, so auto-repeats of a long
            // press reuse it.
            mCurAccent = getAccentString(keyCode, mappingKeyCode, mAccent_list_others);

            if(mCurAccent == null || mCurAccent.equals("")){
                mHasAccent = false;
            }else{
                mHasAccent = true;
            }
        }

        // Latin layouts with a printable character (non-zero, not space, at most 0xef00),
        // excluding delete and enter. Letters with FN go straight to the current IM, and letters
        // without FN fall through to onKeyDownLATIN. An accent-key terminator goes straight to the
        // IM only on its first down. Any other non-letter is sent at once with a flag chosen by
        // FN.
        if((mSIPdata.sipID == 0 || mSIPdata.sipID == 2) &&
                ucode != 0 && ucode != ' ' && ucode <= 0xef00 &&
                keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_ENTER){
            if(Character.isLetter(ucode)){
                if(isFNOn){
                    KeyEvent newEvent =
                        new KeyEvent(KeyEvent.ACTION_DOWN, 0x28000000 | ucode);

                    updateState();
                    return HTCIMMData.mCurrIM.onKeyDown(newEvent);
                }
            }else{
                if(mHasAccent && isTerminator(ucode)){
                    if(count == 0){
                        KeyEvent newEvent =
                            new KeyEvent(KeyEvent.ACTION_DOWN, 0x28000000 | ucode);

                        updateState();
                        return HTCIMMData.mCurrIM.onKeyDown(newEvent);
                    }
                }else{
                    int action = isFNOn ? 0x28000000 : 0xF000000;

                    KeyEvent newEvent =
                        new KeyEvent(KeyEvent.ACTION_DOWN, action | ucode);

                    updateState();
                    return HTCIMMData.mCurrIM.onKeyDown(newEvent);
                }
            }
        }else{
            // For other layouts or keys, FN with a non-control character other than space, enter
            // or delete sends an event and leaves the key to the system; the release is then
            // ignored too.
            if(isFNOn &&
                    typeOfUcode != Character.CONTROL &&
                    KeyEvent.KEYCODE_ENTER != keyCode &&
                    KeyEvent.KEYCODE_DEL != keyCode &&
                    ' ' != ucode){
                sendKeyEvent(119275520);

                mIsPassKeyDownToSystem = true;
                return res;
            }
        }

        if (IMELog.isLoggable(3)) {
            IMELog.i(TAG, "onKeyDown, ucode=" +ucode
                +",sipID="+mSIPdata.sipID
                +",count="+count
                +",meta="+metaMode);
        }

        // Records the key so that shiftStateCheck can adjust the shift state later.
        mCurrentKeyCode = keyCode;

        // IDs 5, 6 and 7 share the CHT handler; any other unlisted id is logged and returns false.
        switch(mSIPdata.sipID){
            case 0:
            case 2:
                res = onKeyDownLATIN(keyCode, event);
                break;
            case 4:
                res = onKeyDownZY(keyCode, event);
                break;
            case 5:
            case 6:
            case 7:
                res = onKeyDownCHT(keyCode, event);
                break;    
            default:
                Log.w(TAG, "onKeyDown, unknown sipID = " + mSIPdata.sipID);
                break;
        }
        return res;
    }

    /**
     * True only for period, comma, question mark and tab.
     */
    boolean isTerminator(int key){
        return (key == '.' || key == ',' || key == '?' || key == '\t');
    }

    /**
     * Returns -1 when the key array is null or does not contain the key, -3 when the key is found
     * but the value array is null, and otherwise the value at the matching position. Callers pass
     * null values to test membership: a hit gives -3.
     */
    int mapping2arrays(int keyCode, int[] key, int[] val){
        if(key != null){
            int arraySize = key.length;
            for(int i = 0; i < arraySize; i++){
                if(keyCode == key[i]){
                    if( val == null || val.length < i ){
                        return -3;
                    }
                    return val[i];
                }
            }
        }
        return -1;
    }

    /**
     * Asks the client, through a private command, to adjust its meta state; nothing happens
     * without an input connection.
     */
    public void updateState(){
        InputConnection ic  = mHTCIMM.getCurrentInputConnection();
        if (ic != null) {
            ic.performPrivateCommand(
                    "com.htc.sense.ime.adjustMetaState",null);
        }
    }

    /**
     * Letters first index the AZ accent list: for example, KEYCODE_C gives index 2. The parallel
     * key/value lookup runs only when that list is null or the index is out of range, and the
     * result is "" when nothing matches.
     */
    private String getAccentString(int keyCode, int[] key, String[] val){
        String accent = "";

        int localIndex = keyCode - KeyEvent.KEYCODE_A;

        // keyboard_accent
        if(mAccent_list_AZ != null && 
                localIndex >= 0 && 
                localIndex < mAccent_list_AZ.length){
            accent = mAccent_list_AZ[localIndex];
        }else if(key != null){
            int arraySize = key.length;
            for(int i = 0; i < arraySize; i++){
                if( keyCode == key[i] ){
                    if( val != null && val.length >= i){
                        accent = val[i];
                    }
                    break;
                }
            }
        }

        return accent;
    }

    public boolean onKeyDownLATIN(int keyCode, KeyEvent event) {

        boolean res = false;

        int idx = -1;

        // The accent long press is skipped for languages 6 and 17 and for keys without accents.
        if(HTCIMMData.mLanguage != 6 && 
                HTCIMMData.mLanguage != 17 && mHasAccent){

            int count = event.getRepeatCount();
            if(count == 0){
                // FN and shift are latched on the first down, so the decision made on the first
                // repeat uses the state the press began with.
                mFirstDownFNState = mSystemFnState;
            }

            // Long-press only opens the accent picker without FN
            if(mFirstDownFNState == 0){
                if(count == 0){
                    mFirstDownShiftState = getShiftState();
                }

                if(count == 1){

                    // A shift state of 3 at first down that reads 1 by the first repeat is treated
                    // as 2. As a result, the accents are uppercased and cap mode 2 is restored
                    // after the picker opens.
                    if(mFirstDownShiftState == 3 && getShiftState() == 1){
                        mFirstDownShiftState = 2;
                    }

                    if(mCurAccent != null && !mCurAccent.equals("")){

                        // Do uppercase mapping
                        if(mFirstDownShiftState == 2 ||
                                mFirstDownShiftState == 3){
                            // Uppercases each lowercase accent character, for example "àé" becomes
                            // "ÀÉ"; other characters are kept as they are.
                            StringBuilder sb = new StringBuilder();
                            for(int i = 0 ; i < mCurAccent.length(); i++){
                                char ch = mCurAccent.charAt(i);
                                if(Character.isLowerCase(ch))
                                    ch = Character.toUpperCase(ch);
                                sb.append(ch);
                            }
                            mCurAccent = sb.toString();
                        }

                        if(mFirstDownShiftState == 2){
                            setIMECapMode(2, false);
                        }

                        // Spaces are removed from the accent string, and the picker is shown
                        // centred, moved up by half the display height.
                        mCharPicker = new HtcCharacterPicker(this, getContext(), this, mCurAccent.replaceAll(" ",""),
                                0x28000000, 0x800000);
                        mCharPicker.showAtLocation(this, Gravity.CENTER, 0,
                                -(HTCIMMData.mDisplayHeight/2));

                    }
                }
                // Assure each KEY_DOWN run into ACTION_DOWN
                if(count >= 1){
                    // Every repeat is consumed once the accent path has run, so holding the key
                    // never types repeated characters.
                    return true;
                }
            }

        }

        // multi-tap input
        if(getPredictionMode() == false && mapping2arrays(keyCode, multiTapKey, null) == -3){
            // On a new multi-tap key, the previous sequence is finished if it was a multi-tap key,
            // an event is sent, and the index is reset to -1 before KeyDown. multiTapKeylist is
            // non-null here because multiTapKey is only set together with it.
            if(mMultiTapHandler.mLastMultitapKeyCode != keyCode){  //changed to another key.
                if(mapping2arrays(mMultiTapHandler.mLastMultitapKeyCode, multiTapKey, null) 
                        == -3){
                    if(mSystemCapState == 4 && 
                            getSystemShiftState() == 0){
                        setIMECapMode(1, false);
                    }
                    updateState();
                    mMultiTapHandler.Done();
                }
                sendKeyEvent(119996416);
                mMultiTapHandler.mLastMultitapKeyCode = keyCode;
                mMultiTapHandler.mMultitapKeyListCurIdx = -1;
                mMultiTapHandler.mMultitapKeyListSize = multiTapKeylist.get(keyCode).length;
            }else{      // same key pressed again after the shift state changed
                // When the same key is pressed again and shift dropped from 2 to 1, cap mode 2 is
                // restored so the cycle keeps its case.
                if(mMultiTapHandler.mLastShiftState == 2 && 
                        mShiftState == 1){
                    setIMECapMode(2, false);
                }
            }
            // KeyDown moves the index, and the character at that index in the key's list is then
            // sent with a multi-tap flag.
            mMultiTapHandler.KeyDown();
            sendKeyEvent(multiTapKeylist.get(keyCode)[mMultiTapHandler.mMultitapKeyListCurIdx] | 
                    0x48000000);
            res = true;
        }else if(keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z ){
            if(getPredictionMode() == false){
                if(mapping2arrays(mMultiTapHandler.mLastMultitapKeyCode, multiTapKey, null) == -3){
                if(mSystemCapState == 4 && getSystemShiftState() == 0){
                    setIMECapMode(1, false);
                }}
                mMultiTapHandler.Done();
            }
            if(HTCIMMData.mLanguage == 17){
                if(keyCode == KeyEvent.KEYCODE_Q){
                    sendKeyEvent(671088753);
                    updateState();
                    return true;
                }else if(keyCode == KeyEvent.KEYCODE_W){
                    // W sends one of two events depending on whether the shift state is 1.
                    if(1 != getShiftState())
                        sendKeyEvent(251659141);
                    else
                        sendKeyEvent(671089602);
                    updateState();
                    return true;
                }
            }
                // The character is always lowercased before sending, so case is not carried in
                // this event.
                sendKeyEvent(0x8000000 | Character.toLowerCase(event.getUnicodeChar()));
                updateState();
                res = true;
        }else{
            // Other keys: a mapped index sends the character, -1 (not in the table) goes to the
            // current IM, and -3 (mappingXT9idx null) leaves the key to the system.
            if(getPredictionMode() == false){
                mMultiTapHandler.Done();
            }
            idx = mapping2arrays(keyCode, mappingKeyCode, mappingXT9idx);
            if(idx > -1){
                sendKeyEvent(0x8000000 | Character.toLowerCase(event.getUnicodeChar()));
                updateState();
                res = true;
            }else if(idx == -1){
                res = HTCIMMData.mCurrIM.onKeyDown(event);
            }else{
                mIsPassKeyDownToSystem = true;
            }
        }
        return res;
    }

    /**
     * Letters map directly through mappingKeyCode2XT9idx, space maps to 237 when the tone flag is
     * set, and other keys use the parallel lookup. A mapped index sends two events; otherwise the
     * commit flag is set and the current IM handles the key.
     */
    public boolean onKeyDownZY(int keyCode, KeyEvent event) {

        boolean res = false;

        int idx = -1;

        if(keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z ){
            idx = mappingKeyCode2XT9idx[keyCode - KeyEvent.KEYCODE_A];
        }else if((keyCode == KeyEvent.KEYCODE_SPACE) && mHasTone){
            idx = 237;
        }else{
            idx = mapping2arrays(keyCode, mappingKeyCode, mappingXT9idx);
        }
        
         if (IMELog.isLoggable(3)) {
             IMELog.i(TAG, "onKeyDownZY keyCode=0x" +Integer.toHexString(keyCode)
                 +" ,index="+ idx);
         }

        if(idx != -1){
            sendKeyEvent(idx | 0x8000000);
            sendKeyEvent(122290176);
            res = true;
        }else{
            HTCIMMData.mCPWCLCOMMIT = true;
            res = HTCIMMData.mCurrIM.onKeyDown(event);
        }
        return res;
    }


    /**
     * Same lookup as the ZY handler without the tone case, sending one event. It returns true
     * whenever the key is mapped, and otherwise returns the current IM's result.
     */
    public boolean onKeyDownCHT(int keyCode, KeyEvent event) {

        boolean res = true;

        int idx = -1;

        // 29 = KEYCODE_A
        // 30 = KEYCODE_B ...
        if(keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z ){
            idx = mappingKeyCode2XT9idx[keyCode - KeyEvent.KEYCODE_A];
        }else{
            idx = mapping2arrays(keyCode, mappingKeyCode, mappingXT9idx);
        }
        if(-1 != idx){
            sendKeyEvent(idx | 0x8000000);
        }else{
            HTCIMMData.mCPWCLCOMMIT = true;
            res = HTCIMMData.mCurrIM.onKeyDown(event);
        }

        return res;
    }

    /**
     * Modifier, back, search and 9016 releases return false, and DPAD_CENTER goes to the current
     * IM. Any other release is dropped with false if its down was passed to the system, and
     * otherwise consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res = false;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_SEARCH:
            case 9016:
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:{
                res = HTCIMMData.mCurrIM.onKeyUp(event);
                break;
            }
            default:
            {
                if(mIsPassKeyDownToSystem){
                    mIsPassKeyDownToSystem = false;
                    break;
                }
                // When a deferred release is flagged, the key's character is resolved with ALT
                // when the FN state is 4, sent, and the flag is cleared.
                if(mHandleAtUp){
                    final KeyCharacterMap kcm = KeyCharacterMap.load(event.getDeviceId());
                    sendKeyEvent(kcm.get(keyCode, (mSystemFnState == 4) ? KeyEvent.META_ALT_ON : 0) |
                            0xF000000);
                    mHandleAtUp = false;
                }

                res = true;
            }
        }
        return res;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec 0 is MeasureSpec UNSPECIFIED with size 0; the width is passed through
        // unchanged.
        super.onMeasure(widthMeasureSpec, 0);
    }
    /**
     * Packs engine flags into the low bits of one event: bit 0 is spell check (forced off under
     * the enlarge-key test flag), bit 3 is auto-substitute, and bit 4 is word completion or
     * enlarge-key. For example, spell check plus substitute gives 1 | 8 = 9.
     */
    private void InitialT9Setting() {
        boolean laststatus = HTCIMMData.mHWQWERTYSpellingCheck;

        laststatus = (HTCIMMData.InternalTest_EnlargeKey?false:laststatus);
        int tmpInt = ((laststatus)?1:0);
        tmpInt |= (HTCIMMData.mAutoSubstitute?1:0)<<3;
        tmpInt |= ((HTCIMMData.InternalTest_EnlargeKey||HTCIMMData.mWordComplete)?1:0)<<4;

        sendKeyEvent(0x7170000 |(tmpInt));
    }

    @Override
    protected void setIMEInputMode(){
        // Sends two fixed events, then one of two events chosen by whether prediction mode is on.
        sendKeyEvent(118816769);
        sendKeyEvent(117637120);
        if(getPredictionMode() == true){
            sendKeyEvent(118095873);
        }else{
            sendKeyEvent(118095874);
        }
    }

    /**
     * Caps values 1 and 2 set cap mode 3 with system state 4; 0 and unknown values set cap mode 1
     * with state 0. Caps is left alone while the picker shows. FN 0 keeps mCurFnState at 4 only if
     * the system FN state was 4, and FN 1 or 2 set both states to 4.
     */
    public void updateFNCAPSMode(int fnVal, int capsVal) {
        if (IMELog.isLoggable(2)) IMELog.i(false, TAG, "updateFNCAPSMode, caps - "
                +capsVal +"  fn - " +fnVal);

        // if char picker is showing, then disable the mode change
        if(mCharPicker == null || !mCharPicker.isShowing()){
            switch(capsVal){
                case 0:
                    setIMECapMode(1, false);
                    mSystemCapState = 0; 
                    break;
                case 1:
                case 2:
                    setIMECapMode(3, false);
                    mSystemCapState = 4; 
                    break;
                default:                   
                    setIMECapMode(1, false); 
                    mSystemCapState = 0; 
                    break;
            }
        }

        switch(fnVal){
            case 0:
                mCurFnState = (mSystemFnState==4) ? 
                        4 : 
                        0;

                mSystemFnState = 0;                
                break;          

            case 1:
            case 2:
                mCurFnState = 4;
                mSystemFnState = mCurFnState;                
                break;
                
            default:
                Log.e(TAG, "updateFNCAPSMode, unknown fn = "+fnVal);
                break;
        }
    }

    /**
     * Requires setSwitcher to have run, because mIMSwitcher is used here and in the methods below
     * without a null check.
     */
    public void switchHWLang(){
        if (IMELog.isLoggable(2)) IMELog.i(false, TAG, "switchHWLang");

        mHTCIMM.sendInternalKeyEvent(118489088);
        mIMSwitcher.switchSIP();
        mHTCIMM.handleIconShow(10001);
    }
    
    public void showHWLangDialog(){
        if (IMELog.isLoggable(2)) IMELog.i(false, TAG, "showHWLangDialog");
        mHTCIMM.sendInternalKeyEvent(118489088);
        mIMSwitcher.doLanguageOption();
    }

    public void forceLoadDefaultSIP(){
        if (IMELog.isLoggable(2)) IMELog.i(false, TAG, "forceLoadDefaultSIP");

        mIMSwitcher.forceLoadDefaultSIP();
    }

    public int getStatusIcon(){
        return mIMSwitcher.getStatusIcon();
    }
    
    public int getSIPId(int inputType, int language) {
        // Also stores the chosen SIP in the shared static data as a side effect.
        HTCIMMData.mLandPrimarySIP = mIMSwitcher.getContentSensitiveSIP(inputType, language);
        return HTCIMMData.mLandPrimarySIP;
    }

    /**
     * Skips when no key has been recorded. A shift state of 2 drops to 1 after any key; for
     * example, 2 followed by KEYCODE_A sets cap mode 1. After space, enter or delete, the auto-cap
     * check may raise the state again.
     */
    protected void shiftStateCheck(){
        if( mCurrentKeyCode == -1)
                    return;

        if(IMELog.isLoggable(2))
            IMELog.i(false, TAG, "shiftStateCheck, KeyCode="+mCurrentKeyCode);

        int shiftState = mShiftState;
        if(mShiftState == 2){
            shiftState = 1;
        }

        switch(mCurrentKeyCode){
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DEL:
                    shiftState = doAutoCapCheck(shiftState);
                break;
            default:
                break;
        }

        if(mShiftState != shiftState){
            setIMECapMode(shiftState, false);
        }
    }

    /**
     * Both shortcut checks always return false, so this view reports no shortcuts.
     */
    public boolean isShortCutDown(int primaryCode,KeyEvent event) {
        return false;
    }

    public boolean isShortCutUp(int primaryCode,KeyEvent event) {
        return false;
    }

}
