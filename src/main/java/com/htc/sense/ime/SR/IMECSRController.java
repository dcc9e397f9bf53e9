/*
 * Runs text commands against the input method. injectEventEx splits the string on spaces, builds
 * the name-to-handler map on first use, and passes the whole token array to the matching handler.
 * Each handler reaches the running service through a weak reference and reads or changes the
 * shared state in HTCIMMData, so it acts on whatever keyboard and input method are current.
 * Unknown command names are ignored, and any exception during parsing or execution is caught and
 * logged.
 */
package com.htc.sense.ime.SR;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.HTCIMMView;
import com.htc.sense.ime.Intf.IHandwritingSIP;
import com.htc.sense.ime.NonAndroidSDK.HACSRController;
import com.htc.sense.ime.NonAndroidSDK.HAISRSpy;
import com.htc.sense.ime.PPIME.PPInputMethod;
import com.htc.sense.ime.XT9IME.XT9Engine;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo.LanguageMapInfo;
import com.htc.sense.ime.util.IMELog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Pattern;

public class IMECSRController extends HACSRController {
	static String TAG = "IMECSRController";
	private static final String EVENT_SET_HW_FULL = "setHandWrittingFullScreenMode";
	private static final String EVENT_EXPAND_WCL = "expandWCLView";
	private static final String EVENT_SET_WCL_STRING = "selectWCLString";
	private static final String EVENT_SET_KEYBOARD = "setKeyboard";

	HTCIMMView mHTCIMMView;
	private IMEISRSpy m_Spy;
	private Handler mHandler;
	
	public IMECSRController(HTCIMEService mActivity, Handler h) {
		super(mActivity, h);
		
		// A weak reference, so this controller does not keep the service alive; getRef returns
		// null once the service is collected.
		mActivityRef = new WeakReference<HTCIMEService>(mActivity);
		mHandler = h;
	}
	
	private HashMap<String, doCommand> commands = new HashMap<String, doCommand>();
	private static final String PARAMETER_DELIMITER = " ";

	private WeakReference<HTCIMEService> mActivityRef;
	final HTCIMEService getRef() {
		return mActivityRef.get();
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public String[] genActionStringEx(Object imeActionManager) {
		return null;
	}

	@Override
	public HAISRSpy getSpyEx() {
		// Created on the first request and reused after that.
		if (m_Spy == null)
			m_Spy = new IMEISRSpy();

		return m_Spy;
	}

	/**
	 * Receives a command string. The first element names the command, the
	 * following elements are its parameters, separated by PARAMETER_DELIMITER.
	 * For example:
	 *   expandWCLView true
	 * */ 
	@Override
	public void injectEventEx(Object event) {
		try {
			// Token 0 is the command name and token 1 its argument. A string with no space makes
			// command[1] throw here; the catch below logs it and no handler runs.
			String[] command = event.toString().split(PARAMETER_DELIMITER);

			if (IMELog.isLoggable(3))
				IMELog.d(false, TAG, "injectEvent,  command: " + command[0] + " strEvent" + "[1]:" + command[1]);

			// The map is filled on the first event rather than in the constructor.
			if (commands.size() == 0)
				initHash();

			// look up the handler for the command name
			doCommand cmd = commands.get(command[0]);

			if (cmd != null)
				cmd.execute(command);

		} catch (Exception e) {
			Log.w(TAG, "In injectEvent():", e);
		}
	}

	@SuppressWarnings("serial")
	private void initHash() {
		commands.clear();

		// Set the hand writing screen
		commands.put(EVENT_SET_HW_FULL, new SetHandwritingScreen(this));

		// Show or hide the Candidate board
		commands.put(EVENT_EXPAND_WCL, new ExpandWCL(this));

		// Pick up the candidate word and input to content
		commands.put(EVENT_SET_WCL_STRING, new SetWCLString(this));

		// Switch to the keyboard
		commands.put(EVENT_SET_KEYBOARD, new SetKB(this));
	}

	interface doCommand {
		public void execute(String[] cmds);
	}

	static class ExpandWCL implements doCommand {

		final IMECSRController controller;
		ExpandWCL(IMECSRController parent) {
			controller = parent;
		}
		
		@Override
		public void execute(String[] cmds) {
			boolean expand = Boolean.parseBoolean(cmds[1]);
			controller.mHTCIMMView = controller.getRef().mHTCIMMView;
			// The list is closed only for "false"; "true" while the list is already visible
			// leaves it open.
			if (expand && !controller.mHTCIMMView.getFullWCLVisible())
				controller.mHTCIMMView.showFullWCL(0);
			else if (!expand && controller.mHTCIMMView.getFullWCLVisible())
				controller.mHTCIMMView.handleFullWCLClose();
		}
	}

	static class SetHandwritingScreen implements doCommand {
		
		final IMECSRController controller;
		SetHandwritingScreen(IMECSRController parent) {
			controller = parent;
		}
		
		@Override
		public void execute(String[] cmds) {
			boolean hwFull = Boolean.parseBoolean(cmds[1]);
			if (HTCIMMData.mOrientation == 1) {
				int xmlId = (HTCIMMData.mCurrSIP == null) ? 2 : HTCIMMData.mCurrSIP.getSIPData().sipID;
				// Acts only in orientation 1, and only for hwFull true with sipID 17 or hwFull
				// false with sipID 7; those cases send notification 2001. With no current SIP the
				// id defaults to 2, which matches neither case, so a null mCurrSIP is never
				// dereferenced.
				if ((hwFull && xmlId == 17) || (!hwFull && xmlId == 7)) {
					if (IMELog.isLoggable(3))
						IMELog.d(false, TAG, "notify  - hw switch mode");

					HTCIMMData.mCurrSIP.notify(2001, 0, null);
				}
			}
		}
	}

	static class SetKB implements doCommand {
		
		final IMECSRController controller;
		SetKB(IMECSRController parent) {
			controller = parent;
		}
		
		@Override
		public void execute(String[] cmds) {
			String display = null;
			String kb = cmds[1];
			
			SIPSwitcherMapInfo info = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(controller.getRef());
			
			{
				// Scans all three language groups. When several entries share the CID, the last
				// match wins.
				for (int i = 0; i < 3; i++) {
					for (LanguageMapInfo tmpInfo : info.getLanguageMapInfo(i)) {
						if (kb.compareTo(tmpInfo.getCID()) == 0)
							display = tmpInfo.getKeyboardDisplay();
					}
				}
			}
			
			if (IMELog.isLoggable(3))
				IMELog.d(false, TAG, "EVENT_SET_KEYBOARD, hit?display: " + display + " kb: " + kb);

			if (display != null) {
				final String hitDisplay = display;
				// The switch is posted to the view's message queue instead of running on the
				// calling thread.
				controller.getRef().mHTCIMMView.post(new Runnable() {
					public void run() {
						controller.getRef().getSIPSwitcher().switchSIP(hitDisplay);
					}
				});
			}
		}
	}

	static class SetWCLString implements doCommand {
		
		final IMECSRController controller;
		SetWCLString(IMECSRController parent) {
			controller = parent;
		}
		
		@Override
		public void execute(String[] cmds) {
			Pattern delim = null;
			String[] temp = null;
			int hit = -1, ii = 0;
			
			// An empty candidate list means there is nothing to select.
			if (HTCIMMData.mWCLText[0] == null || HTCIMMData.mWCLText[0].equals(""))
				return;
			
			// Candidates are tab-separated when the current input method id is 2 and
			// pipe-separated otherwise. Each one passes through XT9Engine.pureCandStr before
			// comparison.
			if (2 == ((HTCIMMData.mCurrIM == null) ? -1 : HTCIMMData.mCurrIM.getInputMethodData().imID))
				delim = Pattern.compile("\t");
			else
				delim = Pattern.compile("\\|");

			temp = delim.split(HTCIMMData.mWCLText[0]);

			String target = cmds[1];
			for (ii = 0; ii < temp.length; ii++) {
				if (target.compareTo(XT9Engine.pureCandStr(temp[ii])) == 0) {
					hit = 0;
					break;
				}
			}


			// hit becomes 0 only on a match, which leaves ii at the candidate's index. For "甲|乙|丙"
			// and target "乙", ii is 1 and the key code sent is 0x70b0000 | 1 = 0x70b0001.
			if (hit == 0) {
				if (IMELog.isLoggable(3))
					IMELog.d(false, TAG, "EVENT_SET_WCL_STRING - c: " + temp[ii] + " hit: " + hit);

				// For PPInputMethod the stroke view is reset first. The cast expects the current
				// SIP to be a View that implements IHandwritingSIP.
				if (HTCIMMData.mCurrIM.getClass().equals(PPInputMethod.class))
					((IHandwritingSIP) (View) HTCIMMData.mCurrSIP).resetStrokeView();

				controller.getRef().sendInternalKeyEvent(0x70b0000 | ii);
			}
		}
	}
}
