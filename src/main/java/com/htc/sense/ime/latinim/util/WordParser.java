package com.htc.sense.ime.latinim.util;

import android.text.TextUtils;

import com.htc.sense.ime.latinim.FeatureTextReselection;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.SIPUtils;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

public class WordParser {
    private static final String TAG = WordParser.class.getSimpleName();
    /**
     * The iterators are shared statically, and each call resets their text, so calls must not
     * interleave.
     */
    private static BreakIterator sSentenceIterator = BreakIterator.getSentenceInstance(Locale.ENGLISH);
    private static BreakIterator sWordIterator = BreakIterator.getWordInstance(Locale.ENGLISH);

    /**
     * When parser can not find any word, you can use the terminater as the result.
     */
    private static final String mTestData_InitialCharacter = "\ufeff";

    /**
     * Both iterators are replaced together so sentence and word rules use the same locale.
     */
    public static void setLocate(Locale locale) {
        if (IMELog.isLoggable(4)) {
            IMELog.d(false, TAG, "[setLocate] new locale = "+locale.toString());
        }

        sSentenceIterator = BreakIterator.getSentenceInstance(locale);
        sWordIterator = BreakIterator.getWordInstance(locale);
    }

    /**
     * Get the sentence range of last sentence.
     * return: 
     *  - null if can not recognize any sentence
     *  - ArrayList with 2 elements, Index0 is begin index, Index1 is end index.
     */
    public static ArrayList<Integer> lastSentenceRangeOf(String data){
        ArrayList<Integer> result = null;
        ArrayList<Integer> sentenceRange = new ArrayList<Integer>();

        if (IMELog.isLoggable(2)) {
            IMELog.d(true, TAG, "[lastSentenceRangeOf] data=<"+data+">");
        }

        if (TextUtils.isEmpty(data)) {
            IMELog.i(false, TAG, "[lastSentenceRangeOf] data is empty. data = <"+data+">");
            return result;
        }

        sSentenceIterator.setText(data);

        // last() then previous() gives the bounds of the final sentence, and previous() returns
        // DONE when there is no earlier boundary.
        int end = sSentenceIterator.last();
        int begin = sSentenceIterator.previous();

        if (begin == BreakIterator.DONE) { // can not find any sentence
            IMELog.e(true, TAG, "[lastSentenceRangeOf] Abnormal data, there is no any sentence = <"+data+">");
            return result;
        }
        sentenceRange.add(begin);
        sentenceRange.add(end);
        result = sentenceRange;
        if (IMELog.isLoggable(3)) {
            IMELog.d(true, TAG, "[lastSentenceRangeOf] Sentence range : "+sentenceRange);
        }
        return result;
    }

    /**
     * Get the sentence range.
     * return: 
     *  - null if can not recognize any sentence
     *  - ArrayList with 2 elements, Index0 is begin index, Index1 is end index.
     */
    public static ArrayList<Integer> sentenceRangeOf(String data){
        ArrayList<Integer> result = null;
        ArrayList<Integer> sentenceRange = new ArrayList<Integer>();

        if (IMELog.isLoggable(2)) {
            IMELog.d(true, TAG, "[sentenceRangeOf] data=<"+data+">");
        }

        if (TextUtils.isEmpty(data)) {
            IMELog.i(false, TAG, "[sentenceRangeOf] data is empty. data = <"+data+">");
            return result;
        }

        sSentenceIterator.setText(data);

        // first() then next() gives the bounds of the first sentence.
        int begin = sSentenceIterator.first();
        int end = sSentenceIterator.next();

        if (end == BreakIterator.DONE) { // can not find any sentence
            IMELog.e(true, TAG, "[sentenceRangeOf] Abnormal data, there is no any sentence = <"+data+">");
            return result;
        }
        sentenceRange.add(begin);
        sentenceRange.add(end);
        result = sentenceRange;
        if (IMELog.isLoggable(3)) {
            IMELog.d(true, TAG, "[sentenceRangeOf] Sentence range : "+sentenceRange);
        }
        return result;
    }

    /**
     * Back track to parse words and words may not be the same as word in dictionary.
     * 
     * Input :
     * - data : An sentence.
     * - maxKeywordCount : Result should has less than or equals to maxKeywordCount words.
     * - maxWordLength : A word's length is always less than or equals to maxWordLength
     * - sentenceTerminater : When parser can not find any word, you can use the terminater as the result.
     *                       It is also added when the parser reaches the beginning of the sentence.
     */
    public static ArrayList<String> wordParserREV(String data, int maxKeywordCount, int maxWordLength, String sentenceTerminater){
        ArrayList<String> result = new ArrayList<String>();

        if (IMELog.isLoggable(2)) {
            IMELog.d(true, TAG, "[wordParserREV] data=<"+data+">");
        }

        // TextUtils.isEmpty also covers null, so a null input returns just the terminator.
        if (TextUtils.isEmpty(data)) {
            IMELog.i(false, TAG, "[wordParserREV] data is empty. data = <"+data+">");
            result.add(sentenceTerminater);
            return result;
        }

        Stack<String> words = new Stack<String>();
        sSentenceIterator.setText(data);

        int endOfSentence = sSentenceIterator.last();
        int beginOfSentence = sSentenceIterator.previous();

        if (beginOfSentence == BreakIterator.DONE) { // can not find any sentence
            IMELog.e(true, TAG, "[wordParserREV] Abnormal data, there is no any sentence = <"+data+">");
            result.add(sentenceTerminater);
            return result;
        }
        // to sentence
        String sentence = data.substring(beginOfSentence, endOfSentence);
        if (IMELog.isLoggable(3)) {
            IMELog.d(true, TAG, "[wordParserREV] sentence=<"+sentence+">");
        }

        sWordIterator.setText(sentence);
        // Word segments are walked right to left, with end and begin always one segment apart.
        int end = sWordIterator.last();
        int begin = sWordIterator.previous();

        while(begin != BreakIterator.DONE) {
            String word_raw = sentence.substring(begin,end);
            String word_result = null;
            // drop spaces but new line char is in exception
            if ((word_raw.charAt(0) != '\n') && Character.isWhitespace(word_raw.charAt(0))){
                if (IMELog.isLoggable(2)) {
                    IMELog.d(true, TAG, "[wordParserREV] drop   word <"+word_raw+">");
                }
                end = begin;
                begin = sWordIterator.previous();
                continue;
            }
            word_result = validateWord(word_raw, maxWordLength, sentenceTerminater);
            // null (a CJK or over-long word) stops parsing without adding a terminator.
            if (word_result == null) { break; }
            // reach beginning of sentence
            if (word_result.equals(sentenceTerminater)){
                words.add(word_result);
                break;
            }
            // satisfy max words count
            if (words.size() == maxKeywordCount) { break; }
            
            if (IMELog.isLoggable(2)) {
                IMELog.d(true, TAG, "[wordParserREV] accept word <"+word_result+">");
            }
            words.add(word_result);
            end = begin;
            begin = sWordIterator.previous();
        }
        // reach end of sentense and not beginning of sentense yet
        if (begin == BreakIterator.DONE) {
            if (IMELog.isLoggable(2)) {
                IMELog.d(false, TAG, "[wordParserREV] All of sentense parsing done.");
            }
            words.add(sentenceTerminater);
        }
        
        // Popping the stack restores left-to-right order. For example, "He is on" with limit 4
        // gives [terminator, He, is, on].
        while(!words.empty()) {
            result.add(words.pop());
        }
        
        if (IMELog.isLoggable(3)) {
            StringBuilder sb = new StringBuilder(128);
            for(String resultItem : result) {
                sb.append("<").append(resultItem).append("> ");
            }
            IMELog.d(true, TAG, "[wordParserREV] words = "+sb);
        }

        return result;
    }

    private static String validateWord(String word, int maxWordLength, String sentenceterminater) {
        String result = word;
        // Any single character that is not a letter or digit counts as a sentence boundary.
        if ((word.length() == 1) && !FeatureTextReselection.isLetterOrDigit(word.charAt(0))) {
            if (IMELog.isLoggable(2)) {
                IMELog.d(true, TAG, "[validateWord] Word is sentence terminater : <"+word+">");
            }
            result = sentenceterminater;
        } else if (SIPUtils.isCJKCharacter(word.charAt(0))) {
            if (IMELog.isLoggable(2)) {
                IMELog.d(true, TAG, "[validateWord] Word is CJK letter : <"+word+">");
            }
            result = null;
        } else if (word.length() > maxWordLength) {
            if (IMELog.isLoggable(2)) {
                IMELog.d(true, TAG, "[validateWord] Word length is over than maxWordLength : <"+word+"> maxWordLength="+maxWordLength);
            }
            result = null;
        }
        return result;
    }

    private static String[] mTestData = {
            null,
            "",
            " ",
            "He \nis on the\troad",
            "He say : \"He is on the road.\"",
            "He say : \"He is on the road.\" Second sentence",
            "This is first sentence! He is on the road",
            "This is first sentence!He is on the road",
            "This is first sentence! He is on the road.A",
            "This is first sentence! He is on the road. A",
            "This is first sentence! He is \u6b63\u5728 on the road",
            "This is first sentence! He on the road",
            "This is first sentence! He on road",
            "This is first sentence! He on road.",
            "This is first sentence! He on : road",
    };

    public static void verify_wordParserREV() {
        setLocate(new Locale("en", "US"));
        String[] datas = mTestData;
        int i = 0;
        for (String data : datas) {
            IMELog.d(false, TAG, "=== case "+ (++i) +" ===");
            // Each case is parsed with a limit of 4 words and the maximum word size, and the
            // results are only logged.
            ArrayList<String> results = wordParserREV(data, 4, LatinIMInfo.getMAXWORDSIZE(), mTestData_InitialCharacter);
            for (String result : results) {
                IMELog.d(false, TAG, "[verify_wordParserREV] word=<"+result+">");
            }
        }    
    }
}
