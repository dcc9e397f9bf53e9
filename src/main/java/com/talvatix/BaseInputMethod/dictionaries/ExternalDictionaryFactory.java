package com.talvatix.BaseInputMethod.dictionaries;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the main dictionaries that installed packages supply. A package supplies one by a
 * receiver for RECEIVER_INTERFACE whose meta-data gives the language (META_DATA_LOCALE), the raw
 * word list (META_DATA_WORDS) and a description (META_DATA_DESCRIPTION); the receiver's label is
 * the dictionary's name and its priority orders the dictionaries.
 */
public class ExternalDictionaryFactory {
	private static final String TAG = "ExternalDictionaryFactory";

	public static final String RECEIVER_INTERFACE = "com.talvatix.BaseInputMethod.dictionaries.DICTIONARY";
	public static final String META_DATA_LOCALE = "com.talvatix.BaseInputMethod.dictionaries.LOCALE";
	public static final String META_DATA_WORDS = "com.talvatix.BaseInputMethod.dictionaries.WORDS";
	public static final String META_DATA_DESCRIPTION = "com.talvatix.BaseInputMethod.dictionaries.DESCRIPTION";

	/**
	 * The first dictionary for the locale, ignoring case, or null when none is installed.
	 */
	public static DictionaryAddOnAndBuilder getDictionaryBuilderByLocale(String locale, Context context) {
		for (DictionaryAddOnAndBuilder builder : getAllAvailableExternalDictionaries(context)) {
			// The locale must not be null; the comparison ignores case, so "vi" finds a dictionary
			// declared as "VI".
			if (locale.equalsIgnoreCase(builder.getLanguage()))
				return builder;
		}
		return null;
	}

	/**
	 * The dictionary with the id, or null when it is not installed.
	 */
	public static DictionaryAddOnAndBuilder getDictionaryBuilderById(String id, Context context) {
		for (DictionaryAddOnAndBuilder builder : getAllAvailableExternalDictionaries(context)) {
			if (id.equals(builder.getId()))
				return builder;
		}
		return null;
	}

	/**
	 * The id of a dictionary is its package and receiver name. A receiver without a locale or word
	 * list, or whose package can't be opened, supplies none.
	 */
	private static List<DictionaryAddOnAndBuilder> getAllAvailableExternalDictionaries(Context context) {
		List<DictionaryAddOnAndBuilder> builders = new ArrayList<DictionaryAddOnAndBuilder>();
		PackageManager pm = context.getPackageManager();
		// Without GET_META_DATA every receiver's metaData would be null, and every receiver would
		// be skipped below.
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(RECEIVER_INTERFACE), PackageManager.GET_META_DATA);
		for (ResolveInfo info : receivers) {
			ActivityInfo receiver = info.activityInfo;
			Bundle metaData = receiver.metaData;
			// Bundle.getInt gives 0 for a missing key, so a receiver that declares no word list is
			// skipped as well.
			if (metaData == null || metaData.getString(META_DATA_LOCALE) == null || metaData.getInt(META_DATA_WORDS) == 0)
				continue;
			try {
				// The package's own context is what lets its word list and label be read later.
				// The package can be removed between the query and this call, which is why this
				// can throw NameNotFoundException.
				Context packageContext = context.createPackageContext(receiver.packageName, 0);
				builders.add(new DictionaryAddOnAndBuilder(packageContext, receiver.packageName + "/" + receiver.name,
						receiver.loadLabel(pm).toString(), receiver.labelRes, metaData.getString(META_DATA_DESCRIPTION),
						info.priority, metaData.getString(META_DATA_LOCALE), metaData.getInt(META_DATA_WORDS)));
			} catch (PackageManager.NameNotFoundException e) {
				Log.w(TAG, "Dictionary package " + receiver.packageName + " is gone", e);
			}
		}
		Collections.sort(builders, new Comparator<DictionaryAddOnAndBuilder>() {
			@Override
			public int compare(DictionaryAddOnAndBuilder lhs, DictionaryAddOnAndBuilder rhs) {
				// Highest sort index first, so getDictionaryBuilderByLocale returns the
				// highest-ranked dictionary of a language. The sort is stable, so equal indexes
				// keep the order of the query.
				return rhs.getSortIndex() - lhs.getSortIndex();
			}
		});
		return builders;
	}
}
