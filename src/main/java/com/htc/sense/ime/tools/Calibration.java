package com.htc.sense.ime.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.Keyboard.Key;
import com.htc.sense.ime.util.IMELog;

/**
 * Finger calibration on the portrait keyboard: the user taps each key of TARGETS in turn on a
 * CalibrationView. Its line fits of touch against key centre become the portrait bias settings
 * (alpha + beta * touch) that the keyboard applies. The hidden gesture on the view shows the
 * recorded touches.
 */
public class Calibration extends Activity {
	private static final String LOG_TAG = "Calibration";

	/**
	 * The trailing space makes the space bar the last target, so a full run takes TARGETS.length()
	 * taps in this order.
	 */
	private static final String TARGETS = "qwertyuiopasdfghjklzxcvbnm ";

	private CalibrationView mCalibrationView;
	private TextView mGuide;
	private ScrollView mReportContainer;
	private TextView mReport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.calibration_tool_title);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mGuide = new TextView(this);
		layout.addView(mGuide);
		mReportContainer = new ScrollView(this);
		mReport = new TextView(this);
		mReportContainer.addView(mReport);
		mReportContainer.setVisibility(View.GONE);
		layout.addView(mReportContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mCalibrationView = new CalibrationView(this, null);
		layout.addView(mCalibrationView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		// A touch counts when it lands within one key width of the target key's centre.
		mCalibrationView.init(TARGETS.length(), mCalibrationView.getKeyboard().getKey('q').width);
		// Shows the first target before any touch has been recorded.
		changeActiveTouch();
	}

	/**
	 * Moves on to the next target key; after the last one the fitted bias is stored.
	 */
	void changeActiveTouch() {
		// The calibrated count doubles as the index into TARGETS of the next key to tap.
		int count = mCalibrationView.getCalibratedCount();
		if (count < TARGETS.length()) {
			char target = TARGETS.charAt(count);
			Key key = mCalibrationView.updateActiveTouch(target);
			mGuide.setText(getString(R.string.calibration_tool_guide_message)
					+ " \"" + (key.label != null ? key.label : String.valueOf(target)) + "\"");
		} else {
			// Runs on every call once all targets are done, so a repeated call stores the fit
			// again.
			saveBias();
			mGuide.setText(R.string.calibration_tool_complete_message);
		}
	}

	/**
	 * Shows or hides the recorded touches with the keyboard bounds.
	 */
	void showHiddenMenu(boolean show) {
		if (show) {
			// The report opens with the keyboard bounds, and the touches are appended after them.
			StringBuilder report = new StringBuilder(mCalibrationView.getReportBoundDescription(true));
			mReport.setText(mCalibrationView.getAllTouchDescription(report));
		}
		mReportContainer.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Stores x alpha, x beta, y alpha, y beta in the KEYBOARD_P_BIAS order; a fit that did not
	 * converge (too few distinct touches) is not stored.
	 */
	private void saveBias() {
		float[] alphaBetaX = new float[2];
		float[] alphaBetaY = new float[2];
		mCalibrationView.getAlphaBeta(true, alphaBetaX);
		mCalibrationView.getAlphaBeta(false, alphaBetaY);
		// The loop below indexes this array by KEYBOARD_P_BIAS, so that list may hold at most
		// these four entries, in this order.
		float[] bias = new float[] { alphaBetaX[0], alphaBetaX[1], alphaBetaY[0], alphaBetaY[1] };
		for (float value : bias) {
			// One bad value rejects all four, so x and y settings never come from different runs.
			if (Float.isNaN(value) || Float.isInfinite(value)) {
				Log.w(LOG_TAG, "[saveBias] invalid fit, nothing stored");
				return;
			}
		}
		ContentResolver contentResolver = getContentResolver();
		for (int i = 0; i < HTCIMMData.KEYBOARD_P_BIAS.length; ++i) {
			HTCIMMData.SettingUtil.System.putFloat(this, contentResolver, HTCIMMData.KEYBOARD_P_BIAS[i], bias[i]);
		}
		if (IMELog.isLoggable(3)) {
			IMELog.i(false, LOG_TAG, "[saveBias] " + bias[0] + ", " + bias[1] + ", " + bias[2] + ", " + bias[3]);
		}
	}
}
