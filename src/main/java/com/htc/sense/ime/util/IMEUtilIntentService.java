/*
 * Runs two kinds of background jobs on the IntentService worker thread, chosen by an int extra:
 * making the queried default IME the system default input method (and, on a first-time request,
 * also the spell checker), or checking whether the word bank notification should be shown. The
 * static request helpers validate their arguments, put the task type and extras on an explicit
 * intent, and call startService. onHandleIntent reads the same extras back and dispatches. An
 * intent without a known task type does nothing.
 */
package com.htc.sense.ime.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.provider.util.defaultIMUtil;
import com.htc.sense.ime.settings.WordBankSettings;

public class IMEUtilIntentService extends IntentService {

    /**
     * The name labels the single worker thread; IntentService handles queued intents there one at
     * a time and stops itself when the queue is empty.
     */
    public IMEUtilIntentService() {
        super("IMEUtilIntentService");
    }

    /**
     * Task codes carried in the TASK_TYPE extra; neither equals 0, the value read when the extra
     * is missing, so such intents are ignored.
     */
    private static final int    SET_DEFAULT_IME = 1;

    private static final int    CHECK_WORDBANK_NOTIFICATION = 2;


    /**
     * Extra keys shared by the static helpers that build the intent and by onHandleIntent that
     * reads it; both sides must use the same keys.
     */
    private static final String TASK_TYPE = "TASK_TYPE";
    private static final String SET_DEFAULT_IME_LOCALE = "SET_DEFAULT_IME_LOCALE";
    private static final String SET_DEFAULT_IME_LANGUAGE = "SET_DEFAULT_IME_LANGUAGE";
    private static final String SET_DEFAULT_IME_FIRST_TIME = "SET_DEFAULT_IME_FIRST_TIME";
    private static final String LOG_TAG = "IMEUtilIntentService";

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            int requestType = intent.getIntExtra(TASK_TYPE, 0);

            if (requestType == SET_DEFAULT_IME) {
                String locale = intent.getStringExtra(SET_DEFAULT_IME_LOCALE);
                String language = intent.getStringExtra(SET_DEFAULT_IME_LANGUAGE);
                boolean isFirstTime = intent.getBooleanExtra(SET_DEFAULT_IME_FIRST_TIME, false);

                // Both strings must be present, otherwise the request is dropped with only an
                // optional warning.
                if (null != locale && null != language) {
                    setDefaultIME(locale, language, isFirstTime);
                } else if (IMELog.isLoggable(3)) {
                    IMELog.w(false, LOG_TAG, "Invalid argument, locale=" +locale + ", language=" + language);
                }
            } else if (requestType == CHECK_WORDBANK_NOTIFICATION) {
                // Runs synchronously on the worker thread, so any intents queued behind it wait
                // until it returns.
                WordBankSettings.WordBankUtil.checkIfNeedToShowNotificationDirectly(getBaseContext());
            }
        }
    }

    /**
     * Runs on the caller's thread and sends nothing if any argument is null.
     */
    public static void requestSettingDefaultIME(Context context, String locale, String language, boolean isFirstTime) {
        if (context == null || locale == null || language == null) {
            if (IMELog.isLoggable(3)) {
                IMELog.w(false, LOG_TAG, "[requestSettingDefaultIME] Invalid argument, context=" + context + ", language=" + locale + ", locale=" + language);
            }
            return;
        }

        Intent intent = new Intent(context, IMEUtilIntentService.class);
        intent.putExtra(TASK_TYPE, SET_DEFAULT_IME);
        intent.putExtra(SET_DEFAULT_IME_LANGUAGE, locale);
        intent.putExtra(SET_DEFAULT_IME_LOCALE, language);
        intent.putExtra(SET_DEFAULT_IME_FIRST_TIME, isFirstTime);
        // startService returns at once; the work happens later, so the caller cannot assume the
        // IME is already set when this returns.
        context.startService(intent);
    }

    public static void checkWordBankNotification(Context context) {
        if (context == null) {
            if (IMELog.isLoggable(3)) {
                IMELog.w(false, LOG_TAG, "[checkWordBankNotification] Invalid argument, context=" + context);
            }
            return;
        }

        Intent intent = new Intent(context, IMEUtilIntentService.class);
        intent.putExtra(TASK_TYPE, CHECK_WORDBANK_NOTIFICATION);
        context.startService(intent);
    }

    /**
     * Queries the IME id, waits one second, sets the IME as default only if it is not already
     * default, and on a first-time request also stores the HTC spell checker component under
     * "selected_spell_checker" when the id contains the HTC package name.
     */
    private void setDefaultIME(String locale, String language, boolean isFirstTime) {
        try {
            Context ctx = getBaseContext();
            String imeID = defaultIMUtil.queryDefaultIMEId(ctx);
            String spellChecker = null;
            
            // Blocks the worker thread for one second, which also delays every intent queued after
            // this one.
            SystemClock.sleep(1000);
            
            if (IMELog.isLoggable(3)) {
                IMELog.i(false, LOG_TAG, "Prepare to set default, imeID="
                        + imeID);
            }
            
            if (!SIPUtils.isSpecificIMEDefault(ctx, imeID))
                SIPUtils.setDefaultIME(ctx, imeID, true);

            // Change spellChecker also
            if (isFirstTime) {
                // A null imeID would throw here; the exception lands in the catch below and is
                // only logged.
                if (imeID.contains(HTCIMMData.HTC_IME_PACKAGENAME)) {
                    if (IMELog.isLoggable(4)) {
                        IMELog.i(false, LOG_TAG, "Sense Input, also set as default spellChecker.");
                    }
                    // Short component form "package/.class": the leading dot makes the class name
                    // relative to the package before the slash.
                    spellChecker = HTCIMMData.HTC_IME_PACKAGENAME + "/.spellcheck.HTCSpellCheckerService";
                    HTCIMMData.SettingUtil.Secure.putString(ctx, ctx.getContentResolver(), "selected_spell_checker", spellChecker);
                }
            }
        }
        catch (Throwable e) {
            if (IMELog.isLoggable(3)) {
                IMELog.w(false, LOG_TAG, "Error occurred in setDefaultIME():" + e);
            }
        }
    }
}
