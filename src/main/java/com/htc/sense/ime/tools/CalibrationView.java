/*
 * A keyboard view for a touch calibration screen. It draws a fixed layout and accepts a touch only
 * near the key the host currently targets, recording that touch's down, move and up samples with
 * timestamps. Each accepted down also feeds a decaying least-squares line fit per axis, mapping
 * touch coordinates to target key centres. The context must be the Calibration host, which calls
 * init before touches count and updateActiveTouch to pick each target; the view calls back
 * changeActiveTouch on each accepted up. Report methods turn the recorded samples into
 * comma-and-tab text, with Y shifted by the view's screen position.
 */
package com.htc.sense.ime.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.util.List;
import java.util.Vector;

public class CalibrationView extends KeyboardView {
	private static final String LOG_TAG = "CalibrationView";

	private int mRadius;
	private Touch mActiveTouch;
	private Vector<Touch> mTouches;
	private Vector<Touch> mCorrectedTouches;

	/**
	 * Each new point scales the old sums by 0.9, so a point k taps old weighs 0.9^k; ten taps
	 * later it counts about 0.35.
	 */
	private static final float DECAY = 0.9f;
	private LineFit mOffsetX = new LineFit(DECAY);
	private LineFit mOffsetY = new LineFit(DECAY);
	/**
	 * Reused output for correction: [0] is the intercept alpha, [1] the slope beta.
	 */
	private float[] mHelperAlphaBeta = new float[2];

	private Calibration mCalibration;
	/**
	 * Cap on completed taps; once mTouches reaches it, onTouchEvent rejects every event.
	 */
	private int mTotalCount;

	public CalibrationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast throws ClassCastException unless the hosting context is a Calibration.
		mCalibration = (Calibration) context;

		if(NonAndroidSDK.HtcThemeUtilForService.sMultiplyColor==0){
			NonAndroidSDK.HtcThemeUtilForService.init(context);
			NonAndroidSDK.HtcThemeUtilForService.getThemeValue(context);
		}
		SIPUtils.getDisplaySize(context);
		HTCIMMData.mDensity = context.getResources().getDisplayMetrics().density;
		setKeyboard(new Keyboard(context, R.xml.calibration));
	}

	@Override
	public void draw(Canvas canvas) {
		this.onBufferDrawInner(canvas, "EN", true, false);
	}

	@Override
    public int getKeyIndicesClosest(int x, int y, int[] allKeys) {
        final Keyboard.Key[] keys = mKeys;
        int primaryIndex = -1;
        int closestKey = -1;
        // Starts above the threshold so any enabled key nearer than sNEAR_THRESHOLD replaces it.
        int closestKeyDist = sNEAR_THRESHOLD + 1;

        // Touches below the keyboard hit no key
        if (y > mKeyboard.getHeight()) { return closestKey; }

        int nKeys = keys.length;

        // This loop finds the primary index by checking for a hit-box.
        for (int i = 0; i < nKeys; i++) {
            Keyboard.Key key = keys[i];
            if (key.inside(x, y)) {
                // A disabled key under the touch yields no key
                primaryIndex = ((key.enable == false) ? -1 : i);
                return primaryIndex;
            }
        }

        // This loop finds the closest enabled key within the near threshold.
        for (int i = 0; i < nKeys; i++) {
            Keyboard.Key key = keys[i];

            if (key.enable != true) {
                continue;
            }

            int dist = key.distFrom(x, y);
            // Strict comparison keeps the earlier key on a tie in distance.
            if ((dist < sNEAR_THRESHOLD) && (dist < closestKeyDist)) {
                closestKeyDist = dist;
                closestKey = i;
            }
        }

        return closestKey;
    }

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		int count =	mTouches.size();
		if (count >= mTotalCount || mActiveTouch == null)
			return false;

		int action = me.getAction();
		float touchX = me.getX();
		float touchY = me.getY();
		checkHiddenMode(action, touchX, touchY);

		if (IMELog.isLoggable(3)) {
			IMELog.i(LOG_TAG, "action: " + action
					+ ", touchX: " + touchX + ", targetX: " + mActiveTouch.x
					+ ", touchY: " + touchY + ", targetY: " + mActiveTouch.y
					+ ", mRadius:" + mRadius);
		}

		Key currentKey = mKeyboard.getKey(mActiveTouch.ch);
		boolean validPositinon = true;
		// The wide spacebar gets no radius test; the tap counts only when the nearest key is the
		// space key itself.
		if (mActiveTouch.ch == ' ') {
			int keyId = this.getKeyIndicesClosest((int) touchX, (int) touchY, null);
			List<Key> keys = mKeyboard.getKeys();
			if (keyId < 0 || keys.size() <= keyId || keys.get(keyId).codes[0] != ' ') {
				validPositinon = false;
			}
		} else {
			// Other keys need the touch inside a circle of mRadius round the key centre; with
			// radius 40, an offset of (30, 30) gives 1800 > 1600 and is rejected.
			float arcX = currentKey.pos.centerX() - touchX;
			float arcY = currentKey.pos.centerY() - touchY;
			if ((arcX * arcX + arcY * arcY) > (mRadius * mRadius)) {
				validPositinon = false;
			}
		}

		if (validPositinon) {
			switch(action) {
				case MotionEvent.ACTION_MOVE: {
					mActiveTouch.touched(action, touchX, touchY, 0);
					break;
				}
				case MotionEvent.ACTION_DOWN: {
					mActiveTouch.touched(action, touchX, touchY, 0);

					Touch corrected = new Touch(mActiveTouch.ch, mActiveTouch.x, mActiveTouch.y);
					// The correction uses the fit from earlier taps only, since this tap is added
					// to the fits below.
					corrected.touched(0, correction(mOffsetX, touchX), correction(mOffsetY, touchY), 0);
					mCorrectedTouches.add(corrected);

					if (mActiveTouch.ch == ' ') {
						// Do not calibrate spacekey
						break;
					}
					// The touch coordinate is the fit's x and the target centre its y, so alpha +
					// beta * touch predicts the intended position.
					mOffsetX.addPoint(touchX, mActiveTouch.x);
					mOffsetY.addPoint(touchY, mActiveTouch.y);
					break;
				}
				case MotionEvent.ACTION_UP: {
					mActiveTouch.touched(action, touchX, touchY, 0);
					// Only an accepted up completes a tap; if the up falls outside the area the
					// active Touch keeps its samples and a retry appends to it.
					mTouches.add(mActiveTouch);
					mCalibration.changeActiveTouch();
					break;
				}
			}

			// Any in-area event returns true, including actions other than down, move and up,
			// which record nothing.
			return true;
		}

		return false;
	}

	void init(int totalCount, int radius) {
		mTotalCount = totalCount;
		mTouches = new Vector<Touch>(mTotalCount);
		mCorrectedTouches = new Vector<Touch>(mTotalCount);
		mRadius = radius;
		if (IMELog.isLoggable(3)) {
			IMELog.i(false, LOG_TAG, "[init] mTotalCount="+mTotalCount+", mRadius="+mRadius);
		}
	}

	/**
	 * Reports 0 before init has created the vector.
	 */
	int getCalibratedCount() {
		return mTouches != null ? mTouches.size() : 0;
	}

	/**
	 * Replaces the active touch with a fresh one aimed at the key's centre and returns that key.
	 */
	Key updateActiveTouch(char code) {
		Key targetKey = mKeyboard.getKey(code);
		mActiveTouch = new Touch(code, targetKey.pos.centerX(),
				targetKey.pos.centerY());
		return targetKey;
	}

	/**
	 * Exponentially weighted least-squares fit of y = alpha + beta * x, kept as decayed running
	 * sums.
	 */
	static class LineFit {
		private float decay;
		private float sx2;
		private float sxy;
		private float sy;
		private float sx;
		private float n;

		LineFit(float decay) {
			sx2 = 0;
			sxy = 0;
			sy = 0;
			sx = 0;
			n = 0;
			this.decay = decay;
		}

		final void getAlphaBeta(float[] alphaBeta) {
			// Needs two distinct x values, or det is zero and the float division gives NaN or
			// infinity. Example: points (0,1) then (10,11) give n=1.9, sx=10, sy=11.9, sxy=110,
			// sx2=100, det=90, beta=1, alpha=1.
			float det = n * sx2 - sx * sx;
			float beta = (n * sxy - sx * sy) / det;
			float alpha = (sy - sx * beta) / n;
			alphaBeta[0] = alpha;
			alphaBeta[1] = beta;
		}

		final void addPoint(float x, float y) {
			n = n * decay + 1.f;
			sx = sx * decay + x;
			sy = sy * decay + y;
			sxy = sxy * decay + x * y;
			sx2 = sx2 * decay + x * x;
		}
	}

	/**
	 * isX selects the horizontal fit, otherwise the vertical one.
	 */
	void getAlphaBeta(boolean isX, float[] outAlphaBeta) {
		if (isX)
			mOffsetX.getAlphaBeta(outAlphaBeta);
		else
			mOffsetY.getAlphaBeta(outAlphaBeta);
	}

	String getReportBoundDescription(boolean isKnownBoundary) {
		int[] location = new int[2];
		this.getLocationOnScreen(location);

		StringBuilder boundDescription = new StringBuilder(128);
		boundDescription.append("safeTopY,safeBottomY,safeLeftX,safeRightX,backspaceX,backspaceY\n");
		if (isKnownBoundary) {
			// Y values are shifted by the view's top on screen; X values stay view-relative.
			int safeTopY = location[1] + mKeyboard.getKey((int)'q').y;
			int safeBottomY = location[1] + mKeyboard.getKey((int)' ').y;
			int safeLeftX = mKeyboard.getKey((int)'q').x;
			int safeRightX = mKeyboard.getKey((int)'p').x + mKeyboard.getKey((int)'p').width;
			int backspaceX = mKeyboard.getKey((int)'m').x + mKeyboard.getKey((int)'m').width;
			int backspaceY = location[1] + mKeyboard.getKey((int)'m').y;
			boundDescription.append(safeTopY).append(",\t")
				.append(safeBottomY).append(",\t")
				.append(safeLeftX).append(",\t")
				.append(safeRightX).append(",\t")
				.append(backspaceX).append(",\t")
				.append(backspaceY);
		}
		// The header is written whether or not the boundary row is, followed by one line per touch
		// from the methods below.
		boundDescription.append("\nType,\tKeyVal,\tTouchX,\tTouchY,\tTimestamp\n");

		if (IMELog.isLoggable(3)) {
			IMELog.d(false, LOG_TAG, "[getReportBoundDescription] boundDescription="+boundDescription);
		}
		return boundDescription.toString();
	}

	String getSpecificTouchDescription(char ch) {
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		Key targetKey = mKeyboard.getKey(ch);
		if (targetKey == null) {
			Log.w(LOG_TAG, "Invalid key, ignore it.");
			return "";
		}

		float x = targetKey.pos.centerX();
		float y = targetKey.pos.centerY();
		// Builds a synthetic tap at the key centre: down, move and up samples, all stamped with
		// the current time.
		Touch touch = new Touch(ch, x, y);
		touch.touched(MotionEvent.ACTION_DOWN, x, y, 0);
		touch.touched(MotionEvent.ACTION_MOVE, x, y, 0);
		touch.touched(MotionEvent.ACTION_UP, x, y, 0);

		if (IMELog.isLoggable(3)) {
			IMELog.d(false, LOG_TAG, "[getSpecificTouchDescription] x="+x+", y="+y+", ch=["+ch+"]");
		}
		// An unknown key gives an empty string instead.
		return touch.toString(0, location[1]) + "\n";
	}

	String getAllTouchDescription(StringBuilder recordBuilder) {
		if (recordBuilder == null) {
			return null;
		}
		int[] location = new int[2];
		this.getLocationOnScreen(location);

		// Only completed taps are listed, one line each with all their samples.
		for (Touch touch : mTouches) {
			recordBuilder.append(touch.toString(0, location[1])).append("\n");
		}

		if (IMELog.isLoggable(3)) {
			IMELog.d(false, LOG_TAG, "[getAllTouchDescription] sb="+recordBuilder);
		}
		return recordBuilder.toString();
	}

	static class Touch {
		char ch;
		float x;
		float y;
		private Vector<Long> timestamp = new Vector<Long>(10);
		private Vector<Integer> action = new Vector<Integer>(10);
		private Vector<Float> tx = new Vector<Float>(10);
		private Vector<Float> ty = new Vector<Float>(10);
		/**
		 * Indexed by the action code: ACTION_DOWN 0, ACTION_UP 1 and ACTION_MOVE 2 map to D, U and
		 * M.
		 */
		private static final char[] MOTION_EVENT_TYPE = {'D', 'U', 'M'};

		Touch(char ch, float x, float y) {
			this.ch = ch;
			this.x = x;
			this.y = y;
		}

		final void touched(int action, float x, float y, long time) {
			// A time of zero or less is replaced by the current wall-clock milliseconds; every
			// caller here passes 0.
			if (time <= 0) time = System.currentTimeMillis();
			timestamp.add(time);
			this.action.add(action);
			tx.add(x);
			ty.add(y);
		}

		final String toString(float offsetX, float offsetY) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < timestamp.size(); i++) {
				float offsetTx = tx.get(i) + offsetX;
				float offsetTy = ty.get(i) + offsetY;
				sb.append(MOTION_EVENT_TYPE[action.get(i)]).append(",\t")
					.append(ch).append(",\t")
					.append(offsetTx).append(",\t")
					.append(offsetTy).append(",\t")
					.append(timestamp.get(i));
				// Samples of one touch go on one line, separated by ", /, ".
				if (i+1 < timestamp.size())
					sb.append(", /, ");
			}
			return sb.toString();
		}
	}

	// Hidden mode: a swipe down followed by a swipe right shows the hidden menu.
	private static final int TOTAL_STAGE = 2;
	private float mPrevDownX = 0.0f;
	private float mPrevDownY = 0.0f;
	private int mCurrentStage = 0;
	/**
	 * Stage 0 moves to 1 on an up more than half the height below its down, then to 2 on an up
	 * more than half the width right of its down; with height 600, a 400-pixel drag down reaches
	 * stage 1. An up without such a rightward move resets to 0 before the downward test, so a
	 * fresh downward swipe can restart stage 1.
	 */
	private void checkHiddenMode(int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN) {
			mPrevDownX = x;
			mPrevDownY = y;
		} else if (action == MotionEvent.ACTION_UP) {
			if ((x - mPrevDownX) > this.getWidth()/2) {
				if (mCurrentStage == 1) {
					mCurrentStage = TOTAL_STAGE;
				}
			} else {
				mCurrentStage = 0;
			}

			if (mCurrentStage == 0) {
				if ((y - mPrevDownY) > this.getHeight()/2) {
					mCurrentStage = 1;
				}
			}

			if (mCurrentStage == TOTAL_STAGE) {
				mCalibration.showHiddenMenu(true);
			}
		}
	}

	/**
	 * Maps a raw coordinate through the current fit: alpha + beta * sample.
	 */
	private float correction(LineFit lf, float oldSample) {
		lf.getAlphaBeta(mHelperAlphaBeta);
		return mHelperAlphaBeta[0] + mHelperAlphaBeta[1] * oldSample;
	}
}
