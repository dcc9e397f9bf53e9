/*
 * Lists the user dictionary's entries, words with optional shortcuts, for editing, leaving out any
 * word found in UDBTools.HTC_WORDS. extractFromUDB reloads, sorts and filters the entries into the
 * adapter on each start and after each add or update. Tapping a row, or the add action, launches
 * AddWordDialog for a result under a ticket kept in a static field. onActivityResult accepts only
 * a complete result with the matching ticket; handleWordCommit then turns it into add, update or
 * delete calls on HtcUserDictionaryManager. The footer commit deletes every position in
 * mDeleteList and closes the activity.
 */
package com.htc.sense.ime.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.latinim.HtcUserDictionaryManager;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.IMEWithListViewActivity;
import com.htc.sense.ime.util.UDBEntry;
import com.htc.sense.ime.util.UDBTools;

import java.util.ArrayList;
import java.util.Arrays;

// BaseAdapter is used by ListView
//    It illustrates:
// (1) getCount: invoked by ListView to know how many elements are available.
// (2) getItem: retrieve a specific element.
// (3) getView or getDropDownView: returns the layout corresponding to a specific element.
public class UDBEditor extends IMEWithListViewActivity {

	private static final int DEBUG = 2;	// Logcat ctrl: verbose
	private static final String TAG = "UDBEditor";
	
	/**
	 * Position used for a brand-new entry; its edit ticket is 0x12300000 - 1.
	 */
	private static final int POS_FOR_NEWWORD = -1;
	/**
	 * Default wordPos when the extra is absent; it fails the range check in onActivityResult.
	 */
	static final int POS_FOR_INVALID = -2;
	static final int MIN_WORD_LENGTH = 2;
	// The edit ticket is 0x12300000 plus the word position.
	static final int INVALID_TICKET = -1;
	/**
	 * Ticket value while no edit is outstanding. The ticket is static, so every instance in the
	 * process shares it.
	 */
	private static final int NULL_TICKET = 0;
	private static int mCurrEditWordTicket = NULL_TICKET;
	
	/**
	 * Created by createAdapter; extractFromUDB does nothing until it exists.
	 */
	private EUAdapter udbAdapter = null;

	@Override
	public void onCreate(Bundle settings) {
		super.onCreate(settings);
		// Mode 1 is the word list, whose rows also hide the delete checkbox; any other mode gets
		// the shortcut title.
		if (super.mCurrMode == 1)
			setActionBarText(R.string.edit_customized_wordlist);
		else
			setActionBarText(R.string.edit_personal_shortcut);
		setEmptyString(R.string.hint_for_empty_content);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the list from the dictionary each time the activity starts.
		extractFromUDB();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (null == intent) {
			if (IMELog.isLoggable(DEBUG)) {
				IMELog.w(false, TAG, "[onActivityResult] intent is null");
			}
			return;
		}

		if (IMELog.isLoggable(DEBUG))
			IMELog.i(false, TAG, "onReceive - " + intent.getAction());

		// Sanity check
		if (resultCode != RESULT_OK) {
			if (IMELog.isLoggable(DEBUG))
				IMELog.i(false, TAG, "[onActivityResult] resultCode(" + resultCode + ") is not RESULT_OK.");
			return;
		}
		if (intent.getAction() == null) return;
		if (intent.getAction().equals("editWord") == false) return;

		// At this stage, the intent is an edit-word result.
		final int editTicket = intent.getIntExtra("editTicket", -1);
		// editWord issues a fresh ticket for each launch. A result from an older launch, or one
		// already consumed (ticket back at NULL_TICKET), is therefore rejected.
		if (editTicket != mCurrEditWordTicket) {
			Log.w(TAG, "[Intent:editWord] Invalid editTicket:" +
							Integer.toHexString(editTicket));
			return;
		}
		final int wordPos = intent.getIntExtra("wordPos", POS_FOR_INVALID);
		// With 3 items, positions -1 (new entry) through 2 pass.
		if (wordPos < POS_FOR_NEWWORD || wordPos >= udbAdapter.getCount()) {
			Log.w(TAG, "[Intent:editWord] Invalid wordPos:" + wordPos);
			return;
		}
		final String orgWord = intent.getStringExtra("orgWord");
		if (orgWord == null) {
			Log.w(TAG, "[Intent:editWord] orgWord is null.");
			return;
		}
		final String newWord = intent.getStringExtra("newWord");
		if (newWord == null) {
			Log.w(TAG, "[Intent:editWord] newWord is null.");
			return;
		}
		final String orgShortcut = intent.getStringExtra("orgShortcut");
		if (orgShortcut == null) {
			Log.w(TAG, "[Intent:editWord] orgShortcut is null.");
			return;
		}
		final String newShortcut = intent.getStringExtra("newShortcut");
		if (newShortcut == null) {
			Log.w(TAG, "[Intent:editWord] newShortcut is null.");
			return;
		}
		if (IMELog.isLoggable(DEBUG))
			IMELog.d(TAG, "[Intent:editWord] editTicket=" + Integer.toHexString(editTicket)
									+ ", wordPos=" + wordPos
									+ ", orgWord=" + orgWord
									+ ", newWord=" + newWord
									+ ", orgShortcut=" + orgShortcut
									+ ", newShortcut=" + newShortcut);
		// Do the handling
		handleWordCommit(wordPos, orgWord, newWord, orgShortcut, newShortcut);
		// Clearing the ticket makes any second delivery of the same result fail the ticket check.
		mCurrEditWordTicket = NULL_TICKET;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(
			AccessibilityEvent event) {
		Context context = getApplicationContext();
		event.setClassName(this.getClass().getName());
		event.setPackageName(context.getPackageName());
		String title = this.getResources().getString(R.string.edit_customized_wordlist);
		event.getText().add(title);
		return true;
	}

	@Override
	protected BaseAdapter createAdapter() {
		udbAdapter = new EUAdapter(this);
		return udbAdapter;
	}

	@Override
	protected void addNewAction() {
		// Opens the dialog empty, marked as a new entry.
		editWord("", "", POS_FOR_NEWWORD);
	}

	@Override
	protected void commitFooterBtnAction() {
		// Each checked position is deleted from the dictionary by word alone (null shortcut) with
		// the entry's own frequency. Items are read before the reload, so the positions still
		// match. The list is then reloaded and the screen closed.
		if (mDeleteList.size() == 0)
			return;

		for (int pos : mDeleteList) {
			UDBEntry item = (UDBEntry) udbAdapter.getItem(pos);
			HtcUserDictionaryManager.deleteWord(item.getWord(), null,
					item.getFrequency(),
					null);
		}
		extractFromUDB();
		finish();
	}

	@Override
	protected void cancelFooterBtnAction() {
		finish();
	}

	@Override
	protected void listItemClick(View parent, View view, int position, long id) {
		// Opens the dialog prefilled with the tapped entry and its position.
		final UDBEntry item = (UDBEntry) udbAdapter.getItem(position);
		editWord(item.getWord(), item.getShortcut(), position);
	}

	/**
	 * For a new entry, a non-empty shortcut adds a shortcut entry, otherwise a plain word. For an
	 * existing entry: both shortcuts empty renames the word; a shortcut that was removed deletes
	 * the old pair and adds the plain word; a shortcut that was added deletes the old word and
	 * adds the pair; both present updates the pair. Nulls were already rejected, so length() is
	 * safe. The result is always true.
	 */
	private boolean handleWordCommit(int pos, String orgWord, String newWord, String orgShortcut, String newShortcut) {
		// The commit path depends on whether the original and new entries have a shortcut.
		if (pos == POS_FOR_NEWWORD) {
			if (newShortcut.length() > 0) {
				newShortcutCommit(newWord, newShortcut);
			} else {
				newWordCommit(newWord);
			}
		} else if (TextUtils.isEmpty(newShortcut)) {
			if (TextUtils.isEmpty(orgShortcut)) {
				editWordCommit(pos, orgWord, newWord);
			} else {
				removeShortcutCommit(pos, orgWord, orgShortcut);
				newWordCommit(newWord);
			}
		} else if (TextUtils.isEmpty(orgShortcut)) {
			removeWordCommit(pos);
			newShortcutCommit(newWord, newShortcut);
		} else {
			editShortcutCommit(pos, orgWord, newWord, orgShortcut, newShortcut);
		}
		return true;
	}
	
	// add word case
	private boolean newWordCommit(String newWord) {
		if (TextUtils.isEmpty(newWord)) {
			if (IMELog.isLoggable(4)) {
				IMELog.i(false, TAG, "[newWordCommit] New word or shortcut content is empty: newWord=" + newWord);
			}
		} else {
			HtcUserDictionaryManager.addWord(newWord, null,
					250, null);
			showToast(getResources().getString(R.string.info_add_word));
			extractFromUDB();
		}
		return true;
	}
	
	// edit word case
	private boolean editWordCommit(int pos, String orgWord, String newWord) {
		if (TextUtils.isEmpty(newWord)) {
			if (IMELog.isLoggable(4)) {
				IMELog.i(false, TAG, "[editWordCommit] New word content is empty");
			}
		} else {
			HtcUserDictionaryManager.updateWord(orgWord, newWord,
					null, null, 250,
					250, null, null);

			showToast(getResources().getString(R.string.info_edit_word));
			extractFromUDB();
		}
		return true;
	}

    // delete word case
	private boolean removeWordCommit(int pos) {
		HtcUserDictionaryManager.deleteWord(
				((UDBEntry)udbAdapter.getItem(pos)).getWord(), null, 250, null);
		udbAdapter.mItems.remove(pos);
		udbAdapter.notifyDataSetChanged();
		return true;
	}

	// add short cut case
	private boolean newShortcutCommit(String newWord, String newShortcut) {
		if (TextUtils.isEmpty(newWord) || TextUtils.isEmpty(newShortcut)) {
			if (IMELog.isLoggable(4)) {
				IMELog.i(false, TAG, "[newShortCutCommit] New word or shortcut content is empty: " +
						"newWord=" + newWord + ", newShortcut=" + newShortcut);
			}
		} else {
			HtcUserDictionaryManager.addWord(newWord, newShortcut, 
					250, null);
			showToast(getResources().getString(R.string.info_add_word));
			extractFromUDB();

			if (IMELog.isLoggable(4)) {
				IMELog.i(TAG, "[newShortCutCommit] user add new shortcut: " + newShortcut + " => " + newWord);
			}
		}
		return true;
	}
	
	// edit short cut case
	private boolean editShortcutCommit(int pos, String orgWord, String newWord, String orgShortcut, String newShortcut) {
		if (TextUtils.isEmpty(newWord) || TextUtils.isEmpty(newShortcut)) {
			if (IMELog.isLoggable(4)) {
				IMELog.i(false, TAG, "[editShortcutCommit] New word or shortcut content is empty: " +
						"newWord=" + newWord + ", newShortcut=" + newShortcut);
			}
		} else {
			HtcUserDictionaryManager.updateWord(orgWord, newWord, orgShortcut, newShortcut,
					250,
					250,
					null,null);
			showToast(getResources().getString(R.string.info_edit_word));
			extractFromUDB();

			if (IMELog.isLoggable(4)) {
				IMELog.i(TAG, String.format("[editShortcutCommit] original <%s> => <%s>, new <%s> => <%s>",
						orgShortcut, orgWord, newShortcut, newWord));
			}
		}
		return true;
	}
	
	// delete short cut case
	private boolean removeShortcutCommit(int pos, String word, String shortcut) {
		HtcUserDictionaryManager.deleteWord(word, shortcut,
				250, null);
		udbAdapter.mItems.remove(pos);
		udbAdapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * A null reload leaves the current list untouched. Otherwise the entries are sorted with
	 * UDBEntry.Comparator and filtered, and the adapter's list is replaced.
	 */
	private void extractFromUDB() {
		if (udbAdapter == null)
			return;

		ArrayList<UDBEntry> items = udbAdapter.mItems;
		UDBEntry[] rawData = null;
		ArrayList<UDBEntry> htcUDBwords = HtcUserDictionaryManager.reload();
		
		if (htcUDBwords == null) {
			IMELog.w(false, TAG, "[extractFromUDB] htcUDBwords is null");
			return;
		} else {
			rawData = new UDBEntry[htcUDBwords.size()];
			htcUDBwords.toArray(rawData);
		}
			// should use comparator to sort
			Arrays.sort(rawData, 0, rawData.length, new UDBEntry.Comparator());

			if (IMELog.isLoggable(DEBUG)) {
				IMELog.i(false, TAG, "UDB rawdata's word amount=" + rawData.length);
			}

			boolean[] desiredFlags = new boolean[rawData.length];
			
			// Filter out "HTC keywords" which is not supposed to be editable
			UDBTools.StringCmp strCmp = new UDBTools.StringCmp();

			for (int i = 0; i < rawData.length; ++i) {
				// binarySearch requires HTC_WORDS to be sorted in StringCmp's order; a negative
				// result means the word is absent and stays editable.
				final int existence =
					Arrays.binarySearch(UDBTools.HTC_WORDS, rawData[i].getWord(), strCmp);

				if (existence < 0) {
					desiredFlags[i] = true;
				} else {
					desiredFlags[i] = false;
				}
			}

			items.clear();
			for (int i = 0; i < desiredFlags.length; ++i) {
				if (desiredFlags[i]) {
					items.add(rawData[i]);
				}
			}
			mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Each launch stores a fresh ticket; for example, pos 3 gives 0x12300003, so only the latest
	 * dialog's result is accepted. The dialog receives the ticket, the position and the original
	 * strings, and onActivityResult expects them back along with newWord and newShortcut.
	 */
	private void editWord(String word, String shortcut, final int pos) {
		mCurrEditWordTicket = 0x12300000 + pos;
		if (IMELog.isLoggable(DEBUG))
			IMELog.i(TAG, "[editWord] mCurrEditWordTicket=" + mCurrEditWordTicket +
					", pos=" + pos + ", word=" + word + ", shortcut=" + shortcut);
		Intent intent = new Intent();
		intent.setClassName(HTCIMMData.HTC_IME_PACKAGENAME, "com.htc.sense.ime.ui.AddWordDialog");
		intent.putExtra("editTicket", mCurrEditWordTicket);
		intent.putExtra("wordPos", pos);
		intent.putExtra("orgWord", word);
		intent.putExtra("orgShortcut", shortcut);

		startActivityForResult(intent, 0);
	}
	
	// [START] Editable Adapter
	class EUAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private View mLayout;

		ArrayList<UDBEntry> mItems = null;

		public EUAdapter(UDBEditor ctx) {
			mItems = new ArrayList<UDBEntry>();

			mInflater = ctx.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they shift when rows are removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView != null)
				mLayout = convertView;
			else
				mLayout = mInflater.inflate(R.layout.user_customized_word_list_item, null);	

			UDBEntry currItem = null;
			
			try {
				currItem = mItems.get(position);
			} catch (IndexOutOfBoundsException e) {
				Log.w(TAG, "[EUAdapter.getView] get word array list failed. " + e.toString());
				return null;
			}
			final View vChkDelete = mLayout.findViewById(R.id.wordList_deleteCheckBox);
			if (vChkDelete != null) {
				// The checkbox is hidden in mode 1. Its checked state is rebuilt from mDeleteList
				// on every bind because rows are recycled. It is made non-focusable so that a tap
				// on the row still reaches the list's item click.
				vChkDelete.setVisibility((mCurrMode == 1) ? View.GONE : View.VISIBLE);
				NonAndroidSDK.IMEViewWrapper.setChecked(vChkDelete,
						mDeleteList.indexOf(position) != -1);
				vChkDelete.setFocusable(false);

				// Register the click event
				vChkDelete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						removeWordCommit(NonAndroidSDK.IMEViewWrapper.isChecked(vChkDelete), position);
					}
				});
			}
			View vListItem = mLayout.findViewById(R.id.wordList_item);
			NonAndroidSDK.IMEViewWrapper.setPrimaryText(vListItem, currItem.getWord());
    		// The secondary line is hidden when there is no shortcut, so a recycled row does not
    		// keep a previous entry's shortcut.
    		if (currItem.hasShortcut()) {
    			NonAndroidSDK.IMEViewWrapper.setSecondaryText(vListItem, "(" + currItem.getShortcut() + ")");
    			NonAndroidSDK.IMEViewWrapper.setSecondaryTextVisibility(vListItem, View.VISIBLE);
    		} else {
    			NonAndroidSDK.IMEViewWrapper.setSecondaryTextVisibility(vListItem, View.GONE);
    		}

			return mLayout;
		}
	}
	// [END] Editable Adapter

}
