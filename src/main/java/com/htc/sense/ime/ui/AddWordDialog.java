package com.htc.sense.ime.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.sense.ime.R;
import com.htc.sense.ime.latinim.HtcUserDictionaryManager;
import com.htc.sense.ime.util.IMEBaseActivity;
import com.htc.sense.ime.util.IMELog;

/**
 * Dialog for adding or editing one word (and its shortcut) of the personal dictionary. Started by
 * UDBEditor with an edit ticket, it hands the new text back as an "editWord" result; started
 * without a ticket, it adds the word to the user dictionary itself.
 */
public class AddWordDialog extends IMEBaseActivity
{
	private static final String TAG = "AddWordDialog";
	private static final int DEBUG = 2;

	protected EditText mAWText;
	protected EditText mAWTextShortcut;
	private Button mOkButton;

	/**
	 * While the ticket stays INVALID_TICKET, OK writes the word to the user dictionary instead of
	 * returning a result.
	 */
	private int mEditTicket = UDBEditor.INVALID_TICKET;
	private int mWordPos = UDBEditor.POS_FOR_INVALID;
	/**
	 * An empty original word means adding rather than editing, which picks the title.
	 */
	private String mOrgWord = "";
	private String mOrgShortcut = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mEditTicket = intent.getIntExtra("editTicket", UDBEditor.INVALID_TICKET);
		mWordPos = intent.getIntExtra("wordPos", UDBEditor.POS_FOR_INVALID);
		// A missing extra keeps the empty default, so the length checks below never see null.
		if (intent.getStringExtra("orgWord") != null)
			mOrgWord = intent.getStringExtra("orgWord");
		if (intent.getStringExtra("orgShortcut") != null)
			mOrgShortcut = intent.getStringExtra("orgShortcut");
		if (IMELog.isLoggable(DEBUG))
			IMELog.i(false, TAG, "onCreate, editTicket=" + Integer.toHexString(mEditTicket)
					+ ", wordPos=" + mWordPos + ", orgWord=" + mOrgWord + ", orgShortcut=" + mOrgShortcut);

		setTitle(mOrgWord.length() == 0 ? R.string.aw_dialog_title_add : R.string.aw_dialog_title_edit);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView label = new TextView(this);
		label.setText(R.string.aw_dialog_label_phrase);
		layout.addView(label);
		mAWText = new EditText(this);
		mAWText.setText(mOrgWord);
		layout.addView(mAWText);
		TextView labelShortcut = new TextView(this);
		labelShortcut.setText(R.string.aw_dialog_label_shortcut);
		layout.addView(labelShortcut);
		mAWTextShortcut = new EditText(this);
		mAWTextShortcut.setText(mOrgShortcut);
		layout.addView(mAWTextShortcut);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancelButton = new Button(this);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showToast(getString(R.string.aw_popup_msg_cancel));
				// No result is set, so a caller waiting for one gets RESULT_CANCELED.
				finish();
			}
		});
		// Zero width with weight 1 gives each of the two buttons half of the row.
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mOkButton = new Button(this);
		mOkButton.setText(android.R.string.ok);
		mOkButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Without a ticket no editor waits for the result, so the word goes to the
				// dictionary directly.
				submitWord(mEditTicket == UDBEditor.INVALID_TICKET);
			}
		});
		buttons.addView(mOkButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		setContentView(layout);

		// OK is enabled only while the word has at least MIN_WORD_LENGTH characters.
		mOkButton.setEnabled(mAWText.length() >= UDBEditor.MIN_WORD_LENGTH);
		mAWText.addTextChangedListener(new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void afterTextChanged(Editable s)
			{
				// Counts the untrimmed text; the word is trimmed only when submitted.
				mOkButton.setEnabled(s.length() >= UDBEditor.MIN_WORD_LENGTH);
			}
		});

		keyboardTypeLayoutCheck();
	}

	/**
	 * Sets the fields' input types; without an open hardware keyboard the soft keyboard comes up
	 * with the dialog.
	 */
	protected void keyboardTypeLayoutCheck()
	{
		// NO_SUGGESTIONS keeps the soft keyboard from offering candidates while the user types a
		// dictionary word or its shortcut.
		mAWText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mAWTextShortcut.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Any state other than an open hardware keyboard, including undefined, forces the soft
		// keyboard up.
		if (getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO)
		{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		mAWText.requestFocus();
	}

	/**
	 * With sendToUserDict the word is added to the user dictionary here; otherwise the original
	 * and new texts go back to the caller as an "editWord" result carrying its ticket.
	 */
	protected void submitWord(boolean sendToUserDict)
	{
		String newWord = mAWText.getText().toString().trim();
		String newShortcut = mAWTextShortcut.getText().toString().trim();
		if (sendToUserDict)
		{
			HtcUserDictionaryManager.reload();
			// An empty shortcut is passed as null rather than as the empty string.
			HtcUserDictionaryManager.addWord(newWord, newShortcut.length() > 0 ? newShortcut : null,
					HtcUserDictionaryManager.FREQUENCY_FOR_USER_DICTIONARY_ADDS, null);
			showToast(getString(R.string.aw_popup_msg_add_complete));
		}
		else
		{
			// The ticket, position and original texts are echoed back so the caller can match the
			// result to the entry it sent.
			Intent result = new Intent("editWord");
			result.putExtra("editTicket", mEditTicket);
			result.putExtra("wordPos", mWordPos);
			result.putExtra("orgWord", mOrgWord);
			result.putExtra("newWord", newWord);
			result.putExtra("orgShortcut", mOrgShortcut);
			result.putExtra("newShortcut", newShortcut);
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
