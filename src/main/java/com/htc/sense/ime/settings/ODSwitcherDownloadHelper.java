package com.htc.sense.ime.settings;

import android.app.Activity;
import android.content.Context;

import com.htc.sense.ime.packageloader.IMEPackageLoader;
import com.htc.sense.ime.util.APKResTool;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Splits the input methods of every supported engine into installed ones and ones whose language
 * package can still be downloaded, by key and display name, and opens the store page of a missing
 * one. The lists are built once; a new helper is made after a package change.
 */
class ODSwitcherDownloadHelper {
    private static final String TAG = "ODSwitcherDownloadHelper";
    private static final int DEBUG = 3;

    private final Activity mActivity;
    private final ArrayList<String> mInstallMethod = new ArrayList<String>();
    private final ArrayList<String> mInstallMethodDisplay = new ArrayList<String>();
    private final ArrayList<String> mNotInstallMethod = new ArrayList<String>();
    private final ArrayList<String> mNotInstallMethodDisplay = new ArrayList<String>();
    // method key -> its language packages, for the methods that are not installed
    private final HashMap<String, String[]> mNotInstallPackages = new HashMap<String, String[]>();

    ODSwitcherDownloadHelper(Context context, Activity activity) {
        mActivity = activity;
        IMEPackageLoader packageLoader = new IMEPackageLoader(context);
        for (String engine : packageLoader.getSupportEngine()) {
            for (String key : packageLoader.getEngineSupportInputMethodKey(engine, context)) {
                String[] packages = packageLoader.getInputPackageName(context, engine, key);
                // A method with no package list is neither installed nor downloadable.
                if (packages == null) {
                    continue;
                }
                String display = packageLoader.getInputDisplayName(context, engine, key);
                if (APKResTool.isPackagesExist(packages, context)) {
                    mInstallMethod.add(key);
                    mInstallMethodDisplay.add(display);
                } else {
                    mNotInstallMethod.add(key);
                    mNotInstallMethodDisplay.add(display);
                    mNotInstallPackages.put(key, packages);
                }
            }
        }
        if (IMELog.isLoggable(DEBUG)) {
            IMELog.d(false, TAG, "installed=" + mInstallMethod + ", not installed=" + mNotInstallMethod);
        }
    }

    ArrayList<String> getInstallMethod() {
        return mInstallMethod;
    }

    ArrayList<String> getInstallMethodDisplay() {
        return mInstallMethodDisplay;
    }

    ArrayList<String> getNotInstallMethod() {
        return mNotInstallMethod;
    }

    ArrayList<String> getNotInstallMethodDisplay() {
        return mNotInstallMethodDisplay;
    }

    /**
     * Opens the store page of the first language package of a method that is not installed.
     */
    void download(String key) {
        String[] packages = mNotInstallPackages.get(key);
        if (packages != null && packages.length > 0) {
            SIPUtils.gotoPlayStorePage(mActivity, packages[0]);
        }
    }
}
