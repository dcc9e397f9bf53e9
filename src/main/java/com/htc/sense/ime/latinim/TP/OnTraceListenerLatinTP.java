/*
 * Connects trace (swipe) gesture callbacks to LatinTPIME. onPreDict scales the traced points into
 * the engine's fixed 480x324 curve space, runs curve prediction and shows the composing candidate
 * as inline text. The key and commit callbacks accept any pending suggestion and then insert a
 * space, punctuation or a letter, mostly inside one batch edit on the current InputConnection.
 * State is shared through latinTPIME.mInfo (prediction info, shift mode, auto-space state) and
 * through HTCIMMData's global trace data and orientation.
 */
package com.htc.sense.ime.latinim.TP;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.inputmethod.InputConnection;

import com.daltedex.smartinput.engine5.Dictionary.CurvePoint;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.ezsip.EZSIPView;
import com.htc.sense.ime.ezsip.trace.Trace.OnTraceListener;
import com.htc.sense.ime.latinim.FeatureAutoSpace.ActionState;
import com.htc.sense.ime.latinim.FeatureTextReselection;
import com.htc.sense.ime.latinim.LDBInfo;
import com.htc.sense.ime.latinim.LatinIM.Position;
import com.htc.sense.ime.latinim.LatinIMInfo.ShiftMode;
import com.htc.sense.ime.latinim.util.KBPageInfo;
import com.htc.sense.ime.latinim.util.PredictionInfo.CandsType;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.LogUtil;

import java.util.ArrayList;

class OnTraceListenerLatinTP implements OnTraceListener {

	final LatinTPIME latinTPIME;
	final String TAG;
	/**
	 * Fixed coordinate space for the curve engine; traced points are scaled from keyboard pixels
	 * into it.
	 */
	private static final float TOUCHPAL_CURVE_WIDTH = 480.0f, TOUCHPAL_CURVE_HEIGHT = 324.0f;

	OnTraceListenerLatinTP(LatinTPIME latinTPIME) {
		this.latinTPIME = latinTPIME;
		TAG = LatinTPIME.TAG + "." + OnTraceListenerLatinTP.class.getSimpleName();
	}

	/**
	 * Returns null for an empty input list. Otherwise it returns a list with every point that has
	 * a -1 coordinate dropped. With a keyboard width of 1080 the x rate is 480/1080, so x 540
	 * becomes 240.
	 */
	private ArrayList<CurvePoint> transferToTouchpalCoordinates(int width, int height, ArrayList<Point> array){
		ArrayList<CurvePoint> transfromArray = null;
		int size = array.size();
		if(size == 0){
			IMELog.w(false, TAG, "Invalidate transfer arraySize:" + size);
		} else {
			float widthUnitRate = TOUCHPAL_CURVE_WIDTH / (float)width;
			float heightUnitRate = TOUCHPAL_CURVE_HEIGHT / (float)height;
			transfromArray = new ArrayList<CurvePoint>();
			for(Point point : array){
				if (point.x == -1 || point.y == -1)
					continue;
				// The (short) casts truncate the scaled float toward zero, so 133.9 becomes 133.
				transfromArray.add(new CurvePoint((short)(point.x * widthUnitRate), (short)(point.y * heightUnitRate)));
			}
		}
		return transfromArray;
	}

	@Override
	public boolean onPreDict(int shiftMode) {
		boolean isCandidateExist = false;
		InputConnection inputConn = latinTPIME.mHTCIMM.getCurrentInputConnection();
		if(inputConn == null){
			IMELog.w(true, TAG, "[onPreDict] Current InputConnection is null, skip Trace prediction.");
			return isCandidateExist;
		}
		final KBPageInfo currPage = latinTPIME.mInfo.kbInfo.getCurrPage();
		if (currPage == null) {
			IMELog.w(true, TAG, "[onPreDict] KB page not found, skip Trace prediction.");
			return isCandidateExist;
		}

		ArrayList<Point> curve = HTCIMMData.mTrace.getData();
		ArrayList<CurvePoint> data = transferToTouchpalCoordinates(currPage.getKBWidth(), currPage.getKBHeightWidthoutDPAD(), curve);
		if (IMELog.isLoggable(2)) {
			IMELog.d(false, TAG, "[onPreDict] Doing Trace prediction...");
		}
		// A curve of more than 1000 points skips prediction; the inline text and suggestions are
		// cleared instead.
		if (data.size() <= 1000) {
			// The text before the cursor goes to the context controller before predictCurve, so
			// the engine has word-start context for this trace.
			CharSequence textBeforeCursor = latinTPIME.mHTCIMM.getTextBeforeCursor(FeatureTextReselection.MAX_LEN_OF_TEXT_BEFORE_CURSOR, 0, 100);
			latinTPIME.mInfo.featureContextController.onStartOfWord(textBeforeCursor);
			latinTPIME.mEngine.predictCurve(data);
			ShiftMode orgShiftModeFlag = latinTPIME.mInfo.getShiftMode();
			//temporarily apply the trace's shift mode while building the suggestions.
			latinTPIME.mInfo.setShiftMode(shiftMode);
			latinTPIME.updateSuggestionTrace(latinTPIME.mEngine.getPredictionResult());
			//change back
			latinTPIME.mInfo.setShiftMode(orgShiftModeFlag);

			if (latinTPIME.mInfo.mPDInfo.candidateCount() > 0) {
				inputConn.beginBatchEdit();
				// After a word commit, a space is inserted first and the state is reset to
				// STANDBY, which keeps the traced word from joining the previous word. Both edits
				// sit inside one batch edit.
				if (latinTPIME.mInfo.featureAutoSpace.checkLastActionState(latinTPIME.mHTCIMM) == ActionState.WCL_COMMIT) {// Word Commit:
					latinTPIME.updateInlineText(" ", false);
					latinTPIME.mInfo.featureAutoSpace.setLastActionState(ActionState.STANDBY);

				}
				// The candidate at the composing index is shown as inline text; this is the only
				// call here that passes true.
				latinTPIME.updateInlineText(latinTPIME.mInfo.mPDInfo.getCandidateInfo(latinTPIME.mInfo.mPDInfo.getIdxComposText()), true);
				inputConn.endBatchEdit();
				if (HTCIMMData.sFeature_UserProfilingLog) {
					LogUtil.countTraceWord();

					if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE)
						LogUtil.countTraceWordsLand();
					else
						LogUtil.countTraceWordsPort();
				}
			} else {
				// No candidates: the inline text is emptied and the suggestion list cleared, so no
				// earlier result stays on screen.
				latinTPIME.updateInlineText("", false);
				latinTPIME.clearSuggestion();
			}
		} else {
			if (IMELog.isLoggable(4)) {
				IMELog.i(false, TAG, "[onPreDict] Large data length = " + data.size());
			}
			latinTPIME.updateInlineText("", false);
			latinTPIME.clearSuggestion();
		}
		// Post-Process:
		isCandidateExist = latinTPIME.mInfo.mPDInfo.candidateCount() != 0;
		return isCandidateExist;
	}

	@Override
	public void onSpaceKey() {
		InputConnection inputConn = latinTPIME.mHTCIMM.getCurrentInputConnection();
		inputConn.beginBatchEdit();
		latinTPIME.acceptSuggestion();
		latinTPIME.updateInlineText(" ", false);
		inputConn.endBatchEdit();
		
		latinTPIME.mLastSpaceTime = SystemClock.uptimeMillis();
	}
	
	@Override
	public void onEnterKey() {
		latinTPIME.acceptSuggestion();
	}
	
	@Override
	public void onDelKey() {
		// The inline text is emptied only while predicting, but the suggestions are cleared in
		// every case.
		if (latinTPIME.mInfo.mPDInfo.isPredicting())
			latinTPIME.updateInlineText("", false);
		latinTPIME.clearSuggestion();
		if (HTCIMMData.sFeature_UserProfilingLog)
			LogUtil.countTraceBKWord();
	}
	
	@Override
	public void onAlphabetKey(int veryLowercaseCode, Point pt, boolean isSwipeKey) {
		InputConnection inputConn = latinTPIME.mHTCIMM.getCurrentInputConnection();
		inputConn.beginBatchEdit();
		latinTPIME.acceptSuggestion();
		if(isSwipeKey)
			latinTPIME.updateInlineText(" ", false);
		latinTPIME.handleQWERTYKey(veryLowercaseCode, (latinTPIME.new Position(pt.x, pt.y)));
		inputConn.endBatchEdit();
	}
	
	@Override
	public void onPunctKey(char character) {
		InputConnection inputConn = latinTPIME.mHTCIMM.getCurrentInputConnection();
		inputConn.beginBatchEdit();
		latinTPIME.acceptSuggestion();
		latinTPIME.updateInlineText(String.valueOf(character), false);
		inputConn.endBatchEdit();
	}

	@Override
	public void onPreAccent(int accentCode) {
		latinTPIME.acceptSuggestion();
	}

	@Override
	public void onCommit(boolean addspace) {
		InputConnection inputConn = latinTPIME.mHTCIMM.getCurrentInputConnection();
		inputConn.beginBatchEdit();
		latinTPIME.acceptSuggestion();
		if(addspace)
			latinTPIME.updateInlineText(" ", false);
		inputConn.endBatchEdit();
	}

	@Override
	public void onCancel() {
		// Same cleanup as onDelKey, without the profiling count.
		if (latinTPIME.mInfo.mPDInfo.isPredicting())
			latinTPIME.updateInlineText("", false);
		latinTPIME.clearSuggestion();
	}

	@Override
	public void onCommitTapPD(int index, boolean fromRestoredState) {
		if (latinTPIME.mInfo.mPDInfo.isPredicting(CandsType.RESELECTION)) {
			latinTPIME.reselectionPD_Stop();
		} else if (latinTPIME.mInfo.mPDInfo.isPredicting(CandsType.NEXTWORD)) {
			latinTPIME.clearSuggestion();
		} else if (latinTPIME.mInfo.mPDInfo.isPredicting()) {
			InputConnection inputConn = latinTPIME.mHTCIMM.getCurrentInputConnection();
			inputConn.beginBatchEdit();
			latinTPIME.acceptSuggestion();
			latinTPIME.updateInlineText(" ", false);
			inputConn.endBatchEdit();
		}
	}
	
	@Override
	public boolean isTapPrediction() {
		return latinTPIME.mInfo.mPDInfo.isPredicting(CandsType.TAP);
	}

	@Override
	public String getComposing() {
		return latinTPIME.mInfo.mPDInfo.getComposText();
	}

	@Override
	public int getCurrFstLDBID() {
		// Uses the first entry of the LDB id array, so the array must not be empty.
		return latinTPIME.mInfo.getLdbIDs()[0];
	}

	@Override
	public boolean isIMSupportTrace(int language) {
		boolean isSupporGD = false;
		switch(language) {
		case 286:
			break;
		default:
			if (LatinTPEngineInfo.isAdvancedDictionary(LDBInfo.getLanguageName(language), latinTPIME.mHTCIMM)) {
				isSupporGD = true;
			} else {
				// The keyboard type is queried only when the language has no advanced dictionary.
				int qwertyKBType = EZSIPView.getQWERTYKeyboardType(latinTPIME.mHTCIMM);
				// languages that always support trace; the rest only on keyboard type 0
				switch (language) {
				case 263:
				case 265:
				case 268:
				case 272:
				case 275:
				case 2057:
					isSupporGD = true;
					break;
				default:
					if (qwertyKBType == 0)
						isSupporGD = true;
				}
			}
		}
		return isSupporGD;
	}
}
