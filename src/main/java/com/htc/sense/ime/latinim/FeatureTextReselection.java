package com.htc.sense.ime.latinim;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.SuggestionSpan;
import android.util.Log;
import android.view.inputmethod.InputConnection;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.latinim.TP.LatinTPEngine;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

/**
 * The record of current reselection data.<br>
 * The caller should use update() to update the data before getting them.<br>
 *
 */
public class FeatureTextReselection {
    static final String TAG = FeatureTextReselection.class.getSimpleName();

    /** Number of maximum characters to query before the current cursor position. */
    public static final int MAX_LEN_OF_TEXT_BEFORE_CURSOR = (LatinIMInfo.getMAXWORDSIZE() + 1) * 4;
    /** Number of maximum characters to query after the current cursor position. */
    private static final int MAX_LEN_OF_TEXT_AFTER_CURSOR = LatinIMInfo.getMAXWORDSIZE() + 1;

    /** The previous reselection data. */
    private Data mPrevData = new Data();
    /** The current reselection data. */
    private Data mData = new Data();

    /**
     * Verify if the specified character is Space or CJK.
     *
     * @param ch The character to check.
     * @return {@code true} if the character is Space or CJK; {@code false} otherwise.
     */
    public static boolean isSpaceOrCJK(char ch) {
        // First, check if character is Space.
        if (Character.isWhitespace(ch)) {
            // Whitespace is tested before CJK, so spaces are logged as the space case.
            if (IMELog.isLoggable(1)) {
                IMELog.d(false, TAG, "[isSpaceOrCJK] Space case : 0x" + Integer.toHexString(ch));
            }
            return true;
        }
        // Second, check if character is CJK.
        else if (SIPUtils.isCJKCharacter(ch)) {
            if (IMELog.isLoggable(1)) {
                IMELog.d(false, TAG, "[isSpaceOrCJK] CJK case : [" + ch + "]");
            }
            return true;
        }
        return false;
    }

    /**
     * Verify if the specified character is a digit or letter.
     *
     * @param ch The character to check.
     * @return {@code true} if the character is a digit or letter; {@code false} otherwise.
     */
    public static boolean isLetterOrDigit(char ch) {
        // First, check if character is valid as a letter or digit.
        if (!Character.isLetterOrDigit(ch)) {
            if (IMELog.isLoggable(1)) {
                IMELog.d(false, TAG, "[isLetterOrDigit] Invalid char: 0x" + Integer.toHexString(ch));
            }
            return false;
        }
        // Second, check if character is CJK.
        if (SIPUtils.isCJKCharacter(ch)) {
            if (IMELog.isLoggable(1)) {
                IMELog.d(false, TAG, "[isLetterOrDigit] CJK case: [" + ch + "]");
            }
            return false;
        }
        return true;
    }

    /**
     * Verify if the specified letter is valid for a word component.<br>
     * It allows only letter, no digit.
     *
     * @param ch The character to check.
     * @return {@code true} if the character is letter; {@code false} otherwise.
     */
    public static boolean isWordComponent_LetterOnly(char ch) {
        // First, check if character is a letter.
        if (!Character.isLetter(ch)) {
            if (IMELog.isLoggable(1)) {
                IMELog.d(false, TAG, "[isWordComponent_LetterOnly] Invalid char: 0x" + Integer.toHexString(ch));
            }
            return false;
        }
        // Second, check if character is CJK.
        if (SIPUtils.isCJKCharacter(ch)) {
            if (IMELog.isLoggable(1)) {
                IMELog.d(false, TAG, "[isWordComponent_LetterOnly] CJK case: [" + ch + "]");
            }
            return false;
        }
        return true;
    }

    /**
     * Search a word at the begin of getTextAfterCursor().
     *
     * @param sb The query string
     * @return The result of location & length.<br>
     *           The result keeps the round trip positions.
     */
    private SearchWordResult searchWord(CharSequence sb) {
        int i;
        final SearchWordResult sch = new SearchWordResult();
        final int strLen = sb.length();

        // Step 1: get the pure word (all letters or digits).
        for (i = 0; i < strLen; ++i) {
            if (!isLetterOrDigit(sb.charAt(i)))
                break;
        }
        // Both ranges always start at 0, since this side is read from the cursor forward.
        sch.pureWord_Start = 0;
        sch.pureWord_End = i;

        // Step 2: extend to get the valid word (does not contain space or CJK).
        for (i = sch.pureWord_End; i < strLen; ++i) {
            if (isSpaceOrCJK(sb.charAt(i)))
                break;
        }
        sch.word_Start = 0;
        sch.word_End = i;

        return sch;
    }

    /**
     * Search a word at the end of getTextBeforeCursor().
     *
     * @param sb The query string
     * @return The result of location & length.<br>
     *           The result keeps the round trip positions.
     */
    private SearchWordResult searchWordREV(CharSequence sb) {
        int i;
        final SearchWordResult sch = new SearchWordResult();
        final int strLen = sb.length();

        // Step 1: get the pure word (all letters or digits).
        for (i = strLen - 1; i >= 0; --i) {
            if (!isLetterOrDigit(sb.charAt(i)))
                break;
        }
        // i stops at the first rejected index or -1, so i + 1 is the first accepted index; an
        // empty input gives empty ranges at 0.
        sch.pureWord_Start = i + 1;
        sch.pureWord_End = strLen;

        // Step 2: extend to get the valid word (does not contain space or CJK).
        for (i = sch.pureWord_Start - 1; i >= 0; --i) {
            if (isSpaceOrCJK(sb.charAt(i)))
                break;
        }
        sch.word_Start = i + 1;
        sch.word_End = strLen;

        return sch;
    }

    /**
     * Filter out the error cases of word: an empty word, or a word
     * which does not end with a letter or digit.<br>
     *
     * @param target The word to be corrected.
     * @return {@code true} if the word is invalid; {@code false} otherwise.
     */
    private boolean isInvalidWordCase(SpannableStringBuilder target) {
        // An empty target would make charAt(length - 1) fail, so the emptiness check must come
        // first.
        if (TextUtils.isEmpty(target) || !isLetterOrDigit(target.charAt(target.length() - 1))) {
            return true;
        }
        return false;
    }

    /**
     * Update all data for reselection.<br>
     * It gets the text before & after the current cursor, then findout the current word and its information.<br>
     *
     * @param is Specify the connection to the current client IME.
     * @param imm Specify the currently active input method shared instance.
     * @param tp Specify the reference for using the Trie Algorithm.
     * @param cursorPos Specify the cursor position on the text composition.
     * @return {@code true} if data update successfully; {@code false} otherwise.
     */
    public boolean update(HTCIMEService is, LatinIMInfo imm, LatinTPEngine tp, int cursorPos) {
        boolean ret;

        // The old current record becomes the previous one and a fresh record is filled, so
        // mPrevData and mData are never the same object after this call.
        mPrevData = mData;
        mData = new Data();

        // The fast path fills mData in place, so it is already the new record even when this
        // method later returns false.
        ret = getWordAroundCursorInner(is, imm, tp, cursorPos, mData, ParseRange.AROUND_CURSOR, true);
        // A zero-length left part means the cursor sits at the start of a word or on a non-word
        // character; reselection is refused, but mData keeps the parsed values.
        if (mData.mEtInfo.getWordLen_befCursor() == 0) {
            if (IMELog.isLoggable(3)) {
                Log.d(TAG, "[update] cursor at begin of word, skip TextReselection event");
            }
            ret = false;
        }
        if (IMELog.isLoggable(3)) {
            Log.d(TAG, "[update] Previous cursor pos = " + mPrevData.getEditableInfo().getcursorPos() + ", new cursor pos = " + mData.getEditableInfo().getcursorPos());
        }

        return ret;
    }

    /**
     * Find out the word before the current cursor and its information.<br>
     *
     * @param is Specify the connection to the current client IME.
     * @param imm Specify the currently active input method shared instance.
     * @param tp Specify the reference for using the Trie Algorithm.
     * @param cursorPos Specify the cursor position on the text composition.
     * @param dataBuf The data object to be filled.
     * @return {@code true} if data update successfully; {@code false} otherwise.
     */
    public boolean getWordBeforeCursor(HTCIMEService is, LatinIMInfo imm, LatinTPEngine tp, int cursorPos, Data dataBuf) {
        return getWordAroundCursorInner(is, imm, tp, cursorPos, dataBuf, ParseRange.BEFORE_CURSOR, false);
    }

    /**
     * Find out the word around the cursor and fill it into dataBuf.<br>
     * In strict mode, a cursor at the end of the field or a spelling suggestion mark skips the event.
     */
    private boolean getWordAroundCursorInner(HTCIMEService is, LatinIMInfo imm, LatinTPEngine tp, int cursorPos, Data dataBuf, ParseRange range, boolean strict) {
        final SpannableStringBuilder target = new SpannableStringBuilder();
        int lenLeft, lenRight;
        CharSequence tbc, tac;

        // This runs only once; the loop only groups the parsing steps, and every failure leaves
        // through a return.
        do {
            final InputConnection ic = is.getCurrentInputConnection();
            if (ic == null) {
                Log.e(TAG, "[TextReselection.onTapChangeCursor] InputConnection is null, skip TextReselection event.");
                return false;
            }
            // The before-cursor query is four times longer than the after-cursor one, so a word is
            // found well before the cursor while only one word's worth is read after it.
            tbc = is.getTextBeforeCursor(MAX_LEN_OF_TEXT_BEFORE_CURSOR,
                    InputConnection.GET_TEXT_WITH_STYLES,
                    100);
            tac = is.getTextAfterCursor(MAX_LEN_OF_TEXT_AFTER_CURSOR,
                    InputConnection.GET_TEXT_WITH_STYLES,
                    100);

            // Step 1: get parts
            if (tbc == null || tac == null) {
                if (IMELog.isLoggable(4)) {
                    IMELog.w(false, TAG, "[TextReselection.onTapChangeCursor] Can't get text from client, skip TextReselection event.");
                }
                return false;
            }
            // In strict mode an empty text after the cursor means the cursor is at the end of the
            // field, and the event is skipped even if a word sits before it.
            if (strict && tac.length() == 0) {
                if (IMELog.isLoggable(3)) {
                    IMELog.w(false, TAG, "[TextReselection.getWordAroundCursorInner] Cursor in the end of the input field, skip TextReselection event.");
                }
                return false;
            }

            if (IMELog.isLoggable(2)) {
                IMELog.d(TAG, "[TextReselection.onTapChangeCursor] tbc = [" + tbc + "]");
                IMELog.d(TAG, "[TextReselection.onTapChangeCursor] tac = [" + tac + "]");
            }

            // Step 2: get word parts
            final SearchWordResult left_rev = searchWordREV(tbc);
            if (IMELog.isLoggable(1)) {
                IMELog.d(TAG, String.format("[TextReselection.onTapChangeCursor] left side: valid range=[%d,%d]([%d,%d])",
                                            left_rev.word_Start, left_rev.word_End, left_rev.pureWord_Start, left_rev.pureWord_End));
            }
            final SearchWordResult right = searchWord(tac);
            if (IMELog.isLoggable(1)) {
                IMELog.d(TAG, String.format("[TextReselection.onTapChangeCursor] right side: valid range=[%d,%d]([%d,%d])",
                                            right.word_Start, right.word_End, right.pureWord_Start, right.pureWord_End));
            }

            // Step 3: combine target
            try {
                // The try block turns any failure while copying the ranges into a false return
                // instead of an exception for the caller.
                target.append(tbc, left_rev.word_Start, left_rev.word_End);
                target.append(tac, right.word_Start, right.word_End);
            } catch (Exception e) {
                IMELog.w(false, TAG, String.format("[onTapChangeCursor] Fail in SpannableStringBuilder operation. " +
                                            "Info: tbc len=%d (%d-%d), tac len=%d (%d-%d)",
                                            tbc.length(), left_rev.word_Start, left_rev.word_End,
                                            tac.length(), right.word_Start, right.word_End), "", e);
                return false;
            }

            final String checkWord = target.toString();
            // For BEFORE_CURSOR only the left part is checked against the dictionary: with
            // "hel|lo", checkWord is "hello" and checkTarget is "hel".
            final String checkTarget = (range == ParseRange.BEFORE_CURSOR) ?
                                       checkWord.substring(0, left_rev.word_End - left_rev.word_Start) : checkWord;

            // Step 4: save the part length.
            // If the whole word is valid and known, keep its full length.
            if ( ! isInvalidWordCase(target) && tp.isKnownWord(checkTarget)) {
                lenLeft = left_rev.word_End - left_rev.word_Start;
                lenRight = right.word_End - right.word_Start;
            }
            // Otherwise, keep only the letters and digits next to the cursor.
            else {
                // The fallback rebuilds target from the letter-and-digit ranges only, so the spans
                // copied into target also come only from those characters.
                target.clear();
                target.append(tbc, left_rev.pureWord_Start, left_rev.pureWord_End);
                target.append(tac, right.pureWord_Start, right.pureWord_End);

                // lenLeft and lenRight always match the two parts appended to target, which Step 6
                // relies on when it cuts target and computes positions.
                lenLeft = left_rev.pureWord_End - left_rev.pureWord_Start;
                lenRight = right.pureWord_End - right.pureWord_Start;
            }

            // Step 5: All done. Print the debug message.
            if (IMELog.isLoggable(3)) {
                IMELog.d(TAG, "[TextReselection.onTapChangeCursor] target = [" + target + "], (" + lenLeft + ", " + lenRight + ")");
            }
        } while (false);

        // Check the length of the target. If its length is zero, just return false.
        if (target.length() == 0) {
            if (IMELog.isLoggable(2)) {
                IMELog.w(false, TAG, "[TextReselection.onTapChangeCursor] There is no any word, skip TextReselection event : " + target);
            }
            return false;
        } else {
            if (strict) {
                final int checkSpellSuggestionCondition = 1;
                // The spans are queried over the whole target, starting at offset 0.
                SuggestionSpan[] span = target.getSpans(checkSpellSuggestionCondition - 1, target.length(), SuggestionSpan.class);
                // Only the first span is checked: a span with flags that are neither zero nor
                // auto-correction counts as a spelling mark and skips the event in strict mode.
                if (span != null && span.length != 0 &&
                    span[0].getFlags() != SuggestionSpan.FLAG_AUTO_CORRECTION &&
                    span[0].getFlags() != 0) {
                    if (IMELog.isLoggable(3)) {
                        IMELog.w(false, TAG, "[TextReselection.onTapChangeCursor] There is a spelling suggestion mark, skip TextReselection event : " + target);
                    }
                    return false;
                }
            }
            // Step 6. Return the data by specific range
            switch (range) {
            case BEFORE_CURSOR:
                    // target holds the left part first, so its first lenLeft characters are
                    // exactly the word before the cursor.
                    dataBuf.mWord = target.toString().substring(0, lenLeft);
                    dataBuf.mEtInfo.mCursorPos = cursorPos;
                    // Editor positions come from cursorPos: with cursorPos 10 and lenLeft 3 the
                    // word covers 7 to 10.
                    dataBuf.mEtInfo.mWordPos_start = cursorPos - lenLeft;
                    dataBuf.mEtInfo.mWordPos_end = cursorPos;
                    dataBuf.mEtInfo.mWordLen_befCursor = lenLeft;
                    dataBuf.mEtInfo.mWordLen_aftCursor = 0;
                    dataBuf.mRtInfo.mText = tbc.toString().concat(tac.toString());
                    // This offset is measured in the joined tbc+tac text: with tbc length 20 and
                    // lenLeft 3 the word starts at 17 in mText.
                    dataBuf.mRtInfo.mWordPos_start = tbc.length() - lenLeft;
                break;
            case AROUND_CURSOR:
                    dataBuf.mWord = target.toString();
                    dataBuf.mEtInfo.mCursorPos = cursorPos;
                    dataBuf.mEtInfo.mWordPos_start = cursorPos - lenLeft;
                    // With cursorPos 10, lenLeft 3 and lenRight 2 the word covers 7 to 12 in the
                    // editor.
                    dataBuf.mEtInfo.mWordPos_end = cursorPos + lenRight;
                    dataBuf.mEtInfo.mWordLen_befCursor = lenLeft;
                    dataBuf.mEtInfo.mWordLen_aftCursor = lenRight;
                    dataBuf.mRtInfo.mText = tbc.toString().concat(tac.toString());
                    dataBuf.mRtInfo.mWordPos_start = tbc.length() - lenLeft;
                break;
            default:
                break;
            }
        }

        return true;
    }

    /** @return The previous reselection data. */
    public Data getPrevData() {
        // A null word means no successful parse has filled this record; the warning and stack
        // trace are logged, but the record is still returned.
        if (mPrevData.mWord == null) {
            Log.w(TAG, "[getPrevData] Previous reselection data is not found.");
            new Exception().printStackTrace();
        }
        return mPrevData;
    }

    /** @return The current reselection data. */
    public Data getData() {
        // The record is returned even when empty, so callers must check the word or positions
        // themselves.
        if (mData.mWord == null) {
            Log.w(TAG, "[getData] Reselection data is not found.");
            new Exception().printStackTrace();
        }
        return mData;
    }

    /** Reset the data. */
    public void reset() {
        // While HTCIMMData.mDuringReStart is set, both records are kept unchanged.
        if (!HTCIMMData.mDuringReStart) {
            mPrevData.reset();
            mData.reset();
        }
    }

    /**
     * The definition and information for the word selection.<br>
     *
     */
    public class Data {
        /** The selected word. */
        String mWord;
        /** The data of edit text. */
        EditableInfo mEtInfo;
        /** The data of region text. */
        RegionTextInfo mRtInfo;

        /**
         * Constructs the data object.<br>
         * The default position values to be (-1) immediately.
         */
        public Data() {
            mEtInfo = new EditableInfo();
            mRtInfo = new RegionTextInfo();
            // reset() needs mEtInfo and mRtInfo, so they must be created before it is called.
            reset();
        }

        /**
         * Constructs the data object, which does a deep clone from the data object passed.
         *
         * @param from the {@link Data} object to clone
         */
        public Data(Data from) {
            // Strings are immutable, so sharing mWord and mText is enough; the info objects are
            // new so later changes to either copy do not affect the other.
            mWord = from.mWord;
            mEtInfo = new EditableInfo();
            mEtInfo.mCursorPos = from.mEtInfo.mCursorPos;
            mEtInfo.mWordPos_start = from.mEtInfo.mWordPos_start;
            mEtInfo.mWordPos_end = from.mEtInfo.mWordPos_end;
            mEtInfo.mWordLen_befCursor = from.mEtInfo.mWordLen_befCursor;
            mEtInfo.mWordLen_aftCursor = from.mEtInfo.mWordLen_aftCursor;
            mRtInfo = new RegionTextInfo();
            mRtInfo.mText = from.mRtInfo.mText;
            mRtInfo.mWordPos_start = from.mRtInfo.mWordPos_start;
        }

        /** Reset all data to the default values. */
        public void reset() {
            mWord = null;

            // -1 marks every position and length as unset; a successful parse always writes values
            // of zero or more.
            mEtInfo.mCursorPos = -1;
            mEtInfo.mWordPos_start = -1;
            mEtInfo.mWordPos_end = -1;
            mEtInfo.mWordLen_befCursor = -1;
            mEtInfo.mWordLen_aftCursor = -1;

            mRtInfo.mText = null;
            mRtInfo.mWordPos_start = -1;
        }

        /**
         * @return The selected word.
         * @see Data#mWord
         */
        public String getword() {
            return mWord;
        }

        /**
         * @return The data of edit text.
         * @see Data#mEtInfo
         */
        public EditableInfo getEditableInfo() {
            return mEtInfo;
        }

        /**
         * @return The data of region text.
         * @see Data#mRtInfo
         */
        public RegionTextInfo getRegionTextInfo() {
            return mRtInfo;
        }

        /**
         * Check the equivalence by the word and the positions.<br>
         * If the both data instance are exactly the same place, then it'll return {@code true}.
         *
         * @param rhs the data to compare
         * @return {@code true} if the positions and word are same; {@code false} otherwise.
         */
        public boolean equals(Data rhs) {
            // Only the word and its editor start and end are compared; cursor position and region
            // text are ignored, so two taps inside the same word compare equal.
            if (mWord != null && mWord.equals(rhs.mWord) &&
                mEtInfo.mWordPos_start == rhs.mEtInfo.mWordPos_start &&
                mEtInfo.mWordPos_end == rhs.mEtInfo.mWordPos_end) {
                return true;
            }
            return false;
        }

        /**
         * Print the description of the data.
         */
        public void dump() {
            final StringBuilder str = new StringBuilder(128);

            str.append("mWord = <").append(mWord).append(">").append("\n")
               .append(mEtInfo.getDumpString()).append("\n")
               .append(mRtInfo.getDumpString());
            final String msg = "[dump] " + str;
            IMELog.d(true, FeatureTextReselection.TAG, msg);
        }

        /**
         * The edit text information for reselection.<br>
         *
         */
        public class EditableInfo {
            /** The cursor position on the text composition. */
            int mCursorPos;
            /** The start position of the word being touched. */
            int mWordPos_start;
            /** The end position of the word being touched. */
            int mWordPos_end;
            /** The length before cursor position of the word being touched. */
            int mWordLen_befCursor;
            /** The length after cursor position of the word being touched. */
            int mWordLen_aftCursor;

            /** Constructs the edit text information instance. */
            public EditableInfo() {
            }

            /** @return The cursor position on the text composition. */
            public int getcursorPos() {
                return mCursorPos;
            }

            /** @return The start position of the word being touched. */
            public int getwordPos_start() {
                return mWordPos_start;
            }

            /** @return The end position of the word being touched. */
            public int getwordPos_end() {
                return mWordPos_end;
            }

            /**
             * Obtains the word length before the cursor.
             *
             * @return The length before cursor position of the word being touched.
             */
            public int getWordLen_befCursor() {
                return mWordLen_befCursor;
            }

            /**
             * Obtains the word length after the cursor.
             *
             * @return The length after cursor position of the word being touched.
             */
            public int getWordLen_aftCursor() {
                return mWordLen_aftCursor;
            }

            /**
             * To get the message of the edit text information, for all member variables, BUT line break.
             * <p>
             * The content of this information is acquired from the variable {@link #mCursorPos},
             * {@link #mWordPos_start}, {@link #mWordPos_end}, {@link #mWordLen_befCursor}
             * and {@link #mWordLen_aftCursor}
             *
             * @return The description of the edit text information.
             */
            public String getDumpString() {
                final StringBuilder str = new StringBuilder(128);

                str.append("EditableInfo: ")
                   .append(" mCursorPos=").append(mCursorPos)
                   .append(", mWordPos_start=").append(mWordPos_start)
                   .append(", mWordPos_end=").append(mWordPos_end)
                   .append(", mWordLen_befCursor=").append(mWordLen_befCursor)
                   .append(", mWordLen_aftCursor=").append(mWordLen_aftCursor);

                return str.toString();
            }
        }

        /**
         * The region text information for reselection.<br>
         *
         */
        public class RegionTextInfo {
            /** The string including the word previous and the text after. */
            String mText;
            /** The position (in the current text composition) of the word to be corrected. */
            int mWordPos_start;

            /**
             * Constructs the region text information instance.
             */
            public RegionTextInfo() {
            }

            /** @return The string including the word previous and the text after. */
            public String getText() {
                return mText;
            }

            /** @return The position (in the current text composition) of the word to be corrected. */
            public int getWordPos_start() {
                return mWordPos_start;
            }

            /**
             * To get the message of the region text information, for all member variables, BUT line break.
             * <p>
             * The content of this information is acquired from the variable {@link #mText}, and
             * {@link #mWordPos_start}.
             *
             * @return The description of the region text information.
             */
            public String getDumpString() {
                final StringBuilder str = new StringBuilder(128);

                str.append("RegionTextInfo: ")
                   .append(" mText=<").append(mText).append(">")
                   .append(", mWordPos_start=").append(mWordPos_start);

                return str.toString();
            }
        }
    }

    /**
     * The definition of word range to parse.<br>
     * <OL>
     *   <LI>The BEFORE_CURSOR means the range will parse just before cursor.
     *   <LI>The AROUND_CURSOR means the range will parse both before cursor and after cursor.
     * </OL>
     *
     */
    public enum ParseRange {
        /** Parse just before cursor only. */
        BEFORE_CURSOR,
        /** Parse both before cursor and after cursor. */
        AROUND_CURSOR
    }

    /**
     * The result of searching the target word around the current cursor.<br>
     *
     * @see FeatureTextReselection#searchWord(CharSequence)
     */
    class SearchWordResult {
        /**
         * The start position of the word. <br>
         * The position will be the range of isSpaceOrCJK().<br>
         */
        public int word_Start;
        /** The end position of the word. */
        public int word_End;
        /** The start position of the word (letters and digits only). */
        public int pureWord_Start;
        /** The end position of the word (letters and digits only). */
        public int pureWord_End;

        /**
         * Constructs the searched word result instance.
         */
        SearchWordResult() {
        }
    }
}
