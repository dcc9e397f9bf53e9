/*
 * Runs the pinyin qwerty soft keyboard along one of two paths, chosen in init from a preferred-IME
 * setting. The TouchPal path loads its language database and installs a key-code mapping callback
 * on the current input method. The default path registers a per-key descriptor callback and loads
 * the keyboard and language databases. onKeyDown and onKeyUp send letter and separator keys to the
 * engine themselves and pass the other keys to the base view. On the TouchPal path with misstype
 * correction, quickPressCheck sets the shared regional-correction mode mRCMode from typing speed,
 * and getMapKeyCode folds that mode and the touch position inside the key into the code it
 * returns.
 */
package com.htc.sense.ime.ezsip.cpsip;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.Intf.HTCSIPData;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.util.HtcDAM;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.KeyInputBufHandler;

import java.util.Locale;

public class PYLQwertySIP  extends CEZSipView implements IHTCSIP {
	
	private Key mKey;

	private final String TAG = "PYLQwertySIP";
	
    private HTCSIPData mMyData = new HTCSIPData();
    
    public PYLQwertySIP (Context context) {
		super(context);
		mMyData.sipName = "PinYin Qwerty";
		mMyData.sipID = 0x000006;
    }
    
	@Override
	public void init(HTCIMEService HTCIME)
	{
		mHTCIMM = HTCIME;
		setKeyboard(R.xml.py_lqwerty_sip, "py_lqwerty_sip");
		getKeyboard().calcReginoalCorrect();
		mMyData.sipHeight = mKeyboard.getHeight();
		previewDismiss();

		// mSIP_ID is OR-ed into the key indices that the key handlers send.
		mSIP_ID             = 0x03000000;
		mSIP_LP_ID          = 0x0F000000;
		// preferred IME type 9 of the qwerty slot selects the TouchPal engine
		mbIsTouchPal        = 9 == HTCIMMData.mLandSIPPreferredIME[6];
	}
	
    @Override
	public void startInput()
	{		
    	super.startInput();

		if(mbIsTouchPal) {
			initLanguageDB_TP(mMyData);
    	
			HTCIMMData.mCurrIM.setKeyHandlerCB(mHandler);
		} else {
	    	mAddMapKeyCount = 0;
	        setKeyMappingCharsCB(mPYMappingCB);
	        initKeyboardDB(mMyData);
	        initLanguageDB(mMyData);
	        initDefaultSetting(mMyData);
		}
		
		setKeyboard(R.xml.py_lqwerty_sip, "py_lqwerty_sip");
		adjustButtons();
		
		initDefaultSetting(mMyData);
		// split key layout depends on whether only one SIP is available
		mKeys = mKeyboard.setSplitKeyLayout(mHTCIMM.getSIPSwitcher().getSIPCount() == 1? 1 : 2);
		setPreviewEnabled(HTCIMMData.InternalTest_ShowHint);
		setStatusIcon();

		if(null != mHTCIMM.getDAM()) {
			mHTCIMM.getDAM().loadKeyboard(HtcDAM.getDAMId(1, 3), mKeys);
		}
		invalidate();
	}
    
    KeyInputBufHandler.KeyInitListener mHandler = new KeyInputBufHandler.KeyInitListener() {
        @Override
		public int getMapKeyCode(int iCurKey, int ix, int iy) {
			int iRCOffset = 1;
			int ri_PYLRegionalCorrect_Offset = 1000;
			int riCurKey = iCurKey;
			switch (iCurKey) {

			case 239: // pinyin separator key
				if (1 == HTCIMMData.mEnableMisstypeCorrection) {
					// Offset of the touch from the separator key in units of rc_common_w, capped
					// at 2. In mode 2 any offset but 0 turns the key into code 54; in mode 1 only
					// offset 2 does. mSepKeyIdx is set by the key handlers when the separator is
					// pressed.
					int riSepOffset = (ix - mKeys[mSepKeyIdx].x) / mKeys[mSepKeyIdx].rc_common_w;
					if (riSepOffset > 2) {
						riSepOffset = 2;
					}

					if (2 == mRCMode) {
						if (0 != riSepOffset) {
							riCurKey = 54;
						}
					} else if (1 == mRCMode) {
						if (2 == riSepOffset) {
							riCurKey = 54;
						}
					}
				}
				break;

			default:
                // Outside code 239, iCurKey indexes mKeys. A letter maps to KEYCODE_A plus its
                // distance from 'a'.
                int cCurKey = mKeys[iCurKey].codes[0];
				int riKey = cCurKey - (int) 'a';
				riCurKey = riKey + KeyEvent.KEYCODE_A;

				if (1 == HTCIMMData.mEnableMisstypeCorrection) {
					switch (mRCMode) {
						case 1: {
							// Mode 1 adds 1000 times the horizontal third plus one. Example: 'c'
							// is KEYCODE_A + 2 = 31, and a touch in the middle third gives 31 +
							// 2000 = 2031.
							int riKeyOffset = (ix - mKeys[iCurKey].x) / mKeys[iCurKey].rc_common_w;
							if (riKeyOffset > 2) {
								riKeyOffset = 2;
							}
							riCurKey = riCurKey + (riKeyOffset + iRCOffset) * ri_PYLRegionalCorrect_Offset;
						}
						break;

						case 2: {
							// Mode 2 uses the vertical third. The centre adds 4000. The top adds
							// 5000 and the bottom 7000, each with 1000 more when the x offset
							// reaches rc_fast_w.
							int riKeyOffset = (iy - mKeys[iCurKey].y) / mKeys[iCurKey].rc_common_h;
							if (riKeyOffset > 2) {
								riKeyOffset = 2;
							}

							if (1 == riKeyOffset) { // center
								riCurKey = riCurKey + ri_PYLRegionalCorrect_Offset * 4;
							} else {
								ix = ix - mKeys[iCurKey].x;
								int riKeyNum = ix / mKeys[iCurKey].rc_fast_w;
								if (riKeyNum > 1) {
									riKeyNum = 1;
								}

								if (0 == riKeyOffset) { // Top
									riCurKey = riCurKey + ri_PYLRegionalCorrect_Offset * (5 + riKeyNum);
								} else { // Below
									riCurKey = riCurKey + ri_PYLRegionalCorrect_Offset * (7 + riKeyNum);
								}
							}
						}
						break;

						default:
							break;
					}
				}
			}
			return riCurKey;
		}
    };

    /**
     * Builds a "key,n,left,top,right,bottom,0,0xcode" line for each non-function letter key. n is
     * counted by mAddMapKeyCount, which startInput resets. Example: 'a' at 10,20 with size 50x60
     * as the first key gives "key,0,10,20,59,79,0,0x61". Any other key returns null.
     */
    CEZSipView.KeyMappingCharsCallback mPYMappingCB = new CEZSipView.KeyMappingCharsCallback() {
        @Override
        public String onMappingChars(int iKeyIdx ) {
            String strKeyChars = null;
            Key   key     = mKeys[iKeyIdx];
            if (!key.function) {
                int iKeyCode = key.codes[0];
                if (Character.isLetter(iKeyCode)) {
                    strKeyChars = String.format(Locale.ENGLISH,
                                        "key,%d,%d,%d,%d,%d,0,0x%x", 
                                        mAddMapKeyCount, 
                                        key.x,
                                        key.y,
                                        key.x + key.width - 1,
                                        key.y + key.height -1,
                                        iKeyCode);
                    mAddMapKeyCount++;
                }
            }
            return strKeyChars;
        }
    };

    @Override
	public HTCSIPData getSIPData() {	
    	return mMyData;
    }
    
    @Override
	public void restartInput() {
		return;
    }

    @Override
	public void finishInput() {
		// Default settings are released before closing and before the base finishInput.
		releaseDefaultSetting(mMyData);
		closing();
		super.finishInput();
    }

    @Override
	public void setStatusIcon() {
		return;
    }
    
    @Override
    public void onCursorChanged() {
    }

	private boolean isPinYinSymb(Key key) {
		int iCurKey = key.codes[0];
		
		return (iCurKey >= (int)'a' && iCurKey <= (int)'z')
				|| iCurKey == 239;
	}

	@Override
	protected void onKeyDown(int iIdx, int x, int y)
    {
		if (iIdx < 0 || iIdx >= mKeys.length) {
			return;
		}
		mKey = mKeys[iIdx];
		int riIdxKeyDir;
		boolean rIsPinYinSymb = isPinYinSymb(mKey);
		// Runs before the key is sent, so mRCMode already reflects this press when the key is
		// mapped.
		quickPressCheck(mKey, x, y, 350, rIsPinYinSymb);

		if (mKey.mXT9IdxMap == -999) { // no XT9 index mapped
			riIdxKeyDir = iIdx;
		} else {
			riIdxKeyDir = mKey.mXT9IdxMap;
		}

		if(mbIsTouchPal) {
			if (1 == HTCIMMData.mEnableMisstypeCorrection) {
				if (isPinYinSymb(mKey)) {
					// Records this press time for the interval that quickPressCheck measures on
					// the next press.
					mLastEventState.mLastQPTime = mDownTime;
					mLastEventState.mLastSendKey = true;

					if (239 == mKey.codes[0]) {
						mSepKeyIdx = iIdx;
						// The separator is sent as 239 instead of its index, which matches case
						// 239 in getMapKeyCode.
						riIdxKeyDir = 239;
					}
					sendKeyEvent( riIdxKeyDir | mSIP_ID, x, y);
					return;
				}
			} else {
				// Without correction, the separator is only remembered on key down and is sent by
				// onKeyUp.
				if (239 == mKey.codes[0]) {
					mSepKeyIdx = iIdx;
					return;
				}
			}
		} else {
			if (239 == mKey.codes[0]) {
				sendKeyEvent(0x07430000); // pinyin separator key event
				return;
			}
		}
        super.onKeyDown(iIdx, x, y);
        mLastEventState.mLastDownBtnIndex = iIdx;
    }
    
	@Override
	protected void onKeyUp(int iIdx, int x, int y)
    {
		if (iIdx < 0 || iIdx >= mKeys.length) {
			return;
		}

		mKey = mKeys[iIdx];
		int keyDir;

		if (mKey.mXT9IdxMap == -999) {
			keyDir = iIdx;
		} else {
			keyDir = mKey.mXT9IdxMap;
		}
		
		// A key that handleAccent consumes goes no further.
		if(handleAccent(mKey, x, y)) {
			return ;
		}
                                
        checkReturnMMR(mKey.codes[0]);
        if (isPinYinSymb(mKey)) {
			if(mbIsTouchPal) {
				// with misstype correction the key was already sent on key down
				if (1 != HTCIMMData.mEnableMisstypeCorrection) {
					if (239 == mKey.codes[0]) {
						mSepKeyIdx = iIdx;
						keyDir = 239;
					}
					sendKeyEvent(keyDir | mSIP_ID, x, y);
				}
			} else {
				if (239 == mKey.codes[0]) {
					sendKeyEvent(0x07430000); // pinyin separator key event
					return;
				}
                sendKeyEvent(keyDir | mSIP_ID, x, y);
			}
        } else {
			// Non-pinyin keys fall through to the base handling.
			super.onKeyUp(iIdx, x, y);
		}
        // Stores this key as the previous press that the next quickPressCheck examines.
        mLastEventState.mLastDownBtnIndex = iIdx;
    }

	@Override
	public void notify(final int what, final int arg1, final String arg2)
	{
		if(mbIsTouchPal) {
			switch(what) {
				case 101:
					switch(arg1) {
						case 1:
						case 5:
							if(IMELog.isLoggable(Log.DEBUG)) IMELog.d(false, TAG, "[notify]ACTION_SIP_UPDATE_STATUS startinput, next_prediction");
                   			// Status updates 1 and 5 reset the mode, so the next press starts
                   			// without regional correction.
                   			mRCMode = 0;
							break;
					}
				break;
			}
		}

		switch(what) {
			case 1001: // switch SIP
				mHTCIMM.setSIPfromNotify(arg1,false);
				break;
			case 1002: // restart the input
				startInput();
				break;
		}
	}

	// Updates the regional-correction mode from the time since the last pinyin key press.
	private boolean quickPressCheck(Key key, int x, int y, int condTime, boolean bPinYinSymb) {
		if (mbIsTouchPal) {
			if (bPinYinSymb) {
				int prevRCMode = mRCMode;
				// A pinyin press within 350 ms of the previous pinyin press sets mode 2. Within
				// 550 ms it sets mode 1, but only from mode 0. Example: an earlier press at 1000
				// ms and this one at 1300 ms gives 300, so mode 2. An index of 255 or a non-pinyin
				// previous key resets the time and the mode.
				if (mLastEventState.mLastDownBtnIndex != 255 && isPinYinSymb(mKeys[mLastEventState.mLastDownBtnIndex])) {
					long elapsed = SystemClock.uptimeMillis() - mLastEventState.mLastQPTime;
					if (elapsed < 350L) {
						mRCMode = 2;
					} else if (elapsed < 550L && mRCMode == 0) {
						mRCMode = 1;
					}
				} else {
					mLastEventState.mLastQPTime = 0L;
					mRCMode = 0;
				}
				if (prevRCMode != mRCMode) {
					// Any change of mode is announced to the engine with one internal key event.
					sendKeyEvent(0x07410001);
				}
			} else {
				mLastEventState.mLastQPTime = 0L;
				mRCMode = 0;
			}
		}
		// Always returns true; onKeyDown ignores the result.
		return true;
	}

	void simulate_key_test() {
	}
}
