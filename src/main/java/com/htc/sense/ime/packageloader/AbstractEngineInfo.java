/*
 * Base implementation of PackageLoaderIntf shared by engine-info classes. Subclasses supply two
 * maps: method to display name, and method to candidate package names. The shared code derives the
 * supported method list, display names and package lists from those maps. When a package add,
 * remove or replace broadcast names one of the mapped packages, it calls the subclass hooks
 * clearLPAMMap and then updateAMMap. loadPackageAssetManager is a helper that picks the first
 * installed package from a priority-ordered list.
 */
package com.htc.sense.ime.packageloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.util.APKResTool;
import com.htc.sense.ime.util.IMELog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public abstract class AbstractEngineInfo implements PackageLoaderIntf {
	protected static final int DEBUG = 2;
	private static final String ENGINE_VERSION = "1.00";
	protected static final String TAG = "PackageLoader";
	private final String ClassTAG = "EngineInfo ";

	@Override
	public ArrayList<String> getSupportMethod(Context context) {
		// The display map's keys are the method identifiers, so the list order is whatever the
		// subclass map's key iteration gives.
		ArrayList<String> methodArray = new ArrayList<String>();
		Iterator<String> iter = this.getDisplayMap(context).keySet()
				.iterator();
		while (iter.hasNext()) {
			String method = iter.next();
			methodArray.add(method);
		}
		return methodArray;
	}

	@Override
	public String getMethodDisplayName(Context context, String method) {
		// Only the English and English_UK methods get a locale-dependent name. When the CMCC
		// feature flag is on and the locale is zh with country CN, the word English in the mapped
		// name is swapped for a fixed string. The rest is kept, so "English (UK)" keeps its "
		// (UK)" suffix.
		if (method.equals("English") || method.equals("English_UK")) {
			Locale locale = context.getResources().getConfiguration().locale;
			String country = locale.getCountry();
			String language = locale.getLanguage();
			if (HTCIMMData.sFeature_CMCC_Request) {
				if ("zh".equalsIgnoreCase(language)) {
					if ("CN".equalsIgnoreCase(country)) {
						String englishDisplay = this.getDisplayMap(context)
								.get(method);
						String newDisplay = new String(englishDisplay).replace(
								"English", "\u82f1\u6587");
						return newDisplay;
					}
				}
			}
		}
		// Plain map lookup, which yields null for a method the subclass does not map.
		return this.getDisplayMap(context).get(method);
	}

	@Override
	public String getVersion() {
		return ENGINE_VERSION;
	}

	@Override
	public String[] getInputPackageName(Context context, String method) {
		// Both maps are read for the log line only when debug logging is enabled.
		if (IMELog.isLoggable(DEBUG)) {
			IMELog.i(false, TAG, ClassTAG + "getInputPackageName method - " + method
					+ ", getDisplayMap(context).get(method) - "
					+ getDisplayMap(context).get(method)
					+ "getInputPackageName p - "
					+ String.valueOf(getPackageMap(context).get(method)));
		}
		// Candidate packages for the method, or null when the method is not in the package map.
		return getPackageMap(context).get(method);
	}

	@Override
	public void onPackageUpdate(Context context, String action,
			String packageName) {
		if (IMELog.isLoggable(DEBUG)) {
			IMELog.i(false, TAG, ClassTAG + "onUpdatePackage" + ", action : "
					+ action + " packageName : " + packageName);
		}
		// A null action or package is ignored, and so is any action other than the three package
		// broadcasts below.
		if (action == null || packageName == null)
			return;
		if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)
				|| action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)
				|| action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)) {
			// The refresh runs only when the changed package belongs to this engine, so unrelated
			// installs leave its cached asset data alone. The cache is cleared first and then
			// rebuilt.
			if (isContainsPackage(context, packageName)) {
				if (IMELog.isLoggable(DEBUG)) {
					IMELog.i(false, TAG, ClassTAG + "onUpdatePackage " + " update...");
				}
				clearLPAMMap();
    			updateAMMap(context);
			}
		}
	}

	/**
	 * Linear scan over every package list of every method, comparing names without regard to case.
	 */
	public boolean isContainsPackage(Context context, String packageName) {
		HashMap<String, String[]> packageMap = getPackageMap(context);
		Iterator<String> iter = packageMap.keySet().iterator();
		while (iter.hasNext()) {
			String[] packageList = packageMap.get(iter.next());
			for (String tmpN : packageList) {
				if (tmpN.equalsIgnoreCase(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	// Returns the assets of the first installed package in the list, with its index as priority
	protected static AMContent loadPackageAssetManager(String[] packageList,
			Context myContext) {
		AssetManager tempAM = null;
		AMContent amContent = null;
		// A null list, an empty list or a null context returns null, as does a list in which no
		// package loads.
		if (packageList == null || packageList.length == 0 || myContext == null)
			return amContent;
		// The loop index doubles as the priority. For the list {a, b, c} with only b and c
		// installed, b is returned with priority 1. A package that exists but whose assets fail to
		// load is logged, and the scan moves on to the next entry.
		for (int i = 0; i < packageList.length; i++) {
			if (APKResTool.isPackageExist(packageList[i], myContext)) {
				try {
					APKResTool ar = new APKResTool(packageList[i], myContext);
					tempAM = ar.getAsset();
					amContent = new AMContent(tempAM, i);
					break;
				} catch (Exception ex) {
					if(ex instanceof PackageManager.NameNotFoundException)
						Log.w(TAG, ex.toString());
					else 
						Log.w(TAG, "In loadPackageAssetManager()", ex);
				}
			}
		}
		return amContent;
	}

	/**
	 * 
	 * return display language name map
	 */
	protected abstract HashMap<String, String> getDisplayMap(Context context);

	/**
	 * 
	 * return package name
	 */
	protected abstract HashMap<String, String[]> getPackageMap(Context context);

	/**
	 * Hook called on a relevant package change to drop the engine's cached asset data; updateAMMap
	 * follows right after.
	 */
	protected abstract void clearLPAMMap();

	/**
	 * Hook called right after clearLPAMMap to load the engine's asset data again for the current
	 * install state.
	 */
	protected abstract void updateAMMap(Context context);

	/**
	 * Pairs an AssetManager with the index of its package in the list given to
	 * loadPackageAssetManager. A lower packagePriority means an earlier entry in that list.
	 */
	public static class AMContent{
	    public AssetManager assetManager = null;
	    public int packagePriority = -1; 
	    
	    public AMContent(AssetManager am, int index) {
	        assetManager = am;
	        packagePriority = index;
	    }
	}
}
