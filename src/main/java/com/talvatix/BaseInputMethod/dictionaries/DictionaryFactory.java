package com.talvatix.BaseInputMethod.dictionaries;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.UserDictionary;

import com.talvatix.BaseInputMethod.BaseInputMethod;
import com.talvatix.BaseInputMethod.BaseInputMethodContextProvider;

import java.util.Locale;

/**
 * Makes the dictionaries that go with the main one: the user's words from the platform user
 * dictionary, the auto dictionary of learnt words (one kept per locale, so no pending word is
 * lost), and the contacts' names.
 */
public class DictionaryFactory {

	/** The frequency given to the words of contact names. */
	private static final int CONTACT_WORD_FREQUENCY = 128;

	private static DictionaryFactory sInstance;

	private String mAutoDictionaryLocale;
	private AutoDictionary mAutoDictionary;

	/**
	 * Synchronized, so threads racing on first use get the same single instance.
	 */
	public static synchronized DictionaryFactory getInstance() {
		if (sInstance == null)
			sInstance = new DictionaryFactory();
		return sInstance;
	}

	/**
	 * Reads the platform user dictionary's words for the locale and those for every locale.
	 */
	public AddableDictionary createUserDictionary(BaseInputMethodContextProvider provider, String locale) {
		Context context = provider.getContext();
		PlatformUserDictionary dictionary = new PlatformUserDictionary(context, locale);
		Cursor cursor = context.getContentResolver().query(UserDictionary.Words.CONTENT_URI,
				new String[] { UserDictionary.Words.WORD, UserDictionary.Words.FREQUENCY },
				"(" + UserDictionary.Words.LOCALE + "=? OR " + UserDictionary.Words.LOCALE + " IS NULL)",
				new String[] { locale }, null);
		// The query may return null, which leaves the dictionary empty.
		if (cursor != null) {
			try {
				while (cursor.moveToNext())
					dictionary.load(cursor.getString(0), cursor.getInt(1));
			} finally {
				cursor.close();
			}
		}
		return dictionary;
	}

	/**
	 * The same locale gives back the same dictionary; another locale first writes out the words
	 * pending in the one before.
	 */
	public synchronized AutoDictionary createAutoDictionary(BaseInputMethodContextProvider provider, BaseInputMethod ime, String locale) {
		// A null mAutoDictionary is checked first, so mAutoDictionaryLocale is never compared
		// before it is set.
		if (mAutoDictionary == null || !locale.equals(mAutoDictionaryLocale)) {
			if (mAutoDictionary != null)
				mAutoDictionary.flushPendingWrites();
			// The new dictionary reads the stored words of the new locale.
			mAutoDictionary = new AutoDictionary(provider.getContext(), ime, locale);
			mAutoDictionaryLocale = locale;
		}
		return mAutoDictionary;
	}

	/**
	 * Each word of each contact's display name.
	 */
	public Dictionary createContactsDictionary(BaseInputMethodContextProvider provider) {
		WordsDictionary dictionary = new WordsDictionary("Contacts");
		Cursor cursor = provider.getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String name = cursor.getString(0);
					// A contact without a display name adds nothing.
					if (name == null)
						continue;
					// "Mary Ann Smith" adds Mary, Ann and Smith, each at CONTACT_WORD_FREQUENCY.
					for (String word : name.trim().split("\\s+")) {
						if (word.length() > 0)
							dictionary.addWord(word, CONTACT_WORD_FREQUENCY);
					}
				}
			} finally {
				cursor.close();
			}
		}
		return dictionary;
	}

	/**
	 * Words added here go to the platform user dictionary too, under this locale.
	 */
	private static class PlatformUserDictionary extends WordsDictionary {
		private final Context mContext;
		private final String mLocale;

		PlatformUserDictionary(Context context, String locale) {
			super("User");
			mContext = context;
			mLocale = locale;
		}

		void load(String word, int frequency) {
			super.addWord(word, frequency);
		}

		@Override
		public void addWord(String word, int frequency) {
			super.addWord(word, frequency);
			// Stored without a shortcut, under this dictionary's locale.
			UserDictionary.Words.addWord(mContext, word, frequency, null, new Locale(mLocale));
		}
	}
}
