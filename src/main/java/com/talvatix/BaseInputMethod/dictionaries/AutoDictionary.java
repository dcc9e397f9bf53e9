package com.talvatix.BaseInputMethod.dictionaries;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvatix.BaseInputMethod.BaseInputMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Words the user commits, learnt for one locale with a frequency that grows each time. Changes
 * are kept pending and written to the locale's preferences file by flushPendingWrites. A word
 * whose frequency reaches PROMOTION_FREQUENCY is handed to the input method's user dictionary
 * and leaves this one.
 */
public class AutoDictionary extends WordsDictionary {

	static final int PROMOTION_FREQUENCY = 6;

	private final BaseInputMethod mIme;
	private final SharedPreferences mStore;
	/** Word to its new frequency, or to null once it was promoted. */
	private final Map<String, Integer> mPendingWrites = new HashMap<String, Integer>();

	public AutoDictionary(Context context, BaseInputMethod ime, String locale) {
		super("Auto");
		mIme = ime;
		mStore = context.getSharedPreferences("talvatix_auto_dictionary_" + locale, Context.MODE_PRIVATE);
		// Only Integer values are read back; any other stored type is ignored.
		for (Map.Entry<String, ?> entry : mStore.getAll().entrySet()) {
			if (entry.getValue() instanceof Integer)
				mWords.put(entry.getKey(), (Integer) entry.getValue());
		}
	}

	@Override
	public void addWord(String word, int frequency) {
		super.addWord(word, frequency);
		// Read back after super.addWord, so the check sees the accumulated frequency.
		int newFrequency = getFrequency(word);
		if (newFrequency >= PROMOTION_FREQUENCY) {
			mWords.remove(word);
			// Null tells flushPendingWrites to remove the word from the store; a later entry for
			// the same word replaces an earlier one.
			mPendingWrites.put(word, null);
			// Promotion happens at once, while the stored copy goes only at the next flush.
			mIme.promoteToUserDictionary(word, newFrequency);
		} else {
			mPendingWrites.put(word, newFrequency);
		}
	}

	public void flushPendingWrites() {
		// Nothing pending means no editor is opened.
		if (mPendingWrites.isEmpty())
			return;
		SharedPreferences.Editor editor = mStore.edit();
		for (Map.Entry<String, Integer> entry : mPendingWrites.entrySet()) {
			if (entry.getValue() == null)
				editor.remove(entry.getKey());
			else
				editor.putInt(entry.getKey(), entry.getValue());
		}
		// apply writes in the background; the map is cleared at once, so later changes become new
		// pending entries.
		editor.apply();
		mPendingWrites.clear();
	}
}
