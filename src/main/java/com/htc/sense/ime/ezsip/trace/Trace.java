/*
 * Turns single-finger strokes on the soft keyboard into trace input: a state machine held in
 * TraceMode decides, on each down, move and up event, whether a touch is a plain tap left to the
 * keyboard or a trace to record and predict. Touches enter through handleDown, handleMove and
 * handleUp, with checkMT for pointer-count changes. Samples go into a shared point list and a
 * smoothed Path; onDrawTrace renders them, and getData, getRawData and the converters export them.
 * Commits, key actions and predictions go out through OnTraceListener, which must be set before
 * startInput because the requirement check asks it whether trace is supported. TraceHandler defers
 * prediction and curve hiding, and KeyDownInfo keeps the last touch-down key so a paused trace can
 * be restored.
 */
package com.htc.sense.ime.ezsip.trace;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.Intf.IHTCSIP;
import com.htc.sense.ime.ezsip.EZSIPView;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.latinim.LDBInfo;
import com.htc.sense.ime.latinim.LatinIM;
import com.htc.sense.ime.latinim.util.IntegerUtil;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class Trace {
	
    static final String TAG = Trace.class.getSimpleName() ;
    
    /**
     * Used throughout as plain false and true: false leaves the event to the keyboard, true means
     * trace handled it; the same constants also serve as ordinary boolean defaults.
     */
    private static final boolean EVT_PASS = false ;
    private static final boolean EVT_CATCH = true ;
    
    /** TouchPal curve has a fixed size */
    private static final float TOUCHPAL_CURVE_WIDTH = 480 ;
    /**
     * Both sizes are floats, so dividing them by an integer screen or keyboard size in the
     * converters stays a float division instead of truncating.
     */
    private static final float TOUCHPAL_CURVE_HEIGHT = 324 ;
    
    public static final int INVALID_POS = -1 ;
    
    /**
     * One instance is shared by every KeyDownInfo reset.
     */
    static final Point DUMMY_POSITION = new Point(INVALID_POS, INVALID_POS) ;
    
    // Composing words have length 1
    private static final String[] TAP_COMPOSING_IGNORE_CASE = { "i", "a" } ;
    
    /**
     * Current state of the trace state machine; each handler below switches on mTraceMode.state
     * and changes it in place.
     */
    TraceMode mTraceMode ;
    /**
     * True from a trace's lift until the disable-curve timer fires, so the finished curve stays
     * visible for about 250 ms.
     */
    boolean mIsEnableUICurve = false ;
    
    //* Members */
    View mKeyboardView ; // Keyboard view widget, used to draw Trace curve.
    /**
     * Set through setOnTraceListener and cleared by finish.
     */
    private OnTraceListener mOnTraceListener ;
    TraceConfig mConfig ;
    
    // For draw curve
    private ArrayList<Point> mAL_Points ;
    private Paint mPaint ;
    /**
     * Smoothed curve drawn when the view is hardware accelerated; mAL_Points holds the same
     * samples for line drawing and for export.
     */
    private Path mPath ;
	/**
	 * Last two samples, used by addPoint_TouchMove to build the quadratic smoothing;
	 * addPoint_TouchDown resets them for each stroke.
	 */
	private Point mPrevPoint ;
	private Point mCurrPoint ;
	private HTCIMEService mIMM ;
	
    /**
     * Snapshot of the touch-down key, reset on every handleDown and read by the following move and
     * up.
     */
    private KeyDownInfo mKeyDownInfo ;
    
    /**
     * Copy of the last pen-down event, taken in onPenDown and handed out by getPenDownEvent.
     */
    private MotionEvent mPenDownInfo; 

    //* Timers *//
    private static final int MSG_TIMER_AUTO_COMMIT = 1 ;
    private static final int MSG_TIMER_DISABLE_UI_CURVE = 2 ;
    private static final int MSG_TIMER_DO_PREDICTION = 3 ;
    /**
     * Built with the default constructor, so its messages run on the thread that constructed this
     * Trace.
     */
    private TraceHandler mHandler = new TraceHandler() ;
    
    public Trace(HTCIMEService IMM) {
    	mIMM = IMM ;
        mConfig = TraceConfig.getInstance() ;
        mTraceMode = new TraceMode() ;
    	mKeyDownInfo = new KeyDownInfo() ;
    	mAL_Points = new ArrayList<Point>() ;
    	mPaint = new Paint() ;
    	mPath = new Path() ;
    	
    }
    
    /**
     * <pre>
     * Called by the framework when your view for creating input needs to show.
     * </pre>
     */
    public void startInput(View keyboard) {
    	// Stored first; onDrawTrace and the disable-curve timer read it.
    	mKeyboardView = keyboard ;
    	
    	// requirementCheck consults mOnTraceListener, so setOnTraceListener has to be called
    	// before this; with no listener trace goes to DISABLE.
    	if (!requirementCheck()) { // Immediately go to disable 
			if (IMELog.isLoggable(1)) {
				IMELog.d(false, TAG, "[startInput] Trace feature is forbidden.") ;
			}
			mTraceMode.state = TraceMode.DISABLE ;
			HTCIMMData.sIsTraceKeyboard = false ;
    	}
    	else {
        	// Ignore repeated Trace start if in re-start state
        	if (TraceMode.RECORDING == mTraceMode.state && HTCIMMData.mDuringReStart) {
				if (IMELog.isLoggable(4)) {
					IMELog.d(false, TAG, "[startInput] Ignore IMF abnormal restart event.") ;
				}
        	}
        	else {
				HTCIMMData.sIsTraceKeyboard = true ;
				if (IMELog.isLoggable(3)) {
					IMELog.d(false, TAG, "[startInput] Trace mode in standby.") ;
				}
				mTraceMode.state = TraceMode.STANDBY ;
    			// Paint is reconfigured on each accepted start, so stroke width and color follow
    			// the current TraceConfig values.
    			mPaint.setAntiAlias(true) ;
    			mPaint.setAlpha(128) ;
    			mPaint.setMaskFilter(null) ;
    			mPaint.setStrokeCap(Paint.Cap.ROUND) ;
    			mPaint.setStyle(Paint.Style.STROKE) ;
    			mPaint.setStrokeWidth(mConfig.mStrokeWidth) ;
    			mPaint.setColor(mConfig.mStrokeColor) ;
        	}
    	}
    }
    
    /**
     * <pre>
     * Cleanup the work done in {@link #startInput}
     * </pre>
     */
    public void finish() {
    	// Begun, predicted or frozen words are committed before disabling, except during an input
    	// restart, where they are left uncommitted but trace still goes to DISABLE.
    	switch (mTraceMode.state) {
    	case TraceMode.RECORD_BEGINS:
    	case TraceMode.RECORD_BEGIN_PRV_FZ:
    	case TraceMode.PREDICT_DONE:
    	case TraceMode.FREEZE_CUR_TRACE:
    		if (!HTCIMMData.mDuringReStart) {
    			mOnTraceListener.onCommit(false) ;
    		}
    		break ;
    	case TraceMode.RECORDING:
        	if (HTCIMMData.mDuringReStart) {
				if (IMELog.isLoggable(4)) {
					IMELog.d(false, TAG, "[finish] Ignore IMF abnormal restart event.") ;
				}
				// Returning here skips all cleanup below, keeping the recording, its timers,
				// points and listener for the restarted input.
				return ;
        	}
        	break ;
    	}
    	
    	mTraceMode.state = TraceMode.DISABLE ;
    	HTCIMMData.sIsTraceKeyboard = false ;
    	// Pending timers are dropped so none fires a prediction, auto commit or redraw once trace
    	// is disabled.
    	mHandler.removeMessages(MSG_TIMER_DO_PREDICTION) ;
    	mHandler.removeMessages(MSG_TIMER_AUTO_COMMIT) ;
    	mHandler.removeMessages(MSG_TIMER_DISABLE_UI_CURVE) ;
    	mIsEnableUICurve = false ;
    	// With the listener dropped, a later startInput fails requirementCheck until
    	// setOnTraceListener is called again.
    	mOnTraceListener = null;
    	mAL_Points.clear() ;
    	mPath.reset() ;
    }
    
    /**
     * <pre>
     * Switching IM(s) and text field(s) cause Trace mode disable.
     * </pre>
     */
    public void disable() {
		if (IMELog.isLoggable(3)) {
			IMELog.d(false, TAG, "[disable] Trace mode is disable.") ;
		}
		// Unlike finish, commit happens regardless of restart, and timers, path and listener are
		// kept.
		switch (mTraceMode.state) {
		case TraceMode.RECORD_BEGINS:
		case TraceMode.RECORD_BEGIN_PRV_FZ:
		case TraceMode.PREDICT_DONE:
		case TraceMode.FREEZE_CUR_TRACE:
    		mOnTraceListener.onCommit(false) ;
    		break ;
		}
		mTraceMode.state = TraceMode.DISABLE ;
    	HTCIMMData.sIsTraceKeyboard = false ;
    	mAL_Points.clear() ;
    }
	
    /**
     * @return Whether Trace handles ACTION_DOWN event of pen. 
     */
    public boolean handleDown(int id, int x, int y, Keyboard.Key key, int shiftState) {
    	// Ensure that the timer stop and prediction depends on new input string can start 
		mHandler.triggerDoPredictionTimer() ;
		
    	// Any queued prediction has already run by now, so the switch below sees FREEZE_CUR_TRACE
    	// or STANDBY instead of RECORD_DONE; the reset clears the previous touch's pause data.
    	mKeyDownInfo.reset() ;
    	
    	boolean used = EVT_PASS ;
    	// Captured before any transition so pauseTrace records the state to return to, e.g.
    	// FREEZE_CUR_TRACE when a function key follows a frozen word.
    	int stateBeforeTraceDown = mTraceMode.state ;
    	// A null key maps to code -98, which handleUp treats as not a key; a function key pauses
    	// the trace so the touch acts as a key press.
    	boolean pause = (key != null) ? key.function : false ;
    	int keyCode = (key != null) ? key.codes[0] : -98 ;
    	
        if (-1 == keyCode || 8 == keyCode) {
        	// These keys never pause the trace.
            pause = false ;
        }
    	
        switch (mTraceMode.state) {
        case TraceMode.DISABLE:
        case TraceMode.DISABLE_MT: // If trace mode in disable or at disable MT, do nothing
        	break ;
        // From standby the down is passed on, since it may still be a plain tap; it is paused when
        // the key is a function key or tap prediction is active.
        case TraceMode.STANDBY:
        	mTraceMode.state = TraceMode.RECORD_BEGIN ;
        	mAL_Points.clear() ;
    		// Add Trace point
    		addPoint_TouchDown(x, y) ;
    		mKeyDownInfo.set(id, x, y, keyCode, shiftState, EVT_PASS) ;
        	if (pause || isIMInTapPrediction()) {
        		mKeyDownInfo.pauseTrace(stateBeforeTraceDown) ;
        	}
            break ;
        // After a prediction the down is caught, so the keyboard does not type until handleUp
        // decides what the key means.
        case TraceMode.PREDICT_DONE:
        	mTraceMode.state = TraceMode.RECORD_BEGINS ;
        	mAL_Points.clear() ;
    		// Add Trace point
    		addPoint_TouchDown(x, y) ;
        	if (pause) {
        		mKeyDownInfo.set(id, x, y, keyCode, shiftState, EVT_CATCH) ;
        		mKeyDownInfo.pauseTrace(stateBeforeTraceDown) ;
        	}
        	else {
        		mKeyDownInfo.set(id, x, y, keyCode, shiftState, EVT_CATCH) ;
        	}
    		used = EVT_CATCH ;
    		break ;
        case TraceMode.FREEZE_CUR_TRACE:
        	// Start a new trace
        	mTraceMode.state = TraceMode.RECORD_BEGIN_PRV_FZ ;
        	mAL_Points.clear() ;
    		// Add Trace point
    		addPoint_TouchDown(x, y) ;
        	// On a pausing key, codes -30 and -2 are passed to the keyboard with blockSIPKeyDown
        	// false; every other key on this path is caught.
        	if (pause) {
        		mKeyDownInfo.pauseTrace(stateBeforeTraceDown) ;
        		if (keyCode == -30 || keyCode == -2) {
					if (IMELog.isLoggable(3)) {
						IMELog.d(TAG, String.format("[handleDown] 12# key, bypass key(%d) in state(%d)",
								keyCode, stateBeforeTraceDown)) ;
					}
					mKeyDownInfo.set(id, x, y, keyCode, shiftState, EVT_PASS) ;
					break ;
        		}
        	}
        	mKeyDownInfo.set(id, x, y, keyCode, shiftState, EVT_CATCH) ;
        	used = EVT_CATCH ;
        	break ;
        default:
    		if (IMELog.isLoggable(1)) {
				IMELog.v(false, TAG, String.format("[handleDown] Invalid state (%d)", mTraceMode.state)) ;
        	}
            break ;
        }
        return used ;
    }
    
    /**
     * @return Whether Trace handles ACTION_MOVE event of pen. 
     */
	public boolean handleMove(MotionEvent ev) {
    	// Movement turns a begun touch into a recording; a paused touch never does, so function
    	// keys stay key presses even when dragged.
    	boolean intercept = EVT_PASS ;
    	switch (mTraceMode.state) {
    	case TraceMode.DISABLE:
    	case TraceMode.DISABLE_MT:
        case TraceMode.STANDBY:
        	break ;
    	// The tap prediction is committed first, passing the down key code and the stored block
    	// flag, before recording starts. A paused touch here is neither intercepted nor recorded.
    	case TraceMode.RECORD_BEGIN:
        	if (!mKeyDownInfo.isPause()) {
        		mOnTraceListener.onCommitTapPD(mKeyDownInfo.getKeyCode(), mKeyDownInfo.isBlockSIPKeyDown()) ;
        		mTraceMode.state = TraceMode.RECORDING ;
        		// Add Trace point
        		addPoint_TouchMove(ev) ;
        		intercept = EVT_CATCH ;
        	}
    		break ;
    	// A paused touch is still intercepted so the keyboard ignores the drag, but no points are
    	// added.
    	case TraceMode.RECORD_BEGINS:
    		if (mKeyDownInfo.isPause()) {
    			intercept = EVT_CATCH ;
    			break ;
    		}
    		else {
    			mTraceMode.state = TraceMode.RECORDING ;
        		// Add Trace point
        		addPoint_TouchMove(ev) ;
        		intercept = EVT_CATCH ;
    		}
    		break ;
    	// onCommit(true) commits the frozen previous word before the new trace starts.
    	case TraceMode.RECORD_BEGIN_PRV_FZ:
        	if (mKeyDownInfo.isPause()) {
        		intercept = EVT_CATCH ;
        		break ;
        	}
        	else {
        		mOnTraceListener.onCommit(true) ;
        		mTraceMode.state = TraceMode.RECORDING ;
        		// Add Trace point
        		addPoint_TouchMove(ev) ;
        		intercept = EVT_CATCH ;
        	}
        	break ;
    	case TraceMode.RECORDING:
    		mTraceMode.state = TraceMode.RECORDING ;
    		// Add Trace point
    		addPoint_TouchMove(ev) ;
    		intercept = EVT_CATCH ;
    		break ;
        default:
    		if (IMELog.isLoggable(1)) {
				IMELog.v(false, TAG, String.format("[handleMove] Invalid state (%d)", mTraceMode.state)) ;
        	}
    		break ;
    	}
    	return intercept ;
    }
    
    /**
     * @return Whether Trace handles ACTION_UP event of pen. 
     */
	public boolean handleUp(int id, int x, int y, int keyCode, boolean isKeyAccent) {
    	boolean consume = EVT_PASS ;
    	// Kept for logging, since the branches below change the state first.
    	int stateBeforeTraceUp = mTraceMode.state ;
        switch (mTraceMode.state) {
        // A touch that never moved returns to standby and is left to the keyboard.
        case TraceMode.RECORD_BEGIN:
        	mTraceMode.state = TraceMode.STANDBY ;
            break ;
        case TraceMode.RECORD_BEGIN_PRV_FZ:
        case TraceMode.RECORD_BEGINS:
        	// State goes to standby first; arrow keys and paused letters may then overwrite it
        	// with the state saved at touch-down.
        	mTraceMode.state = TraceMode.STANDBY ;
        	
			// Accent handling reports the touch-down key code rather than keyCode, and the event
			// is not consumed.
			if (isKeyAccent) {
				mOnTraceListener.onPreAccent(mKeyDownInfo.getKeyCode()) ;
				if (IMELog.isLoggable(2)) {
					IMELog.d(TAG, String.format("[handleUp] In Accent mode, bypass key(%c) in state(%d)",
							keyCode, stateBeforeTraceUp)) ;
				}
			}
			else if (keyCode != -30 && keyCode != -2) {
				consume = EVT_CATCH ;
		    	switch (keyCode) {
		        // Arrow codes send the matching DPAD key and then restore the state saved by
		        // pauseTrace.
		        case -20:
		            mIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT) ;
		            mKeyDownInfo.restoreStateBeforePause() ;
		        	break ;
		        case -21:
		            mIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT) ;
		            mKeyDownInfo.restoreStateBeforePause() ;
		        	break ;
		        case -18:
		            mIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_UP) ;
		            mKeyDownInfo.restoreStateBeforePause() ;
		        	break ;
		        case -19:
		            mIMM.sendArrowKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN) ;
		            mKeyDownInfo.restoreStateBeforePause() ;
		        	break ;
		        case 10:
		        	mOnTraceListener.onEnterKey() ;
		        	break ;
		        case 8:
		        	mOnTraceListener.onDelKey() ;
		        	break ;
		        // -98 is the code handleDown stores when no key was under the finger; the pending
		        // word is committed.
		        case -98:
		        	mOnTraceListener.onCommit(false) ;
		        	if (IMELog.isLoggable(3)) {
		        		IMELog.w(false, TAG, String.format("[handleUp] SIP error : KEYCODE_NOT_A_KEY.  state(%d)",
		        				stateBeforeTraceUp)) ;
		        	}
		        	break ;
				// These codes are forwarded to the listener as characters.
				case 44:
				case 65292:
				case 46:
				case 42:
				case 47:
				case 12290:
				case 45:
				case 59:
				case 43:
					mOnTraceListener.onPunctKey((char)keyCode) ;
					break ;
				case 32:
		            mOnTraceListener.onSpaceKey() ;
					break ;
		    	default:
		    		// A paused letter only restores the earlier state; an unpaused one is passed
		    		// on with its lift position.
		    		if (LatinIM.isWordComponent(keyCode)) {
		    			if (mKeyDownInfo.isPause()) {
		    				mKeyDownInfo.restoreStateBeforePause() ;
		    			}
		    			else {
				        	mOnTraceListener.onAlphabetKey(keyCode, new Point(x, y), true) ;
		    			}
		    		}
		    		else {
			        	// Any other character ends the pending word by committing it.
			        	mOnTraceListener.onCommit(false) ;
			        	if (IMELog.isLoggable(3)) {
							IMELog.w(TAG, String.format("[handleUp] Ignore unicode(%d) in state(%d)",
									keyCode, stateBeforeTraceUp)) ;
						}
		    		}
		    		break ;
		    	}
		    }
			else {
				// 12# key
				mOnTraceListener.onCommit(false) ;
				if (IMELog.isLoggable(3)) {
					IMELog.d(TAG, String.format("[handleUp] 12# key, bypass key(%d) in state(%d)",
							keyCode, stateBeforeTraceUp)) ;
				}
			}
        	break ;
        // Lifting a recording schedules prediction with zero delay and hides the curve after 250
        // ms; the curve flag keeps it drawn until then.
        case TraceMode.RECORDING:
        	mIsEnableUICurve = true ;
        	mTraceMode.state = TraceMode.RECORD_DONE ;
        	mHandler.setDoPredictionTimer() ;
        	mHandler.setDisableUICurveTimer() ;
        	consume = EVT_CATCH ;
        	break ;
        case TraceMode.STANDBY:
        	break ;
    	case TraceMode.DISABLE:
    	case TraceMode.DISABLE_MT:
    		break ;
    	default:
			if (IMELog.isLoggable(1)) {
				IMELog.v(false, TAG, String.format("[handleUp] Invalid state (%d)", mTraceMode.state)) ;
        	}
        }
        return consume ;
    }
    
    //*========================*// 
    //*      MT handler        *//
    //*========================*// 
    /**
     * <pre>
     * Handle multi-touch state change.
     * Trace is disabled (DISABLE_MT) while two or more pointers are down,
     * and goes back to standby afterwards.
     * </pre>
     * @return Whether the current trace is dismissed.
     */
	public boolean checkMT(int pointerCount) {
		int stateBeforeMTChange = mTraceMode.state ;
		boolean dismiss = EVT_PASS ;
        // Two or more pointers move every known state except DISABLE into DISABLE_MT.
        if (pointerCount >= 2) {
    		switch (mTraceMode.state) { 
    		case TraceMode.DISABLE: 
    		case TraceMode.DISABLE_MT: 
    			break ; 
    		case TraceMode.STANDBY: 
    		case TraceMode.RECORD_BEGIN: 
    			mTraceMode.state = TraceMode.DISABLE_MT ;
    			break ; 
    		case TraceMode.RECORD_BEGINS:
    		case TraceMode.RECORD_BEGIN_PRV_FZ:
    			mOnTraceListener.onCommit(false) ;
    			mTraceMode.state = TraceMode.DISABLE_MT ; 
    			break ; 
    		// Only an active recording is cancelled rather than committed, and only this case
    		// returns true.
    		case TraceMode.RECORDING: 
    			mOnTraceListener.onCancel() ; 
    			mTraceMode.state = TraceMode.DISABLE_MT ; 
    			dismiss = EVT_CATCH ;
    			break ; 
    		case TraceMode.RECORD_DONE: 
				if (IMELog.isLoggable(3)) { 
					IMELog.e(false, TAG, "[checkMT] Impossible case (RECORD_DONE)") ; 
				} 
    			mTraceMode.state = TraceMode.DISABLE_MT ; 
    			break ; 
    		case TraceMode.PREDICT_DONE: 
    		case TraceMode.FREEZE_CUR_TRACE: 
				if (IMELog.isLoggable(3)) { 
					IMELog.e(false, TAG, "[checkMT] Impossible case (PREDICT_DONE)") ; 
				} 
        		mOnTraceListener.onCommit(false) ;
    			mTraceMode.state = TraceMode.DISABLE_MT ; 
        		break ; 
    		default: 
    			if (IMELog.isLoggable(1)) { 
    				IMELog.v(false, TAG, String.format("[checkMT] Invalid state (%d)", mTraceMode.state)) ; 
    			}
				break ; 
    		} 
        }
        else {
        	// A single pointer re-enables trace only from DISABLE_MT; DISABLE stays disabled.
        	switch (mTraceMode.state) { 
        	case TraceMode.DISABLE_MT: // Back to standby when multi-touch ends
        		mTraceMode.state = TraceMode.STANDBY ;
        		break ; 
        	}
        }

		// The label reads Enable or Disable for the expected outcomes and Error state otherwise.
		if (IMELog.isLoggable(1) && mTraceMode.state != stateBeforeMTChange) {
			String state = (mTraceMode.state == TraceMode.STANDBY) ? "Enable" 
					: ((mTraceMode.state == TraceMode.DISABLE_MT) ? "Disable" : "Error state " + mTraceMode.state + ". Keep") ;
			IMELog.i(false, TAG, String.format("[checkMT] %s Trace mode. (org state (%d))",
					state, stateBeforeMTChange)) ;
		}
		return dismiss ;
    }    
    
	public void onPenDown(MotionEvent ev){
		// MotionEvent.obtain makes a copy, so the event stays readable after the framework
		// recycles the original.
		mPenDownInfo = MotionEvent.obtain(ev);
	}
	
	public void onWCLCommit(boolean isFinish) {
		// Only a predicted or frozen word is committed; the state moves to standby before onCommit
		// runs.
		switch (mTraceMode.state) {
		case TraceMode.DISABLE:
		case TraceMode.DISABLE_MT:
			break ;
		case TraceMode.PREDICT_DONE:
		case TraceMode.FREEZE_CUR_TRACE:
			mTraceMode.state = TraceMode.STANDBY ;
    		mOnTraceListener.onCommit(false) ;
    		if(HTCIMMData.sFeature_UserProfilingLog) {
    			LogUtil.countTraceWordWCL() ;
    		}
    		break ;
		default:
			if (IMELog.isLoggable(1)) {
				IMELog.v(false, TAG, String.format("[onWCLCommit] Invalid state (%d)", mTraceMode.state)) ;
        	}
		}
	}
	
	public void onFinishComposing() {
        // Prediction and auto-commit timers are cancelled so a queued prediction does not run
        // after composing ends; the curve timer is not touched.
        switch (mTraceMode.state) {
        case TraceMode.DISABLE:
        case TraceMode.DISABLE_MT:
        	break ;
        case TraceMode.RECORD_DONE:
        case TraceMode.PREDICT_DONE:
        case TraceMode.FREEZE_CUR_TRACE:
    		mTraceMode.state = TraceMode.STANDBY ;
    		mHandler.removeMessages(MSG_TIMER_DO_PREDICTION) ;
    		mHandler.removeMessages(MSG_TIMER_AUTO_COMMIT) ;
    		break ;
        default:
			if (IMELog.isLoggable(1)) {
				IMELog.v(false, TAG, String.format("[onFinishComposing] Invalid state (%d)", mTraceMode.state)) ;
        	}
		}
	}
	
	/** Draws the recorded trace curve. */
    public void onDrawTrace(Canvas canvas) {
		// Fewer than two points draws nothing. Accelerated views draw the smoothed mPath; software
		// drawing joins consecutive samples with straight lines.
		if (mAL_Points.size() >= 2) {
			if (mKeyboardView.isHardwareAccelerated()) {
    			canvas.drawPath(mPath, mPaint) ;
			}	
			else {
				Point lastPoint = null ;
				for (Point currentPoint : mAL_Points) {
					if (lastPoint != null) {
						canvas.drawLine(lastPoint.x, lastPoint.y, currentPoint.x, currentPoint.y, mPaint) ;
					}
					lastPoint = currentPoint ;
				}
			}
		}
    }

	// Touch Move
		private void addPoint_TouchMove(MotionEvent evp) {
			// historical points
			int i = 0 ;
			// Historical samples batched into this event are added first, in order, so fast
			// strokes keep their intermediate points.
			int histSize = evp.getHistorySize() ;
			for ( ; i < histSize; i++) {
				int x = (int) evp.getHistoricalX(i) ;
				int y = (int) evp.getHistoricalY(i) ;
				mPrevPoint = mCurrPoint ;
				mCurrPoint = new Point(x, y) ;
				// The previous sample is the control point and the midpoint to the new one is the
				// endpoint; e.g. prev (10, 20) and new (15, 30) give a curve ending at (12, 25) by
				// integer division. Needs mCurrPoint set by addPoint_TouchDown.
				mPath.quadTo(mPrevPoint.x, mPrevPoint.y, (x + mPrevPoint.x) / 2, (y + mPrevPoint.y) / 2) ;
				mAL_Points.add(mCurrPoint) ;
			}
			// current point
			int x = (int) evp.getX() ;
			int y = (int) evp.getY() ;
			mPrevPoint = mCurrPoint ;
			mCurrPoint = new Point(x, y) ;
			mPath.quadTo(mPrevPoint.x, mPrevPoint.y, (x + mPrevPoint.x) / 2, (y + mPrevPoint.y) / 2) ;
			mAL_Points.add(mCurrPoint) ;
		}

		// Touch Down
		private void addPoint_TouchDown(int x, int y) {
			if (IMELog.isLoggable(1)) {
				IMELog.d(TAG, String.format("[addPoint] (%d, %d)", x, y)) ;
			}

			// Each touch-down starts a fresh path at the down point; the caller clears mAL_Points,
			// not this method.
			mPrevPoint = new Point(INVALID_POS, INVALID_POS) ;
			mCurrPoint = new Point(x, y) ;
			mAL_Points.add(mCurrPoint) ;

			mPath.reset() ;
			mPath.moveTo(x, y) ;
		}

    // Called from TraceHandler
    final void doPrediction() {
		// Uses the shift state stored at touch-down. Success freezes the trace so the next
		// stroke's move commits it; failure returns to standby and shows a short toast.
		if (mOnTraceListener.onPreDict(mKeyDownInfo.getShiftState())) {
            mTraceMode.state = TraceMode.FREEZE_CUR_TRACE ;
        }
        else {
            mTraceMode.state = TraceMode.STANDBY ;
        	Toast.makeText(mIMM, 
        			mIMM.getResources().getString(R.string.prediction_post_fail), 
        			Toast.LENGTH_SHORT).show() ;
        }
        if (IMELog.isLoggable(2)) {
        	dumpTracePoints() ;
        }
    }

    public boolean isTracing() {
        return (mTraceMode.state == TraceMode.RECORDING) ;
    }
    
    /**
     * True while recording and during the short window after lift set by handleUp.
     */
    public boolean isNeedDrawCurve() {
    	return (mTraceMode.state == TraceMode.RECORDING) || (mIsEnableUICurve) ;
    }
	
    public MotionEvent getPenDownEvent() {
    	return mPenDownInfo;	
    }
    
	/**
	 * Scales into the fixed 480 by 324 curve space and caps each axis at its maximum; e.g. on a
	 * 1080-wide screen x 540 becomes 480 / 1080 * 540 = 240, and x 1200 gives 533, capped to 480.
	 */
	public static Point transferOnePoint(Point currentPoint, int ScreenWidth, int ScreenHeight) {
		int pointX = (int) (TOUCHPAL_CURVE_WIDTH / ScreenWidth * currentPoint.x) ;
		int pointY = (int) (TOUCHPAL_CURVE_HEIGHT / ScreenHeight * currentPoint.y) ;
		pointX = Math.min(pointX, (int) TOUCHPAL_CURVE_WIDTH) ;
		pointY = Math.min(pointY, (int) TOUCHPAL_CURVE_HEIGHT) ;
		Point focus_touchpal = new Point(pointX, pointY) ;
		return focus_touchpal ;
	}
    
    /** Transfer point from Android SIP to TouchPal's SIP */
    public int[] transferToTouchpalCoordinates(int currentKeyboardWidth, int currentKeyboardHeight, ArrayList<Point> aL_Points) {
		// Empty input returns null rather than an empty array.
		int touchPalPntCoordXNum = aL_Points.size() ;
		int[] touchPalPntCoord = null ;
		if (aL_Points.size() == 0) {
			IMELog.w(false, TAG, "Invalidate transfer arraySize:" + aL_Points.size()) ;
			return null ;
		}
		int i = 0 ;
		float pointX = 0 ;
		float pointY = 0 ;
		// Output interleaves x and y, so point i sits at indexes 2i and 2i + 1.
		touchPalPntCoord = new int[touchPalPntCoordXNum << 1] ;
		// Factors are computed once; e.g. a 960 by 648 keyboard gives 0.5 on both axes, so (480,
		// 100) becomes (240, 50).
		pointX = TOUCHPAL_CURVE_WIDTH / currentKeyboardWidth ;
		pointY = TOUCHPAL_CURVE_HEIGHT / currentKeyboardHeight ;
		for (i = 0 ; i < aL_Points.size() ; i++) {
			Point currentPoint = aL_Points.get(i) ;
			// A point with -1 on either axis is written as (-1, -1) unscaled.
			if (currentPoint.x != -1 && currentPoint.y != -1) {
				touchPalPntCoord[i << 1] = (int) (currentPoint.x * pointX) ;
				touchPalPntCoord[(i << 1) + 1] = (int) (currentPoint.y * pointY) ;
			}
			else {
				touchPalPntCoord[i << 1] = -1 ;
				touchPalPntCoord[(i << 1) + 1] = -1 ;
			}

		}
		return touchPalPntCoord ;
	}
    
    /**
     * Returns the live list, not a copy; later touches clear and refill it.
     */
    public ArrayList<Point> getData() {
    	return mAL_Points ;
    }
    
    public int[] getRawData() {
    	// Same interleaved layout as the converter, but unscaled and with no case for -1.
    	int[] rawData = new int[mAL_Points.size() << 1] ;
    	int i = 0 ;
    	for (Point p : mAL_Points) {
    		rawData[i << 1] = p.x ;
    		rawData[(i << 1) + 1] = p.y ;
    		i++ ;
    	}
    	return rawData ;
    }
    
    public void setOnTraceListener(OnTraceListener listener) {
    	mOnTraceListener = listener ;
    }
    
    /**
     * <pre>
     * No tap prediction if the composing word is one of TAP_COMPOSING_IGNORE_CASE.
     * </pre>
     */
    private boolean isIMInTapPrediction() {
    	// Tap prediction counts as active unless the composing word is an ignore word under the
    	// LDB IDs checked in isWordInList.
    	return mOnTraceListener.isTapPrediction()
    			&& !isWordInList(mOnTraceListener.getComposing(), TAP_COMPOSING_IGNORE_CASE) ;
    }
    
    /**
     * Compares ignoring case, and only when the current first LDB ID is 265 or 2057; any other ID
     * yields false. word must be non-null whenever that check passes.
     */
    boolean isWordInList(String word, String[] itemList) {
    	boolean isInList = EVT_PASS ;
		if (mOnTraceListener.getCurrFstLDBID() == 265
				|| mOnTraceListener.getCurrFstLDBID() == 2057) {
			for (int i = 0 ; i < itemList.length ; i++) {
	            if (0 == word.compareToIgnoreCase(itemList[i])) {
					return true ;
				}
	        }
		}
        return isInList ;
    }
    
	private boolean requirementCheck() {
		boolean pass = EVT_PASS ;
		// All four conditions must hold before the listener is consulted; the keyboard type is
		// loaded before the listener decides support for the locale.
		if (mConfig.mQwertyKdbReady
				&& HTCIMMData.mQWERTYPrediction
				&& mConfig.mTracePrediction 
				&& isEnabledSIP(HTCIMMData.mCurrSIP)) {
			if (mOnTraceListener == null) {
				IMELog.d(false, TAG, "[requirementCheck] IM without OnTraceListener, disable Trace.");
				pass = EVT_PASS ;
			}
			else {
				EZSIPView.loadQWERTYKeyboardType(mIMM) ;
				pass = mOnTraceListener.isIMSupportTrace(
						LDBInfo.GetSysLocale(HTCIMMData.mLanguage)) ;
			}
		}
		return pass ;
	}
	
	boolean isGoogleChromeURLField() {
		// True only when a field attribute exists, its package matches the listed one ignoring
		// case, and its input variation is the filter variation.
		return HTCIMMData.mInputFieldAttribute != null
						&& HTCIMMData.mInputFieldAttribute.packageName.equalsIgnoreCase("com.android.chrome")
						&& (HTCIMMData.mInputFieldAttribute.inputType & EditorInfo.TYPE_MASK_VARIATION) == EditorInfo.TYPE_TEXT_VARIATION_FILTER ;
	}
    
	public boolean isActiveOnAllField() {
		return isActiveOnAllField(HTCIMMData.mCurrSIP.getSIPData().sipID) ;
	}
	
	/**
	 * <pre>
	 * Whether Trace is active on all fields for the given SIP.
	 * Input method types 11 and 18 are excluded.
	 * </pre>
	 */
	public boolean isActiveOnAllField(int sipID) {
        // The SIP is checked by ID against the current orientation here, whereas the IHTCSIP
        // overload compares instances.
        return (HTCIMMData.mInputMethodType != 11)
            && (HTCIMMData.mInputMethodType != 18)
            && (mConfig.mActiveOnAllField)
            && (mConfig.mTracePrediction)
            && (isEnabledSIP(sipID)) ;
    }

    public boolean isTraceEnabled() {
    	return mTraceMode.state != TraceMode.DISABLE ;
    }
    
    private boolean isEnabledSIP(IHTCSIP sip) {
    	// Compares by identity against portrait slot 2 and landscape slot 0, whatever the
    	// orientation.
    	return (sip == HTCIMMData.mPortSIP[2]) || (sip == HTCIMMData.mLandSIP[0]) ;
    }
    
    private boolean isEnabledSIP(int sipID) {
    	// Portrait accepts only ID 2; any other orientation accepts only ID 0.
    	return (HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT)
    			? (sipID == 2) : (sipID == 0) ;
    }
    
    // ****** Test function **********//
    
    void loadTestData() {
    	mAL_Points.clear() ;
    }
    
    void dumpTracePoints() {
    	Iterator<Point> iterator = mAL_Points.iterator() ;
		Point p ;
        int i = 0 ;
        StringBuilder sbuf = new StringBuilder(10240) ;
        sbuf.append("[dumpTracePoints]\n") ;
		while (iterator.hasNext()) {
			p = iterator.next() ;
	        sbuf.append("(")
	        	.append(IntegerUtil.toDecStr(p.x, 4))
	        	.append(", ")
	        	.append(IntegerUtil.toDecStr(p.y, 4))
	        	.append(") ") ;
	        // Output is flushed every 100 points, when i is 99, 199 and so on, to bound each log
	        // entry; the remainder and total follow at the end.
	        if (i % 100 == 99) {
				IMELog.d(TAG, sbuf.toString()) ;
				sbuf.delete(0, sbuf.length()) ;
			}
	        i++ ;
		}
		sbuf.append("\n[dumpTracePoints] done. (size = ")
			.append(mAL_Points.size())
			.append(")") ;
		IMELog.d(TAG, sbuf.toString()) ;
    }

    /**
     * <pre>
     * Timers for trace prediction, auto commit and UI curve.
     * </pre>
     */
    class TraceHandler extends Handler {
        /**
         * Each setter removes its pending message first, so at most one of each kind is queued;
         * the auto commit delay comes from TraceConfig.
         */
        void setAutoCommitTimer() {
    		removeMessages(MSG_TIMER_AUTO_COMMIT) ;
    		sendMessageDelayed(obtainMessage(MSG_TIMER_AUTO_COMMIT), 
    				Trace.this.mConfig.mAutoCommitWaitTime) ;
    		if (IMELog.isLoggable(2)) {
    			IMELog.d(false, TAG, "[H.setAutoCommitTimer]") ;
    		}	
    	}

        void setDisableUICurveTimer() {
    		removeMessages(MSG_TIMER_DISABLE_UI_CURVE) ;
    		sendMessageDelayed(obtainMessage(MSG_TIMER_DISABLE_UI_CURVE), 
    				250) ;
    		if (IMELog.isLoggable(2)) {
    			IMELog.d(false, TAG, "[H.setDisableUICurveTimer]") ;
    		}	
    	}
        
        /**
         * A zero delay still defers prediction until the current event returns, which lets
         * triggerDoPredictionTimer run it early on the next touch-down.
         */
        void setDoPredictionTimer() {
    		removeMessages(MSG_TIMER_DO_PREDICTION) ;
    		sendMessageDelayed(obtainMessage(MSG_TIMER_DO_PREDICTION), 
    				0) ;
    		if (IMELog.isLoggable(2)) {
    			IMELog.d(false, TAG, "[H.setDoPredictionTimer]") ;
    		}	
    	}
        
        /** 
         * This method is called when user touch screen before doPrediction() executed.
         */
        void triggerDoPredictionTimer() {
    		// If handleUp's prediction is still queued it runs synchronously here, so the caller
    		// sees its resulting state.
    		if (hasMessages(MSG_TIMER_DO_PREDICTION)) {
    			removeMessages(MSG_TIMER_DO_PREDICTION) ;
    			Trace.this.doPrediction() ;
    			if (IMELog.isLoggable(2)) {
    				IMELog.d(false, TAG, "[H.cancelDoPredictionTimer] Do prediction job right now.") ;
    			}
    		}
    		else {
    			if (IMELog.isLoggable(2)) {
    				IMELog.d(false, TAG, "[H.cancelDoPredictionTimer] No prediction job to do.") ;
    			}
    		}
    	}
        
        @Override
        public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case MSG_TIMER_AUTO_COMMIT:
    			// Only a word still in PREDICT_DONE is frozen; other states ignore the message.
    			if(Trace.this.mTraceMode.state == TraceMode.PREDICT_DONE) {
    				if (IMELog.isLoggable(2)) {
    					IMELog.d(false, TAG, "[H.handleMessage] Freeze current trace") ;
    				}
    	            Trace.this.mTraceMode.state = TraceMode.FREEZE_CUR_TRACE ;
    			}
    			break ;
    		case MSG_TIMER_DISABLE_UI_CURVE:
                // Invalidating redraws the keyboard, and isNeedDrawCurve now returns false unless
                // recording.
                Trace.this.mIsEnableUICurve = false ;
    	    	Trace.this.mKeyboardView.invalidate() ;
    			break ;
    		case MSG_TIMER_DO_PREDICTION:
    			Trace.this.doPrediction() ;
    			break ;
    		}
        }
    }

    /**
     * Owned by the enclosing Trace and rewritten on each handleDown.
     */
    class KeyDownInfo {
        int keyID_IM ;
        int keyCode_SIP ;
    	Point pos ;
        int shiftState ;
        boolean blockSIPKeyDown ;
        boolean pauseTrace ;
        int state_beforePause ;
        
    	public KeyDownInfo() {
    		reset() ;
    	}
    	
    	/**
    	 * Leaves the pause fields alone, so pauseTrace may be called before or after it within one
    	 * touch-down.
    	 */
    	public void set(int id, int x, int y, int code, int shiftState, boolean isBlockKeyDown) {
    		keyID_IM = id ;
    		keyCode_SIP = code ;
    		pos = new Point(x, y) ;
    		this.shiftState = shiftState ;
    		blockSIPKeyDown = isBlockKeyDown ;
    	}
    	
        /**
         * Defaults: no key (-98), the shared dummy position, key-down blocked, shift state 1, not
         * paused, and DISABLE as the state to restore.
         */
        void reset() {
        	keyID_IM = INVALID_POS ;
        	keyCode_SIP = -98 ;
        	pos = DUMMY_POSITION ;
        	blockSIPKeyDown = EVT_CATCH ;
            shiftState = 1 ;
            pauseTrace = EVT_PASS ;
            state_beforePause = TraceMode.DISABLE ;
    	}
    	
        void pauseTrace(int currStateBeforeNoTrace) {
        	pauseTrace = EVT_CATCH ;
        	state_beforePause = currStateBeforeNoTrace ;
        }
        
        /**
         * Writes straight into the enclosing Trace's state, overriding whatever handleUp just set.
         */
        void restoreStateBeforePause() {
        	Trace.this.mTraceMode.state = state_beforePause ;
        }
        
        boolean isPause() {
        	return pauseTrace ;
        }
        
        int getKey() {
        	return keyID_IM ;
        }
        
        int getKeyCode() {
        	return keyCode_SIP ;
        }
        
        Point getPos() {
        	return pos ;
        }
        
        int getShiftState() {
        	return shiftState ;
        }
        
        boolean isBlockSIPKeyDown() {
        	return blockSIPKeyDown ;
        }
    }

    public interface OnTraceListener {
    	boolean isTapPrediction() ;
    	boolean isIMSupportTrace(int locale) ;
    	String getComposing() ;
    	int getCurrFstLDBID() ;
        // Tap prediction
    	void onCommitTapPD(int recordFirstHitCode, boolean isPause) ;
    	void onDelKey() ;
    	void onEnterKey() ;
    	void onSpaceKey() ;
    	void onPunctKey(char c) ;
    	void onAlphabetKey(int keyCode, Point point, boolean b) ;
    	// Trace prediction
    	void onPreAccent(int code) ;
    	boolean onPreDict(int shiftState) ;
    	void onCommit(boolean b) ;
    	void onCancel() ;
    }

    /**
     * Holds one mutable state value, starting at DISABLE; the constants are the states the
     * handlers switch on.
     */
    public class TraceMode {
    	public int state ;
        public static final int DISABLE = 0 ;
        public static final int DISABLE_MT = 1 ;
        public static final int STANDBY = 2 ;
        public static final int RECORD_BEGIN = 3 ;
        public static final int RECORD_BEGINS = 4 ;
        public static final int RECORD_BEGIN_PRV_FZ = 5 ;
        public static final int RECORDING = 6 ;
        public static final int RECORD_DONE = 7 ;
        public static final int PREDICT_DONE = 8 ;
        public static final int FREEZE_CUR_TRACE = 9 ;
        
        public TraceMode() {
        	state = DISABLE ;
    	}
    }
}
