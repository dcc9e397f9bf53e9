/*
 * Runs a chain of content-provider queries against the input method's Latin and Chinese providers
 * and lists each request and result as a text line in a scrolling log. The Start button first
 * checks the input method's status row, then posts the first step to a Handler; each step does its
 * work and posts the next message, so the steps run one at a time on the main thread. Each query's
 * cursor goes to a dump helper that reads one named column plus `_id` row by row. Shared state is
 * the context, the log container and the input field.
 */
package com.htc.sense.ime.tools;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.sense.ime.provider.HTCIMEProvider;

public class providerTester extends Activity {
	
	/**
	 * Set to the activity in onCreate; every query and addMsg call depends on it, so nothing may
	 * run before onCreate.
	 */
	Context mContext = null;
	private LinearLayout mViewRoot = null;
	/**
	 * Its text is read only by the contact-name step, when that step runs, not when Start is
	 * pressed.
	 */
	private EditText mEditText	 = null;
	
	// Common MSG
	private final String AUTHORITY_HTCIMEProviderLatin 		= "content://"+ "htc_ime_latin/";
	/**
	 * Each query step appends a path segment to one of these two prefixes and parses the result
	 * into a Uri.
	 */
	private final String AUTHORITY_HTCCIMEProvider 			= "content://"+ "htc_cime/";
	
	/**
	 * Message ids grouped by provider: 0x1xx, 0x2xx, 0x3xx and so on, with start, finish and step
	 * codes in each group.
	 */
	private final int MSG_START_HTCIMEProvider 				= 0x100;
	private final int MSG_FINISH_HTCIMEProvider 			= 0x101;
	private final int MSG_HTCIMEProvider_AddUDBWord 		= 0x102;
	
	private final int MSG_START_HTCIMEProviderLatin 		= 0x200;
	private final int MSG_FINISH_HTCIMEProviderLatin 		= 0x201;
	private final int MSG_HTCIMEProviderLatin_CONTACTS_NAME = 0x202;
	private final int MSG_HTCIMEProviderLatin_TOP_WEBSITE 	= 0x203;
	private final int MSG_HTCIMEProviderLatin_GENERAL 		= 0x204;
	private final int MSG_HTCIMEProviderLatin_LANGUAGE_ASSIGN = 0x205;
	private final int MSG_HTCIMEProviderLatin_SMART_EDITOR 	 = 0x206;
	
	private final int MSG_START_HTCCIMEProvider 			= 0x300;
	private final int MSG_FINISH_HTCCIMEProvider 			= 0x301;
	private final int MSG_HTCCIMEProvider_SPELLing	 		= 0x302;
	private final int MSG_HTCCIMEProvider_GET_NEXT_PREDICTION = 0x303;
	
	private final int MSG_START_HTCPPIMEProvider 			= 0x400;
	private final int MSG_START_ContactDBProvider 			= 0x500;
	
	/**
	 * Gap in milliseconds between chained steps; one step waits ten times as long.
	 */
	private final int MSG_DELAY								= 100;
	
	// Runs the provider tests one step after another
	Handler mHandler 					= new Handler() {
		// Each case logs or runs one test, then posts exactly one next message, except the
		// ContactDB case, which posts nothing and so ends the chain. Pressing Start again while a
		// chain is running starts a second chain alongside the first.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_HTCIMEProvider:
				addMsg("Start Testing HTCIMEProvider", MODE_NORMAL);
				sendEmptyMessageDelayed(MSG_HTCIMEProvider_AddUDBWord, MSG_DELAY);
				break;
			case MSG_FINISH_HTCIMEProvider:
				addMsg("Finish Testing HTCIMEProvider", MODE_NORMAL);
				sendEmptyMessageDelayed(MSG_START_HTCIMEProviderLatin, MSG_DELAY);
				break;
			case MSG_HTCIMEProvider_AddUDBWord:
				HTCIMEProvider_AddUDBWord();
				// Waits MSG_DELAY*10 = 1000 ms before the finish step, against 100 ms between the
				// other steps.
				sendEmptyMessageDelayed(MSG_FINISH_HTCIMEProvider, MSG_DELAY*10);
				break;
				
			case MSG_START_HTCIMEProviderLatin:
				addMsg("Start Testing HTCIMEProviderLatin", MODE_NORMAL);
				sendEmptyMessageDelayed(MSG_HTCIMEProviderLatin_CONTACTS_NAME, MSG_DELAY);
				break;
			case MSG_FINISH_HTCIMEProviderLatin:
				addMsg("Finish Testing HTCIMEProviderLatin", MODE_NORMAL);
				sendEmptyMessageDelayed(MSG_START_HTCCIMEProvider, MSG_DELAY);
				break;
			case MSG_HTCIMEProviderLatin_CONTACTS_NAME:
				HTCIMEProviderLatin_Regional_Correction_Contact_Name();
				sendEmptyMessageDelayed(MSG_HTCIMEProviderLatin_TOP_WEBSITE, MSG_DELAY);
				break;
			case MSG_HTCIMEProviderLatin_TOP_WEBSITE:
				HTCIMEProviderLatin_Regional_Correction_Top_Web();
				sendEmptyMessageDelayed(MSG_HTCIMEProviderLatin_GENERAL, MSG_DELAY);
				break;
			case MSG_HTCIMEProviderLatin_GENERAL:
				HTCIMEProviderLatin_Spell_Correction_General();
				sendEmptyMessageDelayed(MSG_HTCIMEProviderLatin_LANGUAGE_ASSIGN, MSG_DELAY);
				break;
			case MSG_HTCIMEProviderLatin_LANGUAGE_ASSIGN:
				HTCIMEProviderLatin_Spell_Correction_Language_Assign();
				sendEmptyMessageDelayed(MSG_HTCIMEProviderLatin_SMART_EDITOR, MSG_DELAY);
				break;
			case MSG_HTCIMEProviderLatin_SMART_EDITOR:
				HTCIMEProviderLatin_Spell_Correction_Smart_Editor();
				sendEmptyMessageDelayed(MSG_FINISH_HTCIMEProviderLatin, MSG_DELAY);
				break;
				
			case MSG_START_HTCCIMEProvider:
				addMsg("String Test HTCCIMEProvider", MODE_NORMAL);
				// mHandler is the same Handler as the enclosing object, so this posts to the same
				// queue as the unqualified calls.
				mHandler.sendEmptyMessageDelayed(MSG_HTCCIMEProvider_SPELLing, MSG_DELAY);
				break;
			case MSG_FINISH_HTCCIMEProvider:
				addMsg("Finish Testing HTCCIMEProvider", MODE_NORMAL);
				sendEmptyMessageDelayed(MSG_START_HTCPPIMEProvider, MSG_DELAY);
				break;
			case MSG_HTCCIMEProvider_SPELLing:
				queryCIMEProviderSpelling();
				sendEmptyMessageDelayed(MSG_HTCCIMEProvider_GET_NEXT_PREDICTION, MSG_DELAY);
				break;
			case MSG_HTCCIMEProvider_GET_NEXT_PREDICTION:
				queryCIMEProviderNextWord();
				sendEmptyMessageDelayed(MSG_FINISH_HTCCIMEProvider, MSG_DELAY);
				break;
				
			case MSG_START_HTCPPIMEProvider:
				addMsg("String Test HTCPPIMEProvider", MODE_NORMAL);
				addMsg("Skip...", MODE_WARNING);
	            sendEmptyMessageDelayed(MSG_START_ContactDBProvider, MSG_DELAY);
				break;
			case MSG_START_ContactDBProvider:
				addMsg("String Test ContactDBProvider", MODE_NORMAL);
				addMsg("Skip...", MODE_WARNING);
				addMsg("Finish Testing", MODE_NORMAL);
				break;
			}
		};
	};
	
	/**
	 * Builds a fixed word and logs it; no provider call is made here.
	 */
	final void HTCIMEProvider_AddUDBWord() {
		String _UDB_Word = "ShowMeTheMoney";
		addMsg("HTCIMEProvider insert UDB Word \""+_UDB_Word+"\"", MODE_NORMAL);
	}
	
	/**
	 * Prints every row's CORRECT_WORD value, labelled with its `_id`; the caller keeps ownership
	 * and closes the cursor.
	 */
	private void dumpRegionalCorrectCursor(Cursor mCursor) {
		mCursor.moveToFirst();
		int index_ogn = mCursor
				.getColumnIndex("CORRECT_WORD");
		int index_id = mCursor.getColumnIndex("_id");
		// getColumnIndex returns -1 for a missing column, so either missing column gives one
		// warning and no rows are read.
		if (index_id == -1 || index_ogn == -1)
			addMsg("Warning cursor index INVALID _id=" + index_id
					+ " CORRECT_WORD=" + index_ogn, MODE_WARNING);
		else {
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so no rows are
			// logged.
			while (!mCursor.isAfterLast()) {
				String result = mCursor.getString(index_ogn);
				addMsg("Correct Word(" + mCursor.getString(index_id) + ")="
						+ result, MODE_NORMAL);
				mCursor.moveToNext();
			}
		}
	}
	
	/**
	 * Reads the input field at run time, so an empty field sends an empty string as the lookup
	 * word.
	 */
	final void HTCIMEProviderLatin_Regional_Correction_Contact_Name() {
		String idname = mEditText.getText().toString();
		Uri contactsUri = Uri
				.parse(AUTHORITY_HTCIMEProviderLatin
						+ "rc_contacts_display_name");
		addMsg("HTCIMEProviderLatin::ID_RC_CONTACTS_NAME:" + idname,
				MODE_NORMAL);
		// The word travels in selectionArgs while selection is null, so the provider has to read
		// it from the arguments itself.
		Cursor mCursor = mContext.getContentResolver().query(
				contactsUri, null, null, new String[] { idname },
				null);
		if (mCursor != null) {
			dumpRegionalCorrectCursor(mCursor);
			mCursor.close();
		} else
			addMsg("Error query Regional Correction Contact Name return null",
					MODE_ERROR);
	}
	
	/**
	 * Same shape as the contact-name step, but with a fixed sample word and the rc_top_website
	 * path.
	 */
	final void HTCIMEProviderLatin_Regional_Correction_Top_Web() {
		Uri AUTHORITY_HTCIMEProvider = 
			Uri.parse(
			AUTHORITY_HTCIMEProviderLatin 
			+ "rc_top_website");
		String _Web_Word = "fadebook";
		addMsg("HTCIMEProviderLatin::ID_RC_TOP_WEBSITE:"
				+ _Web_Word, MODE_NORMAL);
		Cursor mCursor = mContext.getContentResolver().query(
				AUTHORITY_HTCIMEProvider, null, null,
				new String[] { _Web_Word }, null);
		if (mCursor != null) {
			dumpRegionalCorrectCursor(mCursor);
			mCursor.close();
		} else {
			addMsg("Error query Regional Correction Top Web return null", MODE_ERROR);
		}

	}
	
	/**
	 * Queries the sc_general path with a fixed word and reuses the regional-correction dump, so it
	 * expects a CORRECT_WORD column as well.
	 */
	final void HTCIMEProviderLatin_Spell_Correction_General() {
		Uri AUTHORITY_HTCIMEProvider = 	Uri.parse(AUTHORITY_HTCIMEProviderLatin + "sc_general");
		String _Web_Word = "runing";
		addMsg("HTCIMEProviderLatin::ID_RC_TOP_WEBSITE:" + _Web_Word,
				MODE_NORMAL);
		Cursor mCursor = mContext.getContentResolver().query(
				AUTHORITY_HTCIMEProvider, null, null,
				new String[] { _Web_Word }, null);
		if (mCursor != null) {
			dumpRegionalCorrectCursor(mCursor);
			mCursor.close();
		} else {
			addMsg("Error query Spell Correction return null", MODE_ERROR);
		}
	}
	
	final void HTCIMEProviderLatin_Spell_Correction_Language_Assign() {
		addMsg("Skip HTCIMEProviderLatin:Spell_Correction_Language_Assign", MODE_WARNING);
	}

	final void HTCIMEProviderLatin_Spell_Correction_Smart_Editor() {
		addMsg("Skip HTCIMEProviderLatin:Spell_Correction_Smart_Editor", MODE_WARNING);
	}

	/**
	 * Runs three spelling queries in a row, one per mode string; the third uses a different form
	 * of the word, and each cursor is closed before the variable is reused.
	 */
	final void queryCIMEProviderSpelling() {
		Uri AUTHORITY_GET_SPELLING = Uri
				.parse(AUTHORITY_HTCCIMEProvider
						+ "get_chinese_spelling");
		String nWord = "宏達電";

		String Mode = "1";
		addMsg("HTCCIMEProvider::GET_CHINESE_SPELLING:" + nWord + " ZhuYin",
				MODE_NORMAL);
		// The mode string is passed in the sortOrder argument, the only free slot left once the
		// word fills selectionArgs.
		Cursor mCursor = mContext.getContentResolver().query(
				AUTHORITY_GET_SPELLING, null, null, new String[] { nWord },
				Mode);
		if (mCursor != null) {
			dumpSepllingCursor(mCursor);
			mCursor.close();
		} else {
			addMsg("Error query spelling ZhuYin return null", MODE_ERROR);
		}

		// Reuses the Uri and word from the first query; only the mode and the log label change.
		Mode = "2";
		addMsg("HTCCIMEProvider::GET_CHINESE_SPELLING:" + nWord + " TC PinYin",
				MODE_NORMAL);
		mCursor = mContext.getContentResolver().query(AUTHORITY_GET_SPELLING,
				null, null, new String[] { nWord }, Mode);
		if (mCursor != null) {
			dumpSepllingCursor(mCursor);
			mCursor.close();
		} else {
			addMsg("Error query spelling TC PinYin return null", MODE_ERROR);
		}

		nWord = "宏达电";
		Mode = "3";
		addMsg("HTCCIMEProvider::GET_CHINESE_SPELLING:" + nWord + " SC PinYin",
				MODE_NORMAL);
		mCursor = mContext.getContentResolver().query(AUTHORITY_GET_SPELLING,
				null, null, new String[] { nWord }, Mode);
		if (mCursor != null) {
			dumpSepllingCursor(mCursor);
			mCursor.close();
		} else {
			addMsg("Error query spelling SC PinYin return null", MODE_ERROR);
		}
	}
	
	/**
	 * Same loop as the regional dump but reads the DEAULT_SPELLING column; the name must match the
	 * provider's spelling exactly, or index -1 triggers the warning path.
	 */
	private void dumpSepllingCursor(Cursor mCursor) {
		mCursor.moveToFirst();
		int index_ogn = mCursor
				.getColumnIndex("DEAULT_SPELLING");
		int index_id = mCursor.getColumnIndex("_id");
		if (index_id == -1 || index_ogn == -1)
			addMsg("Warning cursor index INVALID _id=" + index_id
					+ " DEAULT_SPELLING=" + index_ogn, MODE_WARNING);
		else {
			while (!mCursor.isAfterLast()) {
				String result = mCursor.getString(index_ogn);
				addMsg("Spelling(" + mCursor.getString(index_id) + ")="
						+ result, MODE_NORMAL);
				mCursor.moveToNext();
			}
		}
	}

	/**
	 * Two next-word queries, each with its own mode string in sortOrder and its own form of the
	 * word.
	 */
	final void queryCIMEProviderNextWord() {
		Uri AUTHORITY_GET_NEXT_PREDICTION = Uri.parse(
				AUTHORITY_HTCCIMEProvider +
				"get_chinese_next_prediction"
				);
		String nWord = "國";

		String Mode = "1";
		addMsg("HTCCIMEProvider::GET_NEXT_PREDICTION:" + nWord + " TC",
				MODE_NORMAL);
		Cursor mCursor = mContext.getContentResolver().query(
				AUTHORITY_GET_NEXT_PREDICTION, null, null,
				new String[] { nWord }, Mode);
		if (mCursor != null) {
			dumpNextWordCursor(mCursor);
			mCursor.close();
		} else {
			addMsg("Error query next word TC return null", MODE_ERROR);
		}

		Mode = "2";
		nWord = "国";
		addMsg("HTCCIMEProvider::GET_NEXT_PREDICTION:" + nWord + " TC",
				MODE_NORMAL);
		mCursor = mContext.getContentResolver().query(
				AUTHORITY_GET_NEXT_PREDICTION, null, null,
				new String[] { nWord }, Mode);
		if (mCursor != null) {
			dumpNextWordCursor(mCursor);
			mCursor.close();
		} else {
			addMsg("Error query next word SC return null", MODE_ERROR);
		}

	}
	
	/**
	 * Reads NEXT_PREDICTION and `_id` for each row; a missing column only logs a warning.
	 */
	private void dumpNextWordCursor(Cursor mCursor) {
		mCursor.moveToFirst();
		int index_ogn = mCursor
				.getColumnIndex("NEXT_PREDICTION");
		int index_id = mCursor.getColumnIndex("_id");
		if (index_id == -1 || index_ogn == -1)
			addMsg("Warning cursor index INVALID _id=" + index_id
					+ " NEXT_PREDICTION=" + index_ogn, MODE_WARNING);
		else {
			while (!mCursor.isAfterLast()) {
				String result = mCursor.getString(index_ogn);
				addMsg("NextWord(" + mCursor.getString(index_id) + ")="
						+ result, MODE_NORMAL);
				mCursor.moveToNext();
			}
		}
	}
	
	/**
	 * Returns true only when the provider's sip_status row reports the keyboard shown, language EN
	 * and a US QWERTY layout; a null or empty cursor shows a toast and returns false.
	 */
	boolean isHTCQwerty() {
		boolean bIsQWERTYKDB = false;
		boolean bSipIsON = false;
		boolean bCurrentLanguageIsEnglish = false;
		boolean bLayoutIsQWERTYUS = false;

		Cursor cursor = null;
		Uri uri = Uri.withAppendedPath(HTCIMEProvider.CONTENT_URI,
				"sip_status");
		
		// Runs synchronously on the calling thread, here the button's click handler.
		cursor = mContext.getContentResolver().query(uri, null, null, null,
				null);
		if (cursor == null) {
			Toast.makeText(
							mContext,
							"[isQWERTYKDB] Error occur while query HTC_IME provider about sip_status. (cursor is null)",
							Toast.LENGTH_SHORT).show();
			bIsQWERTYKDB = false;
		} else {
			if (!cursor.moveToFirst()) {
				Toast.makeText(
								mContext,
								"[isQWERTYKDB] Error occur while query HTC_IME provider about sip_status. (cursor is empty)",
								Toast.LENGTH_SHORT).show();
				bIsQWERTYKDB = false;
			} else {
				// Columns 0, 2 and 4 hold the SIP status, language and layout
				String sipStatus = cursor
						.getString(0);
				String language = cursor
						.getString(2);
				String layout = cursor
						.getString(4);

				// Each check is an exact, case-sensitive match on the whole string.
				bSipIsON = (sipStatus.compareTo("SHOW") == 0);
				bCurrentLanguageIsEnglish = (language
						.compareTo("EN") == 0);
				bLayoutIsQWERTYUS = ((layout
						.compareTo("SIP_PORT_QWERTY_US") == 0) || (layout
						.compareTo("SIP_LAND_QWERTY_US") == 0));
				
				// Example: "SHOW", "EN", "SIP_LAND_QWERTY_US" gives true; "SHOW", "EN" and any
				// other layout gives false.
				bIsQWERTYKDB = ((bSipIsON) && (bCurrentLanguageIsEnglish) && (bLayoutIsQWERTYUS));
			}
		}

		// Runs on every path that opened a cursor, so the cursor is not left open whatever the
		// result.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return bIsQWERTYKDB;
	}
	
	/**
	 * Builds the view tree in code: a vertical column holding the input field, the Start button,
	 * and a container around the ScrollView that wraps the log column.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mViewRoot = new LinearLayout(this);
		mViewRoot.setOrientation(LinearLayout.VERTICAL);
		ScrollView m_SL = new ScrollView(this);
		m_SL.addView(mViewRoot);
		
		LinearLayout container1 = new LinearLayout(this);
		container1.addView(m_SL);
		
		LinearLayout container2 = new LinearLayout(this);
		container2.setOrientation(LinearLayout.VERTICAL);
		{
			{
				// The hint tells the user this field feeds only the contact-name query.
				mEditText	= new EditText(this);
				mEditText.setHint("Input a Contact name for Regional_Correction_Contact_Name");
				Button 	mButton = new Button(this);
				mButton.setText("Start");
				mButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Gate: the chain only starts when the status check passes; otherwise only
						// a toast appears.
						if (isHTCQwerty()) {
							mHandler.sendEmptyMessageDelayed(MSG_START_HTCIMEProvider, MSG_DELAY);
						} else {
							Toast.makeText(mContext, "Please Luanch HTC SIP and change to En QWERTY", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				container2.addView(mEditText);
				container2.addView(mButton);
			}
			
		}
		
		// Added last, so the log area sits below the input field and button.
		container2.addView(container1);

		setContentView(container2);
	}
	
	/**
	 * Appends one TextView per call to the log column; it touches views, so it has to run on the
	 * main thread, as the Handler and click callbacks do.
	 */
	protected void addMsg(String Msg, int nType) {
		TextView textView = new TextView(mContext);
		textView.setText(Msg);
		// MODE_NORMAL has no case and keeps the TextView's default color; warnings are orange and
		// errors red.
		switch (nType) {
		case MODE_WARNING:
			textView.setTextColor(0xffffaa00);
			break;
		case MODE_ERROR:
			textView.setTextColor(0xffff0000);
			break;
		}
		mViewRoot.addView(textView);
	}
	
	/**
	 * These final ints have constant initializers, so addMsg's switch can use them as case labels
	 * even though they are declared after it.
	 */
	private final int MODE_NORMAL 	= 0;
	private final int MODE_WARNING	= 1;
	private final int MODE_ERROR	= 2;

}
