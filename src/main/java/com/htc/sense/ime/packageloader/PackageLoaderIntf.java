/*
 * Contract for a package loader that reacts to package changes, reports its version and supported
 * methods, and maps an input method id to its package names and display name.
 */
package com.htc.sense.ime.packageloader;

import android.content.Context;

import java.util.ArrayList;

public interface PackageLoaderIntf
{
   public void onPackageUpdate(Context context, String action, String packageName);
   public String getVersion();
   public ArrayList<String> getSupportMethod(Context context);
   public String[] getInputPackageName(Context context, String immId);
   public String getMethodDisplayName(Context context, String immId);
}
