/*
 * Answers Android spell-check requests by deciding, per session, whether the session's locale can
 * be checked, then asking a content provider whether each word is known and caching the verdict.
 * The service keeps static state that its sessions share: the running instance, a lazily filled
 * locale-to-CID map, a package loader, and the most recently created session. A broadcast receiver
 * forwards package add, remove and replace events to the package loader, and evicts a word from
 * that latest session's cache when a user-dictionary insert is broadcast. A session's onCreate
 * must run before onGetSuggestions, because it sets the support flag and assigns the locale to the
 * checker. Unsupported locales, null text, or this app not being the default input method all
 * report the word as in the dictionary with no suggestions.
 */
package com.htc.sense.ime.spellcheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.service.textservice.SpellCheckerService;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;

import com.htc.sense.ime.NonAndroidSDK;
import com.htc.sense.ime.R;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.packageloader.IMEPackageLoader;
import com.htc.sense.ime.provider.HTCIMEProviderLatin;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo.LanguageMapInfo;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class HTCSpellCheckerService extends SpellCheckerService {

    private static final String TAG = "HTCSpellCheckerService";
    /**
     * Shared zero-length array, used as the suggestion list for every result that carries no
     * suggestions and as the stored value in cache entries for known or skipped words.
     */
    final static String[] EMPTY_STRING_ARRAY = new String[0];
    /**
     * Set in onCreate, and in createSession if still null; sessions reach it through peekInstance
     * to get a Context for provider queries and checks.
     */
    private static HTCSpellCheckerService mInstance = null;
    /**
     * Created lazily by whichever runs first, the receiver or isLocaleSupportSIE, and reused after
     * that.
     */
    static IMEPackageLoader mPackageLoader = null;
    /**
     * Locale string read from resources in onCreate; a session whose locale matches it, ignoring
     * case, follows the current input language instead of its own locale.
     */
    static String mSpellCheckerBySIP = null;

    /**
     * Holds only the most recently created session, so a user-dictionary insert evicts the word
     * from that session's cache and from no other.
     */
    static SpellCheckerSession mCurrentSessionInstance = null;

    /**
     * Maps locale strings to CID strings; filled once when empty and read by isLocaleSupportSIE
     * and convertToCID.
     */
    private static HashMap<String, String> sLOCLAE_CID_MAP = new HashMap<String, String>();

    /**
     * A single receiver handles both package broadcasts and user-dictionary inserts; it is
     * registered twice in onCreate and unregistered once in onDestroy.
     */
    private BroadcastReceiver mReceiver;
    public HTCSpellCheckerService() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent == null){
                    Log.w(TAG, "[onReceive] intent is null!!");
                }else {
                    final String action = intent.getAction();

                    if(IMELog.isLoggable(3)){
                        IMELog.i(TAG, "onReceive - " + action);
                    }

                    if (action.equals(Intent.ACTION_PACKAGE_ADDED) ||
                            action.equals(Intent.ACTION_PACKAGE_REMOVED) ||
                            action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)) {
                        // Package broadcasts carry the package name as the scheme-specific part of
                        // a package: URI, which is why the filter in onCreate adds the package
                        // data scheme.
                        final String packageName = intent.getData().getSchemeSpecificPart();
                        final boolean mIsUpdate =
                                intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

                        // A replace is always handled, but an add or remove is handled only when
                        // EXTRA_REPLACING is false. During an update the platform sends remove and
                        // add with that extra set and then a replace, so an update reaches
                        // performPackageUpdate once, on the replace.
                        if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED) ||
                                (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED) && !mIsUpdate) ||
                                (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED) && !mIsUpdate)) {
                            if (IMELog.isLoggable(3)){
                                IMELog.i(false, TAG, "performPackageUpdate packageName - " + packageName);
                            }
                            if (HTCSpellCheckerService.mPackageLoader == null) {
                                HTCSpellCheckerService.mPackageLoader =
                                        new IMEPackageLoader(context);
                            }
                            HTCSpellCheckerService.mPackageLoader.performPackageUpdate(
                                     context, action, packageName);
                        }
                    } else if (action.equals(NonAndroidSDK.AISettings.ACTION_USER_DICTIONARY_INSERT)) {
                        // Copied to a local so that the null check and the cache call both use the
                        // same session.
                        final SpellCheckerSession session = HTCSpellCheckerService.mCurrentSessionInstance;
                        if (null != session) {
                            final String wordFromChanged = intent.getStringExtra("word");
                            // The cache key is the text exactly as it was checked, so only that
                            // spelling is evicted: inserting "cat" clears a cached "cat" but not a
                            // cached "cat's". The next lookup of the evicted word asks the
                            // provider again.
                            session.mSuggestionsCache.removeSuggestionsFromCache(wordFromChanged);
                            if(IMELog.isLoggable(3))
                                IMELog.d(TAG, "clear cache, word: " + wordFromChanged);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onCreate() {
        mInstance = this;
        mSpellCheckerBySIP = getResources().getString(R.string.spell_checker_support_language_sie);
        {
            final IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            // Package broadcasts are accepted only from senders holding the named permission; the
            // user-dictionary registration below requires no permission.
            registerReceiver(mReceiver, filter, "com.htc.permission.APP_PLATFORM", null);
        }
        {
            final IntentFilter filterUserDictionary = new IntentFilter(NonAndroidSDK.AISettings.ACTION_USER_DICTIONARY_INSERT);
            registerReceiver(mReceiver, filterUserDictionary);
        }
    }

    @Override
    public void onDestroy() {
        // mReceiver is assigned in the constructor, so this single call removes both registrations
        // made in onCreate.
        if(mReceiver != null)
            unregisterReceiver(mReceiver);

        super.onDestroy();
    }

    /**
     * Returns null until onCreate or createSession has stored the instance.
     */
    public static HTCSpellCheckerService peekInstance() {
        return mInstance;
    }

    @Override
    public Session createSession() {
        // Keeps peekInstance non-null for the new session even if onCreate has not yet set it.
        if (mInstance == null) {
            mInstance = this;
        }
        // Replaces the previous reference, so only the newest session's cache receives
        // user-dictionary evictions.
        mCurrentSessionInstance = new SpellCheckerSession();
        return mCurrentSessionInstance;
    }

    /**
     * Reports the word as misspelled while offering no suggestions.
     */
    static SuggestionsInfo getNotInDictEmptySuggestions(){
        return new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO, HTCSpellCheckerService.EMPTY_STRING_ARRAY);
    }

    /**
     * Reports the word as correct; this is also the answer for unsupported locales and skipped
     * tokens, so such words are never flagged.
     */
    static SuggestionsInfo getInDictEmptySuggestions(){
        return new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY, HTCSpellCheckerService.EMPTY_STRING_ARRAY);
    }

    private static void loadHTCIMEMapping(Context context) {
        if(IMELog.isLoggable(3))
            IMELog.d(false, TAG, "loadHTCIMESIE()");

        if(sLOCLAE_CID_MAP == null){
            sLOCLAE_CID_MAP = new HashMap<String, String>();
        }
        // Filled only when empty, so the first caller pays for the lookup and later calls reuse
        // the map. If getLanguageMapInfo(0) yields nothing, the map stays empty and the next
        // caller tries again.
        if(sLOCLAE_CID_MAP.size() == 0){
            SIPSwitcherMapInfo sipSwitcherMapinfo = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(context);
            for (LanguageMapInfo info : sipSwitcherMapinfo.getLanguageMapInfo(0)) {
                // When two entries share a locale, put overwrites, so the CID of the later entry
                // wins.
                sLOCLAE_CID_MAP.put(info.getLocale(), info.getCID());
            }

            if(IMELog.isLoggable(3)){
                Set<String> localeSet = sLOCLAE_CID_MAP.keySet();
                for(String locale : localeSet){
                    IMELog.d(false, TAG, "cid-locale:" + locale + "-" + sLOCLAE_CID_MAP.get(locale));
                }
            }
        }
    }

    /**
     * True only when context and locale are non-null and the package loader reports the input
     * package installed for the locale's CID. Any exception thrown during the lookup is logged and
     * yields false.
     */
    static boolean isLocaleSupportSIE(Context context, String locale){
        boolean isSPAvailable = false;

        if(context != null && locale != null){
            if(sLOCLAE_CID_MAP == null || sLOCLAE_CID_MAP.size() == 0){
                loadHTCIMEMapping(context);
            }

            try{
                if(mPackageLoader == null){
                    mPackageLoader = new IMEPackageLoader(context);
                }

                // A locale missing from the map passes a null CID, leaving the answer to the
                // package loader.
                isSPAvailable = mPackageLoader.isInputPackageInstalled("LATIN_TOUCHPAL", sLOCLAE_CID_MAP.get(locale), context);
            }catch(Exception e){
                Log.w(TAG, "In isLocaleSupportSIE()", e);
                isSPAvailable = false;
            }
        }
        return isSPAvailable;
    }

    /**
     * Falls back to "English" for a null context, a null locale, or a locale with no map entry;
     * for example, a locale "xx" with no key returns "English".
     */
    static String convertToCID(Context context, String locale){
        String cid = null;
        if(context != null && locale != null){
            if(sLOCLAE_CID_MAP.size() == 0){
                loadHTCIMEMapping(context);
            }

            cid = sLOCLAE_CID_MAP.get(locale);
            if(cid == null){
                cid = "English";
            }
        } else {
            cid = "English";
        }

        return cid;
    }

    /**
     * One session per client connection; it decides locale support once in onCreate, then answers
     * each word through its own LRU cache backed by provider queries.
     */
    static class SpellCheckerSession extends Session {
        /**
         * Set only in onCreate; while false, every onGetSuggestions reports the word as correct
         * with no suggestions.
         */
        private boolean mLocaleSupportFlag = false;
        private String mLocale = null;
        final SuggestionsCache mSuggestionsCache = new SuggestionsCache();

        /**
         * Written by peelInputLotus on each lookup and read later in the same onGetSuggestions
         * call to re-append "'s"; because it is a session field, the peel and the re-append must
         * run back to back.
         */
        private boolean peelInput = false;
        private static final String LS = "'s";

        @Override
        public void onCreate() {
            mLocale = getLocale();
            if(IMELog.isLoggable(3)){
                IMELog.d(false, TAG, "Session onCreate():  mLocale: " + mLocale);
            }
            HTCSpellCheckerService service = HTCSpellCheckerService.peekInstance();
            if (service != null) {
                // Three cases: the special resource locale follows the current input language,
                // "zh" uses English, and any other locale depends on an installed input package.
                if(mLocale.equalsIgnoreCase(HTCSpellCheckerService.mSpellCheckerBySIP)){
                    //get current SIP
                    String curSip = HTCSpellCheckerUtils.queryCurInputLangauge(service );
                    String bingual = HTCSpellCheckerUtils.getBilingual(service);
                    // When there is no current language, or the checker does not support it, a
                    // placeholder name is assigned instead. The flag is still set true, so words
                    // keep going to the provider under that assignment.
                    if(curSip == null || !HTCSpellCheckerUtils.isSCSupport(service, curSip)){
                        curSip = "LANG_NOT_SUPPORT";//fake one
                    }

                    // A null bilingual value is passed on as an empty string.
                    HTCSpellCheckerUtils.querySCLocaleAssign(service, curSip, null==bingual?"":bingual);
                    mLocaleSupportFlag = true;
                }else if(mLocale.equalsIgnoreCase("zh")){
                    // "zh" is checked with the English dictionary
                    HTCSpellCheckerUtils.querySCLocaleAssign(service, "English");
                    mLocaleSupportFlag = true;
                }else{
                    // When the locale is unsupported, no locale is assigned and the flag stays
                    // false, so every word is accepted.
                    mLocaleSupportFlag = isLocaleSupportSIE(service, mLocale);
                    if (mLocaleSupportFlag){
                        HTCSpellCheckerUtils.querySCLocaleAssign(service, convertToCID(service, mLocale));
                    } else {
                        if(IMELog.isLoggable(3))
                            IMELog.i(false, TAG, "locale: " + mLocale + " not support.");
                    }
                }
            }
        }

        @Override
        public SuggestionsInfo[] onGetSuggestionsMultiple(TextInfo[] textInfos,
                int suggestionsLimit,
                boolean sequentialWords) {
            if(IMELog.isLoggable(3))
                IMELog.d(false, TAG, "onGetSuggestionsMultiple: total - " + textInfos.length
                        + " suggestionsLimit - " + suggestionsLimit
                        + " sequentialWords - " + sequentialWords);

            // The base class calls onGetSuggestions once per TextInfo and copies each cookie and
            // sequence onto the result, so every word goes through the cache and provider path
            // below.
            return super.onGetSuggestionsMultiple(textInfos, suggestionsLimit, sequentialWords);

        }

        /**
         * Checks run in this order: the session support flag, null text, default input method,
         * cache, token filter, provider lookup. Every computed verdict is cached under the
         * original text before it is returned.
         */
        @Override
        public SuggestionsInfo onGetSuggestions(TextInfo textInfo, int suggestionsLimit) {

            if(IMELog.isLoggable(3))
                IMELog.d(TAG, "onGetSuggestions: " + textInfo.getText());

            SuggestionsInfo retSuggestionsInfo = null;

            if (!mLocaleSupportFlag) {
                retSuggestionsInfo = HTCSpellCheckerService.getInDictEmptySuggestions();
            }else{
                final String text = textInfo.getText();
                if(null==text){
                    retSuggestionsInfo = HTCSpellCheckerService.getInDictEmptySuggestions();
                }else{
                    final HTCSpellCheckerService service = HTCSpellCheckerService.peekInstance();
                    // Words are checked only while this app is the default input method; otherwise
                    // each word is reported as correct without reading or filling the cache.
                    if (service != null && SIPUtils.isDefaultHTCIME(service)) {
                        final SuggestionsParams cachedSuggestionsParams =
                                mSuggestionsCache.getSuggestionsFromCache(text);
                        if (null != cachedSuggestionsParams) {
                            if(IMELog.isLoggable(3)){
                                IMELog.d(TAG, "Cache hit: " + text + ", " + cachedSuggestionsParams.mFlags);
                            }
                            // Clones the cached array so that the returned SuggestionsInfo does
                            // not share the array held in the cache.
                            retSuggestionsInfo = new SuggestionsInfo(cachedSuggestionsParams.mFlags, cachedSuggestionsParams.mSuggestions.clone());
                        }else{
                            if (service == null || shouldFilterOut(text)) {
                                if(IMELog.isLoggable(3))
                                    IMELog.d(false, TAG, "do nothing, service is null = " + (service == null));

                                retSuggestionsInfo = HTCSpellCheckerService.getInDictEmptySuggestions();
                                // Skipped tokens are cached as correct, so a repeated token is
                                // answered without running the filter again.
                                mSuggestionsCache.putSuggestionsToCache(text,
                                        HTCSpellCheckerService.EMPTY_STRING_ARRAY,
                                        SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY);
                            }else{
                                final ArrayList<String> suggestions = new ArrayList<String>();
                                // Only the lookup word is peeled, while the cache key stays the
                                // original text. For "cat's", the provider is queried with "cat",
                                // and a suggestion "car" is returned and cached as "car's".
                                final String inputWord = peelInputLotus(text);
                                // True means the provider reported the word as known, or that the
                                // query failed or returned no rows.
                                if(querySCSuggestions(service, inputWord, suggestions)){
                                    if (IMELog.isLoggable(3))
                                        IMELog.d(false, TAG, "known word");
                                    if(IMELog.isLoggable(3))
                                        IMELog.d(false, TAG, "do nothing, service is null = " + (service == null));
                                    retSuggestionsInfo = HTCSpellCheckerService.getInDictEmptySuggestions();
                                    mSuggestionsCache.putSuggestionsToCache(text,
                                            HTCSpellCheckerService.EMPTY_STRING_ARRAY,
                                            SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY);
                                }else{
                                    if(IMELog.isLoggable(3))
                                        IMELog.d(false, TAG, "non word");
                                    // Suggestions are offered only when the provider returned some
                                    // and the peeled word is not a special case; otherwise the
                                    // word is still flagged as a typo, but with an empty list.
                                    if(suggestions.size() > 0 && !isSpecialCaseForNonWord(inputWord)){
                                        for (String suggestion : suggestions) {
                                            if(IMELog.isLoggable(3)){
                                                IMELog.d(TAG, "suggestion : "+suggestion);
                                            }
                                        }

                                        if(peelInput){//add "'s" after each suggestion
                                            for (int i = 0; i < suggestions.size(); i++) {
                                                suggestions.set(i, suggestions.get(i) + LS);
                                            }
                                        }
                                        // Cached after "'s" has been re-appended, so a later cache
                                        // hit returns the same strings as this call.
                                        mSuggestionsCache.putSuggestionsToCache(
                                                text,
                                                suggestions.toArray(new String[0]),
                                                SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO);
                                        retSuggestionsInfo = new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO, suggestions.toArray(new String[0]));
                                    }else{
                                        if(IMELog.isLoggable(3))
                                            IMELog.d(false, TAG, "non word, no suggestion");
                                        retSuggestionsInfo = HTCSpellCheckerService.getNotInDictEmptySuggestions();
                                        mSuggestionsCache.putSuggestionsToCache(text,
                                                HTCSpellCheckerService.EMPTY_STRING_ARRAY,
                                                SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO);
                                    }
                                }

                            }
                        }
                    }else{
                        retSuggestionsInfo = HTCSpellCheckerService.getInDictEmptySuggestions();
                    }
                }
            }
            return retSuggestionsInfo;
        }

        // Strips a trailing 's and remembers it in peelInput
        private String peelInputLotus(String inputWord){
            String ret = inputWord;
            // Reset on every call so that a value from an earlier word does not carry over.
            peelInput = false;
            if( inputWord.endsWith(LS) ){
                // For example, "John's" becomes "John" and sets the flag, while "Johns" is
                // returned unchanged.
                ret = inputWord.substring(0, inputWord.length()-LS.length());
                peelInput = true;
            }
            return ret;
        }

        /**
         * Returns true for a known word. It also returns true when the cursor is null or empty, so
         * a failed query never flags a word. Row zero's column 0 is a flag, and when it is "N"
         * each later row's column 0 is one suggestion: rows "N", "then", "than" give false and
         * append then and than to the list.
         */
        private boolean querySCSuggestions(HTCSpellCheckerService service, String word, ArrayList<String> suggestions){
            boolean isKnowWord = true;
            //query HTCProvider
            Cursor cursor = null;
            // The word is the single selection argument; projection, selection and sort order are
            // all null.
            final Uri uri = Uri.withAppendedPath(HTCIMEProviderLatin.CONTENT_URI, "sc_general");
            cursor = service.getContentResolver().query(uri,
                    null,
                    null, // where
                    new String[] {word},
                    null); // orderby
            if (cursor == null) {
                Log.w(TAG, "[onGetSuggestions] Error occur while query provider for spell correction. (cursor is null)");
                return isKnowWord;
            }

            if (!cursor.moveToFirst()) {
                Log.w(TAG, "[onGetSuggestions] Error occur while query provider for spell correction. (cursor is empty)");
                if(!cursor.isClosed()){
                    cursor.close();
                }
                return isKnowWord;
            }

            String word_flag = cursor.getString(0);
            // Steps past the flag row before suggestions are read; for a known word the remaining
            // rows are ignored.
            cursor.moveToNext();
            // Any flag other than "N" counts as a known word.
            if(word_flag.compareTo("N") == 0){
                isKnowWord = false;

                while (cursor.isAfterLast() == false)
                {
                    String suggestion =  cursor.getString(0);
                    suggestions.add(suggestion);
                    cursor.moveToNext();
                }
            }

            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            return isKnowWord;
        }

        private boolean querySmartEditorSuggestions(HTCSpellCheckerService service, TextInfo[] textinfos, int suggestionsLimit,
                boolean sequentialWords, SuggestionsInfo[] suggestionsInfos_return){
            boolean ret = true;

            final Uri uri = Uri.withAppendedPath(HTCIMEProviderLatin.CONTENT_URI, "sc_smart_editor");

            Cursor c = null;

            StringBuilder sb = new StringBuilder();
            for(TextInfo info : textinfos){
                sb.append(info.getText()).append(" ");
            }

            if(IMELog.isLoggable(3)){
                Log.i(TAG,"querySentence: "+sb.toString()+" textInfos length: "+textinfos.length);
            }

            c = service.getContentResolver().query(uri,
                    null,
                    null, // where
                    new String[] {sb.toString()},
                    null); // orderby

            if (c == null) {
                Log.w(TAG, "[onGetSuggestions] Error occur while query provider for spell correction. (cursor is null)");
                return ret;
            }

            if (!c.moveToFirst()) {
                Log.w(TAG, "[onGetSuggestions] Error occur while query provider for spell correction. (cursor is empty)");
                if(!c.isClosed()){
                    c.close();
                }
                return ret;
            }

            if(IMELog.isLoggable(3)){
                Log.i(TAG," c.getCount(): "+c.getCount());
            }

            int ret_count = 0;
            while (c.isAfterLast() == false) {

                String word_flag = c.getString(0);
                int suggestion_count =  c.getInt(1);
                if(IMELog.isLoggable(3)){
                    Log.i(TAG, "word_flag: "+word_flag+" count: "+suggestion_count);
                }
                if (suggestion_count > 0) {
                    for (int i = 0; i < suggestion_count; ++i) {
                        final String suggestion = c.getString(2 + i);
                        IMELog.d(TAG, "suggestion : "+suggestion);
                    }
                }

                if(word_flag.compareTo("N") == 0){
                    if(IMELog.isLoggable(3)){
                        Log.i(TAG, "- unknown word - ");
                    }
                    if(suggestion_count > 0){
                        ArrayList<String> suggestions = new ArrayList<String>();
                        for (int i = 0; i < suggestion_count; ++i) {
                            final String suggestion = c.getString(2 + i);
                            suggestions.add(suggestion);
                        }

                        for (String suggestion : suggestions) {
                            IMELog.d(TAG, "suggestion : "+suggestion);
                        }

                        suggestionsInfos_return[ret_count] =
                                new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO, suggestions.toArray(EMPTY_STRING_ARRAY));
                    }else{
                        suggestionsInfos_return[ret_count] = getNotInDictEmptySuggestions();
                    }
                }else if( word_flag.compareTo("S") == 0 ){
                    if(IMELog.isLoggable(3)){
                        Log.i(TAG, "- smart editor - ");
                    }
                    if(suggestion_count>0){
                        ArrayList<String> suggestions = new ArrayList<String>();
                        for (int i = 0; i < suggestion_count; ++i) {
                            final String suggestion = c.getString(2 + i);
                            suggestions.add(suggestion);
                        }
                        if(IMELog.isLoggable(3)){
                            for (String suggestion : suggestions) {
                                IMELog.d(TAG, "suggestion : "+suggestion);
                            }
                        }
                        suggestionsInfos_return[ret_count] =
                                new SuggestionsInfo(32, suggestions.toArray(EMPTY_STRING_ARRAY));
                    }else{
                        suggestionsInfos_return[ret_count] =
                                getInDictEmptySuggestions();
                    }
                }else{
                    suggestionsInfos_return[ret_count] =
                            getInDictEmptySuggestions();
                }
                suggestionsInfos_return[ret_count].setCookieAndSequence(textinfos[ret_count].getCookie(), textinfos[ret_count].getSequence());
                c.moveToNext();
                ++ret_count;
            }

            if(IMELog.isLoggable(3)){
                Log.i(TAG," ret_count: "+ret_count);
            }

            if(c!=null && !c.isClosed()){
                c.close();
            }

            return ret;
        }

        private final int SUGGESTION_CURSOR_OFFSET = 2;

        /**
         * A char counts as CJK-like when its Unicode block is one of the listed ideograph, kana,
         * bopomofo or punctuation blocks. General Punctuation is included, so a character such as
         * an em dash also matches.
         */
        private boolean isCJKCharacter(char c) {
            UnicodeBlock ub = UnicodeBlock.of(c);
            return ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub == UnicodeBlock.GENERAL_PUNCTUATION
                    || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                    || ub == UnicodeBlock.KATAKANA || ub == UnicodeBlock.HIRAGANA || ub == UnicodeBlock.BOPOMOFO;
        }

        /**
         * Returns whether the word should be skipped by the spell checker.
         */
        private boolean shouldFilterOut(String input) {
            int inputMinLength = 1;
            int length = input.length();
            // Tokens of zero or one char, or longer than getMAXWORDSIZE(), are skipped.
            if (TextUtils.isEmpty(input) || length <= inputMinLength || length > LatinIMInfo.getMAXWORDSIZE()) {
                return true;
            }
            // Filter out tokens that do not start with a letter or apostrophe below U+0530
            int index = 0;
            int firstCodePoint = input.codePointAt(index);
            // For example, "9am" and "-ok" are skipped because their first character is not a
            // letter or an apostrophe.
            if (firstCodePoint >= 0x530 || !(Character.isLetter(firstCodePoint) || '\'' == firstCodePoint)) {
                return true;
            }
            int letterCount = 0;
            for (;index < length; index++) {
                int codePoint = input.codePointAt(index);
                if ('@' == codePoint || '/' == codePoint || isCJKCharacter((char)codePoint)) {
                    return true;
                }
                if (Character.isLetter(codePoint)) {
                    ++letterCount;
                }
            }

            // At least three quarters of the chars must be letters. "abc1" has 3 letters in 4
            // chars, and 12 is not less than 12, so it is checked; "ab12" gives 8 against 12, so
            // it is skipped.
            if (letterCount * 4 < length * 3) {
                return true;
            }
            return false;
        }

        /**
         * Returns true for a non-word that should be flagged with no suggestions, even when the
         * provider offered some.
         */
        private boolean isSpecialCaseForNonWord(final String ws){
            int codePoint;

            int len = ws.length();
            int index = 0;

            // Non-digit/non-alphabet characters can not help our spell checker.
            for (; index < len; index++) {
                codePoint = ws.codePointAt(index);
                if (!Character.isLetterOrDigit(codePoint)) {
                    if (IMELog.isLoggable(3)) {
                        IMELog.d(TAG, "[isSpecialCaseForNonWord] This word include non-letter/digit character. word=" + ws);
                    }
                    return true;
                }
            }

            // Words that are neither all lower case, all upper case nor capitalized are special cases.
            String wsIgnoreCases = ws.toLowerCase();
            String wsUpCases = ws.toUpperCase();
            // The capitalized form has its first char upper case and the rest lower case. "hello",
            // "HELLO" and "Hello" pass, while "hElLo" matches none of the three and returns true.
            String wsCapitalCases = new StringBuilder(64).appendCodePoint(wsUpCases.charAt(0)).append(wsIgnoreCases.substring(1)).toString();
            if (!ws.equals(wsIgnoreCases) && !ws.equals(wsUpCases) && !ws.equals(wsCapitalCases)) {
                if (IMELog.isLoggable(3)) {
                    IMELog.d(TAG, "[isSpecialCaseForNonWord] This word is a Brenwick case. word=" + ws);
                }
                return true;
            }

            return false;
        }

        /**
         * Used to cache suggestions info.
         *
         * LruCache is thread-safe.
         */
        private static final class SuggestionsCache {
            /**
             * Holds at most 100 entries, each counting as one; the least recently used entry is
             * evicted first.
             */
            private static final int MAX_CACHE_SIZE = 100;
            private final LruCache<String, SuggestionsParams> mUnigramSuggestionsInfoCache =
                    new LruCache<String, SuggestionsParams>(MAX_CACHE_SIZE);

            public SuggestionsParams getSuggestionsFromCache(final String query) {
                return mUnigramSuggestionsInfoCache.get(query);
            }

            public void putSuggestionsToCache(final String query, final String[] suggestions, final int flags) {
                // A null suggestion array or an empty query is silently not stored.
                if (null != suggestions && !TextUtils.isEmpty(query)) {
                    mUnigramSuggestionsInfoCache.put(
                            query,
                            new SuggestionsParams(suggestions, flags));
                }
            }

            public SuggestionsParams removeSuggestionsFromCache(final String query) {
                // Returns the removed entry, or null when the query was not cached.
                return mUnigramSuggestionsInfoCache.remove(query);
            }
        }

        /**
         * Immutable pair of flags and suggestions stored as given; readers clone the array before
         * handing it out.
         */
        private static final class SuggestionsParams {
            public final String[] mSuggestions;
            public final int mFlags;
            public SuggestionsParams(final String[] suggestions, final int flags) {
                mSuggestions = suggestions;
                mFlags = flags;
            }
        }

    }
}
