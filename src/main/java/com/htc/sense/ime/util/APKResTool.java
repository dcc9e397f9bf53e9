/*
 * Looks up resources of another installed package by name, using the Resources object that the
 * PackageManager returns for that package in the constructor. If the package cannot be found, mRes
 * stays null and every instance accessor returns a fallback (null, -1 or 0) instead of touching
 * it. Name lookups first resolve an identifier with getIdentifier against the stored package name,
 * then fetch the resource by that id. Static helpers sort a package into system, user-installed or
 * absent using its ApplicationInfo flags.
 */
package com.htc.sense.ime.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class APKResTool
{
    private static final String TAG = "APKResTool";

    private static final String RESSTR_STRING_TYPE = "string";
    private static final String RESSTR_ID_TYPE = "id";
    private static final String RESSTR_DRAWABLE_TYPE = "drawable";
    private static final String RESSTR_DIMEN_TYPE = "dimen";
    private static final String RESSTR_RAW_TYPE = "raw";
    private static final String RESSTR_LAYOUT_TYPE = "layout";

    private String mPakName = "";
    private Resources mRes = null;

    /**
     * NameNotFoundException means the package is not installed; the instance then stays usable,
     * and every lookup returns its fallback value.
     */
    public APKResTool( String packageName, Context context )
    {
        mPakName = packageName;
        try {
            mRes = context.getPackageManager().getResourcesForApplication(mPakName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w( TAG, "can't find package: " + packageName );
            mRes = null;
        }
    }

    public Resources getResource() {
    	return mRes;
    }

    public AssetManager getAsset() {
    	return mRes != null ? mRes.getAssets() : null;
    }

    public static boolean isPackageExist( String pkgName, Context context )
    {
        // isPackageExistInner returns 0 for a system or updated system app, 1 for any other
        // installed app, and -1 when the package is missing or the query fails, so >= 0 means
        // installed of either kind.
        return isPackageExistInner(pkgName, context)>=0;
    }

    /**
     * True if at least one name is installed; an empty array gives false. The loop never stops
     * early, so every name is queried.
     */
    public static boolean isPackagesExist( String[] pkgNames, Context context )
    {
        boolean result = false;

        for (String pkgName : pkgNames) {
            result |= isPackageExist(pkgName, context);
        }

        return result;
    }

	public static boolean isSystemPackageExist(String pkgName, Context context) {
		// Only a package flagged FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP gives 0; a user-installed
		// one gives 1 and fails this test.
		return isPackageExistInner(pkgName, context) == 0;
	}

	private static int isPackageExistInner(String pkgName, Context context) {
		int ret = 0;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
			// Example: flags that contain FLAG_SYSTEM leave a nonzero value after masking, so ret
			// becomes 0; flags with neither bit mask to 0, so ret becomes 1.
			ret = (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0 ? 0
					: 1;
		} catch (PackageManager.NameNotFoundException e) {
			if (IMELog.isLoggable(Log.DEBUG)) {
				IMELog.d(false, TAG, pkgName + " not exist.");
			}
			ret = -1;
		} catch (Exception e) {
			Log.w(TAG, "In isPackageExistInner:", e);
			// Any other failure is treated like a missing package.
			ret = -1;
		}
		return ret;
	}

    public Drawable getDrawableById( int Id )
    {
		Drawable ret = null;
		if (mRes != null) {
			try {
				ret = mRes.getDrawable(Id);
			} catch (Exception e) {
				Log.w(TAG, "Drawable Id = " + Id + " error!");
			}
		}
		return ret;
    }

    public float getDimensionByName( String name )
    {
    	float ret = 0f;
    	if (mRes != null) {
    		try {
    			// getIdentifier returns 0 for an unknown name, getDimension then throws, and the
    			// catch leaves ret at 0f.
    			int dimenId = mRes.getIdentifier(name, RESSTR_DIMEN_TYPE, mPakName);
    			ret = mRes.getDimension(dimenId);
    		} catch (Exception e) {
    			Log.w(TAG, "dimen name = " + name + " error!");
    		}
    	}
        return ret;
    }

    public Drawable getDrawableByName( String name )
    {
        Drawable ret = null;

        if ( getDrawableIdByName(name) > 0 )
        {
            ret = mRes.getDrawable(getDrawableIdByName(name));
        } else {
            Log.w(TAG, "Drawable resource not found, name=" + name);
        }
        return ret;
    }

    public int getIdByName( String name )
    {
        // Callers must treat both -1 (no resources) and 0 (name unknown to getIdentifier) as not
        // found.
        return mRes == null ? -1 : mRes.getIdentifier(name, RESSTR_ID_TYPE, mPakName);
    }

    public XmlPullParser getLayoutXMLByName( String name )
    {
    	// An unknown name resolves to id 0, and the NotFoundException that getLayout throws for it
    	// reaches the caller; getStringByName behaves the same way.
    	return mRes == null ? null : mRes.getLayout(getLayoutIdByName(name));
    }

    public String getStringByName( String name )
    {
        return mRes == null ? null : mRes.getString(getStringIdByName(name));
    }

    public int getDrawableIdByName( String name )
    {
        return mRes == null ? -1 : mRes.getIdentifier(name, RESSTR_DRAWABLE_TYPE, mPakName);
    }

    public int getLayoutIdByName( String name )
    {
    	return mRes == null ? -1 : mRes.getIdentifier(name, RESSTR_LAYOUT_TYPE, mPakName);
    }

    public int getRawIdByName( String name )
    {
        return mRes == null ? -1 : mRes.getIdentifier(name, RESSTR_RAW_TYPE, mPakName);
    }

    public int getStringIdByName( String name )
    {
        return mRes == null ? -1 : mRes.getIdentifier(name, RESSTR_STRING_TYPE, mPakName);
    }
}
