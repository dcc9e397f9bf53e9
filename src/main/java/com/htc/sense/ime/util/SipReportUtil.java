/*
 * Provides static recording hooks for typing events, touches, candidates and input starts. Every
 * public record method has an empty body, so calls to them have no effect. isRecord reports true
 * when HTCIMMData.mInputMethodType equals 0x18 or mIIRFlag is set.
 */
package com.htc.sense.ime.util;

import android.content.Context;
import android.view.MotionEvent;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.ezsip.KeyboardView;

public class SipReportUtil {

	private static final String TAG = "SipReportUtil";
	private static final boolean ENABLE_IIR = false;

	private static final String DELIMETER = ",\t";
	private static final String NEWLINE = "\n";
	private static final String START_INPUT = "STARTINPUT";

	/**
	 * Labels are padded to one width: "Touch Up  " carries two trailing spaces to match the ten
	 * characters of the others.
	 */
	private static final String[] MOTION_EVENT_TYPE = { "Touch Down",
			"Touch Up  ", "Touch Move" };

	private static final String[] TOUCH_RECORD_TAIL = { NEWLINE, NEWLINE,
			NEWLINE };

	/**
	 * Shared static buffer; StringBuffer synchronizes each append.
	 */
	public static StringBuffer mIMEinfoRecord = new StringBuffer();

	public static boolean mIIRFlag = false;
	public static boolean mIsEncryptIIRFlag = true;

	public static void recordStartInput() {
	}

	public static void recordTouchPoint(MotionEvent event, int pointerIndex,
			KeyboardView keyboard) {
	}

	public static void recordCandidate(String typedWord, String candidate, boolean isSelected, String primaryWord,
			boolean isCorrected, String extra) {
	}

	public static void recordWCL(int index) {
	}

	public static void recordNexWord(String word) {
	}

	public static void recordCurrentContent() {
	}

	public static void finishSIPrecord(Context context) {
	}

	private static boolean isRecord() {
		return (HTCIMMData.mInputMethodType == 0x18) || mIIRFlag;
	}

}
