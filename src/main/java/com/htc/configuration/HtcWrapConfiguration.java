/*
 * Static configuration helpers that ignore their context. Each method logs its call under one
 * fixed tag and returns a constant, so callers see no theme id and no font-scale change.
 */
package com.htc.configuration;

import android.content.Context;
import android.util.Log;

public final class HtcWrapConfiguration
{
	/**
	 * Category values a caller passes to getHtcThemeId, which only writes the value into its log
	 * line.
	 */
	public final static int BASELINE = 0;
	public final static int CATEGORYONE = 1;
	public final static int CATEGORYTWO = 2;
	public final static int CATEGORYTHREE = 3;
	public final static int CATEGORYFOUR = 4;

	public final static String ACTION_HTC_CONFIG_CHANGED = "com.htc.intent.action.CONFIGURATION_CHANGED";
	public final static String CATEGORY_CONFIG_THEMEID = "com.htc.intent.category.THEMEID";
	public final static String CATEGORY_CONFIG_FONTSCALE = "com.htc.intent.category.FONTSCALE";
	
	public static int getHtcThemeId(Context context, int categoryType)
	{
		Log.i("Dummy_HtcWrapConfiguration", "Dummy getHtcThemeId(), categoryId="+categoryType);
		// Returns -1 for every category, so no theme id is ever reported.
		return -1;
	}
	
	public static boolean checkHtcFontscaleChanged(Context context, boolean isApplied)
	{
		Log.i("Dummy_HtcWrapConfiguration", "Dummy checkHtcFontscaleChanged()");
		// Returns false whatever isApplied is, so callers never see a font-scale change.
		return false;
	}
	
	public static boolean applyHtcFontscale(Context context)
	{
		Log.i("Dummy_HtcWrapConfiguration", "Dummy applyHtcFontscale()");
		return false;
	}
}
