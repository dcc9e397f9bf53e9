/*
 * Static helpers for an input method's report files. They convert px and dp units in keyboard XML,
 * encrypt strings and files block by block with an RSA public key, parse logged touch and
 * candidate reports into summaries, touch records and typing statistics, and hash strings with
 * SHA-256. The static initializer selects public-key mode and builds the encrypt cipher when the
 * class loads, and the encrypt paths read the block lengths and mode flags that useKey and
 * initPublicKeyCipher set. parseReport keeps its detected report format in static fields across
 * calls, and transformFile reports progress through the handler stored by setProgressField. The
 * decrypt paths log a warning and yield false or null.
 */
package com.htc.sense.ime.util;

import android.graphics.Point;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.crypto.Cipher;

public final class ParsingUtil {
    
    private static final String LOG_TAG="ParsingUtil";
    
    public static final String WILDCARD = "*";
    
    /**
     * Passed as the function argument of encrypt and decrypt; transformFile always passes
     * CIPHER_GENERAL.
     */
    public static final int CIPHER_GENERAL = 1;
    public static final int CIPHER_LOG = 2;
    public static final int CIPHER_SIP_REPORT = 3;
    
    public static final int KEY_GENERAL = 1;
    public static final int KEY_LOG = 2;
    public static final int KEY_SIP_REPORT = 3;
    
    // Progress reporting target and the base offset of the current step
    private static IMEHandler sHandler = null;
    private static int sProgressCur = -1;
    /**
     * Stores the handler and the base progress value that transformFile adds its read percentage
     * to. A null handler turns progress reporting off. Both are static, so they apply to every
     * later transformFile call until replaced.
     */
    public static void setProgressField(IMEHandler handler, int progressCur){
        sHandler = handler;
        sProgressCur = progressCur;
    }
    
    public static final String DECRYPTED_FILE_PREFIX="decrypted_";
    
    // Decryption is disabled; always returns false.
    public static boolean decryptLog(final File targetFile) {
        Log.w(LOG_TAG, "In decryptLog(), decrypt function is not enabled.");
        return false;
    }
    
    // Decryption is disabled; always returns false.
    public static boolean decryptFile(final File targetFile) {
        Log.w(LOG_TAG, "In decryptLog(), decrypt function is not enabled.");
        return false;
    }
    
    /**
     * parseReport stores these values in mReportFormat and returns them, so 1, 2 and 3 here have
     * the same numbers as PR_USER_INPUT_REPORT, PR_SIMULATION_REPORT and PR_SIMULATION_REPORT_OLD.
     */
    private static final int PF_DECRYPT_REPORT = 1;
    private static final int PF_DECRYPT_REPORT_FULL = 2;
    // Decryption is disabled; always returns false.
    public static boolean decryptReport(final File targetFile, final boolean fullFunctions) {
        Log.w(LOG_TAG, "In decryptReport(), decrypt function is not enabled.");
        return false;
    }
    
    private static final int PF_DECRYPT_LOG = 3;
    
    private static boolean parseFile(final File targetFile, final File resultFile, final int functionType){
        Log.w(LOG_TAG, "In parseFile(), decrypt function is not enabled.");
        return false;
    }
    
    /*
       Function: Copy an XML file into destFolder, converting px values to dp/sp (convertToPixel == true)
                 or dp values to px (convertToPixel == false) with the given density.
       Return value: Boolean, indicating success/failure
    */
    public static boolean parseXML(File srcFile, String destFolder, float density, boolean convertToPixel){
        FileReader fr = null;
        FileWriter fw = null;
        BufferedWriter bufw = null;
        BufferedReader bufr = null;
        boolean ret = true;
        try {
            String fileName = srcFile.getName();
            if(IMELog.isLoggable(4))
                IMELog.i(false, LOG_TAG, "Transfering file: " +fileName);
            // The result keeps the source file name inside destFolder. A null from
            // FileUtil.createFileIfNotExist ends the copy with false before any stream is opened.
            File resultFile = FileUtil.createFileIfNotExist(destFolder+File.separator+fileName);
            if (resultFile  == null){
                        return false;
            }
            fr = new FileReader(srcFile);
            // Opened with append set to false, so an existing result file is overwritten rather
            // than extended.
            fw = new FileWriter(resultFile,false);           
            bufw = new BufferedWriter(fw);
            bufr = new BufferedReader(fr);
            String rowData = null;

            // Each line is handled on its own and isUnitSP is reset per line, so an attribute name
            // only affects values later on the same line.
            while((rowData = bufr.readLine())!=null) {
                int isUnitSP = 0;
                // Splitting on the double quote puts text outside quotes at even indices and
                // quoted values at odd ones, so keyWidth="10px" becomes keyWidth= and 10px.
                // String.split drops trailing empty strings, so a closing quote at the end of the
                // line is lost here and restored by the end-of-line checks below.
                String[] rowDataArr = rowData.split("\"");
                StringBuilder writeData = new StringBuilder();
                // n<=1: rowData have no any '"'. DO NOT modify rowData except format
                if (rowDataArr.length<2){
                    writeData.append(rowData);
                    bufw.write(writeData.toString());
                    bufw.newLine();
                    continue;
                }
                // n>=2: rowData have one or more '"'. Example: keyWidth="-0.05"&gt;
                for (int i = 0; i < rowDataArr.length; i++) {
                    String rowDataSubI = rowDataArr[i];
                    // A comma-separated value such as 10px,20px is converted piece by piece and
                    // rejoined with commas. The comma added after the last piece is cut off below.
                    if(rowDataArr[i].contains(",")){
                        StringBuilder writeSubData = new StringBuilder();
                        String[] rowDataSubArr = rowDataArr[i].split(",");
                        for (int j = 0; j < rowDataSubArr.length; j++) {
                            writeSubData.append(transferResult(rowDataSubArr[j], density, convertToPixel, isUnitSP)).append(",");
                        }
                        if ( writeSubData.length() > 0){
                            rowDataSubI = writeSubData.substring(0, writeSubData.length() - 1);
                        }
                    }else{
                        rowDataSubI = transferResult(rowDataArr[i], density, convertToPixel, isUnitSP);
                        // Reset here so a unit flag set by the previous segment applies only to
                        // the one segment right after the attribute name; the comma branch leaves
                        // the flag as it is.
                        isUnitSP = 0;
                    }
                    writeData.append(rowDataSubI);
                    if (i < rowDataArr.length - 1)
                        writeData.append("\"");
                    else if(i == rowDataArr.length - 1){
                        if(rowData.endsWith("\""))
                            writeData.append("\"");
                        if(rowData.endsWith("\"\""))
                            writeData.append("\"");
                    }
                    // The segment holding an attribute name decides the unit of the value after
                    // it: these offset and padding names set 1 (dp) and the text-size names set 2
                    // (sp). Example: keyTextSize="30" at density 2 with convertToPixel true
                    // becomes keyTextSize="15sp".
                    if ((rowDataArr[i].contains("keyTextYOffset")) 
                            || (rowDataArr[i].contains("upperCaseKeyTextYOffset"))
                            || (rowDataArr[i].contains("iconOffsetY"))
                            || (rowDataArr[i].contains("keyboardPadding"))
                            || (rowDataArr[i].contains("topLabelTextXOffset"))
                            || (rowDataArr[i].contains("topLabelTextYOffset"))
                            || (rowDataArr[i].contains("topIconYOffset"))
                            || (rowDataArr[i].contains("topIconOffsetY"))
                            || (rowDataArr[i].contains("toplabelOffsetX"))
                            || (rowDataArr[i].contains("toplabelOffsetY"))
                            || (rowDataArr[i].contains("labelOffsetX"))
                            || (rowDataArr[i].contains("labelOffsetY"))
                            || (rowDataArr[i].contains("keyboardPadding"))){
                        isUnitSP = 1;
                    } else if((rowDataArr[i].contains("keyTextSize")) || (rowDataArr[i].contains("popupTextSize")) || (rowDataArr[i].contains("topLabelTextSize")))
                        isUnitSP = 2;
                }
                bufw.write(writeData.toString());
                bufw.newLine();
            }
        // Flushing inside the try means a write error goes through the catch and turns the result
        // into false.
        bufw.flush();
        } catch (Exception e) {
            ret = false;
            Log.w(LOG_TAG, "In transferXMLunit():", e);
        }finally{    
            // Closes the buffered wrappers before the underlying reader and writer; closing bufw
            // also flushes any text still buffered.
            try {
                if (bufr != null)
                    bufr.close();
                if (bufw != null)
                    bufw.close();
                if (fr != null)
                    fr.close();
                if (fw != null)
                    fw.close();
            } catch (Exception e) {
                Log.w(LOG_TAG, "In transferXMLunit() finally:", e);
            }
        }
        return ret;
    }
    
    /**
     * Returns the segment either converted or unchanged. With convertToPixel true, a value ending
     * in px is divided by density and a bare number is treated the same way only when isUnitSP
     * marks it. With convertToPixel false, a value ending in dp is multiplied by density and
     * truncated to an int.
     */
    private static String transferResult(String outPut, float density, boolean convertToPixel, int isUnitSP){
        // Unit choice: isUnitSP 2 gives sp and any other value gives dp. The dp-to-px direction
        // always writes px.
        String unit = "dp";
        if (isUnitSP == 2)
            unit = "sp";
        if(!convertToPixel)
            unit = "px";

        if(convertToPixel){
            if (outPut.endsWith("px")){
                float transfer = Float.parseFloat(outPut.substring(0, outPut.length()-2)) / density;
                DecimalFormat decimalFormat = new DecimalFormat("###.##");
                // Example: 10px at density 3 gives 3.333…, formatted as 3.33 and rewritten to
                // 3.34dp. 30px at density 2 gives 15dp, since the pattern drops a zero fraction.
                outPut = decimalFormat.format(transfer).replace(".33", ".34") + unit;
            }else{
                // Values such as 12dp, or text that is not a number, make parseFloat throw here.
                // The catch leaves them unchanged instead of failing the file.
                if(isUnitSP > 0)
                    try{
                    float transfer = Float.parseFloat(outPut) / density;
                    DecimalFormat decimalFormat = new DecimalFormat("###.##");
                    outPut = decimalFormat.format(transfer).replace(".33", ".34") + unit;
                }catch (NumberFormatException e){
                    if(IMELog.isLoggable(4))
                        IMELog.i(false, LOG_TAG, "Do not need to convert, input=" + outPut);
                }
            }
        }else{
            if (outPut.endsWith("dp")){
                // The cast truncates: 7dp at density 1.5 is 10.5, written as 10px.
                int transfer = (int)(Float.parseFloat(outPut.substring(0, outPut.length() -2)) * density);
                outPut = Integer.toString(transfer) + unit;
            }
        }
        return outPut;
    } 
    
    /**
     * One touch sample collected by parseReport. The nine-argument form fills every field from a
     * report line. The key form stores its coordinates in tx and ty, takes ch from the first
     * character of keyVal (an empty keyVal throws) and leaves x, y, dx and dy at zero.
     */
    public static class TouchInfo {
        public long timestamp;
        public int direction;
        public float x;
        public float y;
        public float tx;
        public float ty;
        public char ch;
        public String keyVal="";
        public float dx;
        public float dy;
        
        public TouchInfo(long timestamp, int direction, float tx, float ty,
                float x, float y, char ch, float dx, float dy) {
            super();
            this.timestamp = timestamp;
            this.direction = direction;
            this.x = x;
            this.y = y;
            this.tx = tx;
            this.ty = ty;
            this.ch = ch;
            this.dx = dx;
            this.dy = dy;
        }
        public TouchInfo(int direction, String keyVal, float x, float y, long timestamp){
            super();
            this.direction=direction;
            this.keyVal=keyVal;
            this.ch=keyVal.charAt(0);
            this.tx = x;
            this.ty = y;
            this.timestamp = timestamp;
        }
    }
    
    /**
     * Typing statistics gathered while parseReport walks a report. append receives key releases,
     * NWP and WCL receive candidate selections, and startInput marks each new input; dumpSoringLog
     * or dumpStatistics then write the counters. A word is counted only when a separator,
     * candidate or input boundary closes it.
     */
    static class StatisticsDataStructure {
        private final static String TAG = "StatisticsDataStructure";
        private final static int INSERTMODE = 0;
        private final static int DELETEMODE = 1;
        /**
         * Length of every histogram array; any index or length outside 0 to 15 is counted in the
         * last bucket.
         */
        private final static int MAX_CHARACTER = 16;
        private int countKeys;
        private int countChars;
        private int countWords;
        private int countSentences;
        /**
         * Time of the previous key press in ms, 0 meaning none. NWP, WCL and startInput clear it,
         * so the gap around a candidate pick or a new input is not timed.
         */
        private long lasttimeinmillions;
        private int countD2D;
        private long totaltimeinmillions;
        private int countBSK; 
        private int countBSW;
        private int countWCL;
        private int countNWP;
        private int countWCLSelected[]= new int[MAX_CHARACTER];
        private int countNWPSelected[]= new int[MAX_CHARACTER];
        private int countBeforeWCL[]= new int[MAX_CHARACTER];
        private int countWCLadd[]= new int[MAX_CHARACTER];
        private int countNWPadd[]= new int[MAX_CHARACTER];
        private int countCorrectedWord;
        private int currWordofSentences = 0;
        private int currCharofWord = 0;
        private ArrayList<String> mCorrection = new ArrayList<String>();  
        /**
         * Holds INSERTMODE or DELETEMODE, so that countBSW counts a run of backspaces as one
         * word-level delete.
         */
        private int delMode = 0;
        
        public StatisticsDataStructure() {
            clear();
        }
        /**
         * A word is only counted if it had at least one letter or digit, so repeated spaces add no
         * empty words.
         */
        private void endWords(){
            if (currCharofWord > 0) {
                currWordofSentences++;
                countWords++;
                currCharofWord = 0;
            }
        }
        /**
         * endWords runs first so the word in progress belongs to the sentence being closed; a
         * sentence with no words is not counted.
         */
        private void endSentences(){
            endWords();
            if (currWordofSentences > 0) {
                countSentences ++;
                currWordofSentences = 0;
            }
        }
        /* Log down-to-down time (ms) */
        private void logD2D(long currtimeinmillions){
            // Touches less than 2s apart are counted as continuous typing.
            if(lasttimeinmillions!=0 && currtimeinmillions-lasttimeinmillions<2000){
                // Example: presses at 1000 and 1400 ms add 400 ms and one interval. A press at
                // 5000 ms after that only becomes the new reference point.
                totaltimeinmillions+=(currtimeinmillions - lasttimeinmillions);
                countD2D ++;
            }
            lasttimeinmillions=currtimeinmillions;
        }
        /**
         * Classifies one released key. Sentence-ending punctuation closes both word and sentence,
         * other listed separators close the word, FN27 is a backspace, and FN34 closes the open
         * word or else the open sentence. A single letter or digit counts as one typed character,
         * and any other key only resets delMode.
         */
        public void append(String ch, int index, long timeinmillions){
            logD2D(timeinmillions);
            // ch must not be empty; charAt(0) throws on an empty string.
            switch(ch.charAt(0)){
                case '.':
                case '?':
                case '!':
                case ';':
                case '\n':
                    // end the sentence
                    endSentences();
                    delMode = INSERTMODE;
                    break;
                case ',':
                case ':':
                case ' ':
                case '~':
                case '_':
                case '@':
                case '"':
                case '&':
                case '+':
                case '(':
                case ')':
                    endWords();
                    delMode = INSERTMODE;
                    break;
                default:
                    // Multi-character key codes take this branch, so they never reach the letter
                    // check below even though they start with a letter.
                    if (ch.length()>1) {
                        if ("FN27".equals(ch)) { // DELETE
                            delete();
                      } else if ("FN34".equals(ch)) { // RETURN
                          delMode = INSERTMODE;
                          // A return after letters only closes the word and leaves the sentence
                          // open. Only a return with no word in progress closes the sentence.
                          if (currCharofWord > 0) { //count word
                              endWords();
                          } else if (currWordofSentences > 0) {//count sentence
                              endSentences();
                          }
                          break;
                      }else
                          delMode = INSERTMODE;
                    } else if (Character.isLetter(ch.charAt(0)) 
                            || Character.isDigit(ch.charAt(0))) {//count keys
                        delMode = INSERTMODE;
                        countChars ++;
                        countKeys ++;
                        currCharofWord ++;
                    } 
                    break;
            }
        }
        /**
         * Every backspace adds to countBSK, but countBSW grows only on the first backspace after a
         * non-delete key. Example: typing ab then three backspaces gives countBSK 3, countBSW 1
         * and currCharofWord 0, since the count never drops below zero.
         */
        private void delete(){
            countBSK++;
            if(delMode == INSERTMODE){
                countBSW ++;
                delMode = DELETEMODE ;
            }
            currCharofWord = Math.max(0, currCharofWord -1);
        }
        /**
         * Records a next-word pick: index is the candidate position and add_length the characters
         * it added, each counted in a histogram. The word counts as complete, and its characters
         * go to countChars without adding to countKeys. A negative add_length falls into the last
         * bucket but still lowers countChars.
         */
        public void NWP(int index, int add_length){
            lasttimeinmillions=0;
            if (add_length>=0 && add_length < MAX_CHARACTER)
                countNWPadd[add_length] ++;
            else
                countNWPadd[MAX_CHARACTER-1]++;
            
            /*Only count N position for NWP, which is shown as N of NW[N]*/
            if (index>=0 && index < MAX_CHARACTER)
                countNWPSelected[index]++;
            else
                countNWPSelected[MAX_CHARACTER-1]++;
            countNWP++;
            /*NWP does not have correction*/
            countWords ++;
            countChars +=add_length;
            currWordofSentences++;
            currCharofWord = 0;
        }
        /**
         * Records a word-completion pick. Besides the histograms, it stores in countBeforeWCL how
         * many letters were typed before the pick and logs the first word pair that differs
         * between correct and replaced. Example: correct teh and replaced "the " add teh->the to
         * mCorrection and one to countCorrectedWord.
         */
        public void WCL(int index, int add_length, String correct, String replaced){
            lasttimeinmillions=0;
            if (add_length>=0 && add_length < MAX_CHARACTER)
                countWCLadd[add_length] ++;
            else
                countWCLadd[MAX_CHARACTER-1]++;
            if (currCharofWord>=0 && currCharofWord < MAX_CHARACTER)
                countBeforeWCL[currCharofWord]++;
            else
                countBeforeWCL[MAX_CHARACTER-1]++;
            
            /*Only count C position for WCL, which is shown as C of WC[C]*/
            if (index>=0 && index < MAX_CHARACTER)
                countWCLSelected[index]++;
            else
                countWCLSelected[MAX_CHARACTER-1]++;
            // Only the first differing pair is kept, because of the break, and extra words on the
            // longer side are never compared.
            String[] correctArray = correct.split(" ");
            String[] replacedArray = replaced.split(" ");
            int wordCount = Math.min(correctArray.length, replacedArray.length);
            for(int i = 0; i < wordCount; i++){
                if (!correctArray[i].equals(replacedArray[i])){
                    String mString = ( correctArray[i] + "->" + replacedArray[i]);
                    mCorrection.add(mString);
                    countCorrectedWord++;
                    break;
                }


            }
            countWCL++;
            countWords ++;
            countChars +=add_length;
            currWordofSentences++;
            currCharofWord = 0;
        }
        /**
         * Called for each S line. It closes any word and sentence left from the previous input, so
         * they are not merged with the next one.
         */
        public void startInput(int index){//new file.
            lasttimeinmillions = 0;
            finishInput(index);
        }
        /**
         * Same closing steps as endSentences, written inline.
         */
        public void finishInput(int index){//finish reading a file.
            if (currCharofWord > 0) {
                countWords ++;
                currWordofSentences++;
                currCharofWord = 0;
            }
            if (currWordofSentences > 0) {
                countSentences ++;
                currWordofSentences = 0;
            }
        }
        
        /**
         * Resets every counter, histogram and the correction list. currWordofSentences,
         * currCharofWord and delMode keep their values.
         */
        public void clear(){
            countKeys = 0;
            countChars = 0;
            countWords = 0;
            countBSK = 0;
            countBSW = 0;
            countSentences = 0;
            countWCL = 0;
            countNWP = 0;
            countCorrectedWord = 0;
            countD2D=0;
            totaltimeinmillions=0;
            lasttimeinmillions=0;
            mCorrection.clear();
            for(int i=0; i < MAX_CHARACTER; i++){
                countWCLadd[i]=0;
                countNWPadd[i]=0;
                countBeforeWCL[i]=0;
                countWCLSelected[i]=0;
                countNWPSelected[i]=0;
            }
        } 
        /**
         * Writes one comma-separated row: ratios with three decimals (where -1 marks a zero
         * denominator), then raw counts, the literal - placeholders and the five 16-entry
         * histograms. The correction list follows, one pair per line. Example: countBSK 5 over
         * countChars 100 is written as 0.050. Moving a value shifts every later column.
         */
        public void dumpSoringLog(BufferedWriter bufw){
            try {
                double tempFloat;
                tempFloat = countChars==0 ? -1 : ((float)countBSK)/countChars;
                bufw.write(String.format("%.3f,", tempFloat));
                tempFloat = countWords==0 ? -1 : ((float)countBSW)/countWords;
                bufw.write(String.format("%.3f,", tempFloat));
                tempFloat = countD2D==0 ? -1 : ((float)totaltimeinmillions)/countD2D;
                bufw.write(String.format("%.3f,", tempFloat));
                tempFloat = countWords==0 ? -1 : ((float)countCorrectedWord)/countWords;
                bufw.write(String.format("%.3f,",tempFloat));
                bufw.write("-,");
                tempFloat = countWords==0 ? -1 : ((float)countWCL)/countWords;
                bufw.write(String.format("%.3f,", tempFloat));
                tempFloat = countChars==0 ? -1 : ((float)countKeys)/countChars;
                bufw.write(String.format("%.3f,", tempFloat));
                bufw.write(String.format("%d,", countChars - countKeys));//countWCLadd+countNWPadd
                bufw.write(String.format("%d,", countChars));
                bufw.write(String.format("%d,", countWords));
                bufw.write(String.format("%d,", countBSK));
                bufw.write(String.format("%d,", countBSW));
                bufw.write(String.format("%d,", countCorrectedWord));
                bufw.write("-,");
                bufw.write(String.format("%d,", countWCL));
                bufw.write(String.format("%d,", countWords));
                tempFloat=countD2D!=0 ? ((float)totaltimeinmillions)/countD2D : -1;
                bufw.write(String.format("%.3f,", tempFloat));
                bufw.write(String.format("%d,", countWords));
                bufw.write(String.valueOf(countSentences));bufw.write(",");                    
                bufw.write(String.valueOf(countWCL));bufw.write(",");
                bufw.write(String.valueOf(countNWP));bufw.write(",");
                for(int i=0; i < MAX_CHARACTER; i++){
                    bufw.write(String.valueOf(countWCLSelected[i]));
                    bufw.write(",");
                }
                for(int i=0; i < MAX_CHARACTER; i++){
                    bufw.write(String.valueOf(countNWPSelected[i]));
                    bufw.write(",");
                }
                for(int i=0; i < MAX_CHARACTER; i++){
                    bufw.write(String.valueOf(countBeforeWCL[i]));
                    bufw.write(",");
                }
                for(int i=0; i < MAX_CHARACTER; i++){
                    bufw.write(String.valueOf(countWCLadd[i]));
                    bufw.write(",");
                }
                for(int i=0; i < MAX_CHARACTER; i++){
                    bufw.write(String.valueOf(countNWPadd[i]));
                    bufw.write(",");
                }    
                bufw.newLine();
                bufw.write("Correction List:");
                for(int i = 0; i < mCorrection.size(); i++){
                    bufw.newLine();
                    bufw.write(mCorrection.get(i));
                }
            } catch (Exception e) {
                Log.w(TAG, "In dumpSoringLog():", e);
            }
        }
        /**
         * Writes the same figures as labelled lines, with each histogram on one comma-separated
         * line. They are then repeated as a single comma-separated row without the ratios.
         */
        public void dumpStatistics(BufferedWriter bufw){
            try {
                bufw.write("-\tTotal words typed:");
                bufw.newLine(); bufw.write(String.valueOf(countWords));
                bufw.newLine(); bufw.write("-\tTotal sentences typed:");
                bufw.newLine();bufw.write(String.valueOf(countSentences));
                bufw.newLine(); bufw.write("-\tNumber of WCL words selected:");
                bufw.newLine();bufw.write(String.valueOf(countWCL));
                bufw.newLine();bufw.write("-\tNumber of NWP words selected");
                bufw.newLine();bufw.write(String.valueOf(countNWP));
                bufw.newLine();bufw.write("-\tFrequency of WC position selected (WC1, WC2, WC3, WC4, WC5…)");
                bufw.newLine();
                for(int i=0; i < MAX_CHARACTER; i++){
                    if (i>0)
                        bufw.write(", ");
                    bufw.write(String.valueOf(countWCLSelected[i]));
                }
                bufw.newLine();bufw.write("-\tFrequency of NW position selected (NW1, NW2, NW3, NW4, NW5…)");
                bufw.newLine();
                for(int i=0; i < MAX_CHARACTER; i++){
                    if (i>0)
                        bufw.write(", ");
                    bufw.write(String.valueOf(countNWPSelected[i]));
                }
                bufw.newLine();bufw.write("-\tCharacters typed before WC selection (0, 1, 2, 3, 4, 5, 6, 7, 8…)");
                bufw.newLine();
                for(int i=0; i < MAX_CHARACTER; i++){
                    if (i>0)
                        bufw.write(", ");
                    bufw.write(String.valueOf(countBeforeWCL[i]));
                }
                bufw.newLine();bufw.write("-\tCharacters added after WC selection (0, 1, 2, 3, 4, 5, 6, 7, 8…)");
                bufw.newLine();
                for(int i=0; i < MAX_CHARACTER; i++){
                    if (i>0)
                        bufw.write(", ");
                    bufw.write(String.valueOf(countWCLadd[i]));
                }
                bufw.newLine();bufw.write("-\tCharacters added after NW selection (0, 1, 2, 3, 4, 5, 6, 7, 8…)");
                bufw.newLine();
                for(int i=0; i < MAX_CHARACTER; i++){
                    if (i>0)
                        bufw.write(", ");
                    bufw.write(String.valueOf(countNWPadd[i]));
                }
                bufw.newLine();
                bufw.write(String.valueOf(countWords));bufw.write(",");
                bufw.write(String.valueOf(countSentences));bufw.write(",");                    
                bufw.write(String.valueOf(countWCL));bufw.write(",");
                bufw.write(String.valueOf(countNWP));bufw.write(",");
                for(int i=0; i < MAX_CHARACTER; i++){
                    bufw.write(String.valueOf(countWCLSelected[i]));
                    bufw.write(",");
                }
                for(int i=0; i < MAX_CHARACTER; i++){
                    bufw.write(String.valueOf(countNWPSelected[i]));
                    bufw.write(",");
                }
                for(int i=0; i < MAX_CHARACTER; i++){
                    bufw.write(String.valueOf(countBeforeWCL[i]));
                    bufw.write(",");
                }
                for(int i=0; i < MAX_CHARACTER; i++){
                    bufw.write(String.valueOf(countWCLadd[i]));
                    bufw.write(",");
                }
                for(int i=0; i < MAX_CHARACTER; i++){
                    bufw.write(String.valueOf(countNWPadd[i]));
                    bufw.write(",");
                }
            } catch (Exception e) {
                Log.w(TAG, "In dumpStatistics():", e);
            }
        }

    }
    
    /**
     * ENABLE_ENCRYPTION makes the static initializer set up public-key mode when the class loads.
     */
    public static final boolean ENABLE_ENCRYPTION = true;
    
    public static final boolean ENABLE_DECRYPTION = false;
    
    public static final boolean ENABLE_SYMMETRIC_KEY = false;   
    /**
     * Size of each chunk in transformFile; every chunk is passed to encrypt as a separate unit.
     */
    private static final int BUFFER_SIZE = 1024*64;
    /**
     * useKey treats any negative mode as symmetric mode and zero or above as public-key mode.
     */
    public static final int USE_SYMMETRIC_AES = -1;
    
    public static final int USE_PUBLIC_DEFAULT = 0;
    public static final int USE_PUBLIC_PKCS = 1;
    public static final int USE_PUBLIC_PKCS_BASE64_EVERY_BLOCK = 2; // Base64 for every BLOCK
    public static final int USE_PUBLIC_OAEP = 3;
    
    
    /**
     * Last mode given to useKey. Only USE_PUBLIC_PKCS_BASE64_EVERY_BLOCK changes how encrypt and
     * decrypt handle Base64.
     */
    private static int sCurMode = USE_PUBLIC_DEFAULT;
    
    private static final int TF_ENCRYPT_FILE = 1;
    private static final int TF_DECRYPT_FILE = 2;
    /**
     * Reads srcFile in chunks and runs each through encrypt or decrypt, or copies it for any other
     * function value. The results are written one after another to destFile, with progress
     * reported after each read. Returns true only when the whole file was processed; a null result
     * from any chunk stops with false and leaves the partly written destFile.
     */
    private static boolean transformFile(File srcFile, File destFile, int function){
        // File encrypt/decrypt buffer
        FileInputStream srcFileIn = null;
        FileOutputStream destFileout = null;
        BufferedInputStream bufferIn = null;
        BufferedOutputStream bufferOut = null;

        boolean ret = false;
        try {
            if(IMELog.isLoggable(3)){
                IMELog.i(false, LOG_TAG, "[transformFile] inFile=" + srcFile.getName() + ", outFile=" + destFile.getName() + ", function=" + function);
                if( function == TF_ENCRYPT_FILE || function == TF_DECRYPT_FILE)
                    IMELog.i(false, LOG_TAG, "Use_Public_Key="+Use_Public_Key);
            }

            /* Check destFile exists or not */
            if (destFile.exists()){
                if(IMELog.isLoggable(3))
                    IMELog.i(false, LOG_TAG, "File " + destFile.getPath() + " exists, delete it.");
                destFile.delete();
            }
            // Any existing destFile was deleted just above, so output starts from an empty file.
            // Failing to create it ends with false before srcFile is opened.
            if( destFile.createNewFile() == false){
                Log.w(LOG_TAG, "[transformFile] Unable to create file:" + destFile.getPath());
                return false;
            }
            
            int bufferSize = BUFFER_SIZE;
            if((function == TF_ENCRYPT_FILE && !isUsingPublicKey()))
                bufferSize--;// symmetric encryption reads one byte less per block
            
            // File encrypt/decrypt buffer init
            srcFileIn = new FileInputStream(srcFile);
            destFileout = new FileOutputStream(destFile);
            bufferIn = new BufferedInputStream(srcFileIn, bufferSize);
            bufferOut = new BufferedOutputStream(destFileout, bufferSize);
            
            long totalReadLen = srcFile.length();
            long curReadLen = 0;
            int len;
            byte[] buffer = new byte[bufferSize];
            byte[] outputBuffer = null;
            // Chunks are processed independently, so the output is a concatenation of separately
            // encrypted chunks.
            while((len = bufferIn.read(buffer, 0, bufferSize)) != -1){     
                if(sHandler != null){
                    curReadLen += len;
                    // Example: with sProgressCur 100 and 32768 of 65536 bytes read, the dialog is
                    // set to 150. The last chunk reaches 100 percent and is not reported.
                    double progressPercent = ((curReadLen/(double)totalReadLen) * 100);
                    // Avoid =100
                    if(progressPercent < 100)
                        sHandler.setProgressDialogProgress(sProgressCur + (int)progressPercent);
                }
                byte[] inputBuffer = buffer;
                // The buffer is reused between reads, so copying a short chunk to an exact-length
                // array keeps bytes left from the previous chunk out of the cipher input.
                if( len != bufferSize){// copy the partial last block
                    inputBuffer = new byte[len];
                    System.arraycopy(buffer, 0, inputBuffer, 0, len);
                }
                switch(function){
                case TF_ENCRYPT_FILE:
                    outputBuffer = encrypt(CIPHER_GENERAL, inputBuffer);
                    break;
                case TF_DECRYPT_FILE:
                    outputBuffer = decrypt(CIPHER_GENERAL, inputBuffer);
                    break;
                default:
                    outputBuffer = inputBuffer;
                }
                // The return inside the try still runs the finally block, so the streams are
                // closed.
                if(outputBuffer == null)
                    return false;
                bufferOut.write(outputBuffer, 0, outputBuffer.length);
            }
            ret = true;
        } catch (Exception e) {
            Log.w(LOG_TAG, "In transformFile():", e);
            ret = false;
        }finally{
            try {
                if(bufferIn != null)
                    bufferIn.close();
                if(bufferOut != null)
                    bufferOut.close();
                if(srcFileIn != null)
                    srcFileIn.close();
                if(destFileout != null)
                    destFileout.close();
            } catch (Exception e) {
                Log.w(LOG_TAG, "In transformFile() finally:", e);
            }
        }
        return ret;
    }
    
    public static boolean encryptFile(final File srcFile, final File destFile){
        return transformFile(srcFile, destFile,  TF_ENCRYPT_FILE);
    }

    public static boolean decryptFile(final File srcFile, final File destFile){
        return transformFile(srcFile, destFile, TF_DECRYPT_FILE);
    }
    
    public static final int PR_PARSE_REPORT_ERROR = 0;
    public static final int PR_USER_INPUT_REPORT = 1;
    public static final int PR_SIMULATION_REPORT = 2;
    public static final int PR_SIMULATION_REPORT_OLD = 3;
    /**
     * Parses a report held in resultSBuilder and replaces its contents with a summary; when
     * touchVec is given, it fills touchVec with TouchInfo records instead and writes nothing.
     * Returns 0 on empty input or any exception, otherwise mReportFormat. The detected format
     * lives in static fields, so later calls reuse the first detection until initParsing resets
     * it.
     */
    public static int parseReport(final StringBuilder resultSBuilder
            , final Vector<TouchInfo> touchVec
            , final float[] bounds
            , final boolean fullFunctions
            ,final boolean isdumpMoveEvent /*Check whether logging move event for hmm training */
            , StatisticsDataStructure stats) {
        String totalResult = "";
        String userInputSplitter = ",";
        String simulationSplitter = ",\t";
        boolean getTouchInfo = false;
        if(resultSBuilder==null || resultSBuilder.length() ==0) {
            return PR_PARSE_REPORT_ERROR;
        }
        if(touchVec!=null) 
            getTouchInfo=true;
        boolean ret = true;
        try{
            String splitter = null;
            // Before detection the tab-separated splitter is used; detection below switches
            // user-input reports to plain commas.
            if(mIsOldFormat ==1)
                splitter = userInputSplitter;
            else
                splitter = simulationSplitter;
            totalResult = resultSBuilder.toString();
            String[] line = totalResult.split("\n");
            // The text is copied out first because the same builder receives the output; the
            // builder is therefore already empty if parsing fails later.
            resultSBuilder.delete(0, resultSBuilder.length());
            int start=0;
            // Detection runs only while mIsOldFormat is -1. A first line whose first comma field
            // is safeTopY marks a simulation report (0); anything else marks a user-input report
            // (1).
            if (mIsOldFormat == -1){
                String[] textSplit =  line[0].split(","); 
                if (textSplit[0].equals("safeTopY")){
                    //simulation report format
                    mIsOldFormat =0;
                    textSplit =  line[1].split(splitter); 
                    // Six numeric fields on the second line are copied into bounds and select the
                    // full format (2); otherwise the plain simulation format (1) is used. A
                    // non-numeric field throws, and the call returns 0.
                    if(textSplit.length==6 && bounds !=null && bounds.length==6){
                        bounds[0] = Float.parseFloat(textSplit[0]);
                        bounds[1] = Float.parseFloat(textSplit[1]); 
                        bounds[2]= Float.parseFloat(textSplit[2]);
                        bounds[3] = Float.parseFloat(textSplit[3]);
                        bounds[4] = Float.parseFloat(textSplit[4]);
                        bounds[5] = Float.parseFloat(textSplit[5]);
                        mReportFormat = PF_DECRYPT_REPORT_FULL;
                        if(IMELog.isLoggable(3))
                            IMELog.i(false, LOG_TAG, "[parseReport] simulation report bounds= " + bounds[0] + ","+ bounds[1]+","+bounds[2]+","+bounds[3]+","+bounds[4]+","+bounds[5]);
                    }else
                        mReportFormat = PF_DECRYPT_REPORT;
                    // In summary mode the header is copied: every line when fullFunctions is set,
                    // otherwise only the bounds line.
                    if(!getTouchInfo){
                        if(fullFunctions)
                            for(String info : line)
                                resultSBuilder.append(info).append("\n");
                        else{
                            resultSBuilder.append(line[1]).append("\n");
                        }
                    }
                    // The first three lines form the header, so record parsing starts at the
                    // fourth line.
                    start=3;
                }else{
                	//user input report
                	mIsOldFormat =1;
                    mReportFormat = PF_DECRYPT_LOG;
                    splitter = userInputSplitter;
                }
            }
            String curText="", preText = "";
            String[] extractInfo;
            int touchType=-1;
            int dis;
            for (int i = start; i <line.length; i++){//See each line of logged information.
                // In this format each line holds the nine fields of the long TouchInfo
                // constructor, in its argument order.
                if(mIsOldFormat ==3 ){
                    if(getTouchInfo){
                        extractInfo = line[i].split(splitter);
                        TouchInfo touchInfo=new TouchInfo(Long.parseLong(extractInfo[0]), 
                                    Integer.parseInt(extractInfo[1]), Float.parseFloat(extractInfo[2]),
                                    Float.parseFloat(extractInfo[3]), Float.parseFloat(extractInfo[4]),
                                    Float.parseFloat(extractInfo[5]),extractInfo[6].charAt(0),
                                    Float.parseFloat(extractInfo[7]), Float.parseFloat(extractInfo[8]));
                        touchVec.add(touchInfo);
                    }
                }else{
                    if (!getTouchInfo && fullFunctions)
                        resultSBuilder.append(line[i]);
                    // Line types: S starts a new input, C commits a candidate, and any other line
                    // holds one or more touches.
                    if (line[i].startsWith("S")){
                        if(stats!=null) {
                            stats.startInput(i+1);
                        }
                        if (!getTouchInfo){
                            preText="";
                            if(fullFunctions)
                                resultSBuilder.append("\n");
                            else
                                resultSBuilder.append("===\n");
                        }  
                    }else if (line[i].startsWith("C")){
                        if(!getTouchInfo){
                            extractInfo = line[i].split(splitter);
                            // C fields are [1] the candidate position and [2] the text after the
                            // commit. dis is the length change since the last key release or
                            // commit. Example: preText hel, curText hello and position 1 give dis
                            // 2 and the entry NW1+2.
                            curText=extractInfo[2]; // Final text
                            dis = curText.length()-preText.length();   
                            if(stats!=null){
                                // A commit after text ending in a space counts as a next-word
                                // prediction; any other commit counts as a word completion.
                                if(preText.endsWith(" "))
                                    stats.NWP(Integer.parseInt(extractInfo[1]), dis);
                                else    
                                    stats.WCL(Integer.parseInt(extractInfo[1]), dis, preText, curText);
                            }
                            if(!fullFunctions)
                                resultSBuilder.append("CAND");
                            resultSBuilder.append(splitter).append("NW").append(extractInfo[1]).append(dis>=0?"+":"").append(dis).append("\n");
                            preText = curText;
                        }    
                    } else{
                        // Touches within one line are separated by ", /, ". Each touch is D, U or
                        // M followed by key, x, y and time fields, and a U touch may carry the
                        // current text as a sixth field.
                        String[] touchInfoArr1 = line[i].split(", /, ");
                        for (String touchInfoStr1 : touchInfoArr1) {//A line indicates touches in several keys: A/B/C
                            extractInfo = touchInfoStr1.split(splitter);
                            touchType = -1;
                            if (extractInfo[0].equals("D"))
                                touchType = MotionEvent.ACTION_DOWN;
                            else if (extractInfo[0].equals("U")){
                                touchType = MotionEvent.ACTION_UP;
                                // Only releases update preText and produce summary lines; presses
                                // and moves appear only in touchVec.
                                if (!getTouchInfo){ 
                                    if (extractInfo.length > 5)
                                        preText = extractInfo[5];
                                    else
                                        preText = "";
                                    if (!fullFunctions){
                                        // Letters and digits are written as "L" and "D"
                                        String keyLabel = extractInfo[1];
                                        // Only the summary label is collapsed: stats.append still
                                        // receives the actual key, and key codes and symbols are
                                        // written unchanged.
                                        if(keyLabel.length()==1){
                                            char x = keyLabel.charAt(0);
                                            if (Character.isLetter(x))
                                                keyLabel="L";
                                            else if(Character.isDigit(x))
                                                keyLabel="D";
                                        }
                                        if(stats!=null){
                                            stats.append(extractInfo[1], i+1, Long.parseLong(extractInfo[4]) );
                                        }
                                        resultSBuilder.append(keyLabel);
                                    }
                                    // keyDiffInfo names the space and the listed key codes. For
                                    // any other key it returns null, which StringBuilder appends
                                    // as the text null. Example: a space release adds SPACE after
                                    // the splitter.
                                    resultSBuilder.append(splitter).append(keyDiffInfo(null, extractInfo[1])).append("\n");
                                }
                            }
                            else if (extractInfo[0].equals("M"))
                            {
                                // Moves are skipped entirely unless isdumpMoveEvent is set, so
                                // they never reach touchVec.
                                if(!isdumpMoveEvent) 
                                    continue;
                                touchType = MotionEvent.ACTION_MOVE;
                            }
                            // A touch with an unknown type letter is still recorded, with
                            // touchType -1.
                            if (getTouchInfo){                               
                                touchVec.add(new TouchInfo(touchType,extractInfo[1], 
                                        Float.parseFloat(extractInfo[2]), Float.parseFloat(extractInfo[3]),
                                        Long.parseLong(extractInfo[4])));
                            }
                        }//End of all the touches: A/B/C
                    }//End of touch record or candidate commit.
                }
            }//End of all the lines.
        }catch (Exception e) {
            ret = false;
            Log.w(LOG_TAG, "In parseReport():", e);
        }
        // Any exception makes the result 0 even though resultSBuilder and touchVec may already
        // hold partial output.
        return ret==false ? PR_PARSE_REPORT_ERROR : mReportFormat;
    }
       
    /**
     * Returns SPACE for a space, the qwerty name for a listed key code, or null otherwise. The
     * table is qwerty whatever qs holds.
     */
    private static String keyDiffInfo(String qs,String key) {
        String x = null;
        if (key.equals(" "))
            x="SPACE";
        else if(key.length()>1){
            String[][] keyDiffTable = qwerty;
            if (qs!=null && qs.equals("qwerty"))
                keyDiffTable = qwerty;
            for(String[] xx : keyDiffTable) {
                if (key.equals(xx[0])) { 
                    x= xx[1];
                }
            }
        }
        return x;
    }

    // Key code to key name mapping
    private final static String[][] qwerty = new String[][] {
        { "FN19", "SHIFT" },
        { "FN27", "BACKSPACE" },
        { "FN28", "CLOSE_SIP" },
        { "FN29", "LANG_SWITCH" },
        { "FN33", "SYMBOL" },
        { "FN34", "ENTER" },
    };  
      
    /**
     * True in public-key mode; set by useKey and read by encrypt, decrypt, byteToString and
     * transformFile.
     */
    private static boolean Use_Public_Key = true;
    
    private static Cipher sEncryptCipher = null;
    private static Cipher sDecryptCipher = null;
    // Block sizes; the encrypt length is updated from the cipher on init
    private static int Encrypt_Max_Length = 62;
    private static int Decrypt_Max_Length = 128;
    
    /**
     * Format detected by parseReport and returned by it; -1 before detection.
     */
    private static int mReportFormat= -1; 
    // Report format flag, -1 until the first report line has been checked.
    private static int mIsOldFormat=-1;
    /**
     * Forgets the detected format, so the next parseReport checks the first line again.
     */
    private static void initParsing() {
        mIsOldFormat=-1;
        mReportFormat = -1;
    }
    
    static {
        // Runs once when the class loads, in textual order. The fields it touches are declared
        // above, and PUBLIC_KEY and CS_CIPHER_MODE_PUBLIC below are compile-time constants, so all
        // of them hold their values here.
        if(ENABLE_ENCRYPTION){
            useKey(USE_PUBLIC_DEFAULT);
        }
    }
    
    public final static String SENT_FOLDER = "STPR_report_sent";
    public final static String REPORT_NAME_PREFIX = "STPR_";
    
    /**
     * Base64 text of an X.509-encoded RSA public key, decoded by getPublicKey.
     */
    private final static String PUBLIC_KEY 
    = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC6moNHi71mWqeNavIfrcEJO"
    + "sh/Zosrsi+pLfEmpXuQH+TxWt+Lh+X6qdA2ZtZzskZCubX2iWKtG/k0KzEnPs"
    + "3xYzqiisg5yQpJ5BzDLmdCAdP05YQjHFq7YYGtIsFZ0CuWTfpZelXqwxKqPrgA"
    + "hoiqigOlA+88XuixdZ4N134mywIDAQAB"; 
    
    /**
     * RSA with OAEP padding using SHA-256 and MGF1; Encrypt_Max_Length is taken from the cipher
     * once it is initialized with this mode.
     */
    private static final String CS_CIPHER_MODE_PUBLIC = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    
    private final static String HEX = "0123456789ABCDEF";
    
    /**
     * Switches mode and returns a Point from initPublicKeyCipher, with x the plaintext bytes and y
     * the ciphertext bytes per block. Returns null in symmetric mode or when cipher setup fails.
     */
    public static Point useKey(int mode){
        if(IMELog.isLoggable(3))
            IMELog.i(false, LOG_TAG, "usePublicKey()="+mode);
        Use_Public_Key = (mode >= 0 ? true:false);
        sCurMode = mode;
        // Reset the ciphers so they are initialised again
        sEncryptCipher = null;
        sDecryptCipher = null;
        return Use_Public_Key ? initPublicKeyCipher(CS_CIPHER_MODE_PUBLIC) : null;
    }
    
    public static boolean isUsingPublicKey(){
         return  Use_Public_Key;
     }
     
     /**
      * The extension reflects the mode set by the last useKey call.
      */
     public static String getEncryptedFileNameExt(){
         String result = ".sym";
         if(isUsingPublicKey())
             result = ".pub";
         return result;
     }
     
     // Warns when the string is longer than the encrypt block length.
     public static void checkIsLenTooLong(final String s){
         // Counts bytes in the platform default charset, the same encoding encrypt(int, String)
         // uses. A limit of zero or less disables the check.
         int len = s.getBytes().length;
         if(Encrypt_Max_Length > 0 && len > Encrypt_Max_Length){
             Log.w("LogTooLong", "(Max=" + Encrypt_Max_Length + ", cur=" + len +")" + s);
         }
     }
     
    /**
     * Encrypts the string's bytes and returns printable text: Base64 in public-key mode, either
     * over the whole output or per block, and hex in symmetric mode. Returns null when encryption
     * fails or the input is empty.
     */
    public static String encrypt (int function, String input){
        try {
            byte[] fullStringBuffer = encrypt(function, input.getBytes());
            if(Use_Public_Key && sCurMode == USE_PUBLIC_PKCS_BASE64_EVERY_BLOCK){
                // Base64-encode every encrypted block separately
                int byteBlockSize = Decrypt_Max_Length;
                // Example: 128-byte blocks encode to ceil(128/3) * 4 = 172 characters each, so 256
                // bytes of ciphertext become 344 characters with no separators.
                int base64BlockSize = (int)Math.ceil((byteBlockSize / 3.0f)) * 4;
                int blockCount = fullStringBuffer.length / byteBlockSize;
                byte[] newBuffer = new byte[base64BlockSize * blockCount];
                byte[] smallBlock = new byte[byteBlockSize];

                for(int i = 0; i < blockCount; i++){
                    System.arraycopy(fullStringBuffer, byteBlockSize * i, smallBlock, 0, byteBlockSize);
                    System.arraycopy(processBase64(smallBlock, true), 0, newBuffer, base64BlockSize * i, base64BlockSize);
                }
                
                fullStringBuffer = newBuffer;
            }else if(Use_Public_Key){
                fullStringBuffer = processBase64(fullStringBuffer, true);
            }
            String resultString = byteToString(fullStringBuffer, true, input);

            return resultString;
        }catch (Exception e) {
            Log.w(LOG_TAG, "[encrypt] Unexpected exception:"+e+", type="+function);
            if(IMELog.isLoggable(2))
                IMELog.i(false, LOG_TAG, "", "", e);
            return null;
        }
    }
  
    public static byte[] encrypt(int function, byte[] input){
        byte[] fullStringBuffer = null;
        if(input == null || input.length == 0){
            Log.w(LOG_TAG, "[encrypt] Invalid input=" + input);
        }else{
            // The function value is used only on the symmetric path, where it is passed as the
            // seed.
            fullStringBuffer = Use_Public_Key ? operationPublicKey(input,true) : operationSymmetricKey(input, true, function);
        }
        return fullStringBuffer;
    }
    
    /**
     * Undoes the encoding of encrypt(int, String) and passes the bytes to decrypt(int, byte[]).
     * That call returns null, so this method also returns null, after a warning from byteToString.
     */
    public static String decrypt(int function, String source){
        try {
            byte[] destinationByte = null;
            if(Use_Public_Key && sCurMode == USE_PUBLIC_PKCS_BASE64_EVERY_BLOCK){
                byte[] rawbyteInput = source.getBytes();
                // Every encrypted block was Base64-encoded separately
                byte[] smallBlock = new byte[(int)Math.ceil((Decrypt_Max_Length/3.0f)) * 4];
                // Each 172-character Base64 group decodes back to one 128-byte block; trailing
                // text shorter than a group is ignored.
                byte[] newBuffer = new byte[Decrypt_Max_Length * (rawbyteInput.length / smallBlock.length)];
                
                for(int i = 0; i < rawbyteInput.length / smallBlock.length; i++){
                    System.arraycopy(rawbyteInput, smallBlock.length * i, smallBlock, 0, smallBlock.length);
                    byte[] tempBuffer = processBase64(smallBlock, false);
                    System.arraycopy(tempBuffer, 0, newBuffer, Decrypt_Max_Length * i, Decrypt_Max_Length);
                }
                destinationByte = newBuffer;
            }else if(Use_Public_Key){
                destinationByte = processBase64(source.getBytes(), false);
            }else
                destinationByte = toByte(source);
            
            byte [] decryptedByteBuffer = decrypt(function, destinationByte);
            String result = byteToString(decryptedByteBuffer, false, source);
            
            return result;
        } catch (Exception e) {
            Log.w(LOG_TAG, "[decrypt] Unexpected exception:"+e+", encryptedText=" + source+", type="+function);
            if(IMELog.isLoggable(2))
                IMELog.i(false, LOG_TAG, "", "", e);
            return null;
        }
        
    }

    public static byte[] decrypt(int function, byte[] encrypted){
        Log.w(LOG_TAG, "In decrypt(), decrypt function is not enabled.");
        return null;
    }
    
    // Base64 encode when encrypting, decode when decrypting
    private static byte[] processBase64(byte[] input, boolean isEncrypt){
        // NO_WRAP keeps line breaks out of the output, so each per-block group stays exactly 172
        // characters. DEFAULT decoding accepts text with or without line breaks.
        return isEncrypt ? Base64.encode(input, Base64.NO_WRAP) : Base64.decode(input, Base64.DEFAULT);
    }
    
    private static String byteToString(byte[] input, boolean isEncrypt, String source){
        // Symmetric encryption output is written as hex, everything else as a UTF-8 string
        byte[] destinationByte = input;
        String result = null;
        // A null input gives a null result, with a warning that includes source.
        if(destinationByte == null)
            Log.w(LOG_TAG, "[byteToString] input is null, original=" + source);
        else{
            // The test is false only when encrypting in symmetric mode; the raw cipher bytes from
            // that path are then written as hex.
            if( Use_Public_Key || !(isEncrypt && Use_Public_Key == false))
            {
                try {
                    result = new String(destinationByte, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.w(LOG_TAG, "UnsupportedEncodingException, original="+source);
                    // Every Java platform must support UTF-8, so this fallback to the default
                    // charset is not expected to run.
                    result = new String(destinationByte);
                }
            }else
                result = toHexString(destinationByte);
        }
        return result;
    }
    
    /**
     * Decodes the Base64 text into X.509 key bytes and builds an RSA key through the provider
     * named BC. A missing provider or a malformed key throws to the caller.
     */
    private static PublicKey getPublicKey(String base64PublicKey) 
                    throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException{
        KeyFactory keyFactory = null;
        PublicKey publicKey = null;
        byte[] decoded = null;
        decoded = Base64.decode(base64PublicKey.getBytes(), Base64.DEFAULT);
        keyFactory = KeyFactory.getInstance("RSA", "BC");
        publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decoded));

        return publicKey;
    }
    
    private static PrivateKey getPrivateKey(String base64PrivateKey){
        Log.w(LOG_TAG, "In getPrivateKey(), decrypt function is not enabled.");
        return null;
    }
    
    /**
     * Synchronized so that concurrent useKey calls do not interleave cipher setup. Exceptions are
     * logged and give null, and sEncryptCipher may then be created but not initialized.
     */
    private static synchronized Point initPublicKeyCipher(String mode){
        if(sEncryptCipher == null || sDecryptCipher == null){
            PublicKey publicKey = null;
            try {
                sEncryptCipher = Cipher.getInstance(mode);
                publicKey = getPublicKey(PUBLIC_KEY);
                sEncryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);
                Encrypt_Max_Length = sEncryptCipher.getBlockSize();
                Point maxLengthPoint = new Point(Encrypt_Max_Length, Decrypt_Max_Length);
                if(IMELog.isLoggable(3))
                    IMELog.i(false, LOG_TAG, "initPublicKeyCipher, mode=" + mode + ", encLen=" + Encrypt_Max_Length + ", decLen=" + Decrypt_Max_Length);
                return maxLengthPoint;
            } catch (Exception e){
                Log.w(LOG_TAG, "In initPublicKeyCipher():", e);
            }
        }
        return null;
    }
    
    // Encrypts the input block by block with the public key cipher.
    private static synchronized byte[] operationPublicKey(byte[] rawbyteInput, boolean isEncrypt){
        if(isEncrypt == false){
            Log.w(LOG_TAG, "In operationPublicKey(), decrypt function is not enabled.");
            return null;
        }else if(rawbyteInput == null || rawbyteInput.length == 0){
            Log.w(LOG_TAG, "In operationPublicKey(), invalid input=" + rawbyteInput);
            return null;
        }
        
        Cipher cipher = null;
        int inputLen = rawbyteInput.length;
        int inputBlockSize = 0;
        int outputBlockSize = 0;
        int blockCount = 0;
        String encryptString = null;
        int outputCurPos = 0;
        byte[] byteOutput = null;
        int inputCurPos = 0;
        try {
            // sEncryptCipher is shared, and Cipher objects hold state between calls, hence the
            // synchronized method.
            cipher = isEncrypt ? sEncryptCipher : sDecryptCipher;
            inputBlockSize = isEncrypt ? Encrypt_Max_Length : Decrypt_Max_Length;
            outputBlockSize = isEncrypt ? Decrypt_Max_Length : Encrypt_Max_Length;
            // Example: 150 input bytes with 62-byte input blocks give ceil(150/62) = 3 blocks of
            // 62, 62 and 26 bytes, and an output buffer of 3 * 128 = 384 bytes.
            blockCount = (int)Math.ceil(inputLen/(float)inputBlockSize);
            byteOutput = new byte[blockCount * outputBlockSize];
            
            if(IMELog.isLoggable(2))
                IMELog.d(false, LOG_TAG, "inputBlockSize=" + inputBlockSize + ", ouputBlockSize=" + outputBlockSize + ", blockCount=" + blockCount);
            
            for(int i = 0; i < blockCount; i++){
                // Every block but the last takes a full input block; the last takes whatever
                // remains.
                int curEncryptSize = i < (blockCount -1) ? inputBlockSize : (inputLen - inputCurPos);
                byte[] tempByteInput = new byte[curEncryptSize];
                System.arraycopy(rawbyteInput, inputCurPos, tempByteInput, 0, curEncryptSize);
                byte [] tempByteOutput = cipher.doFinal(tempByteInput);
                System.arraycopy(tempByteOutput, 0, byteOutput, outputCurPos, tempByteOutput.length);
                inputCurPos += inputBlockSize;
                outputCurPos += outputBlockSize;
                // Encryped size may be < outputBlockSize.
                int encryptedTailLen = (outputBlockSize - tempByteOutput.length) ;               
                // When a block's output is shorter than its slot, the write position moves back so
                // the next block follows it directly. Example: 120 bytes in a 128-byte slot move
                // the position back by 8.
                if(encryptedTailLen > 0){
                    outputCurPos -= encryptedTailLen;
                }
                // Kept only for the failure log below; it holds the latest block's output decoded
                // as text.
                encryptString = new String(tempByteOutput, "UTF8");
            }
            // Get rid of the unused tail of the output buffer
            int outputAdviseLen = ((blockCount * outputBlockSize) - outputCurPos);
            // Shortfalls all collect at the end, so trimming to outputCurPos bytes leaves exactly
            // the concatenated block outputs.
            if(outputAdviseLen > 0 ){
                byte[] filterByteOutput = new byte[(blockCount * outputBlockSize) - outputAdviseLen];
                System.arraycopy(byteOutput, 0, filterByteOutput, 0, filterByteOutput.length);
                byteOutput = filterByteOutput;
            }
        } catch (Exception e) {
            String srcMode = "Decrypt (";
            if(isEncrypt)
                srcMode = "Encrypt (";
            Log.w(LOG_TAG, srcMode + rawbyteInput.length + ")");
            Log.w(LOG_TAG, "inputLen=" + inputLen + ", inputCurPos=" + inputCurPos);
            if(IMELog.isLoggable(2))
                IMELog.i(false, LOG_TAG, "", "", e);
            if(encryptString!=null)
                Log.w(LOG_TAG, "(" + outputCurPos + ","+ encryptString.length() +")" +encryptString);
            // Any failure discards all output and the caller receives null.
            byteOutput = null;
        }
        return byteOutput;
    }
    
    private static String getSymmetricKey(int seed) {
        return null;
    }

    /**
     * Returns null for any input, so in symmetric mode encrypt returns null and encryptFile
     * returns false.
     */
    private static synchronized byte[] operationSymmetricKey(byte[] rawbyteInput, boolean isEncrypt, int seed){
        return null;
    }
    
    private static byte[] getRawKey(byte[] seed)
    {
        return null;
    }
    
    /**
     * Each byte becomes two uppercase hex digits; the masks drop the sign extension from the
     * shift. Example: byte -85 gives (-85 >> 4) & 0x0f = 10 and -85 & 0x0f = 11, written AB. A
     * null array gives an empty string.
     */
    private static String toHexString(byte[] in){
        if (in == null )
            return "";
        int l = in.length;
        final StringBuffer hex = new StringBuffer(2 * l);
        for (int i = 0; i < l; i++)
            hex.append(HEX.charAt((in[i] >> 4) & 0x0f)).append(HEX.charAt(in[i] & 0x0f));
        return hex.toString();
    }

    // hex string => bytes
    private static byte[] toByte(String in){
        // Reads two hex digits per byte. An odd last character is ignored, and a non-hex pair
        // throws NumberFormatException. Example: FF parses to 255 and is stored as the byte -1.
        byte[] byteArray = new byte[in.length()/2];
        for(int i = 0; i < byteArray.length; i++){
            int value = Integer.parseInt(in.substring(2 * i,2 * i+2),16);
            byte tempByte = (byte) value;
            byteArray[i] = tempByte;
        }
        return byteArray;
    }
    
    /* Function: Returns the SHA-256 hash of the string as a hex string */
    public static String getHash(String hashString){
        // Hashes the UTF-8 bytes and returns 64 uppercase hex characters. Any failure, including a
        // null argument, gives null.
        String hashValue = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(hashString.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();
            
            hashValue = toHexString(messageDigest);
        } catch (Exception e) {
            Log.w(LOG_TAG, "In getHash():", e);
        }
        return hashValue;
    }
    
    /**
     * Private constructor to prevent instantiation.
     */
    private ParsingUtil() {}
    
}
