/*
 * Looks the package up off the main thread and caches any info it finds in a cache shared by every
 * task. It then passes the name and result to the listener on the main thread, and
 * getCachedPackageInfo skips the lookup for packages already known.
 */
package com.htc.sense.ime.compat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * Looks up the package info of an application in the background, caches it and hands it to a
 * listener.
 */
public class TargetPackageInfoGetterTask extends AsyncTask<String, Void, PackageInfo> {
    private static final int MAX_CACHE_ENTRIES = 64;
    /**
     * Least recently used entries are dropped once there are more than 64.
     */
    private static final LruCache<String, PackageInfo> sCache = new LruCache<String, PackageInfo>(MAX_CACHE_ENTRIES);

    public interface OnPackageInfoResultListener {
        void onResult(String packageName, PackageInfo pi);
    }

    public interface OnTargetPackageInfoKnownListener {
        void onTargetPackageInfoKnown(PackageInfo packageInfo);
    }

    private final PackageManager mPackageManager;
    private final OnPackageInfoResultListener mListener;
    /**
     * Set in doInBackground and read later in onPostExecute.
     */
    private String mPackageName;

    public TargetPackageInfoGetterTask(Context context, OnPackageInfoResultListener listener) {
        mPackageManager = context.getPackageManager();
        mListener = listener;
    }

    public static PackageInfo getCachedPackageInfo(String packageName) {
        // A null key would make the cache throw, so a null name is answered with null.
        if (packageName == null) {
            return null;
        }
        return sCache.get(packageName);
    }

    @Override
    protected PackageInfo doInBackground(String... packageName) {
        // Only the first name given to execute is used.
        mPackageName = packageName[0];
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(mPackageName, 0);
            sCache.put(mPackageName, packageInfo);
            return packageInfo;
        } catch (PackageManager.NameNotFoundException e) {
            // Unknown packages are not cached, and the listener gets null.
            return null;
        }
    }

    @Override
    protected void onPostExecute(PackageInfo packageInfo) {
        mListener.onResult(mPackageName, packageInfo);
    }
}
