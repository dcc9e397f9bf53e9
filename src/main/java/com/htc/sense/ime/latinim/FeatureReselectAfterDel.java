package com.htc.sense.ime.latinim;

import android.util.Log;

import com.htc.sense.ime.util.IMELog;

/**
 * This class defines the feature that user can reselect the latest candidate word after delete key.
 */

public class FeatureReselectAfterDel {
	private static final String TAG = FeatureReselectAfterDel.class.getSimpleName();
	private String mExactedWord;
	private String mSuggestWord;
	private String mAppendedSym;
	private RADstate state =  RADstate.OFF;

	/**
	 * The state of RAD.
	 * 	STARTING: User pick one suggestion and the result is stored at {@link #mExactedWord}, {@link #mSuggestWord}, and {@link #mAppendedSym}
	 * 	STANDBY: Ready to do the rollback after user presses the delete key.
	 * 	ROLLBACK: Do the rollback when users presses space key.
	 * 	OFF: Disabled.
	 */
	public enum RADstate {
		OFF,
		STARTING,
		STANDBY,
		ROLLBACK
	};

	public FeatureReselectAfterDel(){
		reset();
	}

	public void reset(){
		state = RADstate.OFF;
		mExactedWord = null;
		mSuggestWord = null;
		mAppendedSym = null;
	}

	/**
	 * If the recomposing feature switch is on, save the latest submit word and enable the rollback function.
	 * @param exactedWord
	 * @param suggestWord
	 * @param appendedSym
	 */
	public void save(String exactedWord, String suggestWord, String appendedSym){
		// With the switch off, the old words stay stored but the state is OFF, so rollBack will
		// not hand them out.
		if(!LatinIMInfo.isReCompsingFeaturesSwitchON()){
			state = RADstate.OFF;
			return;
		}

		if(IMELog.isLoggable(Log.VERBOSE))
			IMELog.i(true, TAG, "Save latest word = ["+suggestWord+"], appendedSym = ["+appendedSym+"]");

		state = RADstate.STARTING;
		mExactedWord = exactedWord;
		mSuggestWord = suggestWord;
		mAppendedSym = appendedSym;
	}

	/**
	 * When pressing delete, redo the latest word composing and make the suggestion on the screen.
	 * @return the saved word, providing for re-composing.
	 */
	public String[] rollBack(){
		String[] reValue = null;
		if(isStandby()){
			if(IMELog.isLoggable(Log.DEBUG))
				IMELog.i(TAG, "Do reslection after delete key. exacted word = ["+mExactedWord+"], suggested word = ["+mSuggestWord+"], appended symbol = ["+mAppendedSym+"]");
			state = RADstate.ROLLBACK;

			// Order is exacted word, suggested word, appended symbol; the fields are cleared so a
			// second rollback gets nulls.
			reValue = new String[3];
			reValue[0] = mExactedWord;
			reValue[1] = mSuggestWord;
			reValue[2] = mAppendedSym;
			mExactedWord = null;
			mSuggestWord = null;
			mAppendedSym = null;
			return reValue;
		}else{
			// Any call outside standby turns the feature off and returns null.
			IMELog.w(TAG, "[rollBack] State is not in ACTIVE. state = "+state);
			state = RADstate.OFF;
			return null;
		}

	}

	/**
	 * When user press space, submit the word and prepare to make the next composing word.
	 */
	public void onSubmitRollbackWord(){
		reset();
	}

	/**
	 * If RAD feature is activated
	 */
	public boolean isStandby(){
		// STARTING counts as standby too, so a rollback works right after save without any cursor
		// change.
		return (state == RADstate.STANDBY || state == RADstate.STARTING);
	}

	/**
	 * If the RAD feature is in rollback state.
	 */
	public boolean isRollback(){
		return (state == RADstate.ROLLBACK);
	}

	/**
	 * reset the state when input starts. This will basically disable RAD until it is saved.
	 */
	public void onStartInput(){
		if(IMELog.isLoggable(Log.VERBOSE)){
			IMELog.d(false, TAG, "[onStartInput] RAD state = "+state);
		}

		reset();
	}

	/**
	 * reset when the cursor is changed by tap on the screen.
	 */
	public void onCursorChangeByTap(){
		if(IMELog.isLoggable(Log.VERBOSE)){
			IMELog.d(false, TAG, "[onCursorChangeByTap] RAD state = "+state);
		}

		reset();
	}

	/**
	 * If the STARTING state is changed by other curosr, switch to standby state
	 */
	public void onCursorChangeByNonTap(){
		if(IMELog.isLoggable(Log.VERBOSE)){
			IMELog.d(false, TAG, "[onCursorChangeByNonTap] RAD state = "+state);
		}

		// Only the first non-tap cursor change after a save moves to STANDBY; any later one drops
		// the saved word.
		if(state == RADstate.STARTING){
			state = RADstate.STANDBY;
		}else{
			reset();
		}
	}

	/**
	 * Determine the key event that can destory the STANDBY state.
	 * @param keyCode
	 */
	public void onKeyEvent(int keyCode){
		if(IMELog.isLoggable(Log.VERBOSE)){
			IMELog.d(false, TAG, "[onKeyEvent] RAD state = "+state+", keyCode=0x"+ Integer.toHexString(keyCode));
		}

		// OFF is not handled, so key events do nothing until the next save.
		switch(state){
			case ROLLBACK:
				if(shoudStopRollback(keyCode)){
					reset();
				}
				break ;
			case STANDBY:
			case STARTING:
				if(shoudStopActive(keyCode)){
					reset();
				}
				break;
		}
	}

	/**
	 * Determine if we should not accept rollback. Delete key will not destroy the STANDBY state.
	 * @param keyCode
	 * @return true : incomming key event will cancel the standby state.
	 */
	private boolean shoudStopActive(int keyCode){
		// The top byte picks the key family and the low 24 bits hold the key value inside the 0x03
		// and 0x08 families.
		switch (keyCode & 0xFF000000) {
			case 0x03000000:
			case 0x08000000:
				switch(keyCode & 0x00FFFFFF){
					// The delete key will not destroy the state.
					case 8:
						return false;
					default:
						return true;
				}
				// Keys of this family keep the state.
			case 0x07000000:
				return false;
			default:
				return true;
		}
	}

	/**
	 * Determine if the rollback state should end. Space key will not destroy the ROLLBACK state.
	 */
	private boolean shoudStopRollback(int keyCode){
		switch (keyCode & 0xFF000000) {
			case 0x03000000:
			case 0x08000000:
				switch(keyCode & 0x00FFFFFF){
					// The space key will not destroy the state.
					case 32:
						return false;
					default:
						return true;
				}
				// Keys of this family keep the state.
			case 0x07000000:
				return false;
			default:
				return true;
		}
	}
}
