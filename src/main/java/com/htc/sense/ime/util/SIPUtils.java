/*
 * Static helpers shared across the input method. They map locales, SIP ids and characters to the
 * numbers the keyboard code uses, cache and migrate the default preferences file, read display
 * size and font metrics, and query or change which input methods the system lists as enabled and
 * default. Many methods read or write HTCIMMData globals such as orientation, language and sound
 * level, so their results depend on that state being current when they run. Preferences, font
 * sizes and scales are cached in static fields and reused until they are cleared or flagged for
 * reload. The input-method helpers resolve a component id through getIMEid, then read and write
 * the secure settings holding the enabled list and the default.
 */
package com.htc.sense.ime.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.HTCIMMData.SettingUtil;
import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SIPUtils {

    private static final String TAG = "SIPUtils";
    /**
     * Separator between ids in the ENABLED_INPUT_METHODS setting value.
     */
    private static final String IME_DELIMITER = ":";
    /**
     * Substring matched against service class names and setting values to spot the voice input
     * method.
     */
    private static final String VOICE_INPUT_PATTERN = "voicesearch";

    private static final int DEBUG = android.util.Log.VERBOSE;

    /**
     * Cached candidate-list font sizes in pixels; 0 means not yet loaded, which makes
     * getWCLFontSize read the resources again.
     */
    private static float sFONT_SIZE_WESTERN = 0F;
    private static float sFONT_SIZE_CH = 0F;
    /**
     * Lazily read resource scales; 0 marks them unread, and once read they are kept for the life
     * of the process.
     */
    private static float mFontScale = 0F;
    private static float mLengthScale = 0F;
    /**
     * Set once sense55DataMigration has run, so the file check happens at most once per process.
     */
    private static boolean mSense55DataMigrationChecked = false;
    /**
     * Preferences object handed out by getDefaultSharedPreferences; clearSPCache drops it and
     * forceGetLatestSP replaces it.
     */
    private static SharedPreferences sSPCache = null;

    /**
     * Plays only when the global sound level passes the check below and an audio service is
     * supplied; a null service is skipped silently.
     */
    public static void playSoundEffect(AudioService audioService, int SoundEffectID)
    {
        if (0 != HTCIMMData.mSoundLevel || HTCIMMData.mSoundLevel >= AudioService.SOUND_EFFECT_VOLUME_LIST.length)
        {
            if (null != audioService) {
                audioService.playSoundEffect(SoundEffectID);
            }
        }
    }

    /**
     * Maps the locale's language code to the internal language number, e.g. "nb" gives 10 and "pl"
     * gives 13. The numbers do not follow the order of the codes (pt gives 5, ru gives 6), and
     * fr_ca shares 1 with fr.
     */
    public static int htcIMELocaleTranslator(Locale locale) {
        int localeLangType = 0;
        String localeLanguage = locale.getLanguage();

        if ("en".equals(localeLanguage)) {
            localeLangType = 0;
        } else if ("fr".equals(localeLanguage)) {
            localeLangType = 1;
        } else if ("de".equals(localeLanguage)) {
            localeLangType = 2;
        } else if ("it".equals(localeLanguage)) {
            localeLangType = 3;
        } else if ("es".equals(localeLanguage)) {
            localeLangType = 4;
        } else if ("ru".equals(localeLanguage)) {
            localeLangType = 6;
        } else if ("cs".equals(localeLanguage)) {
            localeLangType = 7;
        } else if ("da".equals(localeLanguage)) {
            localeLangType = 8;
        } else if ("sv".equals(localeLanguage)) {
            localeLangType = 9;
        } else if ("nb".equals(localeLanguage)) {
            localeLangType = 10;
        } else if ("nl".equals(localeLanguage)) {
            localeLangType = 11;
        } else if ("pl".equals(localeLanguage)) {
            localeLangType = 13;
        } else if ("pt".equals(localeLanguage)) {
            localeLangType = 5;
        } else if ("el".equals(localeLanguage)) {
            localeLangType = 17;
        } else if ("ar".equals(localeLanguage)) {
            localeLangType = 14;
        } else if ("fi".equals(localeLanguage)) {
            localeLangType = 12;
        } else if ("tr".equals(localeLanguage)) {
            localeLangType = 15;
        } else if ("ro".equals(localeLanguage)) {
            localeLangType = 16;
        } else if ("hu".equals(localeLanguage)) {
            localeLangType = 18;
        } else if ("sk".equals(localeLanguage)) {
            localeLangType = 19;
        } else if ("fr_ca".equals(localeLanguage)) {
            localeLangType = 1;
        } else if ("hr".equals(localeLanguage)) {
            localeLangType = 23;
        } else if ("sl".equals(localeLanguage)) {
            localeLangType = 21;
        } else if ("sr".equals(localeLanguage)) {
            localeLangType = 22;
        } else if ("bg".equals(localeLanguage)) {
            localeLangType = 24;
        } else if ("et".equals(localeLanguage)) {
            localeLangType = 25;
        } else if ("lv".equals(localeLanguage)) {
            localeLangType = 26;
        } else if ("lt".equals(localeLanguage)) {
            localeLangType = 27;
        } else if ("id".equals(localeLanguage)) {
            localeLangType = 28;
        } else if ("ms".equals(localeLanguage)) {
            localeLangType = 29;
        } else if ("kk".equals(localeLanguage)) {
            localeLangType = 30;
        } else if ("uk".equals(localeLanguage)) {
            localeLangType = 31;
        } else if ("iw".equals(localeLanguage)) {
            localeLangType = 32;
        } else {
            // Any unlisted code, e.g. "ja", logs a warning and returns 0, the same number as
            // English.
            Log.w(TAG, "error locale, failed to translate, use default locale - English, localeLanguage-" + localeLanguage);
        }
        return localeLangType;
    }

    /**
     * A language counts as supported when the switcher map gives a display string for it at index
     * 0 that is not empty.
     */
    public static boolean isLanguageSupport(Context context, int language) {
        final SIPSwitcherMapInfo entity = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(context);
        return !"".equalsIgnoreCase(entity.getDisplay(0, language));
    }

    /**
     * Returns 1 when the configuration's country is CN in any letter case, else 0;
     * updateCIMEDefaultLanguage uses it as the default when nothing is stored.
     */
    public static int getCIMEDefaultLanguage(Context context) {
        if (context.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("CN")) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Chooses 0 for TW or HK and 1 for every other country, null included, then writes it only
     * when the stored value is 0 or 1, so other stored values are left alone. Example: stored 1
     * with country "hk" writes 0; stored 2 writes nothing. The modified level is raised to 1
     * either way.
     */
    public static void updateCIMEDefaultLanguage(Context context, String country) {
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
        if (sp != null){
            Resources res = context.getResources();
            int cime_lang = (Integer) SPUtils.spGet(sp,res, R.string.sp_key_CIME_language_support, getCIMEDefaultLanguage(context));
            int cime_lang_id = 1;
            if ("TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country)) {
                cime_lang_id = 0;
            }

            if (cime_lang == 0 || 1 == cime_lang) {

                SPUtils.spPut(sp, res,R.string.sp_key_CIME_language_support, cime_lang_id);
            }
            commitModifiedLevel(sp, 1);
        }
    }

    /**
     * Converts half-width code points to full-width ones. Space 0x20 becomes the ideographic space
     * 0x3000, and 0x21 to 0xFF are shifted up by 0xFEE0, so '!' 0x21 becomes 0xFF01 and 'A' 0x41
     * becomes 0xFF21. Values below 0x20 or above 0xFF pass through unchanged.
     */
    public static int halfToFullWidthChar(int ch) {
        if(IMELog.isLoggable(android.util.Log.VERBOSE))
            IMELog.i(TAG, "halfToFullWidthChar() : input = "+Integer.toHexString(ch));
        if(ch == 0x20) {
            ch = 0x3000;
        } else if(ch > 0x20 && ch <= 0xff) {
            ch = ch - 0x20 + 0xff00;
        }
        if(IMELog.isLoggable(android.util.Log.VERBOSE))
            IMELog.i(TAG, "halfToFullWidthChar() : output = "+Integer.toHexString(ch));
        return ch;
    }

    /**
     * Returns a context for the named package, first asking for one that includes its code. A
     * SecurityException leads to a second try without that flag; any other failure, or a failed
     * retry, falls back to the context passed in. A null package name also returns the input
     * unchanged.
     */
    public static Context prepareContext(Context context, String packageName) {
        if (null != packageName) {
            Context ctx;
            try {
                ctx = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE);
            } catch (Exception e) {
                if (e instanceof SecurityException) {
                    try {
                        ctx = context.createPackageContext(packageName, 0);
                    } catch (Exception e1) {
                        Log.w(TAG, "In prepareContext():", e);
                        ctx = null;
                    }
                } else {
                    Log.w(TAG, "In prepareContext() 2:", e);
                    ctx = null;
                }
            }

            if (null != ctx) {
                context = ctx;
            }
        }
        return context;
    }

    /**
     * Moves the older preferences file in this app's shared_prefs directory to the file name
     * getDefaultSharedPreferences opens, so existing settings carry over to the current name.
     */
    public static void sense55DataMigration(Context context) {
        if (!mSense55DataMigrationChecked) {
            if(IMELog.isLoggable(android.util.Log.DEBUG)) {
                IMELog.d(false, TAG, "Migration check.");
            }
            String dataDir = context.getApplicationInfo().dataDir;
            String path = dataDir + "/shared_prefs";
            String oldName = "com.htc.android.htcime_preferences.xml";
            File oldFile = new File(path, oldName);

            if(oldFile.exists()) {
                // The .xml extension is added because the platform stores each preferences file
                // under its name plus .xml.
                File apkNewName = new File(path, getDefaultSharedPreferencesName(context) + ".xml");
                oldFile.renameTo(apkNewName);
                if(IMELog.isLoggable(android.util.Log.DEBUG)) {
                    IMELog.d(false, TAG, "Migration finished.");
                }
            }
            // Set whether or not a file was moved, so later calls in the same process skip the
            // disk check.
            mSense55DataMigrationChecked = true;
        }
    }
    public static void clearSPCache() {
        sSPCache = null;
    }

    /**
     * Always asks the context again and replaces the cache. With MODE_MULTI_PROCESS the platform
     * checks the file on disk for changes made by another process when this lookup happens.
     */
    public static SharedPreferences forceGetLatestSP(Context context) {
        sSPCache = context.getSharedPreferences(getDefaultSharedPreferencesName(context), getDefaultSharedPreferencesMode());
        return sSPCache;
    }

    /**
     * Returns the cached object, creating it on first use or after clearSPCache. Later calls skip
     * the framework lookup, so they do not trigger the multi-process reload that forceGetLatestSP
     * does.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        if (sSPCache == null){
            sSPCache = context.getSharedPreferences(getDefaultSharedPreferencesName(context), getDefaultSharedPreferencesMode());
        }
        return sSPCache;
    }
    /**
     * Package name plus "_preferences", the same name sense55DataMigration renames into.
     */
    private static String getDefaultSharedPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    private static int getDefaultSharedPreferencesMode() {
        return Context.MODE_MULTI_PROCESS;
    }

    /**
     * Keeps "MODIFIED" from going down: it is written only when level is positive and above the
     * stored value, which counts as 0 when absent. Example: stored 2 with level 1 writes nothing;
     * stored 1 with level 3 writes 3. apply() writes to disk asynchronously.
     */
    static void commitModifiedLevel(SharedPreferences sp, int level) {
        if (level > 0 && level > sp.getInt("MODIFIED", 0)) {
            sp.edit().putInt("MODIFIED", level).apply();
        }
    }

    public static boolean isHKBuild(){
        // True only when the global SKU id equals 70.
        return 70 == HTCIMMData.sSKUid;
    }

    public static boolean isCJKCharacter(char c) {
        // Tests by Unicode block, so whole blocks count, not just ideographs: kana, Hangul,
        // Bopomofo, full-width forms and General Punctuation all return true.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);

        return ( block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                || block == Character.UnicodeBlock.BOPOMOFO
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES
                || block == Character.UnicodeBlock.HANGUL_JAMO
                || block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO);
    }

    //Get current display size
    public static int getDisplaySize(Context context, boolean isWidth){
        // getSize reports the area available to apps, which can leave out system decorations;
        // getRealSize below reports the whole screen.
        Point outSize = new Point(); 
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(outSize); // keypad display size

        return (isWidth == true) ? outSize.x : outSize.y;
    }

    //Get real display size
    public static int getRealDisplaySize(Context context, boolean isWidth){
        // On devices with a navigation bar this can be larger than what getDisplaySize returns for
        // the same side.
        Point realOutSize = new Point(); 
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(realOutSize); // real screen size, include navi bar.

        return (isWidth == true) ? realOutSize.x : realOutSize.y;
    }

    //Get current display size
    public static void getDisplaySize(Context context){
        // Writes the size into the HTCIMMData globals, ordering the two sides by the orientation
        // already recorded there rather than by the raw values. With mOrientation landscape and a
        // raw 1080 by 1920, width becomes 1920 and height 1080. mOrientation therefore has to be
        // updated before this runs.
        Point outSize = new Point(); 
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(outSize);

        if(HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            HTCIMMData.mDisplayWidth = Math.max(outSize.x, outSize.y);
            HTCIMMData.mDisplayHeight = Math.min(outSize.x, outSize.y);
        } else {
            HTCIMMData.mDisplayWidth = Math.min(outSize.x, outSize.y);
            HTCIMMData.mDisplayHeight = Math.max(outSize.x, outSize.y);
        }

        if(IMELog.isLoggable(android.util.Log.DEBUG)) {
            IMELog.i(false, TAG, "[getDisplaySize] orientation=" + HTCIMMData.mOrientation + ", display x=" + outSize.x +", display y=" + outSize.y);
        }
    }

    /**
     * Unboxes elements in iteration order; an empty list gives an empty array, and a null element
     * throws NullPointerException.
     */
    public static boolean[] toPrimitiveArray(final List<Boolean> booleanList) {
        final boolean[] primitives = new boolean[booleanList.size()];
        int index = 0;
        for (Boolean object : booleanList) {
            primitives[index++] = object;
        }
        return primitives;
    }

    /**
     * Handles a value that may have been stored as an int. getLong throws ClassCastException for
     * an Integer entry, so the int is read instead and written back as a long, which lets later
     * calls take the first path. Example: stored Integer 5 returns 5 and stores Long 5. Here def
     * is cast to int, so a default outside the int range is truncated. A value of some other type
     * makes getInt throw as well, and that exception reaches the caller.
     */
    public static long getSPLongOrInt(SharedPreferences sp, String key, long def) {
        long result = def;
        try {
            result = sp.getLong(key, def);
        } catch (Exception e) {
            result = sp.getInt(key, (int) def);
            sp.edit().putLong(key,result).apply();
        }
        return result;
    }

    /**
     * Redirects SIP ids only when the previous SIP flag is set. In that case an id listed for the
     * current orientation is replaced, and every replacement is one that isSymbolSIP accepts for
     * that orientation: landscape 1, 8 and 14; portrait 27, 3, 20, 19 and 26. Examples: landscape
     * 5 gives 8, and portrait 10 gives 19. Unlisted ids, and all ids when the flag is clear, come
     * back unchanged.
     */
    public static int PortLandSIPIdMap(int cur_sip_id){
        int return_id = cur_sip_id;
        if(IMELog.isLoggable(android.util.Log.VERBOSE))
            IMELog.i(TAG, "PortLandSIPIdMap: cur_sip_id: "+cur_sip_id);
        if(HTCIMMData.mPreviousSIPSYM) {
            if(HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                switch(cur_sip_id) {
                    case 0:
                        return_id = 1;
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                        return_id = 8;
                        break;
                    case 13:
                        return_id = 14;
                        break;

                    default:
                        break;
                }
            }
            else {
                switch(cur_sip_id) {
                    case 1:
                        return_id = 27;
                        break;
                    case 2:
                        return_id = 3;
                        break;
                    case 7:
                    case 9:
                    case 11:
                    case 13:
                    case 15:
                    case 17:
                        return_id = 20;
                        break;
                    case 8:
                    case 10:
                    case 12:
                        return_id = 19;
                        break;
                    case 25:
                        return_id = 26;
                        break;
                    default:
                        break;
                }
            }
        }
        if(IMELog.isLoggable(android.util.Log.VERBOSE))
            IMELog.i(TAG, "HTCIMMData.mOrientation: "+HTCIMMData.mOrientation+" return_id: "+return_id);
        return return_id;
    }

    /**
     * Symbol ids differ by orientation. Any value other than landscape is checked against the
     * portrait list, so sipID 3 is a symbol SIP in portrait but not in landscape.
     */
    public static boolean isSymbolSIP(int sipID, int orientation){
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch(sipID) {
                case 1:
                case 8:
                case 14:
                    return true;
                default:
                    break;
            }
        } else {
            switch(sipID) {
                case 3:
                case 18:
                case 19:
                case 20:
                case 26:
                case 27:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }


    /**
     * Picks a split-layout number from orientation and row count, where -1 is treated as 1
     * (portrait). Languages 14, 36 and 37 get 1 with a single row and 4 otherwise. Other languages
     * get the orientation itself, or the orientation plus 3. A set mMMRFromM flag counts as the
     * multi-row case even with one row. Example: landscape 2, two rows, language 0 gives 5.
     */
    public static int getQwertySplitSetType(HTCIMEService service,int orientation){
        int qwertySplitSetType = 1;

        if(orientation == -1){
            orientation = 1;
        }
        boolean isFarEastLang = HTCIMMData.mLanguage == 14 || HTCIMMData.mLanguage == 36 || HTCIMMData.mLanguage == 37;
        int curSIPRowCount = service.getSIPSwitcher().getSIPCount();

        if(!(curSIPRowCount > 1 || HTCIMMData.mMMRFromM)){
            qwertySplitSetType = (isFarEastLang ? 1 : orientation);
        } else {
            qwertySplitSetType = (isFarEastLang ? 4 : orientation + 3);
        }

        return qwertySplitSetType;
    }

    /**
     * Switches the system input method to id on a pool thread, so the caller does not wait on
     * these calls. Before switching, it resets the switcher's MMR state and writes -1 to the
     * "htcime.input.lang" system setting. setInputMethod needs the window token of the running
     * service's input window. Any exception along the way is only logged, and the switch does not
     * happen.
     */
    public static void doChangeIM(final String id){
        (new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
                try {
                    HTCIMEService service = HTCIMEService.peekInstance();
                    service.getSIPSwitcher().resetMMRParam();
                    SettingUtil.System.putInt(service,service.getContentResolver(), "htcime.input.lang", -1);
                    IBinder token = service.getWindow().getWindow().getAttributes().token;
                    InputMethodManager inputMethodmanager = (InputMethodManager)service.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodmanager.setInputMethod(token,id);

                } catch (Exception e) {
                    if(IMELog.isLoggable(Log.INFO))
                        IMELog.w(false,TAG, "Error occurred in doChangeIM():", "", e);
                }
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces SIP id 1 with 2 for languages 33, 36, 37 and 38; every other id or language comes
     * back unchanged.
     */
    public static int tempConvertNo12KeySIP(int cur_SIP_ID){
        int return_id = cur_SIP_ID;
        if ((cur_SIP_ID == 1 && (HTCIMMData.mLanguage == 36
                || HTCIMMData.mLanguage == 33
                || HTCIMMData.mLanguage == 37
                || HTCIMMData.mLanguage == 38)))
            return_id = 2;
        return return_id;
    }

    /**
     * Reloads both cached sizes when either is still 0 or HTCIMMData flags a font change, then
     * clears that flag. With the CMCC feature flag, both sizes come from the same dimension. The
     * Chinese or western size is picked by the current IM and multiplied by the candidate font
     * scale, so a Chinese size of 20px with scale 1.2 returns 24px.
     */
    public static float getWCLFontSize(Context context){
        Resources resources = context.getResources();
        if (sFONT_SIZE_CH == 0F || sFONT_SIZE_WESTERN == 0F || HTCIMMData.mNeedUpdateFontScale) {
            sFONT_SIZE_WESTERN = HTCIMMData.sFeature_CMCC_Request ? resources.getDimension(R.dimen.WCL_FONT_SIZE_JB_dp) : resources.getDimension(R.dimen.WCL_FONT_SIZE_WESTERN_ILD_dp);
            sFONT_SIZE_CH = HTCIMMData.sFeature_CMCC_Request ? resources.getDimension(R.dimen.WCL_FONT_SIZE_JB_dp) : resources.getDimension(R.dimen.WCL_FONT_SIZE_CH_ILD_dp);
            HTCIMMData.mNeedUpdateFontScale = false;
        }
        return (( (HTCIMMData.isChineseIM()) ? sFONT_SIZE_CH : sFONT_SIZE_WESTERN) * getFontScale(resources));
    }

    public static float getFontScale(Resources resources)
    {
        // Read on the first call and then reused. The font-change flag does not refresh it, and a
        // resource value of 0 leads to a fresh read on every call.
        if (mFontScale == 0F) {
            mFontScale = resources.getDimension(R.dimen.config_candidateFont_scale);
        }
        return mFontScale;
    }
    public static float getLengthScale(Resources resources)
    {
        // Same lazy caching as getFontScale, applied to the candidate length scale.
        if (mLengthScale == 0F) {
            mLengthScale = resources.getDimension(R.dimen.config_candidateLength_scale);
        }
        return mLengthScale;
    }

    /**
     * Rounds half up by adding 0.5 and truncating, so 2.5f gives 3 and 2.49f gives 2. For negative
     * input the cast truncates toward zero, so -1.2f gives 0.
     */
    public static int round(float v){
        return (int)(v + 0.5f);
    }

    /**
     * Writes each entry as "[key => value], " inside braces and leaves a trailing separator, e.g.
     * "{[a => 1], }". A null bundle gives "{null}" and an empty one gives "{}".
     */
    public static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if(bundle == null) sb.append("null");
        else {
            for (String key : bundle.keySet()) {
                sb.append("[" + key + " => " + bundle.get(key) + "], ");
            }
        }
        return sb.append("}").toString();
    }

    //check if an app exist
    public static boolean isAppExist(Context context, String pkgName, boolean isAnyPackage, boolean isSystemPackage) {
        boolean exist = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
            boolean enabled = info.enabled;
            boolean isSystem = isSystemPackage(context, pkgName);
            if(IMELog.isLoggable(android.util.Log.VERBOSE)) {
                IMELog.i(false, TAG, "isAppExist(), pkgName="+pkgName+", app_enabled="+enabled);
            }
            // Three modes. With isAnyPackage the result is the enabled flag; otherwise, with
            // isSystemPackage, it is the system flag; otherwise any installed package counts. A
            // disabled system app gives false, true and true across the three modes. A missing
            // package or any other failure leaves false.
            exist = isAnyPackage ? enabled : (isSystemPackage ? isSystem : true);
        } catch (PackageManager.NameNotFoundException e) {
            if(IMELog.isLoggable(android.util.Log.VERBOSE)) {
                IMELog.w(false, TAG, pkgName + " not exist!!");
            }
        } catch (Exception e) {
            if(IMELog.isLoggable(android.util.Log.DEBUG)) {
                IMELog.w(false, TAG, "Error occurred in isAppExist()", "", e);
            }
        }
        return exist;
    }
    
    //whether an app is a system app
    private static boolean isSystemPackage(Context context, String pkgName) {
        // True when FLAG_SYSTEM is set, which updated system apps also carry; a missing package
        // gives false. Only NameNotFoundException is caught here, so other failures reach the
        // caller.
        boolean isSystem = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
            isSystem=(info.flags&ApplicationInfo.FLAG_SYSTEM)!=0 ? true : false;
            if(IMELog.isLoggable(android.util.Log.VERBOSE)) {
                IMELog.i(false, TAG, "isSystemPackage(), pkgName="+pkgName+", ret="+isSystem);
            }
        } catch (PackageManager.NameNotFoundException e) {
            if(IMELog.isLoggable(android.util.Log.VERBOSE)) {
                IMELog.w(false, TAG, pkgName + " not exist!!");
            }
        }
        return isSystem;
    }

    //whether an app can be uninstalled
    public static boolean canPackageUninstall(Context context, String pkgName) {
        // A package that cannot be found reports false, the same as a preinstalled system app that
        // has not been updated.
        boolean canUninstall = false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
            int appFlag = info.flags;
            if (((appFlag & ApplicationInfo.FLAG_SYSTEM)==0) ||
                    ((appFlag & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!=0)) {
                canUninstall = true; // non-system or upgraded system app can be uninstalled
            } else {
                canUninstall = false; // pure system app cannot be uninstalled
            }
        } catch (PackageManager.NameNotFoundException e) {
            if(IMELog.isLoggable(android.util.Log.VERBOSE)) {
                IMELog.w(false, TAG, "canPackageUninstall(), " + pkgName + " not exist!!");
            }
        }
        return canUninstall;
    }

    // Go to the Google Play store page of a package
    public static void gotoPlayStorePage(Context context, String pkgName) {
        // Null or empty input is logged and nothing is launched.
        if(context == null || pkgName == null || pkgName.length() == 0) {
            if(IMELog.isLoggable(Log.INFO))
                IMELog.w(false, TAG, "Invalid argument, pkgName="+pkgName+", context="+context);
            return;
        }

        if(IMELog.isLoggable(android.util.Log.DEBUG))
            IMELog.i(false, TAG, "Go to Play Store page, pkgName="+pkgName);

        try {
            // The market: link opens a store app. If no activity handles it, the web page is
            // opened instead. FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is
            // not an Activity.
            context.startActivity((new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+pkgName)))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity((new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+pkgName)))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     *
     * @param keyword the package name, or part of the service name, of the IME
     * @return whole imeId (pkgname/servicename) if exist, otherwise null
     */
    private static String getIMEid(Context context, boolean matchPkgNameOnly, String keyword){
        // Returns the first match in the order the package manager lists input-method services.
        // With matchPkgNameOnly the keyword must equal the package name; otherwise it only has to
        // occur in the service class name. Any exception during the lookup is logged and gives
        // null.
        if(context != null && keyword != null){
            try {
                //get all IME
                PackageManager pkgm=context.getPackageManager();
                List<ResolveInfo> list =pkgm.queryIntentServices(new Intent(android.view.inputmethod.InputMethod.SERVICE_INTERFACE), 
                        32896);
                for(ResolveInfo info : list){
                    if(info != null && info.serviceInfo != null){
                        ServiceInfo service = info.serviceInfo;
                        final boolean match = matchPkgNameOnly ? service.packageName.equals(keyword) :
                            service.name.contains(keyword);
                        if(match){
                            // Builds the component id. When the class name contains the package
                            // name, everything up to the end of that match is dropped, giving the
                            // short form: package a.b with class a.b.Ime gives "a.b/.Ime". A class
                            // outside the package, such as c.Ime, gives "a.b/c.Ime".
                            int firstIndex = service.name.indexOf(service.packageName);
                            if(firstIndex < 0){
                                return service.packageName + '/' + service.name;
                            }
                            else{
                                return service.packageName + '/' + service.name.substring(firstIndex + service.packageName.length() );
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if(IMELog.isLoggable(Log.INFO))
                    IMELog.w(false,TAG, "Error occurred in getIMEid()", "", e);
            }
        }
        return null;
    }

    public static void setDefaultIME(Context context, String defaultIME, boolean enable) {

        if(defaultIME == null || "".equals(defaultIME)) return;

        // defaultIME must contain '/', since the package name is cut from the part before it.
        String shortImePackageName = defaultIME.substring(0, defaultIME.indexOf("/"));
        final boolean needEnable = enable;

        // The package must be installed and enabled. Its id is then looked up again, and that id,
        // which may differ from defaultIME, is the one written.
        if(!isAppExist(context, shortImePackageName, true, false)){
            // package not exist
            if(IMELog.isLoggable(android.util.Log.DEBUG))
                IMELog.i(false,TAG,shortImePackageName+" is not installed or is disabled");
            return;
        }

        // get full name of an IME
        String imeId = getIMEid(context, true, shortImePackageName);

        if(imeId == null) {
            if(IMELog.isLoggable(Log.INFO))
                IMELog.i(false,TAG,"Can not get imeId, defaultIME="+defaultIME);
            return;
        }
        if(!imeId.equals(defaultIME)){
            if(IMELog.isLoggable(android.util.Log.DEBUG))
                IMELog.i(false,TAG,"Change imeId from "+defaultIME+" to "+imeId);
        }
        ContentResolver cr = context.getContentResolver();
        //if enabled, set as default
        String enabledIME = Settings.Secure.getString(cr, Settings.Secure.ENABLED_INPUT_METHODS);

        // A substring test, so any enabled entry that contains the id counts as a match.
        boolean setDefault = enabledIME!=null && enabledIME.contains(imeId);

        // An id not yet enabled is added to the list only when enable is requested and the package
        // is a system package; otherwise the default is left unchanged.
        if(needEnable && !setDefault){
            //allow only system app to enable
            if(isSystemPackage(context, imeId.substring(0, imeId.indexOf("/")))){
                if(IMELog.isLoggable(Log.INFO))
                    IMELog.i(false,TAG,"Enable "+imeId);

                setDefault = true;
                // Joined with ':', so "a/.X" plus "b/.Y" gives "a/.X:b/.Y".
                String newEnabledIME = enabledIME + IME_DELIMITER + imeId;
                SettingUtil.Secure.putString(context, cr, Settings.Secure.ENABLED_INPUT_METHODS, newEnabledIME);
            }
            else {
                if(IMELog.isLoggable(Log.INFO))
                    IMELog.i(false,TAG, imeId + " is not a preload IME");
            }
        }

        if(setDefault){
            if(IMELog.isLoggable(Log.INFO))
                IMELog.i(false,TAG, "Set " + imeId + " as default.");
            SettingUtil.Secure.putString(context, cr, Settings.Secure.DEFAULT_INPUT_METHOD, imeId);
        }
        else{
            if(IMELog.isLoggable(android.util.Log.DEBUG))
                IMELog.i(false,TAG, imeId + " is not enabled, enabledIME=" + enabledIME);
        }
    }

    public static boolean isDefaultIMESystem(Context context){
        // get component name of the default IME
        String mLegacyDefaultIMEValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // An empty or absent setting gives false. A non-empty value must contain '/', since the
        // package part is cut from before it.
        if(mLegacyDefaultIMEValue != null && !mLegacyDefaultIMEValue.equals("")) {

            // get short package name
            String mLegacyDefaultIMEPackageName = mLegacyDefaultIMEValue.substring(0, mLegacyDefaultIMEValue.indexOf("/"));

            // check if it's a system app
            return isSystemPackage(context, mLegacyDefaultIMEPackageName);
        }
        else {
            if(IMELog.isLoggable(android.util.Log.DEBUG))
                IMELog.i(false,TAG,"Invalid defaultIME="+mLegacyDefaultIMEValue);
            return false;
        }
    }

    /** check specific IME is default now
     * @param context
     * @param fullPackageName the full IME id (pkgname/servicename) to be checked
     * @return true if the given IME is the current default input method, otherwise false
     */
    public static boolean isSpecificIMEDefault(Context context, String fullPackageName){
        if(fullPackageName == null||"".equals(fullPackageName)) return false;
        ContentResolver cr = context.getContentResolver();
        // check if the given IME is already the default IME
        String defaultIme = Settings.Secure.getString(cr, Settings.Secure.DEFAULT_INPUT_METHOD);
        // Exact string match, so a short-form id such as pkg/.Service does not equal its long form
        // pkg/pkg.Service.
        return defaultIme != null && defaultIme.equals(fullPackageName);
    }

    public static boolean isDefaultHTCIME(Context context) {
        // Compares against the id held in the HTC_IME_ID string resource.
        return isSpecificIMEDefault(context, context.getString(R.string.HTC_IME_ID));
    }

    public static void forceSetDefaultToSenseInputIfVoiceInputNow(Context context) {
        ContentResolver cr = context.getContentResolver();
        // Reads the current default input method. If its id contains "voicesearch", this keyboard
        // is made the default again, with its id built as package plus "/." plus the service
        // class's simple name, and setDefaultIME is allowed to enable it first.
        String enabledIME = Settings.Secure.getString(cr, Settings.Secure.DEFAULT_INPUT_METHOD);
        if (enabledIME != null && enabledIME.contains(VOICE_INPUT_PATTERN)) {
            setDefaultIME(context, HTCIMMData.HTC_IME_PACKAGENAME+"/."+HTCIMEService.class.getSimpleName(), true);
        }
    }

    public static void forceEnableVoiceInput(Context context) {
        ContentResolver cr = context.getContentResolver();
        String enabledIME = Settings.Secure.getString(cr, Settings.Secure.ENABLED_INPUT_METHODS);
        // Appends the first voice input method found to the enabled list when no enabled entry
        // contains "voicesearch". An absent list or no matching IME leaves the setting unchanged,
        // and the default is never touched here.
        if(enabledIME != null && !enabledIME.contains(VOICE_INPUT_PATTERN)){
            String voice_string = getGoogleVoiceStringIfExists(context);
            if(voice_string != null){
                String newEnabledIME = enabledIME + IME_DELIMITER + voice_string;
                SettingUtil.Secure.putString(context, cr, Settings.Secure.ENABLED_INPUT_METHODS, newEnabledIME);

                if(IMELog.isLoggable(Log.INFO))
                    IMELog.i(false,TAG,"forceEnableVoiceInput "+"enable="+enabledIME+", voice_string="+voice_string);
            }
        }
    }

    /**
     * get the id of the voice input IME if exists
     * @return the id of the IME whose service name contains "voicesearch", otherwise null
     */
    public static String getGoogleVoiceStringIfExists(Context context) {
        return getIMEid(context, false, VOICE_INPUT_PATTERN);
    }

    /**
     * set MMR IME id on current device.
     */
    public static void setMMRIMEid(Context context){
        if(context != null){
            // Each slot gets the first service whose class name contains its keyword and is null
            // when nothing matches. RETURN_IME_ID copies slot 0, null included, and a null context
            // leaves all three unchanged.
            HTCIMMData.SUPPORT_RETURN_IME_ID[0] = getIMEid(context, false, "com.talvatix.sangam.myime");
            HTCIMMData.SUPPORT_RETURN_IME_ID[1] = getIMEid(context, false, "com.talvatix.sangam.seaime");
            HTCIMMData.RETURN_IME_ID = HTCIMMData.SUPPORT_RETURN_IME_ID[0]; // set MYIME as default

            if(IMELog.isLoggable(android.util.Log.DEBUG))
                IMELog.i(false,TAG,"MMRIMEid=" + HTCIMMData.RETURN_IME_ID);
        }
    }

    /**
     * Draws the keyboard background the SIPs share: the theme's background image, or its keyboard
     * colour where there is no image or the area is a word candidate list.
     */
    public static void drawBackground(Canvas canvas, boolean isWCL, Context context) {
        Drawable bg = NonAndroidSDK.HtcThemeUtilForService.sIMEBg;
        if (bg != null && !isWCL) {
            // Bounds are reset on every call to the canvas size, so the shared drawable is
            // stretched over whatever canvas is passed.
            bg.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            bg.draw(canvas);
        } else {
            Paint paint = new Paint();
            paint.setColor(NonAndroidSDK.HtcThemeUtilForService.sIMEColorKeyboardBg);
            paint.setAlpha(getOpacity(NonAndroidSDK.HtcThemeUtilForService.sIMEColorKeyboardBg));
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        }
    }

    public static int getOpacity(int color){
        // Extracts the alpha byte. The mask removes the sign bits the arithmetic shift copies in,
        // so 0x80FFFFFF gives 128 rather than a negative number.
        return color>>24 & 0x000000FF;
    }
    /**
     * Scales the alpha byte by percentage and keeps the RGB bits: the OR sets alpha to 0xFF, then
     * the AND with a mask made of op's hex digits followed by "ffffff" lowers it to op. Example:
     * 0xFF336699 at 0.5 gives op 127, mask 0x7FFFFFFF and result 0x7F336699. An op below 16 has
     * one hex digit, which still forms the right mask, e.g. 10 gives 0x0AFFFFFF.
     */
    public static int setColorOpacity(int color, float percentage){
        int op = (int)(SIPUtils.getOpacity(color) * percentage);
        color = color | 0xFF000000;
        // With a percentage above 1, op can pass 255. The cast then keeps only the low 32 bits, so
        // alpha 255 at 1.5 gives op 382 and a resulting alpha of 0x7E.
        color = color & (int) Long.parseLong(new StringBuilder(Integer.toHexString(op))
                .append("ffffff").toString(), 16);
        return color;
    }
}
