/*
 * Turns package broadcast actions into small integer codes and back, then applies the update. The
 * service's package loader is told of every recognised change, and on removal the stored input
 * settings are pruned. removeSetting walks every engine and input method known to the loader. When
 * none of a method's packages is still installed, it clears that method's bit in two stored
 * bitmasks, one for Latin languages and one for SIPs, then writes both masks back to shared
 * preferences.
 */
package com.htc.sense.ime.packageloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.R;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.util.APKResTool;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;

import java.util.ArrayList;

public class PackageUpdateTools
{
   private static final String TAG = "PackageUpdateTools";
   private static final int DEBUG = Log.DEBUG;

   /**
    * The ordinals of these constants are the integer action codes passed between getUpdateAction
    * and performPackageUpdate, so reordering them changes the codes.
    */
   enum packageUpdateAction
   {
      ADDED,
      REMOVED,
      REPLACED
   }

   /**
    * Returns 0 for added, 1 for removed, 2 for replaced (matched ignoring case) and -1 for
    * anything else; a null action throws.
    */
   public static int getUpdateAction(String action)
   {
      if(action.equals(Intent.ACTION_PACKAGE_ADDED)) {
         return packageUpdateAction.ADDED.ordinal();
      }
      else if(action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
         return packageUpdateAction.REMOVED.ordinal();
      }
      else if(action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)) {
         return packageUpdateAction.REPLACED.ordinal();
      }
      else {
         return -1;
      }
   }

   /**
    * Any code other than the three ordinals, including -1, leaves androidAction null, so nothing
    * happens; the same is true for a null service.
    */
   public static void performPackageUpdate(HTCIMEService service, int action, String packageName)
   {
      String androidAction = null;
      if(action == packageUpdateAction.ADDED.ordinal()) {
         androidAction = Intent.ACTION_PACKAGE_ADDED;
      }
      else if(action == packageUpdateAction.REMOVED.ordinal()) {
         androidAction = Intent.ACTION_PACKAGE_REMOVED;
      }
      else if(action == packageUpdateAction.REPLACED.ordinal()) {
         androidAction = Intent.ACTION_PACKAGE_REPLACED;
      }

      // remove language/input settings when package Uninstall
      if(androidAction != null && service != null)
      {
         IMEPackageLoader pkgLoader = service.getIMEPackageLoader();
         if(pkgLoader != null)
            pkgLoader.performPackageUpdate(service, androidAction, packageName);

         // Settings are pruned only for removals, and only after the loader has processed the
         // change.
         if(androidAction.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
            removeSetting(service, packageName);
         }
      }
   }

   /**
    * The stored masks are read once, changed in memory across all engines, and written back once
    * at the end, even if no bit changed.
    */
   static void removeSetting(Context context, String packageName)
   {
      if(IMELog.isLoggable(DEBUG)){
         IMELog.d(false, "PackageUpdateTools", "removeSetting...");
      }

      SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
      Resources res = context.getResources();
      if( sp != null && res != null )
      {
         int sips = (Integer) SPUtils.spGet(sp, res, R.string.spk_sips, "Latin");
         long latin_langs = (Long) SPUtils.spGet(sp, res, R.string.spk_labset, "English");

         // Takes the loader from the running service instance rather than from the given context.
         IMEPackageLoader pkgLoader = HTCIMEService.peekInstance().getIMEPackageLoader();
         SIPSwitcherMapInfo siMapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(context);
         ArrayList<String> engineList = pkgLoader.getSupportEngine();

         for(int e=0; e < engineList.size(); e++)
         {
            String engineId = engineList.get(e);
            try{
               ArrayList<String> immIdList = pkgLoader.getEngineSupportInputMethodKey(engineId, context);
               for(int i=0; i < immIdList.size(); i++)
               {
                  String immId = immIdList.get(i);
                  String[] pkgName = pkgLoader.getInputPackageName(context, engineId, immId);
                  if(pkgName != null)
                  {
                     boolean bUninstall = true;
                     // A method counts as uninstalled only when none of its listed packages
                     // exists; a single surviving package keeps its settings.
                     for(int j=0; j<pkgName.length; j++)
                     {
                        if(APKResTool.isPackageExist(pkgName[j], context))
                        {
                           bUninstall = false;
                           break;
                        }
                     }

                     if(bUninstall)
                     {
                        // get latin langs settings.
                        int imid = siMapInfo.getIMMID(0, immId);
                        // A negative id means the method has no slot in that map, so its bit is
                        // left alone; the first lookup feeds the Latin language mask and the
                        // second feeds the SIP mask.
                        if(imid >= 0) {
                           // Example: latin_langs 11 (binary 1011) with imid 1 becomes 11 & ~2 = 9
                           // (binary 1001).
                           latin_langs = latin_langs & ~(1L << imid);
                        }

                        // get sips settings.
                        imid = siMapInfo.getIMMID(1, immId);
                        if(imid >= 0) {
                           sips = sips & ~(1 << imid);
                        }
                     }
                  }
               }
            }catch(Exception ex){
               // A failure inside one engine skips the rest of that engine, but the loop moves on
               // to the next engine and the settings are still saved.
               Log.w(TAG, "Exception occurred in removeSetting(): " + ex, ex);
            }
         }

         if(IMELog.isLoggable(DEBUG)){
            IMELog.d(false, "PackageUpdateTools", "removeSetting cal end...latin_langs: " + latin_langs + " sips: " + sips);
         }

         // write settings to sp.
         SPUtils.spPut(sp, res, R.string.spk_sips, sips);
         // Both masks are written back; a mask that did not change is rewritten with its old
         // value.
         SPUtils.spPut(sp, res, R.string.spk_labset, latin_langs);

         if(IMELog.isLoggable(DEBUG)){
            IMELog.d(false, "PackageUpdateTools", "removeSetting to sp...");
         }
      }
   }
}
