/*
 * Reads up to mMaxDiagDataSize characters before the cursor and one character after it from the
 * IME service, copies them into the two builders, and hands them to a registered listener. The
 * listener first filters the text and then judges it, and the State it returns is stored and
 * returned. The result is ERR when either read returns null or when no listener has been set, so
 * setOnDiagnoseListener must be called before diagnose can give any other result.
 */
package com.htc.sense.ime.latinim;

import android.text.SpannableStringBuilder;
import android.util.Log;

import com.htc.sense.ime.HTCIMEService;

public class FeaturePDSwitch {

	protected final String CLASS_NAME = "PDSwitch";

	final boolean DEBUG = true;

	public enum State {ON, OFF, ERR};

	private int mMaxDiagDataSize = 128;

	private State mState = State.OFF;

	OnDiagnoseListener mOnDiagnoseListener;

	public interface OnDiagnoseListener{
		void noiseFilter(SpannableStringBuilder ssbBefore, SpannableStringBuilder ssbAfter);
		State judge(SpannableStringBuilder ssbBefore, SpannableStringBuilder ssbAfter, int currentKeyCode);
	}

	public State diagnose(HTCIMEService ime, int currentKeyCode){
		// This overload passes fresh empty builders, so the caller never sees the text that was
		// read and filtered.
		return diagnose(ime, currentKeyCode,
				new SpannableStringBuilder(),
				new SpannableStringBuilder());
	}

	public State diagnose(HTCIMEService ime, int currentKeyCode, SpannableStringBuilder ssbBefore, SpannableStringBuilder ssbAfter){
		CharSequence chSeq_InputText = null;
		CharSequence chSeq_AfterCursorText = null;

		chSeq_InputText = ime.getTextBeforeCursor(mMaxDiagDataSize, 1, 100);
		chSeq_AfterCursorText = ime.getTextAfterCursor(1, 1, 100);

		if (chSeq_InputText == null || chSeq_AfterCursorText == null) {
			if (DEBUG) Log.w(CLASS_NAME, String.format("[diagnose] %s() return null.", (chSeq_InputText == null)? "getTextBeforeCursor":"getTextAfterCursor"));
			mState = State.ERR;
			return mState;
		}

		// Text is appended, so builders that already hold text keep that text in front of what was
		// read.
		ssbBefore.append(chSeq_InputText);
		ssbAfter.append(chSeq_AfterCursorText);

		if (mOnDiagnoseListener != null) {
			// noiseFilter runs before judge, so judge sees the builders as the filter left them.
			mOnDiagnoseListener.noiseFilter(ssbBefore, ssbAfter);
			mState = mOnDiagnoseListener.judge(ssbBefore, ssbAfter, currentKeyCode);
		}
		else {
			mState = State.ERR;
			Log.e(CLASS_NAME, "mOnDiagnoseListener is null.");
		}

		return mState;
	}


	public void setOnDiagnoseListener(OnDiagnoseListener listener){
		mOnDiagnoseListener=listener;
	}

	public void setMaxDiagDataSize(int size) {
		mMaxDiagDataSize = size;
	}
}
