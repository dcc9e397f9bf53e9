/*
 * Runs KeyboardView's delayed touch work on the handler's thread. Each msg.what code picks one
 * step: showing or hiding the key preview, repeating a held key, opening a long-press popup,
 * sending a key, or switching input panel or language. Most cases call back into the view or its
 * input method service, while the repeat case re-posts itself so a held key keeps firing. Codes
 * with no case are ignored.
 */
package com.htc.sense.ime.ezsip;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.htc.sense.ime.HTCIMMData;

public class KVHandler extends Handler{
	
	/**
	 * Message codes read from msg.what; whoever posts to this handler must use these same values.
	 */
	private static final int MSG_SHOW_PREVIEW = 1;
	private static final int MSG_REMOVE_PREVIEW = 2;
	private static final int MSG_REPEAT = 3;
	private static final int MSG_LONGPRESS = 4;
	private static final int MSG_SEND_KEY_NORMAL = 5;
	private static final int MSG_REMOVE_FEEDBACK = 6;
	private static final int MSG_SWITCH_SIP = 7;
	private static final int MSG_SWITCH_LANG = 8;
	private static final int MSG_START_INPUT = 9;
	private static final int MSG_SWITCH_LANG_BY_LONGPRESS = 10;
	
	final KeyboardView keyboardView;
    protected KVHandler(KeyboardView keyboardview)
    {
    	keyboardView = keyboardview;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_PREVIEW:
                keyboardView.showHint(msg.arg1);
                break;
            case MSG_REMOVE_PREVIEW:
				// The popup is dismissed only when magnification is on, but the inline preview
				// text and icon are hidden either way.
				if(HTCIMMData.bMagnificationEnabled){
					if(keyboardView.mPreviewPopup != null){
					    keyboardView.mPreviewPopup.dismiss();
					}
				}
				keyboardView.mPreviewText.setVisibility(View.GONE);
				keyboardView.mPreviewIcon.setVisibility(View.GONE);
                break;
            case MSG_REPEAT:
                // Repeating stops as soon as repeatKey returns false, because nothing is re-posted
                // then.
                if (keyboardView.repeatKey()) {
                	// The flag gives one slower 300 ms gap and is then cleared, so later repeats
                	// use the normal timing.
                	if(keyboardView.mAutoPressDelCan){
						keyboardView.mAutoPressDelCan = false;
						sendEmptyMessageDelayed(MSG_REPEAT, 300);
                	}else{
	                    if( keyboardView.mDelWordMode )
	                        sendEmptyMessageDelayed( MSG_REPEAT, 400 );
	                    else if( keyboardView.mRepeatArrowsMode )
	                        sendEmptyMessageDelayed( MSG_REPEAT, 200 );
	                    else {
	                        // Example: a counter of 0 to 10 gives 100 ms, 11 to 40 gives 50 ms,
	                        // and above 40 gives 20 ms; any other key stays at 100 ms.
	                        int nInterval = 100;
	                        // a held delete key repeats faster the longer it is held
	                        if( 8 == keyboardView.mKeys[keyboardView.mRepeatKeyIndex].codes[0] ) {
	                            if( com.htc.sense.ime.ezsip.KeyboardView.mRepeatDelCounter > 10 && com.htc.sense.ime.ezsip.KeyboardView.mRepeatDelCounter <= 40 )
	                                nInterval = 50;
	                            else if( com.htc.sense.ime.ezsip.KeyboardView.mRepeatDelCounter > 40 )
	                                nInterval = 20;
	                        }
	                        sendEmptyMessageDelayed( MSG_REPEAT, nInterval );
	                        // The counter is static on KeyboardView and only grows in this
	                        // default-timing branch, never in word-delete or arrow mode.
	                        com.htc.sense.ime.ezsip.KeyboardView.mRepeatDelCounter++;
	                    }
                	}
                }
                break;
            case MSG_LONGPRESS:
                
                // msg.obj must hold a MotionEvent, or the cast throws.
                keyboardView.openPopupIfRequired((MotionEvent) msg.obj);
                break;
            
            case MSG_SEND_KEY_NORMAL:
                // The two arguments are OR-ed into one key code, so 0x100 and 0x41 give 0x141.
                keyboardView.sendKeyEvent(msg.arg1 | msg.arg2, -1, -1);
                break;
    
            case MSG_REMOVE_FEEDBACK:
                keyboardView.mFeedBack.setVisibility(View.GONE);
                keyboardView.mFeedBack.startAnimation(keyboardView.releaseAnimation);
                break;
            
            case MSG_SWITCH_SIP:
                // Compares by reference with the current panel, so a switch queued by a panel that
                // is no longer shown is dropped and logged.
                if(keyboardView.mHTCIMM != null && HTCIMMData.mCurrSIP == keyboardView) { // avoid to dismissall when sip changes
                    int newSIP = msg.arg1;
                    keyboardView.mHTCIMM.setSIPfromNotify(newSIP, false);
                } else {
                    Log.w("KeyboardView", "ignore MSG_SWITCH_SIP. sip had been changed");
                }
                break;
                
            case MSG_SWITCH_LANG:
            	keyboardView.mHTCIMM.doLanguageOptionDelayed(100);
            	break;
                
            case MSG_START_INPUT:
            	keyboardView.startInput();
            	break;
                
            case MSG_SWITCH_LANG_BY_LONGPRESS:
                // Uses the position chosen in the accent window, then clears the switcher's CSS
                // status; the counter only moves when user profiling logging is on.
                keyboardView.mHTCIMM.getSIPSwitcher().switchSIPFromLongPress(keyboardView.mAccentWindow.getSwitchPos(), false);
                keyboardView.mHTCIMM.getSIPSwitcher().clearCSSStatus();
                if (HTCIMMData.sFeature_UserProfilingLog) {
                	com.htc.sense.ime.util.LogUtil.mLangKey ++;
                }
                break;
        }
    }
}
