/*
 * Lists the language packs behind the enabled input methods as preferences and posts ongoing
 * notifications asking the user to download packs that are not yet present. The activity rebuilds
 * its list on start and whenever its package update receiver fires. A click opens the store page
 * or the system uninstall screen. When the activity is started from one of those notifications, it
 * opens the store page for that package, cancels the notification and records it as handled.
 * WordBankUtil keeps the notification state in shared preferences as "count,time|id,id,", plus a
 * separate pending list of newly added CIDs. checkStatus decides whether a round of notifications
 * is due, checkIfNeedToShowNotificationDirectly posts that round and stores its ids, and
 * updateStatus removes each id as it is handled, advancing the round counter once none are left.
 */
package com.htc.sense.ime.settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK.GenericPreference.OnGenericPreferenceClickListener;
import com.htc.sense.ime.NonAndroidSDK.GenericPreferenceWrapper;
import com.htc.sense.ime.R;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.util.IMEGenericPreferenceActivity;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.IMEUtilIntentService;
import com.htc.sense.ime.util.SIPUtils;

import java.util.ArrayList;

public class WordBankSettings extends IMEGenericPreferenceActivity {
    private static final String LOG_TAG = "WordBankSettings";   
    /**
     * Holds one preference per listed package, keyed by package name; updateList clears and
     * refills it.
     */
    private GenericPreferenceCategory mWodrBankList;
    private KeyboardSettingsODSwitchList.PackageUpdateReceiver mPackageUpdateReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extra carries the package name of the notification that was tapped; an id of -1
        // means none was supplied, so nothing is cancelled.
        if (intent != null && intent.hasExtra("FromNotification")) {
            SIPUtils.gotoPlayStorePage(this, intent.getStringExtra("FromNotification"));
            int notificationID = intent.getIntExtra("NotificationID", -1);
            if (notificationID >= 0) {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    nm.cancel(notificationID);
                    // Passing null for the new ids selects the removal mode of updateStatus, which
                    // drops this id and, if it was the last pending one, counts the round as done.
                    WordBankUtil.updateStatus(this, null, notificationID);
                }
            }
            finish();
        }

        addPreferencesFromResource(R.xml.settings_word_bank);
        mWodrBankList = (GenericPreferenceCategory) findPreferenceByKey(getString(R.string.settings_wordbank_list_key));
        // Rebuilds the list after a package changes, so the enabled or disabled summaries follow
        // installs and removals.
        mPackageUpdateReceiver = new KeyboardSettingsODSwitchList.PackageUpdateReceiver(this) {
            @Override
            public void handleAfterUpdate(Context context, String packageName) {
                updateList();
            }
        };
        mPackageUpdateReceiver.listenPackageUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so updates are only handled while the
        // activity is visible.
        if (mPackageUpdateReceiver != null) {
            mPackageUpdateReceiver.register();
        }
        updateList();
    }

    @Override
    protected void onStop() {
        if (mPackageUpdateReceiver != null) {
            mPackageUpdateReceiver.unregister();
        }
        super.onStop();
    }

    /**
     * getListedKbInfo fills listedPkgNames in step with the returned display names, so index i
     * refers to the same pack in both lists; notification ids are not needed here, so null is
     * passed.
     */
    final void updateList() {
        mWodrBankList.removeAll();
        ArrayList<String> listedPkgNames = new ArrayList<String>();
        ArrayList<String> listedDisplayNames = WordBankUtil.getListedKbInfo(this, WordBankUtil.genCidListFromSP(this), listedPkgNames, null);
        for (int i=0,n=listedPkgNames.size(); i<n; i++) {
            mWodrBankList.addGenericPreference(
                    genPreference(listedPkgNames.get(i), listedDisplayNames.get(i)));
        }
    }

    private GenericPreference genPreference(String pkgName, String displayName) {
        GenericPreference newone = new GenericPreference(this);
        newone.setKey(pkgName);
        newone.setTitle(displayName);     
        // A package that can be uninstalled is shown as enabled and offers removal; any other
        // package is shown as disabled and offers the store page.
        if (SIPUtils.canPackageUninstall(this, pkgName)) {
            newone.setOnGenericPreferenceClickListener(mUninstallListener);
            newone.setSummary(R.string.kb_settings_enabled);
        } else {
            newone.setOnGenericPreferenceClickListener(mDownloadListener);
            newone.setSummary(R.string.kb_settings_disabled);
        }
        return newone;
    }

    private OnGenericPreferenceClickListener mDownloadListener = new OnGenericPreferenceClickListener() {
        @Override
        public boolean onGenericPreferenceClick(GenericPreferenceWrapper gp) {
            // The preference key is the package name set in genPreference.
            SIPUtils.gotoPlayStorePage(getBaseContext(), gp.getKey());
            return true;
        }
    };

    private OnGenericPreferenceClickListener mUninstallListener = new OnGenericPreferenceClickListener() {
        @Override
        public boolean onGenericPreferenceClick(GenericPreferenceWrapper gp) {
            final String pkgName = gp.getKey();
            if (IMELog.isLoggable(3)) {
                IMELog.i(false, LOG_TAG, "Try to uninstall " + pkgName);
            }

            try {
                // ACTION_DELETE with a package: URI asks the system to uninstall that package; any
                // failure is only logged, and the click is still reported as handled.
                WordBankSettings.this.startActivity(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pkgName, null)));
            } catch (Exception e) {
                if (IMELog.isLoggable(3)) {
                    IMELog.w(false, LOG_TAG, "Error occurred in mUninstallListener.onGenericPreferenceClick():", "", e);
                }
            }
            return true;
        }
    };

    public static class WordBankUtil {  
        private static final String LOG_TAG = "WordBankUtil";
        private static final int DEBUG = 3;
        private static final String SP_WORDBANK_NEW_ADDED = "WORDBANK_NEW_ADDED";
        private static final String SP_WORDBANK_NOTIFICATION_STATUS = "WORDBANK_NOTIFICATION_STATUS";
        private static final String INTENT_EXTRA_FROM_NOTIFICATION = "FromNotification";
        private static final String INTENT_EXTRA_ID = "NotificationID";

        /**
         * Process-wide state: -1 means not yet decided, 0 means download is disabled (set by
         * isWordBankEnabled), 1 means rounds are active, and 2 means MAX_NOTIFY_COUNT has been
         * reached (both set by checkStatus).
         */
        private static int sNeedToShowNotification = -1;
        /**
         * Cached DEVICE_PROVISIONED value; -1 means not read yet, or the setting was missing, so
         * it is read again on the next call.
         */
        private static int sDeviceProvisioned = -1;

        /**
         * A round ends when every notification in it has been handled; no further rounds start
         * after three rounds.
         */
        private static final int MAX_NOTIFY_COUNT = 3;
        /**
         * 24 hours in milliseconds, the minimum gap between the end of one round and the start of
         * the next.
         */
        private static final int NOTIFY_PERIOD = 86400000;

        private WordBankUtil() {
        }

        /**
         * Does nothing once the flag is 0; otherwise it hands the check to the intent service, and
         * only when HTCIMMData.mLangSwitchDialogExecute is set.
         */
        public static void checkIfNeedToShowNotification(Context context) {
            if (sNeedToShowNotification == 0) {
                //do nothing
            } else {
                if (HTCIMMData.mLangSwitchDialogExecute) {
                    IMEUtilIntentService.checkWordBankNotification(context);
                }
            }
        }

        public static void checkIfNeedToShowNotificationDirectly(Context context) {
            // Nothing is posted before device setup is complete. Newly added CIDs are handled
            // first and regardless of the round state; a round then runs only while the flag is -1
            // or 1, so a flag of 2 stops it.
            if (isDeviceProvisioned(context)) {
                showNotificationForNewAdded(context);
                if (sNeedToShowNotification == -1 || sNeedToShowNotification == 1) {
                    if (checkStatus(context)) {

                        ArrayList<String> listedPkgNames = new ArrayList<String>();
                        ArrayList<Integer> listedNotificationIDs = new ArrayList<Integer>();
                        final ArrayList<String> listedDisplayNames = getListedKbInfo(
                                context, genCidListFromSP(context), listedPkgNames, listedNotificationIDs);
                        final StringBuilder newNotificationIDs = new StringBuilder();
                        for (int i=0,n=listedDisplayNames.size(); i<n; i++) {
                            final String pkgName = listedPkgNames.get(i);
                            // Only packs that are not installed, by the uninstall check, get a
                            // notification.
                            if (!SIPUtils.canPackageUninstall(context, pkgName)) {
                                final int notificationID = listedNotificationIDs.get(i);
                                showNotification(context, pkgName, listedDisplayNames.get(i), notificationID);
                                // Each id is written with a trailing comma, for example
                                // "10000,42,", so updateStatus can remove an entry by matching
                                // "id,".
                                newNotificationIDs.append(notificationID).append(',');
                            }
                        }

                        // An empty string means nothing was posted in this round. If no status
                        // exists yet, nothing is written; otherwise the pending id list is cleared
                        // and the header is kept.
                        updateStatus(context, newNotificationIDs.toString(), -1);
                    }
                }
            }
        }

        /**
         * Stores a pipe-separated CID list so that the next direct check posts notifications for
         * those CIDs once.
         */
        public static void recordNewAdded(SharedPreferences sp, String cidList) {
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.d(false, LOG_TAG, "[recordNewAdded] cidList=" + cidList);
            }
            sp.edit().putString(SP_WORDBANK_NEW_ADDED, cidList).apply();
        }

        /**
         * Clears the pending ids but keeps the count and time; nothing is written when no status
         * has been stored yet.
         */
        public static void resetNotificationID(Context context) {
            if (isWordBankEnabled(context)) {
                updateStatus(context, "", -1);
            }
        }

        public static boolean isGPdownloadEnabled(Context context) {
             boolean isEnabled = true;
             // Download is off if the feature is missing, if the Play Store app is absent, or if
             // the other market package is present; otherwise the user preference decides, with
             // true as the default.
             if (!context.getPackageManager().hasSystemFeature("com.htc.software.IHSense")
                 || !SIPUtils.isAppExist(context, "com.android.vending", false, false)
                 || SIPUtils.isAppExist(context, "com.htcmarket", true, false)) {
                 isEnabled = false;
             } else {
                 SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
                 isEnabled = sp.getBoolean(context.getString(R.string.keyboard_download_enable), true);
             }

             if (IMELog.isLoggable(DEBUG)) {
                 IMELog.d(false, LOG_TAG, "isGPdownloadEnabled=" + isEnabled);
             }

             return isEnabled;
        }

        public static boolean isWordBankEnabled(Context context) {
            boolean isEnabled = isGPdownloadEnabled(context);
        
            if (!isEnabled) {
                // Setting 0 makes checkIfNeedToShowNotification skip every later check in this
                // process.
                sNeedToShowNotification = 0;
            }
            return isEnabled;
        }

        public static boolean isDeviceProvisioned(Context context) {
            if (sDeviceProvisioned < 0) {
                // If the global setting is missing, -1 is returned, which keeps the cached value
                // below zero.
                sDeviceProvisioned = Settings.Global.getInt(context.getContentResolver(), 
                        Settings.Global.DEVICE_PROVISIONED, -1);
            }

            if (IMELog.isLoggable(2)) {
                IMELog.d(false, LOG_TAG, "isDeviceProvisioned(), deviceProvisioned=" + sDeviceProvisioned);
            }

            if (sDeviceProvisioned != 1) {
                return false;
            }
            return true;
        }

        private static void showNotificationForNewAdded(Context context) {
            SharedPreferences sp = SIPUtils.forceGetLatestSP(context);
            final String sp_value = sp.getString(SP_WORDBANK_NEW_ADDED, "");
            // These notifications are not added to the stored status, so they neither block nor
            // count toward a round.
            if (sp_value != null && sp_value.length() != 0) {
                if (IMELog.isLoggable(DEBUG)) {
                    IMELog.d(false, LOG_TAG, "[showNotificationForNewAdded] sp_value=" + sp_value);
                }
                ArrayList<String> listedPkgNames = new ArrayList<String>();
                ArrayList<Integer> listedNotificationIDs = new ArrayList<Integer>();
                final ArrayList<String> listedDisplayNames = getListedKbInfo(
                        context, sp_value, listedPkgNames, listedNotificationIDs);
                for (int i=0,n=listedDisplayNames.size(); i<n; i++) {
                    final String pkgName = listedPkgNames.get(i);
                    if (!SIPUtils.canPackageUninstall(context, pkgName)) {
                        showNotification(context, pkgName, listedDisplayNames.get(i), listedNotificationIDs.get(i));
                    }
                }
                // Cleared after posting so each recorded list produces notifications only once.
                sp.edit().putString(SP_WORDBANK_NEW_ADDED, "").apply();
            }
        }

        /**
         * Returns true when a new round should start. Example: the status "1,5000000|" at uptime
         * 90000000 gives 85000000 ms elapsed, which is under NOTIFY_PERIOD, so it returns false. A
         * missing key counts as the first time, and a status that cannot be parsed also returns
         * true.
         */
        private static boolean checkStatus(Context context) {

            SharedPreferences sp = SIPUtils.forceGetLatestSP(context);
            final boolean isFirstTime = !sp.contains(SP_WORDBANK_NOTIFICATION_STATUS);
            boolean isReadyToCheckWorkBankList = false;
            String sp_value = null;
            try {
                if (isFirstTime) {
                    isReadyToCheckWorkBankList = true;
                } else {
                    sp_value = sp.getString(SP_WORDBANK_NOTIFICATION_STATUS, "");
                    if (IMELog.isLoggable(DEBUG)) {
                        IMELog.d(false, LOG_TAG, "checkStatus sp_value=" + sp_value);
                    }
                    final String[] parts = sp_value.split("\\|");
                    final String[] part0 = parts[0].split(",");
                    int notifyCount = Integer.parseInt(part0[0]);
                    final long triggeredTime = Long.parseLong(part0[1]);

                    final long currentTime = SystemClock.uptimeMillis();
                    // Marks rounds as active while fewer than MAX_NOTIFY_COUNT have finished.
                    sNeedToShowNotification = 1;
                    if (notifyCount >= MAX_NOTIFY_COUNT) {
                        if (IMELog.isLoggable(DEBUG)) {
                            IMELog.d(false, LOG_TAG, "No need to check anymore");
                        }
                        // A flag of 2 makes checkIfNeedToShowNotificationDirectly skip rounds from
                        // now on.
                        sNeedToShowNotification = 2;
                    } else {
                        // Notifications from the current round are still pending, so no new round
                        // starts until all of them are handled.
                        if (parts.length > 1 && parts[1].length() != 0) {
                            if (IMELog.isLoggable(DEBUG)) {
                                IMELog.d(false, LOG_TAG, "Still some notification(s) exists=" + parts[1]);
                            }
                        } else {
                            if (currentTime - triggeredTime < NOTIFY_PERIOD) {
                                if (IMELog.isLoggable(DEBUG)) {
                                    IMELog.d(false, LOG_TAG,
                                            "It is not checking time yet, " + (triggeredTime+NOTIFY_PERIOD-currentTime) + "ms left");
                                }
                            } else {
                                isReadyToCheckWorkBankList = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (IMELog.isLoggable(4)) {
                    IMELog.w(false, LOG_TAG, "Error occurred in checkStatus():", "", e);
                }
                isReadyToCheckWorkBankList = true;
            }

            return isReadyToCheckWorkBankList;
        }

        /**
         * Works in two modes. With a non-null newNotificationIDs it replaces the id list, creating
         * the header "0,now" when none exists, so "" plus "42," becomes "0,T|42,". With a
         * non-negative removeNotificationID it removes "id,"; emptying the list raises the count
         * and resets the time, so "0,T|42," minus 42 becomes "1,T2|". Any other input writes the
         * status back unchanged.
         */
        static void updateStatus(Context context, String newNotificationIDs, int removeNotificationID) {
            String newStatus = null;
            SharedPreferences sp = SIPUtils.forceGetLatestSP(context);
            String sp_value = sp.getString(SP_WORDBANK_NOTIFICATION_STATUS, "");
            try {
                // String.split drops trailing empty strings, so "1,T|" yields one part; removal
                // therefore needs parts.length > 1.
                final String[] parts = sp_value.split("\\|");

                if (newNotificationIDs != null) {
                    if (parts[0].length() == 0) {
                        if (newNotificationIDs.length() == 0) { 
                            // With no header and nothing to record, the key stays absent, so
                            // checkStatus still treats the next call as the first time.
                            return;
                        } else {
                            parts[0] = "0," + SystemClock.uptimeMillis();
                        }
                    }     
                    newStatus = parts[0] + "|" + newNotificationIDs;
                } else if (removeNotificationID >= 0 && parts.length > 1) {
                    final String removeString = removeNotificationID+",";
                    if (parts[1].contains(removeString)) {
                        parts[1] = parts[1].replace(removeString, "");
                    }
                    // The last pending id is gone: the round is counted and its end time becomes
                    // the start of the next NOTIFY_PERIOD.
                    if (parts[1].length() == 0) {
                        final String[] part0 = parts[0].split(",");
                        int notifyCount = Integer.parseInt(part0[0]);
                        parts[0] = (notifyCount+1) + "," + SystemClock.uptimeMillis();
                    }
                    newStatus = parts[0] + "|" + parts[1];
                } else {
                    newStatus = sp_value;
                }

                if (IMELog.isLoggable(DEBUG)) {
                    IMELog.d(false, LOG_TAG, "updateStatus newStatus=" + newStatus
                            + ", newNotificationIDs="  + newNotificationIDs
                            +", removeNotificationID=" + removeNotificationID);
                }
                sp.edit().putString(SP_WORDBANK_NOTIFICATION_STATUS, newStatus).apply();
            } catch (Exception e) {
                if (IMELog.isLoggable(4)) {
                    IMELog.w(false, LOG_TAG, "Error occurred in updateStatus(), sp_value=" + sp_value, "", e);
                }
            }
        }

        /**
         * Splits the pipe-separated CIDs, folds every PinYin variant into "PinYin", and looks up
         * each CID's package list, display name and id. It keeps only package lists that contain
         * "basic" or "valueadd", and lists each main package once. The results are added only when
         * listedPkgNames is non-null. On an exception it returns whatever was collected so far.
         */
        static ArrayList<String> getListedKbInfo(Context context, final String cidList, ArrayList<String> listedPkgNames, ArrayList<Integer> listedNotificationIDs) {
            final ArrayList<String> listedDisplayNames = new ArrayList<>();
            SIPSwitcherMapInfo sipSwitcherMapInfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(context);
            try {
                final boolean appendPkgNames = listedPkgNames != null;
                final boolean appendNotificationID = listedNotificationIDs != null;
                if (IMELog.isLoggable(DEBUG)) {
                    IMELog.d(false, LOG_TAG, "getListedKbInfo cidList=" + cidList);
                }
                for (String cid : cidList.split("\\|")) {
                    if (cid.length() != 0) {
                        if (cid.contains("PinYin")) {
                            cid = "PinYin";
                        }
                        StringBuilder pkgName = new StringBuilder();
                        StringBuilder display = new StringBuilder();
                        final int immID = sipSwitcherMapInfo.getAllInfoByCID(cid, pkgName, display);
                        if (needToShow(pkgName.toString())) {
                            final String mainPkg = getFirstPackageName(pkgName.toString());
                            if (IMELog.isLoggable(DEBUG)) {
                                IMELog.d(false, LOG_TAG, "[getListedKbInfo] sip=" + cid + ", pkgName=" + mainPkg + ", settingDisplay=" + display + ", immID=" + immID);
                            }
                            // Skipping a package that is already listed removes duplicates when
                            // several CIDs map to the same pack.
                            if (listedPkgNames != null && !listedPkgNames.contains(mainPkg)) {
                                listedDisplayNames.add(getIntegratedDisplayName(display.toString(), mainPkg));
                                if (appendPkgNames) {
                                    listedPkgNames.add(mainPkg);
                                }
                                if (appendNotificationID) {
                                    listedNotificationIDs.add(getIntegratedNotificationID(mainPkg, immID));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (IMELog.isLoggable(4)) {
                    IMELog.w(false, LOG_TAG, "Error occurred in getListedKbInfo():", "", e);
                }
            }

            return listedDisplayNames;
        }

        private static boolean needToShow(final String pkgNameList) {
            return (pkgNameList.contains("basic") || pkgNameList.contains("valueadd"));
        }

        /**
         * Takes the text before the first '-'; for example, "a-b" gives "a". Null or empty input
         * gives "".
         */
        private static String getFirstPackageName(final String pkgInfo) {
            return (pkgInfo != null && pkgInfo.length() != 0) ? pkgInfo.split("-")[0] : "";
        }

        /**
         * Three packs get one fixed display name in place of the name of whichever CID reached
         * them first.
         */
        private static String getIntegratedDisplayName(String displayName, final String packageName) {
            if ("com.htc.sense.ime.langpack.tchi".equals(packageName)) {
                displayName = "\u4e2d\u6587";
            } else if ("com.htc.sense.ime.langpack.mindic".equals(packageName)) {
                displayName = "Indic";
            } else if ("com.htc.sense.ime.langpack.mvie".equals(packageName)) {
                displayName = "Viet";
            }
            return displayName;
        } 

        /**
         * Gives these three packs fixed ids 10000 to 10002, so a pack shared by several CIDs
         * always uses one notification.
         */
        private static int getIntegratedNotificationID(final String packageName, int notificationID) {
            if ("com.htc.sense.ime.langpack.tchi".equals(packageName)) {
                notificationID = 10000;
            } else if ("com.htc.sense.ime.langpack.mindic".equals(packageName)) {
                notificationID = 10001;
            } else if ("com.htc.sense.ime.langpack.mvie".equals(packageName)) {
                notificationID = 10002;
            }
            return notificationID;
        }

        /**
         * Replaces the "Latin|" and "Indic|" placeholders with the stored extra CID lists,
         * inserted as stored. For example, "Latin|PinYin|" with the extra "English|French|"
         * becomes "English|French|PinYin|".
         */
        static String genCidListFromSP(Context context) {
            SharedPreferences sp = SIPUtils.forceGetLatestSP(context);
            String cidList = sp.getString(context.getString(R.string.input_method_cid_list), "");
            if (cidList.contains("Latin")) {
                cidList = cidList.replace("Latin|", sp.getString(context.getString(R.string.input_method_extra_latin), ""));
            }
            if (cidList.contains("Indic")) {
                cidList = cidList.replace("Indic|", sp.getString(context.getString(R.string.input_method_extra_cid_indic), ""));
            }
            return cidList;
        }

        private static void showNotification(Context context, final String pkgName, final String displayName, final int notificationID) {
            // Each intent gets a unique action based on the current time, so PendingIntents
            // created with request code 0 and FLAG_UPDATE_CURRENT do not overwrite each other's
            // extras.
            Intent intent = new Intent(Long.toString(System.currentTimeMillis()));
            intent.setClassName(context, WordBankSettings.class.getName());
            intent.putExtra(INTENT_EXTRA_FROM_NOTIFICATION, pkgName);
            intent.putExtra(INTENT_EXTRA_ID, notificationID);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.BigTextStyle style = new Notification.BigTextStyle();
            style.bigText(context.getString(R.string.ime_wordbank_dl_please));
            Notification notification = new Notification.Builder(context)
                .setContentTitle(displayName + " " + context.getString(R.string.ime_wordbank_dl_title))
                .setContentText(context.getString(R.string.ime_wordbank_dl_please))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.kb_notification)
                .setStyle(style)
                .build();
            // The notification cannot be cleared by the user; it goes away when the activity
            // cancels it after being launched from it.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // Posting with an id that is already shown replaces that notification.
                nm.notify(notificationID, notification);
            }

            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, LOG_TAG, "showNotification packageName=" + pkgName + ", id=" + notificationID);
            }
        }
    }

}
