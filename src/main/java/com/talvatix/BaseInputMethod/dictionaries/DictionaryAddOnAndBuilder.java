package com.talvatix.BaseInputMethod.dictionaries;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A main dictionary that another package supplies for one language, and the builder of that
 * dictionary from the package's word list: a raw resource of UTF-8 lines, each a word, optionally
 * followed by white space and its frequency.
 */
public class DictionaryAddOnAndBuilder implements AddOn {
	private static final String TAG = "DictionaryAddOnAndBuilder";
	/** The frequency of a word listed without one. */
	private static final int DEFAULT_FREQUENCY = 1;

	private final String mId;
	private final String mName;
	private final int mNameResId;
	private final String mDescription;
	private final int mSortIndex;
	private final Context mPackageContext;
	private final String mLanguage;
	private final int mWordsResId;

	public DictionaryAddOnAndBuilder(Context packageContext, String id, String name, int nameResId, String description,
			int sortIndex, String language, int wordsResId) {
		mPackageContext = packageContext;
		mId = id;
		mName = name;
		mNameResId = nameResId;
		mDescription = description;
		mSortIndex = sortIndex;
		mLanguage = language;
		mWordsResId = wordsResId;
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public Context getPackageContext() {
		return mPackageContext;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public int getNameResId() {
		return mNameResId;
	}

	@Override
	public String getDescription() {
		return mDescription;
	}

	@Override
	public int getSortIndex() {
		return mSortIndex;
	}

	public String getLanguage() {
		return mLanguage;
	}

	/**
	 * A word list that can't be read whole gives the words read before the failure.
	 */
	public Dictionary createDictionary() {
		WordsDictionary dictionary = new WordsDictionary(mId);
		BufferedReader reader = null;
		try {
			// Read as UTF-8 whatever the platform charset.
			reader = new BufferedReader(new InputStreamReader(
					mPackageContext.getResources().openRawResource(mWordsResId), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Trimmed, then split on runs of white space: "hello 250" gives hello with 250,
				// "hello" gives frequency 1, and a blank line gives one empty field.
				String[] fields = line.trim().split("\\s+");
				if (fields[0].length() == 0)
					continue;
				int frequency = DEFAULT_FREQUENCY;
				if (fields.length > 1) {
					try {
						// Fields after the second are ignored.
						frequency = Integer.parseInt(fields[1]);
					} catch (NumberFormatException e) {
						// The word is still added, with DEFAULT_FREQUENCY.
						Log.w(TAG, "Bad frequency for " + fields[0] + " in " + mId);
					}
				}
				dictionary.addWord(fields[0], frequency);
			}
		} catch (IOException e) {
			// A read error ends the list; the words read so far stay in the dictionary.
			Log.w(TAG, "Reading the words of " + mId, e);
		} finally {
			if (reader != null) {
				try {
					// A failed close is ignored and the dictionary is returned as it is.
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return dictionary;
	}
}
