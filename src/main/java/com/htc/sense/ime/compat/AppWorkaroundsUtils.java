package com.htc.sense.ime.compat;

import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Holds the package info of the editor's application, for behaviour that depends on the
 * platform version the application targets.
 */
public class AppWorkaroundsUtils {
    private static final AppWorkaroundsUtils sInstance = new AppWorkaroundsUtils();

    private PackageInfo mPackageInfo;

    private AppWorkaroundsUtils() {
    }

    public static AppWorkaroundsUtils getInstance() {
        return sInstance;
    }

    /**
     * A null argument makes isBeforeJellyBean false.
     */
    public void setPackageInfo(PackageInfo packageInfo) {
        mPackageInfo = packageInfo;
    }

    /**
     * False while the package info is unknown.
     */
    public boolean isBeforeJellyBean() {
        if (mPackageInfo == null || mPackageInfo.applicationInfo == null) {
            return false;
        }
        // JELLY_BEAN is API level 16. A target of 15 gives true, and a target of 16 gives false.
        return mPackageInfo.applicationInfo.targetSdkVersion < Build.VERSION_CODES.JELLY_BEAN;
    }
}
