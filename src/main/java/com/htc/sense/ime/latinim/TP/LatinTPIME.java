/*
 * Runs a Latin-script keyboard on top of the mEngine prediction wrapper. onKeyDown splits each key
 * by its high byte into system, 12-key, QWERTY, accent-popup, function and raw Unicode paths. Each
 * typing path edits mInfo.keyQ, asks mEngine to predict, and rebuilds the candidate list (WCL)
 * through one of the updateSuggestion variants. The composing, engine-advised, IME-advised and
 * highlighted indexes in mInfo.mPDInfo decide what is shown inline and what space, enter or
 * punctuation commits. Reselection, pre-deletion rollback and next-word prediction share that
 * state and are ended through clearSuggestion. init must run before any input, since it creates
 * mEngine after loadConstant.
 */
package com.htc.sense.ime.latinim.TP;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.DictionaryItem;
import com.daltedex.smartinput.engine5.Result;
import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;
import com.htc.sense.ime.Intf.CandContent;
import com.htc.sense.ime.Intf.HTCIMData;
import com.htc.sense.ime.Intf.IHTCIM;
import com.htc.sense.ime.TPIME.TPIMEDictInfo;
import com.htc.sense.ime.ezsip.EZSIPView;
import com.htc.sense.ime.latinim.FeatureAutoSpace;
import com.htc.sense.ime.latinim.FeatureLongPressControl;
import com.htc.sense.ime.latinim.FeaturePDSwitch;
import com.htc.sense.ime.latinim.FeatureTextReselection;
import com.htc.sense.ime.latinim.HtcUserDictionaryManager;
import com.htc.sense.ime.latinim.Intf.IKeyMapFactory;
import com.htc.sense.ime.latinim.KDBInfo;
import com.htc.sense.ime.latinim.KeyMapFactoryPhone;
import com.htc.sense.ime.latinim.KeyMapFactoryTablet;
import com.htc.sense.ime.latinim.LDBInfo;
import com.htc.sense.ime.latinim.LatinIM;
import com.htc.sense.ime.latinim.LatinIMInfo;
import com.htc.sense.ime.latinim.PhoneCharMap;
import com.htc.sense.ime.latinim.QwertyCharMap;
import com.htc.sense.ime.latinim.util.KBPageInfo;
import com.htc.sense.ime.latinim.util.PredictionInfo;
import com.htc.sense.ime.util.BilingualTool;
import com.htc.sense.ime.util.IMELog;
import com.htc.sense.ime.util.IMGCHandler;
import com.htc.sense.ime.util.KeyInputBufHandler;
import com.htc.sense.ime.util.LogUtil;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SipReportUtil;
import com.htc.sense.ime.util.UDBEntry;

import java.util.ArrayList;
import java.util.List;

public class LatinTPIME extends LatinIM implements IHTCIM
{
      static final String TAG = LatinTPIME.class.getSimpleName();

      private static final int MSG_TIMER_REFRESH_RESELECTION = 1;

      /**
       * Stays null until init creates it; many handlers below dereference it without a null check,
       * so they rely on init having run first.
       */
      protected LatinTPEngine mEngine = null;
      /**
       * Used by setKDB for QWERTY layouts to fill mInfo.kbInfo; 12-key layouts go through
       * mKDBGeneratorPhone instead.
       */
      private LatinTPKDBGenerator mKDBGenerator = null;
      private LatinTPKDBGeneratorPhone mKDBGeneratorPhone = null;
      /**
       * Holds the last non-empty candidate committed from the list in the plain predicting branch
       * of FN_SELCANDWORD; a later selection with list style 512 adds it to the user dictionary
       * when the engine does not know it.
       */
      private String mNonWordString = null;

      /**
       * Deferred reselection refreshes are queued on it by featureRefreshReselectionLater, and
       * dropped through removeMessagesReselection whenever reselection starts or stops.
       */
      private LatinTPIME$H mH_RS = new LatinTPIME$H(this);

      /**
       * Sees every key through onKeyEvent and is told about space commits, list commits, delete
       * keys and cursor taps; its isActived() flag decides whether backspace and list taps are
       * routed to it.
       */
      protected LatinTPIME$NextWordPD mNextWordPD = new LatinTPIME$NextWordPD(this);
      /**
       * Enabled by configSetup_Engine and told the list index of each candidate committed from the
       * list.
       */
      protected LatinTPIME$LearnText mLearnText = new LatinTPIME$LearnText(this);

      static {
            // Sets the word-length limit once when the class loads; the key-queue, prebuild and
            // reselection limits below all compare against LatinIMInfo.getMAXWORDSIZE().
            LatinIMInfo.setMAXWORDSIZE(63);
      }

      public LatinTPIME() {
            // Identifies this input method as ID 0 in the data returned by getInputMethodData;
            // startInput sets the global primary IM ID to the same value.
            mIMData.imID = 0;
      }

      @Override
      public void init(HTCIMEService htcIMM) {

            if (IMELog.isLoggable(Log.DEBUG)) IMELog.i(false, TAG, "[init]: htcIMM="+ htcIMM);

            super.init(htcIMM);
            mKDBGenerator = new LatinTPKDBGenerator();
            mKDBGeneratorPhone = new LatinTPKDBGeneratorPhone();
            // Starts with the QWERTY non-word hint listener; setKDBInner later swaps in the 12-key
            // listener when the layout needs it, reusing whichever instance already exists.
            if (mOnNonWordHintListener_QW == null)  mOnNonWordHintListener_QW = new LatinTPIME$OnNonWordHintListener_QW(this);
            mOnNonWordHintListener = mOnNonWordHintListener_QW;
            loadConstant(htcIMM);  // call loadConstant() before engine init
            // The engine is created after loadConstant, as the comment above requires, and before
            // mInfo.init receives the same service.
            mEngine = new LatinTPEngine(htcIMM);
            mInfo.init(htcIMM);

      }

      @Override
      public HTCIMData getInputMethodData() {
            return mIMData;
      }

      @Override
      public void preProcess() {
      }

      @Override
      public void startInput() {
          super.startInput();

            if (IMELog.isLoggable(Log.DEBUG)) {
                  IMELog.i(false, TAG, "[startInput]");
            }

            // Marks this input method as the current primary IM before any feature state is reset
            // for the new field.
            HTCIMMData.mCurrPriIMID = 0;

            /* stop pre-reselection */
            reselectionPD_Stop();
            // Any reselection left over from the previous field is stopped before the auto-space
            // and pre-deletion features restart.
            mInfo.featureAutoSpace.onStartInput();

            /* cancel pre-deletion feature */
            mInfo.featureReselectAfterDel.onStartInput();

            // A new trace listener bound to this instance is installed on every startInput.
            HTCIMMData.mTrace.setOnTraceListener(new OnTraceListenerLatinTP(this));
      }

      @Override
      public void finishInput() {
            if (IMELog.isLoggable(Log.DEBUG)) {
                  IMELog.i(false, TAG, "[finishInput]");
            }

            /* stop pre-reselection */
            reselectionPD_Stop();
            // Order: pending reselection is stopped first, then the dictionary is closed, the key
            // queue and candidates are cleared, and the keyboard page info is reset. Unlike
            // onInterrupt, nothing is committed.
            mEngine.closeDictionary();
            clearSuggestion();
            mInfo.kbInfo.reset();
            mInfo.featureAutoSpace.onFinishInput();
      }

      @Override
      public void onInterrupt() {
            // An interruption commits the pending typed prediction through acceptSuggestion before
            // the list is cleared.
            acceptSuggestion();
      }

      @Override
      public void onDestroy() {
            super.onDestroy();
            if (IMELog.isLoggable(Log.DEBUG)) {
                  IMELog.i(false, TAG, "[onDestroy]");
            }
      }

      @Override
      public boolean onKeyDown(KeyEvent event) {
            if (IMELog.isLoggable(Log.DEBUG)) {
                  IMELog.i(TAG, "[onKeyDown]: keyCode=" + Integer.toHexString(event.getKeyCode()));
            }

            boolean handled = false;
            int kt = event.getKeyCode();
            // The key code packs a button kind in the top byte and a value in the low 24 bits. For
            // example 0x03000061 gives btn 0x03000000 and code 0x61, which goes to
            // handleQWERTYKey.
            int btn = 0xff000000 & kt;
            int code = 0x00ffffff & kt;

            // pre-deletion and next-word prediction track every key action
            mInfo.featureReselectAfterDel.onKeyEvent(kt);
            // Both trackers receive the packed code kt, not the masked value, and they run even
            // when the switch below handles nothing.
            mNextWordPD.onKeyEvent(kt);

            // the high byte tells which kind of button sent the code
            switch (btn) {
            case 0x00000000:
                  handled = handleSystemKeyDown(code);
                  break;
            case 0x01000000:
                  handled = onPHONEKey(code);
                  break;
            case 0x04000000:
                  handled = onPHONEKeyAC(code);
                  break;
            case 0x03000000:
            case 0x08000000:
                  // This overload has no touch coordinates, so DummyPos is passed as the key
                  // position.
                  handled = handleQWERTYKey(code, DummyPos);
                  break;
            case 0x23000000:
            case 0x28000000:
                  handled = handleQWERTYKeyAC(code);
                  break;
            case 0x07000000:
                  handled = handleFNKeyDown(kt);
                  break;
            case 0x0F000000:
                  // The 24-bit value is cast to char, so only its low 16 bits reach
                  // handleUnicodeChar; this path always reports the key as handled.
                  handleUnicodeChar((char)code );
                  handled = true;
                  break;
            default:
                  break;
            }

            return handled;
      }

      @Override
      public boolean onKeyUp(KeyEvent event) {
            if (IMELog.isLoggable(Log.VERBOSE)) {
                  IMELog.i(TAG, "[onKeyUp]: keyCode=" + Integer.toHexString(event.getKeyCode()));
            }

            boolean handled = false;
            int kt = event.getKeyCode();
            int btn = 0xff000000 & kt;
            int code = 0x00ffffff & kt;

            // Only system keys, with a top byte of zero, get key-up handling, and
            // handleSystemKeyUp returns false, so this method never consumes a key-up.
            if (btn == 0) {
                  handled = handleSystemKeyUp(code);
            }

            return handled;
      }

      /**
       * Touch variant: only the QWERTY letter and accent kinds are handled, and letters carry the
       * touch coordinates into handleQWERTYKey. 12-key, function, system and Unicode kinds return
       * false here.
       */
      @Override
      public boolean onKeyDown(KeyEvent event, int pos_x, int pos_y) {
            if (IMELog.isLoggable(Log.DEBUG)) {
                  IMELog.i(TAG, "[onKeyDown]: keyCode=" + Integer.toHexString(event.getKeyCode()) + ", pos_x=" + pos_x + ", pos_y=" + pos_y);
            }

            boolean handled = false;
            int kt = event.getKeyCode();
            int btn = 0xff000000 & kt;
            int code = 0x00ffffff & kt;

            mInfo.featureReselectAfterDel.onKeyEvent(kt);
            mNextWordPD.onKeyEvent(kt);

            switch (btn) {
            case 0x03000000:
            case 0x08000000:
                  handled = handleQWERTYKey(code, new LatinIM.Position(pos_x, pos_y));
                  break;
            case 0x23000000:
            case 0x28000000:
                  handled = handleQWERTYKeyAC(code);
                  break;
            default:
                  break;
            }

            return handled;
      }

      /**
       * Always returns false; a key-up with coordinates is never consumed.
       */
      @Override
      public boolean onKeyUp(KeyEvent event, int pos_x, int pos_y) {
            if (IMELog.isLoggable(Log.VERBOSE)) {
                  IMELog.i(TAG, "[onKeyUp]: keyCode=0x" + Integer.toHexString(event.getKeyCode()) + ", pos_x=" + pos_x + ", pos_y=" + pos_y);
            }

            int kt = event.getKeyCode();
            int btn = 0xff000000 & kt;
            int code = 0x00ffffff & kt;

            return false;
      }

      @Override
      public int keyRegionCorrect(int keyCode, int pos_x, int pos_y) {
            return 0;
      }

      @Override
      public void buildWCL_AutoCompleteText(CompletionInfo[] completions) {
            return;
      }

      @Override
      public int getWCLCount(int wclMode, boolean bFullWCL) {
            // Counts the candidates held in mInfo.mPDInfo, whatever wclMode or bFullWCL asks for.
            return mInfo.mPDInfo.candidateCount();
      }

      @Override
      public int getIMEStatus() {
            return 0;
      }

      @Override
      public int expandFullWCL()
      {
            return 0;
      }

      @Override
      public int getSpellCount()
      {
            return 0;
      }

      @Override
      public int getSpellType(int spellIndex)
      {
            return 0;
      }

      @Override
      public String getSpellString(int spellIndex)
      {
            return null;
      }

      @Override
      public String getHintSpell()
      {
            return null;
      }

      @Override
      public void fullWCLClosed()
      {
      }

      /**
       * True when the app seems to have committed the composing text by itself. That means no
       * composing span is reported (candidatesEnd is -1) while the IM still predicts a typed word
       * (anything but next-word), and the focused package matches one of the three listed names or
       * prefixes.
       */
      private boolean isApSideCommitText(int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd, int oldSelStart, int oldSelEnd) {
            return candidatesEnd == -1 // (1) No composing text, while IM expects the app to have some text to compose
                  && mInfo.mPDInfo.isPredictingExclude(PredictionInfo.CandsType.NEXTWORD) // (2) IM is still predicting a word
                  && ( HTCIMMData.mInputFieldAttribute.packageName.startsWith("com.facebook.")
                        || HTCIMMData.mInputFieldAttribute.packageName.startsWith("com.twitter.")
                        || HTCIMMData.mInputFieldAttribute.packageName.equals("com.groupme.android")
                  ); // (3) Only for these packages
      }

      /**
       * Ends composition when a composing span exists and the selection no longer sits collapsed
       * at its end, e.g. composing [10,14] with the cursor moved to 5. It does the same when the
       * app-side commit above is detected. Ending composition forces an auto-cap recheck and drops
       * the candidate list. The return value is always -1.
       */
      @Override
      public int onUpdateSelection(int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd, int oldSelStart, int oldSelEnd, int changeCause) {
            if (IMELog.isLoggable(1)) {
                  IMELog.d(false, TAG, String.format("[onUpdateSelection] oldSel=[%d,%d], newSel=[%d,%d], candidate[%d,%d]", oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd ) );
            }

            // Auto-space is only told whether a composing span still exists.
            mInfo.featureAutoSpace.onUpdateSelection(candidatesStart != -1);

            if (candidatesEnd != -1 && (newSelStart!=candidatesEnd || newSelEnd!=candidatesEnd)
                  || isApSideCommitText(newSelStart, newSelEnd, candidatesStart, candidatesEnd, oldSelStart, oldSelEnd)
            ) {
                  if (IMELog.isLoggable(Log.VERBOSE)) IMELog.i(false, TAG, "[onUpdateSelection] part A");
                  HTCIMMData.mForceAutoCapCheck =  true;
                  finishComposing();
            }

            return -1;
      }

      @Override
      public void setKeyHandlerCB(KeyInputBufHandler.KeyInitListener cb) {
      }

      @Override
      public boolean isInited() {
            return true;
      }

      @Override
      public void refreshWCLCand(int wclMode, boolean bFullWCL) {
            // Rebuilds mIMData.refFullWclCand from the current candidates, each text taken with
            // its auto-correction mark. With no candidates it becomes an empty array rather than
            // null, so readers can take its length without a null check.
            if (mInfo.mPDInfo.candidateCount() > 0) {
                  mIMData.refFullWclCand = new CandContent[mInfo.mPDInfo.candidateCount()];
                  for (int i=0; i < mInfo.mPDInfo.candidateCount(); ++i) {
                        mIMData.refFullWclCand[i] = new CandContent(mInfo.mPDInfo.getCandidateWithACMark(i));
                  }
            } else {
                  mIMData.refFullWclCand = new CandContent[0];
            }

            if (IMELog.isLoggable(Log.VERBOSE)) {
                  IMELog.d(false, TAG, "[refreshWCLCand] refFullWclCand size = " + mIMData.refFullWclCand.length);
                  for (int i=0; i < mIMData.refFullWclCand.length; ++i) {
                        IMELog.d(TAG, "[refreshWCLCand] refFullWclCand#" + i + "=" + mIMData.refFullWclCand[i].mContent);
                  }
            }
      }

      @Override
      public boolean isPredictionMode() {
            return false;
      }

      @Override
      public boolean DHA_isFeatureSupport() {
            return false;
      }

      @Override
      public boolean DHA_isSuggestionGoodToBeSubmited() {
            return false;
      }

      @Override
      public String DHA_getExactWord() {
            // Returns the exact text typed so far; the other DHA queries here report the feature
            // as absent.
            return mInfo.getExactText();
      }

      @Override
      public boolean DHA_isAC_Start_With_CVB() {
            return false;
      }

      @Override
      public String DHA_getCVB_Match_Str() {
            return null;
      }

      @Override
      public boolean DHA_isAC_Start_With_A() {
            return false;
      }

      @Override
      public String DHA_getA_Match_Str() {
            return null;
      }

      @Override
      public boolean[] DHA_getAC_Start_With_CVB_detail() {
            return null;
      }

      @Override
      public String[] DHA_getAC_CVB_words() {
            return null;
      }

      @Override
      public String getAutoCompleteWordTestData() {
            String testData="";

            // Returns the whole candidate string only while a typed word is being predicted
            // (neither next-word nor reselection); otherwise it returns an empty string.
            if (!mInfo.mPDInfo.isPredicting(PredictionInfo.CandsType.NEXTWORD ) &&
                  !mInfo.mPDInfo.isPredicting(PredictionInfo.CandsType.RESELECTION )) {
                  if (mInfo.mPDInfo.getCandidateAllTrad() != null) {
                        testData = mInfo.mPDInfo.getCandidateAllTrad();
                  } else {
                          int candCount = mInfo.mPDInfo.candidateCount();
                          String origWcl = mInfo.mPDInfo.getCandidateAllTrad();
                          String modify = mInfo.mPDInfo.getCandidateAllTrad();
                          testData = "mHTCIMEInfo.selectionList_IS_NULL, mPasteCandString = ["+ mInfo.mPDInfo.getComposText() +"]"+"nativeGetCandCount()=[" + candCount +"]" + ", orig_wcl=[" + origWcl + "]" + ", modify=[" + modify + "]";
                  }
                  return testData;
            } else {
                  return "";
            }
      }

      @Override
      public boolean isNextWord() {
            // Reflects the next-word helper's own active flag, not the candidate type stored in
            // mPDInfo.
            return mNextWordPD.isActived();
      }

      @Override
      public int getUDBWordCount() {
            return 0;
      }

      @Override
      public boolean showSpellingPopup() {
            return false;
      }

      @Override
      public void updateTextSelectionColor() {
            return;
      }

      @Override
      public void setKDB(int kbType, int kbVariant) {
          int kbId   = 0;

          // QWERTY layouts take their ID from KDBInfo.getQwKdbId and the QWERTY char map, 12-key
          // layouts from get12KdbID and the phone map. If neither family is active, kbId stays 0
          // and kbInfo keeps its previous content. The page is reset to 0 in both cases before
          // setKDBInner runs.
          if (HTCIMMData.isQwertyAlphabet()) {
              kbId = KDBInfo.getQwKdbId(mHTCIMM, kbType, kbVariant);
              mKDBGenerator.genKDBConf(kbId, QwertyCharMap.getCharMap(kbType), mInfo.kbInfo);
          } else if (HTCIMMData.is12KeyAlphabet()) {
              kbId = KDBInfo.get12KdbID(kbType);
              mKDBGeneratorPhone.genKDBConf(kbId, PhoneCharMap.getCharMap(kbType), mInfo.kbInfo);
          }

          mInfo.kbInfo.setPage(0);
          setKDBInner(kbId);
      }

    // for setKDB() and Unit test
    protected void setKDBInner(int kbId) {
        // onKDBChange receives the new layout ID before the style flags below are set.
        onKDBChange( kbId );

        // A hardware keyboard equal to mHWKB[1] is treated as QWERTY even when the soft layout is
        // not. Both branches set the predict point to 1, so updateSuggestion asks the engine from
        // the first key, and both keep the exact word in the list. They differ only in QWERTY
        // style and in the non-word hint listener installed.
        if (HTCIMMData.isQwertyAlphabet() || (HTCIMMData.mbUseHWkeyboard && HTCIMMData.mCurrHWKB == HTCIMMData.mHWKB[ 1 ])) {
            // QWERTY
            mWord_Predict_Point = 1;
            mInfo.setExactWordIncludedInWCL( true );
            mInfo.setQWERTYStyle(true);

            // Each listener is built once, on first need, and reused across later layout switches.
            if (mOnNonWordHintListener_QW == null) {
                mOnNonWordHintListener_QW = new LatinTPIME$OnNonWordHintListener_QW(this);
            }

            mOnNonWordHintListener = mOnNonWordHintListener_QW;
        } else {
            // 12 key
            mWord_Predict_Point = 1;
            mInfo.setExactWordIncludedInWCL( true );
            mInfo.setQWERTYStyle(false);

            if(mOnNonWordHintListener_PKD == null) {
                mOnNonWordHintListener_PKD = new LatinTPIME$OnNonWordHintListener_PKD(this);
            }

            mOnNonWordHintListener = mOnNonWordHintListener_PKD;
        }
    }

      @Override
      protected IKeyMapFactory createKeyMapFactory() {

            if (IMELog.isLoggable(Log.INFO)) {
                  IMELog.i(false, TAG, "[createKeyMapFactory] sFeature_QWERTYStyle = " + sFeature_QWERTYStyle);
            }

            IKeyMapFactory factory;
            // sFeature_QWERTYStyle 0 selects the phone key map factory and 1 the tablet one; any
            // other value logs an error and falls back to the phone factory.
            switch (sFeature_QWERTYStyle) {
            case 0: factory = new KeyMapFactoryPhone();
                  break;

            case 1: factory = new KeyMapFactoryTablet();
                  break;

            default:
                  Log.e(TAG, "Unknown vaule : Feature_QWERTYStyle=" + sFeature_QWERTYStyle);
                  factory = new KeyMapFactoryPhone();
                  break;
            }

            return factory;
      }

      @Override
      protected void loadConstant(Context context) {
            super.loadConstant(context);

      }


      /**
       * Called after a predict-mode change (FN_QWERTY_PDMODE). It chooses the QWERTY or phone main
       * dictionary type from the current style, resets the user dictionary type to NM, and
       * installs fresh diagnose listeners. setLanguage reads these types when it builds its
       * dictionary list.
       */
      protected void setupListeners() {
         if (IMELog.isLoggable(Log.INFO)) {
               IMELog.d(false, TAG, "[setupListeners]  set PDSwitch's OnDiagnoseListener for Normal4PDSwitch");
            }

      /* ---------------------------------------------------------------------
         - setup DB types and PDSwitch's OnDiagnoseListener
       * ------------------------------------------ */
            if (mInfo.isQWERTYStyle()) {
                  mInfo.setLDBType( LatinIMInfo.LDBType.NM_QWERTY  );
            } else {
                  mInfo.setLDBType( LatinIMInfo.LDBType.NM_PHONE  );
            }
            mInfo.setUDBType( LatinIMInfo.UDBType.NM  );
            mInfo.featurePDSwitch.setOnDiagnoseListener(          new LatinTPIME$Normal4PDSwitch(this)                   );
            // The diagnose buffer holds twice the word-length limit: 126 characters while that
            // limit is the 63 set at class load.
            mInfo.featurePDSwitch.setMaxDiagDataSize( LatinIMInfo.getMAXWORDSIZE()*2                             );
            mInfo.featureContextController.setOnDiagnoseListener( new LatinTPIME$OnContextControllerListenerTP(this), "\uFEFF" );
      }

      /**
       * Removes the duplicated language IDs and fills the freed tail items with 0.
       */
      static public int takeDuplicateLangAway(int[] arr) {
            // Keeps the first occurrence of each ID in input order by scanning all earlier slots;
            // for {60, 61, 60, 62}, tmp becomes [60, 61, 62].
            ArrayList<Integer> tmp = new ArrayList<Integer>();

            for (int i=0; i < arr.length; ++i) {
                  boolean isDup = false;
                  for (int j=0; j < i; ++j) {
                        if ( arr[i] == arr[j] ) {
                              isDup = true;
                              break;
                        }
                  }

                  if (isDup == false) {
                        tmp.add(arr[i]);
                  }
            }

      /* ----------------------------------
         - We ignore the duplicated items, and leave the empty item as 0 in the array.
         - e.g. arr = {60, 60, 60} becomes arr = {60, 0, 0}
       * ---------------------------------- */
            for (int i=0; i < arr.length; ++i) {
                  if (i < tmp.size() ) {
                        arr[i] = tmp.get(i);
                  } else {
                        arr[i] = 0;
                  }
            }

            // Returns the count of distinct values, 3 in that example, with arr now reading {60,
            // 61, 62, 0}. A 0 already in the input counts as one distinct value: {60, 0, 0}
            // returns 2.
            return tmp.size();
      }

    /**
     * Rejects null, a zero primary ID, any nonzero ID that LDBInfo does not support, and any
     * nonzero ID after the first zero, so zeros may only pad the tail. {a, b, 0, 0} passes when a
     * and b are supported; {a, 0, b} fails at index 2.
     */
    public static boolean validateLdbIDs(int[] ldbIDs) {
        boolean re = true;
        if (ldbIDs == null) {
            IMELog.e(TAG, "[validateLdbIDs] Invalid! ldbIDs is null.");
            re = false;
        } else if (ldbIDs[0] == 0) {
            IMELog.e(TAG, "[validateLdbIDs] Invalid! Primary ldbID is HTC_LDBID_NONE, this should be a wrong scenario!");
            re = false;
        } else {
            int idx = -1;
            boolean isFindHtcLdbNone = false;
            for (int ldbID : ldbIDs) {
                ++idx;

                if (ldbID == 0) {
                    isFindHtcLdbNone = true;
                    continue;
                }

                // Support is checked before the padding rule, so an unsupported ID placed after a
                // zero is logged as unsupported.
                if (!LDBInfo.isLdbIDSupported(ldbID)) {
                    re = false;
                    IMELog.e(TAG, "[validateLdbIDs] Invalid! ldbID#" + idx + " is not supported in wester IM! value=0x" + Integer.toHexString(ldbID));
                    break;
                }

                if (isFindHtcLdbNone) {
                    re = false;
                    IMELog.e(TAG, "[validateLdbIDs] Invalid! ldbID#" + idx + " behind the first HTC_LDBID_NONE must always be HTC_LDBID_NONE! value=0x" + Integer.toHexString(ldbID));
                    break;
                }
            }
        }
        return re;
    }

    /**
     * Loads the main and user dictionaries for each distinct language in ldbIDs and records the
     * IDs in mInfo only if the engine accepts them. Invalid input is replaced by the single
     * fallback ID 265 with LDBType OFF, which maps to the empty main dictionary below. Returns
     * false only when loadDictionaries fails; an unknown DB type throws IllegalArgumentException.
     */
    private boolean setLanguage(int[] ldbIDs) {
        if (!validateLdbIDs(ldbIDs)) {
            IMELog.e(TAG, "[setLanguage] Some of the ldbIDs is invalid! Apply empty main dictionary.");
            ldbIDs = new int[] { 265 };
            mInfo.setLDBType(LatinIMInfo.LDBType.OFF);
        }

        // De-duplication works in place on the same array that setLdbIDs stores later. For an
        // FN_SETLANG pair {x, x} it leaves {x, 0}, so only one dictionary set is built.
        takeDuplicateLangAway( ldbIDs );

        if ( IMELog.isLoggable(Log.INFO) ) {
            StringBuilder content = new StringBuilder(100);
            if (ldbIDs == null) {
                content.append("[setLanguage] ldbIDs is null.");
            } else if ( ldbIDs.length <= 0 ) {
                content.append("[setLanguage] ldbIDs size is " + ldbIDs.length);
            } else {
                content.append("[setLanguage] setup dictionaries (");

                for (int ldbID : ldbIDs) {
                    content.append("0x" + Integer.toHexString(ldbID) + ", ");
                }

                // Removes the comma and space after the last ID.
                content.delete(content.length()-", ".length(), content.length());
                content.append(") ");

                if (mInfo.getLDBType() == LatinIMInfo.LDBType.OFF ) {
                    content.append(" (Apply empty dictionary)");
                }
            }

            IMELog.i(false, TAG, content.toString());
        }

      /*----------------------------------
        • Setup Dictionaries
        * ---------------------------------- */
        List<List<TPIMEDictInfo>> dicts = new ArrayList<List<TPIMEDictInfo>>();

        // After de-duplication, zero marks the end of the real IDs, so the loop stops there. Each
        // remaining ID gets one list, in priority order, and that list starts with the main
        // dictionary.
        for (int ldbID : ldbIDs) {
            if (ldbID == 0) {
                break;
            }

            List<TPIMEDictInfo> dictInfo = new ArrayList<TPIMEDictInfo>();

            // Main dictionary files are named from the language's dictionary name plus _rom.png.
            // AC_QWERTY and OFF ignore the ID and use english_empty_rom.png under the name of
            // language 265.
            switch (mInfo.getLDBType()) {
            case NM_QWERTY:
                dictInfo.add( new TPIMEDictInfo(1, 1, 2, "tp_dic", LDBInfo.getDictionaryName(ldbID)+"_rom.png", LDBInfo.getLanguageName(ldbID)));

                // curve data only for the primary language
                if (HTCIMMData.sIsTraceKeyboard && dicts.size() == 0) {
                    // dicts.size() == 0 means this is the first list. The file names combine the
                    // dictionary name, the orientation letter and the keyboard type, e.g.
                    // <name>_p_qwerty_rom.png and <name>_p_layout.png in portrait.
                    dictInfo.add( new TPIMEDictInfo( 5, 1, 2, "tp_dic",  LDBInfo.getDictionaryName(ldbID)+"_"+getCurveDataOrientation(ldbID)+"_"+getCurveDataKBType(mHTCIMM)+"_rom.png", LDBInfo.getLanguageName(ldbID) ) );
                    dictInfo.add( new TPIMEDictInfo( 6, 1, 2, "tp_dic",   LDBInfo.getDictionaryName(ldbID)+"_"+getCurveDataOrientation(ldbID)+"_layout.png",    LDBInfo.getLanguageName(ldbID) ) );
                }
                break;

            case NM_PHONE:
                dictInfo.add( new TPIMEDictInfo(1, 1, 2, "tp_dic", LDBInfo.getDictionaryName(ldbID)+"_rom.png", LDBInfo.getLanguageName(ldbID)));
                break;

            case AC_QWERTY:
            case OFF:
                dictInfo.add( new TPIMEDictInfo(1, 1, 1, "tp_dic", "english_empty_rom.png", LDBInfo.getLanguageName(265)));
                break;

            default:
                (new Exception()).printStackTrace();
                throw new IllegalArgumentException("Unknown LDBType");
            }

        /*---------------------------------------------------------
        • Setup User Dictionary
        *--------------------------------------------------------- */
            switch(mInfo.getUDBType()) {
            // Every language list ends with the same user dictionary file, chosen by UDB type and
            // named with language 0.
            case NM:
                dictInfo.add(new TPIMEDictInfo(3, 1, 1, "tp_dic", "western_usr.png", LDBInfo.getLanguageName(0)));
                break;

            case AC_EMAIL:
                dictInfo.add(new TPIMEDictInfo(3, 1, 1, "tp_dic", "western_usr_ac_email.png", LDBInfo.getLanguageName(0)));
                break;

            case AC_URL:
                dictInfo.add(new TPIMEDictInfo(3, 1, 1, "tp_dic", "western_usr_ac_url.png", LDBInfo.getLanguageName(0)));
                break;

            case OFF:
                dictInfo.add(new TPIMEDictInfo(3, 1, 1, "tp_dic", "western_usr_ac_void.png", LDBInfo.getLanguageName(0)));
                break;

            default:
                (new Exception()).printStackTrace();
                throw new IllegalArgumentException("Unknown UDBType");
            }

            // The finished list, main entries plus user entry, is appended, keeping languages in
            // priority order.
            dicts.add(dictInfo);
        }

          // When loading fails, mInfo keeps its previous IDs, the context controller is not told,
          // and no defined words are added.
          if (!mEngine.loadDictionaries( dicts, mInfo ) ) {
                return false;
            } else {
                mInfo.setLdbIDs( ldbIDs );
                // The context controller is switched to the primary language, read back from mInfo
                // after it is stored.
                mInfo.featureContextController.onLanguageChange(mInfo.getLdbIDs()[0]);
                addHtcDefineWord();
            return true;
            }
      }

      /**
       * Only for the NM user dictionary, adds the words from the defined-word string array that an
       * earlier run has not added yet. Progress is kept in shared preferences under the key prefix
       * plus Normal. The other UDB types add nothing, and an unknown type throws.
       */
      protected void addHtcDefineWord() {
            StringBuilder key = new StringBuilder( "HtcAddWord_" );

            switch (mInfo.getUDBType()) {
            case NM:
                  key.append("Normal");

                  // only the words added to the resource since the last run are added to the engine
                  SharedPreferences prefs = SIPUtils.forceGetLatestSP(mHTCIMM);
                  int index = prefs.getInt(key.toString(), 0);
                  String[] w = mHTCIMM.getResources().getStringArray(R.array.htc_define_word);
                  // The start index is 0 when nothing is stored, when the array is null, or when
                  // the array is now shorter than the stored count; otherwise it is the stored
                  // count. With 8 words and 5 stored, w[5..7] are added and 8 is saved. With 10
                  // stored and 8 words, all 8 are added again.
                  int num_index = w == null ? 0 : 0 == index || w.length < index ? 0 : index;

                  if (mEngine != null && w != null && w.length > num_index) {

                        for (int i = num_index; i < w.length; ++i) {
                              mEngine.addWord(w[i]);
                        }

                        SharedPreferences.Editor editor = prefs.edit();
                        // The saved value is the array length, so the next run starts after the
                        // last word; apply() writes asynchronously.
                        editor.putInt(key.toString(), w.length);
                        editor.apply();
                  }
                  break;

            case AC_EMAIL:
                  break;

            case AC_URL:
                  break;

            case OFF:
                  break;

            default:
                  (new Exception()).printStackTrace();
                  throw new IllegalArgumentException("Unknown UDBType");
            }
      }

      /**
       * Applies the current settings to the engine's dictionary and modes. Returns false and
       * changes nothing when the engine has no dictionary yet, otherwise true. Each setting below
       * is applied independently; they only share the need for the dictionary.
       */
      protected boolean configSetup_Engine() {
            boolean re = false;

            Dictionary dictionary   = mEngine.getDictionary();
            if ( dictionary == null ) {
                  IMELog.w(TAG, "[configSetup_Engine] TouchPal engine is not initialized.");
                  return re;
            }

            if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(TAG, "[configSetup_Engine] start...");

            dictionary.setOption(16384, false);

            /* -----------------------------
             * Set Spelling Check
             * ----------------------------- */
            boolean op_SpellCheck = HTCIMMData.mQWERTYSpellingCheck;
            // 12-key layouts always get spell correction, while QWERTY follows the user setting;
            // the log line below prints the setting, not the mode chosen for 12-key.
            if (HTCIMMData.is12KeyAlphabet()) {
                mEngine.setSpellCorrectionMode(true);
            } else {
                mEngine.setSpellCorrectionMode(op_SpellCheck);
            }

            if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(TAG, "[configSetup_Engine] Spell Check : " + op_SpellCheck);


            /* -----------------------------
             * Set Word Completion
             * ----------------------------- */
            boolean op_WordCompletion = HTCIMMData.mWordComplete;

            // Multi-tap on 12-key overrides the completion setting. Input method types 11 and 18,
            // or field-driven portrait auto-completion, turn it off, and type 19 turns it on.
            // Other types keep the user setting.
            if(HTCIMMData.is12KeyAlphabet() && mInfo.getPredictMode() == LatinIMInfo.PredictMode.MULTITAP ) {
                  if( HTCIMMData.mInputMethodType == 11
                        || HTCIMMData.mInputMethodType == 18
                        || HTCIMMData.mIsIMFAutoCompletionPortrait
                  ) {
                        op_WordCompletion = false;
                  } else if (HTCIMMData.mInputMethodType == 19){
                        op_WordCompletion = true;
                  }
            }
            // The option is set to the inverse of the completion flag, so completion on means
            // option 32768 is cleared.
            dictionary.setOption(32768, !op_WordCompletion );
            if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(TAG, "[configSetup_Engine] Word Completion : " + op_WordCompletion);


            /* -----------------------------
             * Next-word predict
             * ----------------------------- */
            if (HTCIMMData.mNextWordPredict) {
                  mNextWordPD.enable();
            } else {
                  mNextWordPD.disable();
            }

            if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(TAG, "[configSetup_Engine] Next word prediction, val="+HTCIMMData.mNextWordPredict);


            /* -----------------------------
             * Completion level
             * ----------------------------- */
            mEngine.setCompletionPromoteMode(false);

            /* -----------------------------
             * Sentence Auto Spacing, only for single English
             * ----------------------------- */
             boolean op_SentenceAutoSpacing = mInfo.isSingleEnglish();
             // Sentence auto-spacing follows whether mInfo reports a single English language, not
             // a user setting.
             dictionary.setOption( 262144, op_SentenceAutoSpacing );

            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.d(TAG, "[configSetup_Engine] Sentence Auto Spacing, val="+ op_SentenceAutoSpacing);
            }


            // Text learning is switched on at every setup; nothing in this method turns it off.
            mLearnText.enable();

            re = true;
          return re;
      }

      // tune the engine's modes by the length of the exact word
      protected void tuneCoreCheckPoint() {
            // Called before each predict on the QWERTY paths. The length of the exact text, 0 when
            // it is null, retunes spell correction and completion promotion before the engine
            // runs.
            String ewText = mInfo.getExactText();
            if ( ewText == null ) {
                  ewText = "";
            }
            spellCheckModeByEWLen( ewText.length() );
            selLstModeByEWLen( ewText.length() );
      }

      private void spellCheckModeByEWLen(final int len) {
            // Nothing changes when automatic switching is off or QWERTY spelling correction is on.
            // Otherwise spell correction is off below 5 characters and on from 5: off for 'hell',
            // on for 'hello'. The mode is only set when it differs, so repeated calls change
            // nothing.
            if (HTCIMMData.sFeature_AutoSwitchSpellingCheck == false || HTCIMMData.isQwertySpellingCorrectOn()) {
                  return;
            }

            if (len < 5) {

                  if (mEngine.isSpellCorrectionEnabled()) {
                        mEngine.setSpellCorrectionMode(false);

                        if ( IMELog.isLoggable(Log.DEBUG) ) {
                              IMELog.i(true, TAG, "[spellCheckModeByEWLen] disable Spelling check.");
                        }

                  }
            } else {

                  if (mEngine.isSpellCorrectionEnabled() == false ) {
                        mEngine.setSpellCorrectionMode(true);

                        if ( IMELog.isLoggable(Log.DEBUG) ) {
                              IMELog.i(true, TAG, "[spellCheckModeByEWLen] enable Spelling check.");
                        }

                  }
            }
      }


      private void selLstModeByEWLen(final int len) {
            // Promotion is switched on only for exact text of 255 characters or more; below that
            // it is switched off if it was on.
            if (len < 255) {
                  if (mEngine.isCompletionPromoteEnabled()) {
                        mEngine.setCompletionPromoteMode(false);

                        if ( IMELog.isLoggable(Log.DEBUG) ) {
                              IMELog.i(true, TAG, "[selLstModeByEWLen] lower the completion level.");
                        }
                  }

            } else {

                  if (mEngine.isCompletionPromoteEnabled() == false ) {
                        mEngine.setCompletionPromoteMode(true);

                        if ( IMELog.isLoggable(Log.DEBUG) ) {
                              IMELog.i(true, TAG, "[selLstModeByEWLen] raise the completion level");
                        }
                  }
            }
      }

      /**
       * Pushes pending user-dictionary additions to the engine in order and skips entries that
       * have a shortcut. On the first failure, the words already added in this call are cleared
       * from the pending add list through the user-dictionary manager, and false is returned;
       * later entries stay pending. true means every shortcut-free entry was added.
       */
      @Override
      public boolean syncAddWord(ArrayList<UDBEntry> arrayList) {
            LatinTPEngine.PDState s;
            ArrayList<UDBEntry> mSycnAddCompleteList = new ArrayList<UDBEntry>();

            for (int i=0; i < arrayList.size(); ++i) {

                  // entries with a shortcut are skipped
                  if (TextUtils.isEmpty( arrayList.get(i).getShortcut() )) {
                        s = mEngine.syncAddWord(arrayList.get(i).getWord());

                        if (s != LatinTPEngine.PDState.OK) {
                              if (IMELog.isLoggable(Log.INFO)) IMELog.d(true, TAG, "[syncAddWord] IME add word: [" + arrayList.get(i).getWord() + "] fail");

                              for (int j = 0 ; j < mSycnAddCompleteList.size(); j++) {
                                    HtcUserDictionaryManager.clearWordOnCompareAddListPendingToIM(mSycnAddCompleteList.get(j));

                              }
                              return false;

                        } else {
                              if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(true, TAG, "[syncAddWord] IME add word: [" + arrayList.get(i).getWord() + "] OK");
                              mSycnAddCompleteList.add(arrayList.get(i));
                        }

                  }
            }
            return true;
      }

      /**
       * Same scheme as syncAddWord for deletions. Shortcut entries are skipped, and on the first
       * failure the words already deleted in this call are cleared from the pending delete list
       * before false is returned.
       */
      @Override
      public boolean syncDelWord(ArrayList<UDBEntry> arrayList) {
            LatinTPEngine.PDState s;
            ArrayList<UDBEntry> mSycnDelCompleteList = new ArrayList<UDBEntry>();

            for (int i=0; i < arrayList.size(); ++i) {

                  // entries with a shortcut are skipped
                  if (TextUtils.isEmpty( arrayList.get(i).getShortcut() ))
                  {
                        s= mEngine.syncDelWord( arrayList.get(i).getWord() );

                        if (s != LatinTPEngine.PDState.OK) {
                              if (IMELog.isLoggable(Log.INFO)) IMELog.d(true, TAG, "[syncDelWord] IME delete word: [" + arrayList.get(i).getWord() + "] fail");

                              for (int j = 0 ; j < mSycnDelCompleteList.size(); j++) {
                                    HtcUserDictionaryManager.clearWordOnCompareDelListPendingToIM(mSycnDelCompleteList.get(j));
                              }
                              return false;

                        } else {
                              if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(true, TAG, "[syncDelWord] IME delete word: [" + arrayList.get(i).getWord() + "] OK");
                              mSycnDelCompleteList.add(arrayList.get(i));
                        }
                  }
            }
            return true;
      }


      /**
       * Function keys carry a function name in the top 16 bits and a value in the low 16; for
       * example 0x07030002 is FN_SIPPAGENO with page 2. Each case updates mInfo or the candidate
       * state, and unknown functions are ignored. The method always reports the key as handled.
       */
      protected boolean handleFNKeyDown(int kt)
      {
            if (IMELog.isLoggable(Log.VERBOSE)) IMELog.d(false, TAG, "[handleFNKeyDown]: FnInfo = 0x"+Integer.toHexString(kt) );

            int kt_FNName   = 0xffff0000&kt;
            int kt_FNValue  = 0x0000ffff&kt;

            switch(kt_FNName) {
                  case 0x07010000: // FN_CAPMODE
                        if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(false, TAG, "[handleFNKeyDown] FN_CAPMODE : 0x"+ Integer.toHexString(kt) );
                        // Only the low byte of the value becomes the shift mode.
                        mInfo.setShiftMode(kt_FNValue & 0xff);
                        break;

                  case 0x07030000: // FN_SIPPAGENO
                        if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(false, TAG, "[handleFNKeyDown.] FN_SIPPAGENO : page="+ kt_FNValue );
                        mInfo.kbInfo.setPage(kt_FNValue);
                        break;

                  case 0x07050000: // cursor changed by tap
                        // A tap-moved cursor notifies the three cursor-aware features. Reselection
                        // of the word at the tap then starts only in normal prediction, and only
                        // when nothing is predicted or a reselection is already showing.
                        mInfo.featureReselectAfterDel.onCursorChangeByTap();
                        mInfo.featureContextController.onCursorChangeByTap();
                        mNextWordPD.onCursorChangeByTap();
                        if (mInfo.getPredictMode() == LatinIMInfo.PredictMode.NORMAL) {
                              switch (mInfo.mPDInfo.getCandidatesType()) {
                              case OFF:
                              case RESELECTION:
                                    reselectionPD_Start(kt_FNValue);
                                    break;
                              default:
                                    break;
                              }
                        }
                        break;

                  case 0x07060000: // cursor changed, not by tap
                        mInfo.featureReselectAfterDel.onCursorChangeByNonTap();
                        mInfo.featureContextController.onCursorChangeByNonTap();
                        // Non-tap cursor moves only refresh a reselection that is already showing,
                        // and that refresh is deferred; they never start one.
                        reselectionPD_Refresh(kt_FNValue);
                        break;

                  case 0x07070000: // stop reselection
                        reselectionPD_Stop();
                        break;

                  case 0x07130000: // FN_QWERTY_PDMODE
                        if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(false, TAG, "[handleFNKeyDown] FN_QWERTY_PDMODE = "+kt_FNValue);
                      // The value is matched against the PredictMode ordinals. An unmatched value
                      // leaves the mode unchanged but still reinstalls the listeners.
                      if (kt_FNValue == LatinIMInfo.PredictMode.OFF.ordinal())
                      {
                          mInfo.setPredictMode(LatinIMInfo.PredictMode.OFF);
                      }
                      else if (kt_FNValue == LatinIMInfo.PredictMode.NORMAL.ordinal())
                      {
                          mInfo.setPredictMode(LatinIMInfo.PredictMode.NORMAL);
                      }
                      else if (kt_FNValue == LatinIMInfo.PredictMode.MULTITAP.ordinal())
                      {
                          mInfo.setPredictMode(LatinIMInfo.PredictMode.MULTITAP);
                      }
                      setupListeners();
                      break;

                  case 0x071B0000: // FN_COMMIT_EXACTWORD
                        if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(false, TAG, "[handleFNKeyDown] FN_COMMIT_EXACTWORD");

                        // A reselection list is dropped without committing. A typed prediction
                        // commits the exact word when it is listed, otherwise the current
                        // composing candidate.
                        if (mInfo.mPDInfo.isPredicting(PredictionInfo.CandsType.RESELECTION) ) {
                              reselectionPD_Stop();

                        } else if (mInfo.mPDInfo.isPredictingExclude(PredictionInfo.CandsType.NEXTWORD)) {

                              if (mInfo.isExactWordIncludedInWCL()) mInfo.mPDInfo.setIdxComposText(mInfo.getExactWordPosInWCL());

                              updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), false);
                        }

                        clearSuggestion();
                        break;

                  case 0x071D0000: // FN_COMMIT_SUGGESTION_WCPC
                        if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(false, TAG, "[handleFNKeyDown] FN_COMMIT_SUGGESTION_WCPC");

                        // Ends composing as it stands, so whichever candidate is shown inline
                        // stays in the field.
                        if (mInfo.mPDInfo.isPredicting(PredictionInfo.CandsType.RESELECTION) ) {
                              reselectionPD_Stop();
                        }

                        finishComposing();
                        break;

                  case 0x07100000: // FN_COMMIT_SUGGESTION
                  case 0x071C0000: // FN_PASTEANDCLEARWCL
                        if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(false, TAG, "[handleFNKeyDown] FN_COMMIT_SUGGESTION/FN_PASTEANDCLEARWCL : 0x"+ Integer.toHexString(kt) );

                        // Commits the IME-advised candidate unless the user moved the highlight
                        // away from it. In that case the candidate at the composing index is
                        // committed, which list moves keep equal to the highlight. The engine is
                        // told which word was committed.
                        if (mInfo.mPDInfo.isPredicting(PredictionInfo.CandsType.RESELECTION) ) {
                              reselectionPD_Stop();

                        } else if (mInfo.mPDInfo.isPredictingExclude(PredictionInfo.CandsType.NEXTWORD)) {
                              if (!isUserRejectSuggestion()) {
                                    mInfo.mPDInfo.setIdxComposText(mInfo.mPDInfo.getIdxIMEAdvised());
                              }
                              updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), false);

                              mEngine.onWordCommit(mInfo.mPDInfo.getComposVendorData());
                        }
                        clearSuggestion();
                        break;

                      case 0x07110000: // FN_PASTETERMS
                        if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(true, TAG, "[handleFNKeyDown] FN_PASTETERMS : 0x"+ Integer.toHexString(kt) );

                        // The value indexes the special-term table; see handleDotComKey.
                        handleDotComKey(kt_FNValue);

                        break;

                  case 0x071A0000: // FN_CLEARWCL_CT
                        if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(false, TAG, "[handleFNKeyDown] FN_CLEARWCL_CT");

                        updateInlineText("", false);
                        clearSuggestion();
                        break;



                  // a word in the WCL was selected
                  case 0x070B0000: // FN_SELCANDWORD
                        if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(false, TAG, "[handleFNKeyDown] FN_SELCANDWORD : 0x"+ Integer.toHexString(kt) );

                        // The wrapper's cached connection data is cleared before any list
                        // selection reads or edits the field.
                        mHTCIMM.clearInputConnectionWrapperCache();

                        // The value packs a list style in bits 8-15 and a word index in bits 0-7:
                        // 0x0103 gives style 256 and index 3, so at most 256 indexes can be
                        // addressed.
                        int kt_WclStyle = 0x0000ff00&kt_FNValue;
                        int kt_WordIndex = 0x000000ff&kt_FNValue;
                        // Style 512 adds the last committed non-word to the user dictionary
                        // instead of selecting a candidate; the index is not used.
                        if (512 == kt_WclStyle) {

                              // Add the last committed non-word to the user dictionary
                              if (mNonWordString != null) {

                                    String addString = mNonWordString;

                                    // Exclude the trailing special character
                                    if (!FeatureTextReselection.isLetterOrDigit(mNonWordString.charAt(mNonWordString.length() - 1))){
                                          addString = addString.substring(0, addString.length() - 1);
                                    }

                                    // Known words are skipped silently, and the toast appears only
                                    // when the engine reports OK for the add.
                                    if ( !mEngine.isKnownWord(addString) ) {

                                          if ( IMELog.isLoggable(Log.INFO) ) IMELog.i(true, TAG, "[handleFNKeyDown] FN_SELCANDWORD : Add custom word, length = " + addString.length());

                                          if (mEngine.addWord( addString ) == LatinTPEngine.PDState.OK){
                                                showToast(addString + mHTCIMM.getResources().getString(R.string.txt_added_dictionary));
                                          }
                                    }

                                    mNextWordPD.onWCLCommit();
                              }

                        } else if (kt_WordIndex >= mInfo.mPDInfo.candidateCount()) {
                              // An index past the list is ignored without touching any state.
                              if (IMELog.isLoggable(Log.DEBUG)) IMELog.e(false, TAG, "[handleFNKeyDown] FN_SELCANDWORD WCL word index = " + kt_WordIndex + " is bigger than candidate_count = " +  mInfo.mPDInfo.candidateCount());
                              break;
                        } else {
                              // Three selection paths follow: next-word lists, reselection lists
                              // and typed predictions. Any other state falls through with no
                              // change.
                              if (mNextWordPD.isActived()) {
                                    if (IMELog.isLoggable(Log.DEBUG)) IMELog.i(false, TAG, "[handleFNKeyDown] FN_SELCANDWORD (Predicting's NextWord)  WCL word index = " + kt_WordIndex );

                                    mInfo.mPDInfo.setIdxWCLActived(kt_WordIndex);
                                    mInfo.mPDInfo.setIdxComposText(kt_WordIndex);
                                    String text = mInfo.mPDInfo.getComposText();
                                    // A next-word candidate gets a leading space when the helper
                                    // says the text before it needs one, then the engine learns it
                                    // and next-word prediction continues.
                                    updateInlineText( mNextWordPD.isNeedSpaceBeforeNextWord() ? " " + text : text ,false);
                                    mEngine.onWordCommit(mInfo.mPDInfo.getComposVendorData());

                                    mLearnText.onWCLCommit(kt_WordIndex);
                                    clearSuggestion();
                                    HTCIMMData.mTrace.onWCLCommit(false);
                                    mNextWordPD.onWCLCommit();
                                    mInfo.featureAutoSpace.onWCLCommit();

                                    if (HTCIMMData.sFeature_UserProfilingLog) {
                                          LogUtil.countNextWord();
                                    }

                              } else if (mInfo.mPDInfo.isPredicting(PredictionInfo.CandsType.RESELECTION)){
                                    String word_after_reselect = mInfo.mPDInfo.getCandidate(kt_WordIndex);
                                    FeatureTextReselection.Data prev_cursorData = mInfo.featureTextReselection.getData();

                                    // Reselection replaces the original word's range, taken from
                                    // the data saved when reselection started, and the engine
                                    // learns the new word.
                                    replaceInlineText(word_after_reselect, prev_cursorData.getEditableInfo().getwordPos_start(), prev_cursorData.getEditableInfo().getwordPos_end());

                                    mEngine.onWordCommit(word_after_reselect);

                                    mLearnText.onWCLCommit(kt_WordIndex);
                                    reselectionPD_Stop();
                                    mInfo.featureAutoSpace.onWCLCommit();

                              } else if (mInfo.mPDInfo.isPredicting()) {
                                    if (IMELog.isLoggable(Log.DEBUG)) IMELog.i(false, TAG, "[handleFNKeyDown] FN_SELCANDWORD (Predicting) WCL word index = " + kt_WordIndex );

                                    mInfo.mPDInfo.setIdxWCLActived(kt_WordIndex);
                                    mInfo.mPDInfo.setIdxComposText(kt_WordIndex);

                                    // the selected candidate might be empty
                                    if (mInfo.mPDInfo.getComposText().length() == 0) {
                                          IMELog.w(TAG, "[handleFNKeyDown] FN_SELCANDWORD Candidate#" + kt_WordIndex + " is empty!");
                                    } else {
                                          // Remembered so that a later selection with style 512
                                          // can add this word to the user dictionary.
                                          mNonWordString = mInfo.mPDInfo.getComposText();
                                    }

                                    updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), false);

                                    mEngine.onWordCommit(mInfo.mPDInfo.getComposVendorData());
                                    mLearnText.onWCLCommit(kt_WordIndex);

                                    if (HTCIMMData.sFeature_UserProfilingLog) {
                                          LogUtil.submitWord(mInfo.mPDInfo.getIdxWCLActived(), mInfo.mPDInfo.getCandidate( mInfo.mPDInfo.getIdxWCLActived()) );
                                          LogUtil.countWordOnWCL();
                                    }

                                    clearSuggestion();
                                    HTCIMMData.mTrace.onWCLCommit(false);

                                    // keep the committed word in the WCL so the user can add it
                                    if (256 == kt_WclStyle) {
                                          // Style 256 shows the just-committed word alone in the
                                          // list in add-word mode, instead of starting next-word
                                          // prediction.
                                          mIMData.isInAddWordMode = true;
                                          mHTCIMM.setWCLText(mNonWordString, 0, 0);
                                    } else {
                                          mNextWordPD.onWCLCommit();
                                    }
                                    mInfo.featureAutoSpace.onWCLCommit();

                              }
                        }
                      break;

                  case 0x07120000: // FN_SETWCLINDEX
                        if(IMELog.isLoggable(Log.DEBUG)) IMELog.d(false, TAG, "[handleFNKeyDown] FN_SETWCLINDEX : 0x"+ Integer.toHexString(kt) );

                      // Index changes are ignored in WCL mode 5 and while next-word candidates are
                      // showing.
                      if (mHTCIMM.mHTCIMMView.getWCLMode() == 5
                            || mInfo.mPDInfo.isPredicting(PredictionInfo.CandsType.NEXTWORD)
                      ) {
                            break;
                      }

                      mInfo.mPDInfo.setIdxWCLActived(kt_FNValue);

                      // In WCL mode 3, the inline text follows the new index only when there is
                      // more than one candidate and no reselection, and the shared WCL index slot
                      // 0 mirrors it. Other modes go through moveWCLWord(int), which also clears
                      // button focus.
                      if ( mHTCIMM.mHTCIMMView.getWCLMode() == 3 ) {
                            if ((mInfo.mPDInfo.candidateCount() > 1) && !mInfo.mPDInfo.isPredicting(PredictionInfo.CandsType.RESELECTION)) {

                                mInfo.mPDInfo.setIdxComposText(mInfo.mPDInfo.getIdxWCLActived());
                                mOnNonWordHintListener.process(mInfo.mPDInfo.getComposText(), mInfo.mPDInfo.getIdxWCLActived());
                                updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), true);
                                HTCIMMData.mWCLIdx[0] = mInfo.mPDInfo.getIdxWCLActived();
                            }

                      } else {
                            moveWCLWord(kt_FNValue);
                      }

                      break;

                  case 0x070F0000: // FN_SETLANG
                      if(IMELog.isLoggable(Log.DEBUG)) IMELog.d(false, TAG, "[handleFNKeyDown] FN_SETLANG = 0x"+Integer.toHexString(kt_FNValue));
                      // The second language comes from the bilingual setting; when it equals the
                      // first, de-duplication in setLanguage leaves a single language.
                      setLanguage( new int[]{kt_FNValue,BilingualTool.get2ndLangID()} );

                      break;

                  // apply settings
                  case 0x07170000: // FN_CONFIGSETUP
                        if (IMELog.isLoggable(Log.DEBUG)) {
                              IMELog.d(false, TAG, "[handleFNKeyDown] FN_CONFIGSETUP");
                        }

                        mHTCIMM.clearInputConnectionWrapperCache();

                        configSetup_Engine();

                        // sync the pending user dictionary changes
                        if(this.getClass().equals(LatinTPIME.class)) {
                              // The sync runs only when this object is exactly LatinTPIME, not a
                              // subclass. Both syncs always run, and the pending lists are reset
                              // only when both succeed; a failed sync leaves its unprocessed
                              // entries for the next setup.
                              boolean isAddSyncCompleted = syncAddWord(HtcUserDictionaryManager.getCompareAddListPendingToIM());
                              boolean isDelSyncCompleted = syncDelWord(HtcUserDictionaryManager.getCompareDeleteListPendingToIM());

                              if (isAddSyncCompleted && isDelSyncCompleted) {
                                    HtcUserDictionaryManager.resetCompareAddAndDelListPendingToIM(); // Clear list
                              }
                        }
                        break;

                  case 0x07240000: // FN_DELIMITER_RULE
                        if ( IMELog.isLoggable(Log.DEBUG) ) IMELog.d(false, TAG, "[handleFNKeyDown] FN_DELIMITER_RULE : 0x"+ Integer.toHexString(kt) );

                        break;

                  case 0x07180000: // FN_MULTITAPDONE
                        if (IMELog.isLoggable(Log.DEBUG)) IMELog.d(false, TAG, "[handleFNKeyDown] FN_MULTITAPDONE" );
                        // Multi-tap done commits the current composing candidate unless only
                        // next-word candidates are showing, then clears the list.
                        if (mInfo.mPDInfo.isPredictingExclude(PredictionInfo.CandsType.NEXTWORD)) {
                              updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), false);
                        }
                        clearSuggestion();
                        break;

                  default:
                        break;
            }

            return true;
      }


      /**
       * Routes a QWERTY key by prediction mode. In normal mode, a reselection list that is showing
       * takes the key. Otherwise the PD switch is diagnosed first, and only if that is not OFF is
       * the word before the cursor rebuilt as composing text. An OFF from either step (the rebuild
       * gives OFF for too long a word) sends the key to the direct path. Multi-tap mode handles
       * nothing here.
       */
      public boolean handleQWERTYKey(int uc, LatinIM.Position pos) {
            if ( IMELog.isLoggable(Log.VERBOSE) ) {
                  IMELog.i(TAG, "[handleQWERTYKey]: unicode=" + uc + ", pos=" + pos);
            }

            boolean handled = false;

            switch (mInfo.getPredictMode()) {
            case NORMAL:
                  switch (mInfo.mPDInfo.getCandidatesType()) {
                  case RESELECTION:
                        handleQWERTYKey_PD_RS(uc);
                        break;

                  default:
                        FeaturePDSwitch.State preDiagsResult = mInfo.featurePDSwitch.diagnose(mHTCIMM, 101);
                        handled = ( preDiagsResult==FeaturePDSwitch.State.OFF ) ?
                              handleQWERTYKey_Dscr(uc) :
                              ( (preBuildWordBeforeCursor(uc)!=FeaturePDSwitch.State.OFF) ? handleQWERTYKey_PD(uc, pos) : handleQWERTYKey_Dscr(uc));
                        break;
                  }
                  break;

            case OFF:
                  handled =  handleQWERTYKey_Dscr(uc);
                  break;

            default:
                  break;
            }
            return handled;
      }

      /**
       * Direct path with no prediction: letters, space, enter and backspace go straight to the
       * field. Returns true even without an input connection, so the key is consumed either way.
       */
      public boolean handleQWERTYKey_Dscr(int uc) {
            if ( IMELog.isLoggable(Log.VERBOSE) ) {
                  IMELog.i(TAG, "[handleQWERTYKey_Dscr]: unicode=" + uc);
            }

            if ( mHTCIMM.getCurrentInputConnection() == null ) {
                  IMELog.w(TAG, "[handleQWERTYKey_Dscr] There is no valid InputConnection between AP side and IME side, we can not do input job. Skip job.");
                  return true;
            }

            // Key types 100 and 103-105 are as commented, and 102 commits the character unchanged;
            // any other type is consumed with no effect.
            int ktype = getKeyType_QW(uc, false);
            switch (ktype) {
            case 100: // letter
                  HTCIMMData.touchEvent_doLagAlert =  true;
                  String selected_letter = null;
                  // ShiftMode.shift maps to lower case and every other mode to upper case. The
                  // upper-case flag passed to keyQ.add elsewhere in this class follows the same
                  // convention.
                  if ( mInfo.getShiftMode()==LatinIMInfo.ShiftMode.shift ) {
                        selected_letter = String.valueOf( Character.toLowerCase((char)uc)  );
                  } else {
                        selected_letter = String.valueOf( Character.toUpperCase((char)uc)  );
                  }

                  mHTCIMM.getCurrentInputConnection().beginBatchEdit();

                  // After a list commit, auto-space inserts one space before the letter; the batch
                  // edit delivers both changes to the app together.
                  if (    mInfo.featureAutoSpace.checkLastActionState(mHTCIMM)
                        == FeatureAutoSpace.ActionState.WCL_COMMIT) {
                        updateInlineText(" ", false);
                        mInfo.featureAutoSpace.setLastActionState(FeatureAutoSpace.ActionState.STANDBY);
                  }

                  updateInlineText(selected_letter, false);

                  mHTCIMM.getCurrentInputConnection().endBatchEdit();
                  break;

            case 102:
                  updateInlineText(String.valueOf((char)uc), false);
                  break;

            case 104: // space
                  HTCIMMData.touchEvent_doLagAlert =  true;

                  // When doubleSpaceForPreiod agrees, the character before the cursor is deleted
                  // and '. ' inserted, so 'end' plus two spaces becomes 'end. '.
                  if  (doubleSpaceForPreiod(mHTCIMM.getCurrentInputConnection())) {
                        mHTCIMM.getCurrentInputConnection().beginBatchEdit();
                        mHTCIMM.deleteSurroundingText(1, 0);
                        updateInlineText(". ", false);
                        mHTCIMM.getCurrentInputConnection().endBatchEdit();

                  } else {
                        updateInlineText(" ", false);
                  }

                  // Every space records its time in mLastSpaceTime, on this path and on the
                  // predictive ones.
                  mLastSpaceTime = SystemClock.uptimeMillis();
                  break;

            case 105: // enter
                  mHTCIMM.sendKeyChar('\n');
                  break;

            case 103: // backspace
                  HTCIMMData.touchEvent_doLagAlert =  true;
                  mHTCIMM.handleBackspace();
                  break;

            default:
                  break;
            }

            return true;
      }

      /**
       * Predictive QWERTY path: letters extend mInfo.keyQ and re-predict, backspace shortens the
       * word or rolls back an auto-correction, and space or enter commit. Returns false only when
       * there is no input connection.
       */
      public boolean handleQWERTYKey_PD(int uc, LatinIM.Position pos) {
            boolean handled = false;

            if ( IMELog.isLoggable(Log.VERBOSE) ) {
                  IMELog.i(TAG, "[handleQWERTYKey_PD]: unicode=" + uc + ", pos=" + "("+pos.x+","+pos.y+")");
            }

            if ( mHTCIMM.getCurrentInputConnection() == null ) {
                  IMELog.w(TAG, "[handleQWERTYKey_PD] input connection is null, can not do anything, skip job.");
                  return handled;
            }

            // Key types 101 and 102 are consumed with no effect on this path, and any unlisted
            // value is treated as a letter.
            int kbtype = mapQWERTYKdbIndex(uc, false);

            switch (kbtype) {
            case 101:
            case 102:
                  break;

            case 103: // backspace
                  HTCIMMData.touchEvent_doLagAlert =  true;

                  // Backspace while a typed word is predicted removes its last key and re-predicts
                  // with the exact word as the composing candidate, then redraws it. Nothing is
                  // deleted from the field directly.
                  if (mInfo.mPDInfo.isPredictingExclude(PredictionInfo.CandsType.NEXTWORD)) {
                        mInfo.setSpanBGColor( mInfo.TYPED_SPAN );
                        mInfo.setSpanFGColor( mInfo.FG_TYPED_SPAN );

                        mInfo.keyQ.delete();
                        tuneCoreCheckPoint();
                        mEngine.predict(mInfo.keyQ);
                        updateSuggestion(mEngine.getPredictionResult(), mInfo.getExactWordPosInWCL());
                        updateInlineText( mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), true);
                        break;
                  }

                  // pre-deletion: bring back the word typed before the auto-correction
                  if ( mInfo.featureReselectAfterDel.isStandby() ) {
                        // Pre-deletion: next-word prediction stops, and rollBack returns the word
                        // to restore, the word that replaced it and the character typed after it.
                        mNextWordPD.onStop();

                        String[] sa = mInfo.featureReselectAfterDel.rollBack();

                        String leftWord         = sa[0];
                        String revisedWord      = sa[1];
                        String deletedCharStr   = sa[2];

                        // The restored word is rebuilt key by key in lower case, flagging each
                        // character that was not lower case; a digit counts as flagged, since
                        // isLowerCase is false for it.
                        for (int idx3=0; idx3 < leftWord.length(); ++idx3) {
                            boolean isWasUpper;
                            int codePoint = leftWord.codePointAt(idx3);
                            if (!Character.isLowerCase(codePoint)) {
                                codePoint = Character.toLowerCase( codePoint );
                                isWasUpper = true;
                            } else {
                                isWasUpper = false;
                            }
                            mInfo.keyQ.add(codePoint, isWasUpper );
                        }

                        InputConnection ic = mHTCIMM.getCurrentInputConnection();
                        if (ic == null) {
                              Log.w(TAG, "[handleQWERTYKey_PD] InputConnection is null, skip FeatureReselectAfterDel rollBack and reset status.");
                              mInfo.featureReselectAfterDel.reset();
                              clearSuggestion();
                              break;
                        }
                        ic.beginBatchEdit();
                        // Deletes the replacing word plus the trailing character (e.g. 'the' and '
                        // ' remove 4 characters) and puts the restored word back as composing text
                        // in one batch.
                        ic.deleteSurroundingText(revisedWord.length()+deletedCharStr.length(), 0);
                        updateInlineText( mInfo.keyQ.getString(), true);
                        ic.endBatchEdit();
                        mHTCIMM.clearInputConnectionWrapperCache();

                        // The context is the text before the cursor minus the composing word just
                        // inserted.
                        CharSequence targetText = mHTCIMM.getTextBeforeCursor(FeatureTextReselection.MAX_LEN_OF_TEXT_BEFORE_CURSOR, 0, 100);
                        if (!TextUtils.isEmpty(targetText)) {
                              targetText = targetText.subSequence(0, targetText.length() - mInfo.keyQ.getString().length());
                        }

                        mInfo.featureContextController.onStartOfWord(targetText);
                        mEngine.predict(mInfo.keyQ);
                        updateSuggestion(mEngine.getPredictionResult(), mInfo.getExactWordPosInWCL());
                        break;
                  }

                  // With no word and no rollback pending, backspace goes to next-word prediction
                  // when it is active, and otherwise deletes one character through the service.
                  if (mNextWordPD.isActived()) {
                        mNextWordPD.onDelKey();
                        break;
                  }

                  mHTCIMM.handleBackspace();
                  break;

            case 104: // space
                  HTCIMMData.touchEvent_doLagAlert =  true;

                  // Unless the user picked another candidate, a commit whose advised word differs
                  // from the exact text saves both words and the space for a later rollback.
                  // Confirming a restored word tells pre-deletion it was accepted. The chosen word
                  // is then committed with a trailing space, learned, and the list cleared.
                  if (mInfo.mPDInfo.isPredicting()) {
                        if (!isUserRejectSuggestion()) {
                              if (mInfo.mPDInfo.getIdxWCLActived() != mInfo.getExactWordPosInWCL()) {
                                    mInfo.featureReselectAfterDel.save(mInfo.mPDInfo.getCandidate(mInfo.getExactWordPosInWCL()),
                                          mInfo.mPDInfo.getCandidate(mInfo.mPDInfo.getIdxIMEAdvised()), " ");
                              } else if (mInfo.featureReselectAfterDel.isRollback()) {
                                    mInfo.featureReselectAfterDel.onSubmitRollbackWord();
                              }
                              mInfo.mPDInfo.setIdxComposText(mInfo.mPDInfo.getIdxIMEAdvised());
                        }
                        updateInlineText(mInfo.mPDInfo.getComposText() + " ", false);
                        mEngine.onWordCommit(mInfo.mPDInfo.getComposVendorData());
                        if (HTCIMMData.sFeature_UserProfilingLog) {
                              LogUtil.submitWord(mInfo.mPDInfo.getIdxComposText(), mInfo.mPDInfo.getComposText());
                        }
                        clearSuggestion();
                        IMGCHandler.requestGC();
                        mNextWordPD.onSpaceKeyCommit();

                  } else if( doubleSpaceForPreiod(mHTCIMM.getCurrentInputConnection())) {
                        mHTCIMM.getCurrentInputConnection().beginBatchEdit();
                        mHTCIMM.deleteSurroundingText(1, 0);
                        updateInlineText(". ", false);
                        mHTCIMM.getCurrentInputConnection().endBatchEdit();
                  } else {
                        updateInlineText( " ", false);
                  }

                  mLastSpaceTime = SystemClock.uptimeMillis();
                  break;

            case 105: // enter
                  if (mInfo.mPDInfo.isPredicting()) {
                        // If list focus sits on a button and the view consumes a DPAD-center
                        // release, enter acts on that button and nothing is committed.
                        if ( mHTCIMM.mHTCIMMView.getWCLSelectionAtButton() && mHTCIMM.mHTCIMMView.onDpadKeyEventUp( KeyEvent.KEYCODE_DPAD_CENTER ) ) {
                              break;
                        }

                        if (!isUserRejectSuggestion()) {
                              mInfo.mPDInfo.setIdxComposText(mInfo.mPDInfo.getIdxIMEAdvised());
                        }
                        // Enter commits the word without a newline; a following enter, with
                        // nothing predicted, sends the newline.
                        updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), false);

                        mEngine.onWordCommit(mInfo.mPDInfo.getComposVendorData());
                        if (HTCIMMData.sFeature_UserProfilingLog) {
                              LogUtil.submitWord(mInfo.mPDInfo.getIdxComposText(), mInfo.mPDInfo.getComposText());
                        }
                        clearSuggestion();
                        IMGCHandler.requestGC();
                        break;
                  }

                  mHTCIMM.sendKeyChar('\n');
                  break;

            default: // letter
                  HTCIMMData.touchEvent_doLagAlert =  true;
                  mInfo.setSpanBGColor( mInfo.TYPED_SPAN );
                  mInfo.setSpanFGColor( mInfo.FG_TYPED_SPAN );

                  // The first letter of a word hands the text before the cursor to the context
                  // controller.
                  if (mInfo.keyQ.size()==0) {
                        mInfo.featureContextController.onStartOfWord(mHTCIMM.getTextBeforeCursor(FeatureTextReselection.MAX_LEN_OF_TEXT_BEFORE_CURSOR, 0, 100));
                  } else if (mInfo.keyQ.size() >= LatinIMInfo.getMAXWORDSIZE()) {
                        // word is too long for the engine, commit it with the new letter
                        if (!isUserRejectSuggestion()) {
                              // At the limit (63 keys as set at class load) the next letter is not
                              // queued. The advised or chosen candidate is committed with the
                              // letter appended, so the 64th letter ends the word.
                              mInfo.mPDInfo.setIdxComposText(mInfo.mPDInfo.getIdxIMEAdvised());
                        }
                        // The appended letter is upper-cased unless the shift mode is
                        // ShiftMode.shift, matching the direct path.
                        int letter = mInfo.getShiftMode()!=LatinIMInfo.ShiftMode.shift ? Character.toUpperCase(uc) : uc;
                        updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()).getWord()+(char)letter, false);

                        clearSuggestion();
                        break;
                  }

                  mInfo.keyQ.add(uc, mInfo.getShiftMode() != LatinIMInfo.ShiftMode.shift);

                  mHTCIMM.getCurrentInputConnection().beginBatchEdit();

                  if (mInfo.featureAutoSpace.checkLastActionState(mHTCIMM) == FeatureAutoSpace.ActionState.WCL_COMMIT) {
                        updateInlineText(" ", false);
                        mInfo.featureAutoSpace.setLastActionState(FeatureAutoSpace.ActionState.STANDBY);
                  }

                  // The composing text shows the raw key string before prediction runs; the list
                  // is rebuilt afterwards.
                  updateInlineText(mInfo.keyQ.getString(), true);

                  mHTCIMM.getCurrentInputConnection().endBatchEdit();

                  tuneCoreCheckPoint();
                  mEngine.predict(mInfo.keyQ);
                  updateSuggestion(mEngine.getPredictionResult(), mInfo.getExactWordPosInWCL());
                  break;
            }

            handled = true;
            return handled;
      }

      /**
       * While a reselection list shows, a letter is inserted at the cursor and reselection is
       * refreshed one position further on. Each other handled key type is inserted or acted on,
       * and then reselection ends.
       */
      private boolean handleQWERTYKey_PD_RS(int uc) {
            int ktype = getKeyType_QW(uc, false);
            switch (ktype) {
            case 100: // letter
                  String selected_letter;
                  if ( mInfo.getShiftMode()==LatinIMInfo.ShiftMode.shift ){
                      selected_letter = String.valueOf(Character.toLowerCase((char)uc));
                  }else{
                      selected_letter = String.valueOf(Character.toUpperCase((char)uc));
                  }
                  updateInlineText(selected_letter,false);
                  reselectionPD_RefreshInner(mInfo.featureTextReselection.getData().getEditableInfo().getcursorPos()+1);
                  break;

            case 102:
                  updateInlineText(String.valueOf((char)uc), false);
                  reselectionPD_Stop();
                  break;

            case 104: // space
                  updateInlineText(" ", false);
                  reselectionPD_Stop();
                  break;

            case 105: // enter
                  mHTCIMM.sendKeyChar('\n');
                  reselectionPD_Stop();
                  break;

            case 103: // backspace
                  mHTCIMM.handleBackspace();
                  reselectionPD_Stop();
                  break;

            default:
                  break;
            }

            return true;
      }


      /**
       * Accent-popup letters use the same routing as handleQWERTYKey: reselection first, then the
       * PD switch, then rebuilding the word before the cursor, with OFF from either sending the
       * letter to the direct path.
       */
      public boolean handleQWERTYKeyAC(int uc){
            boolean handled = false;
            if ( IMELog.isLoggable(Log.VERBOSE) ) {
                  IMELog.i(false, TAG, "[handleQWERTYKeyAC]: accent unicode=" + uc);
            }

            switch (mInfo.getPredictMode()) {
                  case NORMAL:
                        switch (mInfo.mPDInfo.getCandidatesType()) {
                        case RESELECTION:
                            handleQWERTYKeyAC_PD_RS(uc);
                        break;

                        default:
                                FeaturePDSwitch.State preDiagsResult = mInfo.featurePDSwitch.diagnose(mHTCIMM, 101);

                                handled = (preDiagsResult!=FeaturePDSwitch.State.OFF && (preBuildWordBeforeCursor(uc)!=FeaturePDSwitch.State.OFF))
                                    ?   handleQWERTYKeyAC_PD(uc)
                                    :   handleQWERTYKeyAC_Dscr(uc);
                        }
                        break;

                    case OFF:
                        handled =  handleQWERTYKeyAC_Dscr(uc);
                        break;

                    default:
                        break;
                  }

                  return handled;
      }


      /**
       * Direct accent insert; unlike the plain QWERTY direct path, the auto-space check also
       * receives the letter.
       */
      public boolean handleQWERTYKeyAC_Dscr(int letter) {
            if (IMELog.isLoggable(Log.DEBUG)) {
                  IMELog.i(true, TAG, "[handleQWERTYKeyAC_Dscr]: ucode=["+(char)letter+"]");
            }

            String selected_letter;
            mHTCIMM.getCurrentInputConnection().beginBatchEdit();

            if (mInfo.featureAutoSpace.checkLastActionState(mHTCIMM, letter)
                  == FeatureAutoSpace.ActionState.WCL_COMMIT) {
                  updateInlineText(" ", false);
                  mInfo.featureAutoSpace.setLastActionState(FeatureAutoSpace.ActionState.STANDBY);
            }

            if ( mInfo.getShiftMode()==LatinIMInfo.ShiftMode.shift ) {
                  selected_letter = String.valueOf((char)(Character.toLowerCase(letter)));

            } else {
                  selected_letter = String.valueOf((char)(Character.toUpperCase(letter)));
            }
            updateInlineText(selected_letter, false);

            mHTCIMM.getCurrentInputConnection().endBatchEdit();

            return true;
      }

      /**
       * Predictive accent path. Unlike handleQWERTYKey_PD, the letter is queued in lower case, the
       * engine runs first, and the composing text shows the candidate at the composing index
       * rather than the raw keys.
       */
      public boolean handleQWERTYKeyAC_PD(int px) {
            if ( IMELog.isLoggable(Log.DEBUG) ) {
                  IMELog.i(true, TAG, "[handleQWERTYKeyAC_PD]: unicode=["+(char)px+"]");
            }

            mInfo.setSpanBGColor( mInfo.TYPED_SPAN );
            mInfo.setSpanFGColor( mInfo.FG_TYPED_SPAN );

            if (mInfo.keyQ.size()==0) {
                  CharSequence textBeforeCursor = mHTCIMM.getTextBeforeCursor(FeatureTextReselection.MAX_LEN_OF_TEXT_BEFORE_CURSOR, 0, 100);
                  mInfo.featureContextController.onStartOfWord(textBeforeCursor);
            } else {

                  // Same limit as plain letters: the pending word is committed with this letter
                  // appended, and the list is cleared.
                  if (mInfo.keyQ.size() >= LatinIMInfo.getMAXWORDSIZE()) {

                        if (!isUserRejectSuggestion()) {
                              mInfo.mPDInfo.setIdxComposText(mInfo.mPDInfo.getIdxIMEAdvised());
                        }
                        if (mInfo.getShiftMode()!=LatinIMInfo.ShiftMode.shift) {
                              px = Character.toUpperCase(px);
                        }
                        updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()).getWord()+(char)px, false);

                        clearSuggestion();
                        return true;
                  }
            }

            if ( Character.isLowerCase(px) == false ) {
                  px = Character.toLowerCase(px);
            }

            mInfo.keyQ.add(px, mInfo.getShiftMode() != LatinIMInfo.ShiftMode.shift);

            tuneCoreCheckPoint();
            mEngine.predict(mInfo.keyQ);

            updateSuggestion(mEngine.getPredictionResult(), mInfo.getExactWordPosInWCL());

            mHTCIMM.getCurrentInputConnection().beginBatchEdit();

            if (mInfo.featureAutoSpace.checkLastActionState(mHTCIMM, px) == FeatureAutoSpace.ActionState.WCL_COMMIT) {
                  updateInlineText(" ", false);
                  mInfo.featureAutoSpace.setLastActionState(FeatureAutoSpace.ActionState.STANDBY);
            }

            updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), true);

            mHTCIMM.getCurrentInputConnection().endBatchEdit();

            return true;
      }

      public boolean handleQWERTYKeyAC_PD_RS(int px) {
            String selected_letter;
            // Uses the same case rule as handleQWERTYKey_PD_RS before refreshing reselection one
            // position on.
            if (mInfo.getShiftMode()==LatinIMInfo.ShiftMode.shift ) {
                selected_letter = String.valueOf((char)(Character.toLowerCase(px)));
            } else {
                selected_letter = String.valueOf((char)(Character.toUpperCase(px)));
            }
            updateInlineText(selected_letter, false);
            reselectionPD_RefreshInner(mInfo.featureTextReselection.getData().getEditableInfo().getcursorPos()+1);

            return true;
      }

      // 12Key

      public boolean onPHONEKey(int kt)
      {
            if (IMELog.isLoggable(Log.VERBOSE)) IMELog.i(TAG, "[onPHONEKey]: keyIndex=" + kt );

            // Normal prediction goes to the predictive 12-key path; any other mode, OFF included,
            // goes to multi-tap.
            if( mInfo.getPredictMode() == LatinIMInfo.PredictMode.NORMAL )
                  return onPHONEKeyPD(kt);
            else
                  return onPHONEKeyMT(kt);
      }

      /**
       * Predictive 12-key path. Each key index is mapped to a keyboard-info ID (an ID of -1 is
       * ignored and the key still counts as handled), queued, predicted, and the composing
       * candidate shown inline. updateSuggestion receives -2 here, so the composing text follows
       * the IME-advised candidate.
       */
      public boolean onPHONEKeyPD(int kt) {
            if ( IMELog.isLoggable(Log.VERBOSE) ) IMELog.i(TAG, "[onPHONEKeyPD]: keyIndex=" + kt);

            kt = getKBInfoIdBy12KeyId(kt);

            if ( kt!=-1 ) {
                  switch ( kt ) {
                  case 104: // space
                        HTCIMMData.touchEvent_doLagAlert =  true;

                        // Space commits the composing candidate as it is, without re-choosing the
                        // advised index as the QWERTY paths do, then notifies next-word
                        // prediction.
                        if (mInfo.mPDInfo.isPredicting() ) {
                              updateInlineText(mInfo.mPDInfo.getComposText()+" ", false);
                              mEngine.onWordCommit(mInfo.mPDInfo.getComposVendorData());

                              clearSuggestion();

                              mNextWordPD.onSpaceKeyCommit();

                        } else {
                              if( doubleSpaceForPreiod(mHTCIMM.getCurrentInputConnection())) {
                                    mHTCIMM.getCurrentInputConnection().beginBatchEdit();
                                    mHTCIMM.deleteSurroundingText(1, 0);
                                    updateInlineText(". ", false);
                                    mHTCIMM.getCurrentInputConnection().endBatchEdit();
                              } else {
                                    updateInlineText(" ", false);
                              }
                        }

                        mLastSpaceTime = SystemClock.uptimeMillis();
                        break;

                  case 105: // enter

                        if (mInfo.mPDInfo.isPredicting() ) {

                              if ( mHTCIMM.mHTCIMMView.getWCLSelectionAtButton() && mHTCIMM.mHTCIMMView.onDpadKeyEventUp( KeyEvent.KEYCODE_DPAD_CENTER ) ) {
                                    break;
                              }

                              updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), false);
                              mEngine.onWordCommit(mInfo.mPDInfo.getComposVendorData());

                              clearSuggestion();

                        } else {
                              mHTCIMM.sendKeyChar('\n');
                        }

                        break;

                  case 103: // backspace
                        HTCIMMData.touchEvent_doLagAlert =  true;
                        // Backspace goes first to an active next-word list, then to the typed
                        // word, and only then deletes from the field.
                        if ( mNextWordPD.isActived() ) {
                              mNextWordPD.onDelKey();

                        }else if (mInfo.mPDInfo.isPredicting()) {
                              mInfo.setSpanBGColor( mInfo.TYPED_SPAN );
                              mInfo.setSpanFGColor( mInfo.FG_TYPED_SPAN );

                              mInfo.keyQ.delete();
                              mEngine.predict(mInfo.keyQ);
                              updateSuggestion(mEngine.getPredictionResult(), -2);

                              updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), true);

                        } else {
                              mHTCIMM.handleBackspace();
                        }

                        break;

                  // Key '0' queues code 48, the character '0', rather than its keyboard-info ID.
                  case 512: // key "0"
                        if( mInfo.keyQ.size() == 0 ){
                            mInfo.featureContextController.onStartOfWord(mHTCIMM.getTextBeforeCursor(FeatureTextReselection.MAX_LEN_OF_TEXT_BEFORE_CURSOR, 0, 100));
                        }

                        mInfo.keyQ.add( 48, mInfo.getShiftMode() != LatinIMInfo.ShiftMode.shift );

                        mEngine.predict(mInfo.keyQ);
                        updateSuggestion(mEngine.getPredictionResult(), -2);
                        mHTCIMM.getCurrentInputConnection().beginBatchEdit();
                        if (mInfo.featureAutoSpace.checkLastActionState(mHTCIMM) == FeatureAutoSpace.ActionState.WCL_COMMIT) {
                            updateInlineText(" ", false);
                            mInfo.featureAutoSpace.setLastActionState(FeatureAutoSpace.ActionState.STANDBY);
                        }
                        updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), true);
                        mHTCIMM.getCurrentInputConnection().endBatchEdit();
                        break;

                  default:
                        HTCIMMData.touchEvent_doLagAlert =  true;
                        if( mInfo.keyQ.size() == 0 ){
                            CharSequence textBeforeCursor = mHTCIMM.getTextBeforeCursor(FeatureTextReselection.MAX_LEN_OF_TEXT_BEFORE_CURSOR, 0, 100);
                            mInfo.featureContextController.onStartOfWord(textBeforeCursor);
                        }

                        mInfo.keyQ.add( kt, mInfo.getShiftMode() != LatinIMInfo.ShiftMode.shift );

                        mEngine.predict(mInfo.keyQ);
                        updateSuggestion(mEngine.getPredictionResult(), -2);
                        mHTCIMM.getCurrentInputConnection().beginBatchEdit();
                        if (mInfo.featureAutoSpace.checkLastActionState(mHTCIMM) == FeatureAutoSpace.ActionState.WCL_COMMIT) {
                            updateInlineText(" ", false);
                            mInfo.featureAutoSpace.setLastActionState(FeatureAutoSpace.ActionState.STANDBY);
                        }

                        updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), true);
                        mHTCIMM.getCurrentInputConnection().endBatchEdit();
                        break;
                  }
            }

            return true;
      }

      /**
       * Multi-tap 12-key path: the key queue holds the letters being cycled, shown as the single
       * composing candidate. The engine neither predicts nor learns here.
       */
      public boolean onPHONEKeyMT(int kt) {
            if ( IMELog.isLoggable(Log.VERBOSE) ) IMELog.i(TAG, "[onPHONEKeyMT]: keyIndex=" + kt);

            kt = getKBInfoIdBy12KeyId(kt);

            if (kt != -1) {
                  switch (kt) {
                  case 104: // space
                        HTCIMMData.touchEvent_doLagAlert =  true;

                        if ( mInfo.mPDInfo.isPredicting() ) {
                              // Space commits the composing text plus a space; the engine is not
                              // told of the word.
                              updateInlineText(mInfo.mPDInfo.getComposText()+" ", false);
                              clearSuggestion();

                        } else {
                              if( doubleSpaceForPreiod(mHTCIMM.getCurrentInputConnection())) {
                                    mHTCIMM.getCurrentInputConnection().beginBatchEdit();
                                    mHTCIMM.deleteSurroundingText(1, 0);
                                    updateInlineText(". ", false);
                                    mHTCIMM.getCurrentInputConnection().endBatchEdit();
                              } else {
                                    updateInlineText(" ", false);
                              }
                        }

                        mLastSpaceTime = SystemClock.uptimeMillis();
                        break;

                  case 105: // enter
                        if ( mInfo.mPDInfo.isPredicting() ) {

                              if ( mHTCIMM.mHTCIMMView.getWCLSelectionAtButton() && mHTCIMM.mHTCIMMView.onDpadKeyEventUp( KeyEvent.KEYCODE_DPAD_CENTER ) ) {
                                    break;
                              }

                              updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), false);
                              clearSuggestion();
                        } else {
                              mHTCIMM.sendKeyChar('\n');
                        }

                        break;

                  case 103: // backspace
                        HTCIMMData.touchEvent_doLagAlert =  true;

                        if (      mNextWordPD.isActived() ) {
                              mNextWordPD.onDelKey();

                        } else if ( mInfo.mPDInfo.isPredicting() ) {

                              // Backspace removes the last multi-tap letter, then commits what
                              // remains and clears, so the shortened text is no longer composing.
                              mInfo.keyQ.delete_MultiTap();
                              updateSuggestionMT();
                              updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), false);
                              clearSuggestion();

                        } else {
                              mHTCIMM.handleBackspace();
                        }
                        break;

                  case 512: // key "0"
                        // Key '0' first commits any letter being cycled, then starts composing
                        // '0'.
                        if ( mInfo.mPDInfo.isPredicting() ) {
                              mHTCIMM.finishComposingText();
                              clearSuggestion();
                        }

                        mInfo.keyQ.add_MultiTap(48, mInfo.getShiftMode() != LatinIMInfo.ShiftMode.shift, "0");

                        updateSuggestionMT();
                        updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), true);
                        break;

                  default:
                        HTCIMMData.touchEvent_doLagAlert =  true;

                        // a different key commits the current multi-tap letter
                        if ( mInfo.mPDInfo.isPredicting() && mInfo.keyQ.isMultiTapDiffKey( kt ) ) {
                              mHTCIMM.finishComposingText();
                              clearSuggestion();
                        }

                        // The characters to cycle through come from the key's definition; a key
                        // missing from kbInfo cycles through the single character with its ID's
                        // code.
                        KBPageInfo.KeyInfo key = mInfo.kbInfo.getKey(kt);
                        String currChar ;

                        if ( key == null)
                        {
                              if(IMELog.isLoggable(Log.DEBUG)) IMELog.d(true, TAG, "[onPHONEKeyMT] Invalid key=0x"+Integer.toHexString(kt) );

                              currChar = String.valueOf((char)kt);

                        } else {
                              currChar = String.valueOf(key.getUnicodes());
                        }

                        if(IMELog.isLoggable(Log.DEBUG)) IMELog.i(true, TAG, "[onPHONEKeyMT] key("+(char)kt+")'s chars ["+currChar+"]");

                        mInfo.keyQ.add_MultiTap(kt, mInfo.getShiftMode() != LatinIMInfo.ShiftMode.shift, currChar);

                        updateSuggestionMT();
                        updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), true);

                        break;
                  }
            }


            return true;
      }

      /**
       * Popup letters on 12-key are queued in lower case with an upper-case flag. In normal mode
       * they are predicted with -2, so the advised candidate composes. Otherwise any cycling
       * letter is committed first and the popup letter starts a new multi-tap entry.
       */
      public boolean onPHONEKeyAC(int uc) {
            if (IMELog.isLoggable(Log.VERBOSE)) IMELog.i(false, TAG, "[onPHONEKeyAC]: pop-up letter unicode=" + uc );

            boolean isWasUpper = false;
            if (Character.isLowerCase( uc )==false ) { // upper case letter -> lower case
                uc = Character.toLowerCase(uc);
                isWasUpper = true;
            }


            if (mInfo.getPredictMode() == LatinIMInfo.PredictMode.NORMAL)
            {
                    if (mInfo.keyQ.size()==0) {
                        CharSequence textBeforeCursor = mHTCIMM.getTextBeforeCursor(FeatureTextReselection.MAX_LEN_OF_TEXT_BEFORE_CURSOR, 0, 100);
                        mInfo.featureContextController.onStartOfWord(textBeforeCursor);
                    }

                    mInfo.keyQ.add(uc, isWasUpper, 0);
                    mEngine.predict(mInfo.keyQ);

                    updateSuggestion(mEngine.getPredictionResult(), -2);

                mHTCIMM.getCurrentInputConnection().beginBatchEdit();

                if (mInfo.featureAutoSpace.checkLastActionState(mHTCIMM, uc)
                    == FeatureAutoSpace.ActionState.WCL_COMMIT) {
                    updateInlineText(" ", false);
                    mInfo.featureAutoSpace.setLastActionState(FeatureAutoSpace.ActionState.STANDBY);
                }

                updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), true);

                mHTCIMM.getCurrentInputConnection().endBatchEdit();

            } else {

                    if ( mInfo.mPDInfo.isPredicting() ) {
                        mHTCIMM.finishComposingText();
                        clearSuggestion();
                    }
                    mInfo.keyQ.add_MultiTap(uc, isWasUpper,String.valueOf((char)uc));
                    updateSuggestionMT();
                    updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), true);
            }

            return true;
      }


      /**
       * Raw Unicode characters: during reselection the character is inserted and reselection ends;
       * during a typed prediction the chosen word is committed followed by the character;
       * otherwise the character is committed alone.
       */
      void handleUnicodeChar(char uc) {
            if (mHTCIMM.getCurrentInputConnection() == null) {
                  Log.w(TAG, "[handleUnicodeChar] InputConnection is null, skip.");
                  return;
            }

            if (mInfo.mPDInfo.isPredicting(PredictionInfo.CandsType.RESELECTION) ) {
                  handleUnicodeChar_PD_RS(uc);

            } else if (mInfo.mPDInfo.isPredicting()) {
                 // A character that FeatureLongPressControl marks as a suggestion rejecter, or a
                 // user's own list choice, keeps the composing candidate. Otherwise the advised
                 // word is used, and in QWERTY style the exact and advised pair is saved for
                 // pre-deletion with this character, as the space key does.
                 if (!FeatureLongPressControl.isSuggestionRejecter(uc) && !isUserRejectSuggestion()) {
                         if (mInfo.isQWERTYStyle()) {
                             if (mInfo.mPDInfo.getIdxWCLActived() != mInfo.getExactWordPosInWCL()) {
                                 mInfo.featureReselectAfterDel.save(mInfo.mPDInfo.getCandidate(
                                         mInfo.getExactWordPosInWCL()), mInfo.mPDInfo.getCandidate(
                                         mInfo.mPDInfo.getIdxIMEAdvised()), Character.toString(uc));
                             } else if (mInfo.featureReselectAfterDel.isRollback()) {
                                 mInfo.featureReselectAfterDel.onSubmitRollbackWord();
                             }
                         }
                     mInfo.mPDInfo.setIdxComposText(mInfo.mPDInfo.getIdxIMEAdvised());
                  }

                 // The character directly follows the committed word, e.g. 'hello' plus ','
                 // commits 'hello,'.
                 updateInlineText(mInfo.mPDInfo.getComposText()+uc, false);
                 mEngine.onWordCommit(mInfo.mPDInfo.getComposVendorData());
                 if (HTCIMMData.sFeature_UserProfilingLog) {
                    LogUtil.submitWord(mInfo.mPDInfo.getIdxComposText(), mInfo.mPDInfo.getComposText());
                 }
                 clearSuggestion();

            } else {
                  updateInlineText(String.valueOf(uc), false);
            }
      }

    private boolean handleUnicodeChar_PD_RS(int uc) {
          updateInlineText(String.valueOf((char)uc), false);
          reselectionPD_Stop();
          return true;
    }

      void handleDotComKey(int kt) {

            if (IMELog.isLoggable(Log.VERBOSE)) IMELog.i(false, TAG, "[handleDotComKey]");

            String specTerm = HTCIMMData.sSpecTerms[kt];
            CharSequence textBeforeCursor = mHTCIMM.getTextBeforeCursor(1);
            if (!TextUtils.isEmpty(textBeforeCursor)) {
                char beforeChar = textBeforeCursor.charAt(0);
                if (beforeChar == '.') {
                    specTerm = specTerm.substring(1);
                }
            } else {
                if (IMELog.isLoggable(Log.INFO))
                    IMELog.i(false, TAG, "[handleDotComKey] Can't get text before cursor from AP side!");
            }

            // A typed prediction is committed with the term appended in one commit, and the engine
            // learns the word.
            if (mInfo.mPDInfo.isPredicting()) {
                if (!isUserRejectSuggestion()) {
                    mInfo.mPDInfo.setIdxComposText(mInfo.mPDInfo.getIdxIMEAdvised());
                }
                specTerm = mInfo.mPDInfo.getComposText() + specTerm;

                updateInlineText(specTerm, false);
                mEngine.onWordCommit(mInfo.mPDInfo.getComposVendorData());
                clearSuggestion();

            } else {
                updateInlineText(specTerm, false);
            }
    }

      public boolean handleSystemKeyDown(int keyCode){
            if ( IMELog.isLoggable(Log.VERBOSE) ) IMELog.i(TAG, "[handleSystemKeyDown]: keyCode = 0x"+Integer.toHexString(keyCode) );

            boolean handled = true;

            // Space and the four DPAD keys are handled; every other system key returns false.
            switch(keyCode) {
                  case KeyEvent.KEYCODE_SPACE:
                        // Space commits the advised word, or the user's choice, with a trailing
                        // space. Without a prediction and without an input connection the key is
                        // returned unhandled, though its time is still recorded.
                        if (mInfo.mPDInfo.isPredicting()) {
                              if (!isUserRejectSuggestion()) {
                                    mInfo.mPDInfo.setIdxComposText(mInfo.mPDInfo.getIdxIMEAdvised());
                              }
                              updateInlineText(mInfo.mPDInfo.getComposText()+" ", false);
                              mEngine.onWordCommit(mInfo.mPDInfo.getComposVendorData());
                              clearSuggestion();
                              mNextWordPD.onSpaceKeyCommit();

                        } else {
                              InputConnection ic = mHTCIMM.getCurrentInputConnection();
                              if (ic != null) {
                                if (doubleSpaceForPreiod(ic)) {
                                    ic.beginBatchEdit();
                                    mHTCIMM.deleteSurroundingText(1, 0);
                                    updateInlineText(". ", false);
                                    ic.endBatchEdit();

                                } else {
                                      updateInlineText(" ", false);
                                }

                              } else {
                                handled = false;
                              }
                        }

                        mLastSpaceTime = SystemClock.uptimeMillis();

                        break;


                  case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left and right move the list highlight only for typed predictions
                        // outside WCL mode 5, and only after the view declines the key; left
                        // passes true to moveWCLWord.
                        if(mInfo.mPDInfo.isPredictingExclude(PredictionInfo.CandsType.RESELECTION) && mInfo.mPDInfo.isPredictingExclude(PredictionInfo.CandsType.NEXTWORD) && mHTCIMM.mHTCIMMView.getWCLMode()!=5
                        ) {
                              if ( !mHTCIMM.mHTCIMMView.onDpadKeyEventDown( keyCode ) ) {
                                  moveWCLWord(true);
                              }
                        } else {
                              handled = false;
                        }

                        break;

                  case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if(mInfo.mPDInfo.isPredictingExclude(PredictionInfo.CandsType.RESELECTION) && mInfo.mPDInfo.isPredictingExclude(PredictionInfo.CandsType.NEXTWORD) && mHTCIMM.mHTCIMMView.getWCLMode()!=5
                        ) {
                              if ( !mHTCIMM.mHTCIMMView.onDpadKeyEventDown( keyCode ) ) {
                                  moveWCLWord(false);
                              }
                        } else {
                              handled = false;
                        }

                        break;

                  // Up and down are consumed with no action while a typed prediction shows;
                  // otherwise they are returned unhandled.
                  case KeyEvent.KEYCODE_DPAD_UP:
                  case KeyEvent.KEYCODE_DPAD_DOWN:
                        // consumed only while a word is being predicted
                        if (!(mInfo.mPDInfo.isPredictingExclude(PredictionInfo.CandsType.RESELECTION) && mInfo.mPDInfo.isPredictingExclude(PredictionInfo.CandsType.NEXTWORD))) {
                              handled = false;
                        }

                        break;

                  default:
                        handled = false;
                        break;
            }

            return handled;
      }


      public boolean handleSystemKeyUp(int keyCode){
            if ( IMELog.isLoggable(Log.VERBOSE) ) IMELog.i(TAG, "[handleSystemKeyDown]: , keyCode = " + Integer.toHexString(keyCode));

            return false;
      }


      // PD fundamental methods

    protected void updateInlineText(String text, boolean isComposing) {
        // Wraps plain text in a WordInfo from mPDInfo so that it goes through the same composing
        // and commit logic as candidates.
        PredictionInfo.WordInfo twi = mInfo.mPDInfo.createCandidateInfo(text);

        updateInlineText(twi, isComposing);
    }

    /**
     * Shows a word as composing text or commits it; a null word or null text is ignored. When
     * composing, the last getCompletionLen() characters are underlined and the colour spans from
     * mInfo cover the whole word. For example, 'hello' with completion length 2 underlines 'lo',
     * from 3 to 5.
     */
    protected void updateInlineText(PredictionInfo.WordInfo inputTPWord, boolean isComposing) {
        if ( inputTPWord == null ) {
            return;
        }

        String str1 = inputTPWord.getWord();
        if ( str1 == null ) {
            return;
        }

        int multitapLen = inputTPWord.getCompletionLen();
        int posStart    = str1.length()-multitapLen;
        int posEnd      = str1.length();

        if (isComposing) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(str1);

            // underline the completed part of the word
            if (multitapLen > 0) {
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the spans do not grow when text
                // is inserted at their edges.
                ssb.setSpan(UNDERLINE_SPAN, posStart, posEnd, 33);
            }

            // Colour spans are added only to non-empty text.
            if(ssb.length() > 0) {
                ssb.setSpan(
                    mInfo.getSapnBGColor(),
                    0,
                    ssb.length(),
                    33 );

                ssb.setSpan(
                    mInfo.getSapnFGColor(),
                    0,
                    ssb.length(),
                    33 );
            }

            mHTCIMM.setComposingText(ssb, ssb.length());

        } else {
            mHTCIMM.commitText(str1, str1.length());
        }
    }

    /**
     * Replaces the characters between start and end by marking them as the composing region and
     * committing text over it, inside one batch edit. Returns false for null text or when there is
     * no connection.
     */
    public boolean replaceInlineText(String text, int start, int end) {
        boolean isReplaced = false;

        if ( text==null ) {
            if ( IMELog.isLoggable(Log.INFO) ) IMELog.i(TAG, "[replaceText()] text is null, do nothing.");

        } else {

            InputConnection ic = mHTCIMM.getCurrentInputConnection();
            if ( ic == null ) {
                IMELog.e(false, TAG, "[replaceText()] InputConnection is null, do nothing");

            } else {
                ic.beginBatchEdit();
                ic.setComposingRegion(start, end);
                mHTCIMM.commitText(text, text.length());
                ic.endBatchEdit();

                isReplaced = true;
            }
        }

        return isReplaced;
    }


      /**
       * Rebuilds the list for typed prediction in normal mode; other modes log and return
       * INVALID_PD_MODE. With a result and at least mWord_Predict_Point keys, the list is the
       * exact text first when configured, then engine items up to 30 candidates. For example,
       * 'teh' with engine items 'the' and 'ten', both added, gives [teh, the, ten]. predWordIdx
       * chooses the composing candidate, and -2 means the IME-advised one.
       */
      protected LatinTPEngine.PDState updateSuggestion(Result re, int predWordIdx) {

            if ( mInfo.getPredictMode() != LatinIMInfo.PredictMode.NORMAL ) {
                  IMELog.w(false, TAG, "[updateSuggestion] IM is not in normal mode : mPdMode" + mInfo.getPredictMode());
                  new Exception().printStackTrace();
                  return LatinTPEngine.PDState.INVALID_PD_MODE;
            }

            if (re==null && IMELog.isLoggable(Log.DEBUG))
                  IMELog.d(false, TAG, "[updateSuggestion] Null result");

            // Old candidates are dropped even when the result is null.
            mInfo.mPDInfo.clear();

            String exactWord =  mInfo.getExactText();

            if ( re!= null && mInfo.keyQ.size() >= mWord_Predict_Point) {

                  boolean     isEngineTopFirst      = true;
                  StringBuilder mEngineSuggestion     = new StringBuilder();

                  // (1) exact text
                  if ( mInfo.isExactWordIncludedInWCL() ) {
                        mInfo.mPDInfo.addCandidate(PredictionInfo.CandsType.TAP,  mInfo.keyQ, exactWord, 0, false, false);
                  }

                  // (2) engine results
                  int i=0;

                  // The cap of 30 counts entries in the list, the exact text included, not engine
                  // items read.
                  while (re.hasNext() && mInfo.mPDInfo.candidateCount() < 30) {

                        DictionaryItem dictItem = re.next();

                        boolean isSCWord         = (dictItem.getTag()&0x4000)==0x4000;
                        boolean isAbbrWord       = (dictItem.getUITag() & 1)==1;

                        // The penalty is word length minus the engine's evidence count, e.g. 5 - 3
                        // = 2 for a five-letter word with 3 evidence. Words with tag bit 0x4000 or
                        // UI tag bit 1 get 0.
                        int     penalty = (!isSCWord && !isAbbrWord) ? ( dictItem.toString().length() - dictItem.getEvidenceCount() ) : 0 ;
                        boolean isAdded = mInfo.mPDInfo.addCandidate(PredictionInfo.CandsType.TAP, mInfo.keyQ, dictItem, penalty, isSCWord, isAbbrWord);

                        mEngineSuggestion.append( dictItem.toString() ).append("|");

                        // the engine's top word follows the exact text
                        isEngineTopFirst = mInfo.isExactWordIncludedInWCL() && i==0 && isAdded ? false : isEngineTopFirst;

                        if(IMELog.isLoggable(Log.VERBOSE)) mEngine.dumpDicItem(dictItem, i);

                        ++i;
                  }

                  // When the exact text is not listed and the engine added nothing, the exact text
                  // becomes the only candidate, so a commit still has a word.
                  if ( !mInfo.isExactWordIncludedInWCL() && mInfo.mPDInfo.candidateCount() == 0 ) {
                        mInfo.mPDInfo.addCandidate(PredictionInfo.CandsType.TAP, mInfo.keyQ, exactWord, 0, false, false);
                  }

                  // (3)
                  mInfo.mPDInfo.setIdxEngAdvised(isEngineTopFirst ? 0 : 1 );
                  // The engine's top word sits at index 1 when the exact text was listed and the
                  // first engine item was added, and at 0 otherwise. The IME-advised index is then
                  // chosen by the suggestion-tuning feature from mInfo.
                  mInfo.mPDInfo.setIdxIMEAdvised(mInfo.featureSuggestionTuning.getIMEAdvisedIdx(mInfo));

                  // (4)
                  int idxByEngine = mInfo.mPDInfo.getIdxEngAdvised();
                  int idxByIME    = mInfo.mPDInfo.getIdxIMEAdvised();

                  // Reports the first, engine-advised and IME-advised candidates together with the
                  // raw engine list, '|'-separated.
                  SipReportUtil.recordCandidate(
                        mInfo.mPDInfo.getCandidate(0),
                        mInfo.mPDInfo.getCandidate(idxByEngine),
                        mInfo.mPDInfo.isSCWord(idxByEngine),
                        mInfo.mPDInfo.getCandidate(idxByIME),
                        mInfo.mPDInfo.isSCWord(idxByIME),
                        mEngineSuggestion.toString()
                   );

                  // The highlight always starts at the IME's advice, whatever predWordIdx is, so
                  // after a backspace with the exact word composing the advised word is still
                  // highlighted.
                  mInfo.mPDInfo.setIdxWCLActived(mInfo.mPDInfo.getIdxIMEAdvised());
                  mInfo.mPDInfo.setIdxComposText(predWordIdx==-2 ? mInfo.mPDInfo.getIdxIMEAdvised() : predWordIdx);

                  mOnNonWordHintListener.process(mInfo.mPDInfo.getCandidate(mInfo.mPDInfo.getIdxWCLActived()), mInfo.mPDInfo.getIdxWCLActived());

                  String wcl_text = mInfo.mPDInfo.getCandidateAllTrad();
                  mHTCIMM.setWCLText(wcl_text,mInfo.mPDInfo.getIdxWCLActived(),0);

            } else if ( mInfo.keyQ.size() > 0) {
                  // Without a result, or with fewer keys than the predict point, the exact text
                  // alone is the composing candidate and nothing is highlighted (-1).
                  mInfo.mPDInfo.addCandidate(PredictionInfo.CandsType.TAP, mInfo.keyQ, exactWord, 0, false, false);
                  mInfo.mPDInfo.setIdxComposText(0);
                  mInfo.mPDInfo.setIdxEngAdvised(0);
                  mInfo.mPDInfo.setIdxIMEAdvised(0);
                  mInfo.mPDInfo.setIdxWCLActived(-1);
                  mOnNonWordHintListener.process("", -1);
                  mHTCIMM.setWCLText("",0,0);

            } else {
                  mOnNonWordHintListener.process("", -1);
                  mHTCIMM.setWCLText("",0,0);
            }

            if (IMELog.isLoggable(1)){
                  mInfo.mPDInfo.dump();
            }

            // Every rebuild moves list focus back to the words, away from any button.
            mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;

            return LatinTPEngine.PDState.OK;
      }

      /**
       * Builds the list for a traced gesture. Only trace keyboards are accepted, candidates are
       * TRACE type with the current shift mode, and all four indexes point at the first entry, so
       * the top engine word composes.
       */
      protected LatinTPEngine.PDState updateSuggestionTrace(Result re) {

            if ( HTCIMMData.sIsTraceKeyboard == false ) {
                  IMELog.w(false, TAG, "[updateSuggestion] IM is not in Trace Keyboard mode : mPdMode" + mInfo.getPredictMode());
                  new Exception().printStackTrace();
                  return LatinTPEngine.PDState.INVALID_PD_MODE;
            }

            if ( re==null ) {
                  IMELog.w(false, TAG, "[updateSuggestion] Null result");
            }

            mInfo.mPDInfo.clear();


            if ( re!=null && re.hasNext() )
            {
                  int i=0;
                  while (re.hasNext() && mInfo.mPDInfo.candidateCount() < 30) {
                        DictionaryItem dictItem = re.next();

                        boolean isSCWord         = (dictItem.getTag()&0x4000)==0x4000;
                        boolean isAbbrWord       = (dictItem.getUITag() & 1)==1;

                        int     penalty          = (!isSCWord && !isAbbrWord) ? ( dictItem.toString().length() - dictItem.getEvidenceCount() ) : 0 ;
                        mInfo.mPDInfo.addCandidate(PredictionInfo.CandsType.TRACE, mInfo.getShiftMode(), dictItem, penalty, isSCWord, isAbbrWord);

                        if(IMELog.isLoggable(Log.VERBOSE)) mEngine.dumpDicItem(dictItem, i);

                        ++i;
                  }

                  mInfo.mPDInfo.setIdxEngAdvised(  0 );
                  mInfo.mPDInfo.setIdxIMEAdvised( mInfo.mPDInfo.getIdxEngAdvised() );
                  mInfo.mPDInfo.setIdxWCLActived( mInfo.mPDInfo.getIdxIMEAdvised() );
                  mInfo.mPDInfo.setIdxComposText( mInfo.mPDInfo.getIdxIMEAdvised() );

                  mOnNonWordHintListener.process("", -1);

                  mHTCIMM.setWCLText( mInfo.mPDInfo.getCandidateAllTrad(), mInfo.mPDInfo.getIdxWCLActived(), 0 );

              } else {

                  mOnNonWordHintListener.process("", -1);
                  mHTCIMM.setWCLText("",0,0);
              }

            if ( IMELog.isLoggable(1) ) {
                  mInfo.mPDInfo.dump();
            }

            mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;

            return LatinTPEngine.PDState.OK;
      }



      /**
       * Multi-tap has no engine list: the exact text is the single composing candidate, nothing is
       * highlighted, and the list bar is emptied.
       */
      protected LatinTPEngine.PDState updateSuggestionMT() {

            if ( mInfo.getPredictMode() != LatinIMInfo.PredictMode.MULTITAP ) {
                  IMELog.w(false, TAG, "[updateSuggestionMT] IM is not in MultiTAP mode : mPdMode" + mInfo.getPredictMode());
                  new Exception().printStackTrace();
                  return LatinTPEngine.PDState.INVALID_PD_MODE;
            }

            mInfo.mPDInfo.clear();

            String exactWord = mInfo.getExactText();

            if ( mInfo.keyQ.size() > 0 ) {

                    mInfo.mPDInfo.addCandidate(PredictionInfo.CandsType.TAP, mInfo.keyQ, exactWord, 0, false, false);
                    mInfo.mPDInfo.setIdxComposText( 0);
                    mInfo.mPDInfo.setIdxEngAdvised( 0 );
                    mInfo.mPDInfo.setIdxIMEAdvised( 0 );
                    mInfo.mPDInfo.setIdxWCLActived( -1 );

                    mOnNonWordHintListener.process("", -1);
                    mHTCIMM.setWCLText("",0,0);

            } else {
                  mOnNonWordHintListener.process("", -1);
                  mHTCIMM.setWCLText("",0,0);
            }

            if (IMELog.isLoggable(1)){
                  mInfo.mPDInfo.dump();
            }

            mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;

            return LatinTPEngine.PDState.OK;
      }


      /**
       * Like updateSuggestion, but for reselection. A null result returns NULL_RESULT before the
       * old list is cleared, candidates are RESELECTION type, and the non-word hint is always
       * cleared. With fewer keys than the predict point, mPDInfo is left empty and the list bar is
       * not updated.
       */
      protected LatinTPEngine.PDState updateSuggestionRS(Result re, int predWordIdx) {

            if ( mInfo.getPredictMode() != LatinIMInfo.PredictMode.NORMAL ) {
                  IMELog.w(false, TAG, "[updateSuggestionRS] IM is not in normal mode : mPdMode" + mInfo.getPredictMode());
                  new Exception().printStackTrace();
                  return LatinTPEngine.PDState.INVALID_PD_MODE;
            }

            if (re==null) {
                if (IMELog.isLoggable(Log.DEBUG)) {
                      IMELog.d(false, TAG, "[updateSuggestionRS] Null result");
                }
                return LatinTPEngine.PDState.NULL_RESULT;
            }

            mInfo.mPDInfo.clear();

            String exactWord =  mInfo.getExactText();

            if ( re!= null && mInfo.keyQ.size() >= mWord_Predict_Point) {

                  boolean     isEngineTopFirst    = true;
                  StringBuilder mEngineSuggestion   = new StringBuilder();


                  // (1) exact text
                  if ( mInfo.isExactWordIncludedInWCL() ) {
                        mInfo.mPDInfo.addCandidate(PredictionInfo.CandsType.RESELECTION, mInfo.keyQ, exactWord, 0, false, false);
                  }

                  // (2) engine results
                  int i=0;
                  while (re.hasNext() && mInfo.mPDInfo.candidateCount() < 30) {
                        DictionaryItem dictItem = re.next();

                        boolean isSCWord         = (dictItem.getTag()&0x4000)==0x4000;
                        boolean isAbbrWord       = (dictItem.getUITag() & 1)==1;

                        int penalty2= (!isSCWord && !isAbbrWord) ? ( dictItem.toString().length() - dictItem.getEvidenceCount() ) : 0 ;
                        boolean isAdded = mInfo.mPDInfo.addCandidate(PredictionInfo.CandsType.RESELECTION, mInfo.keyQ, dictItem, penalty2, isSCWord, isAbbrWord);

                        mEngineSuggestion.append( dictItem.toString() ).append("|");

                        isEngineTopFirst = mInfo.isExactWordIncludedInWCL() && i==0 && isAdded ? false : isEngineTopFirst;
                        if(IMELog.isLoggable(Log.VERBOSE)) mEngine.dumpDicItem(dictItem, i);

                        ++i;
                  }

                  if ( !mInfo.isExactWordIncludedInWCL() && mInfo.mPDInfo.candidateCount() == 0 ) {
                        mInfo.mPDInfo.addCandidate(PredictionInfo.CandsType.RESELECTION, mInfo.keyQ, exactWord, 0, false, false);
                  }

                  // (3)
                  mInfo.mPDInfo.setIdxEngAdvised( isEngineTopFirst ? 0 : 1 );
                  mInfo.mPDInfo.setIdxIMEAdvised( mInfo.featureSuggestionTuning.getIMEAdvisedIdx(mInfo) );
                  mInfo.mPDInfo.setIdxWCLActived( mInfo.mPDInfo.getIdxIMEAdvised() );
                  mInfo.mPDInfo.setIdxComposText( predWordIdx==-2 ? mInfo.mPDInfo.getIdxIMEAdvised() : predWordIdx);


                  // (4)
                  int idxByEngine = mInfo.mPDInfo.getIdxEngAdvised();
                  int idxByIME    = mInfo.mPDInfo.getIdxIMEAdvised();

                  SipReportUtil.recordCandidate(
                        mInfo.mPDInfo.getCandidate(0),
                        mInfo.mPDInfo.getCandidate(idxByEngine),
                        mInfo.mPDInfo.isSCWord(idxByEngine),
                        mInfo.mPDInfo.getCandidate(idxByIME),
                        mInfo.mPDInfo.isSCWord(idxByIME),
                        mEngineSuggestion.toString()
                  );


                  mOnNonWordHintListener.process("", -1);
                  mHTCIMM.setWCLText( mInfo.mPDInfo.getCandidateAllTrad(), mInfo.mPDInfo.getIdxWCLActived(), 0 );
            }


            if (IMELog.isLoggable(1)){
                  mInfo.mPDInfo.dump();
            }

            mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;


            return LatinTPEngine.PDState.OK;
      }


      /**
       * Drops the key queue and candidates and blanks the list bar; it neither commits nor ends
       * composing, so callers commit first when the word should stay. Always returns OK.
       */
      protected LatinTPEngine.PDState clearSuggestion() {
            mInfo.keyQ.clear();
            mInfo.mPDInfo.clear();

            mOnNonWordHintListener.process("", -1);
            mHTCIMM.setWCLText("",0,0);

            return LatinTPEngine.PDState.OK;
      }



    /**
     * True when both the IME-advised and highlighted indexes are set and differ, that is when the
     * user moved the highlight. Advised 1 with highlight 0 counts as a rejection; highlight -1
     * does not.
     */
    protected boolean isUserRejectSuggestion() {
          return mInfo.mPDInfo.getIdxIMEAdvised()!=-1
                    && mInfo.mPDInfo.getIdxWCLActived()!=-1
                    && mInfo.mPDInfo.getIdxIMEAdvised()!=mInfo.mPDInfo.getIdxWCLActived();
    }

      // Turns the word before the cursor into composing text so prediction continues on it.
      // Returns OFF when the word is too long for the engine.
      protected FeaturePDSwitch.State preBuildWordBeforeCursor(int b_unicode) {
            // Returns ON without rebuilding in several cases: recomposing is off; the key is
            // backspace, line feed or space (codes 8, 10, 32); a typed word is already predicted;
            // there is no connection; the last action was a list commit; text is selected; or the
            // character before the cursor is not a letter.
            if ( LatinIMInfo.isReCompsingFeaturesSwitchON() == false
                  || b_unicode==8
                  || b_unicode==10
                  || b_unicode==32
            ) return FeaturePDSwitch.State.ON;

            if (mInfo.mPDInfo.isPredicting(PredictionInfo.CandsType.TAP)) {
                  return FeaturePDSwitch.State.ON;
            }

            InputConnection ic = mHTCIMM.getCurrentInputConnection();
            if ( ic == null ) {
                  IMELog.w(false, TAG, "[preBuildWordBeforeCursor] There is no inputConnection between AP side and IME side, do nothing.");
                  return FeaturePDSwitch.State.ON;
            }


            if (    mInfo.featureAutoSpace.checkLastActionState(mHTCIMM) == FeatureAutoSpace.ActionState.WCL_COMMIT) {
                  return FeaturePDSwitch.State.ON;
            }

            if ((ic.getSelectedText(0)) != null) {
                  if (IMELog.isLoggable(Log.DEBUG)) {
                        IMELog.i(false, TAG, "[preBuildWordBeforeCursor] User is doing a common control selection, do nothing.");
                  }
                  return FeaturePDSwitch.State.ON;
            }


            CharSequence textBeforeCursor = mHTCIMM.getTextBeforeCursor(1, 0, 100);
            if (TextUtils.isEmpty(textBeforeCursor)) {
                   IMELog.w(false, TAG, "[preBuildWordBeforeCursor] InputConnection.getTextBeforeCursor() failed, do nothing.");
                    return FeaturePDSwitch.State.ON;
            }

                  if (!FeatureTextReselection.isWordComponent_LetterOnly(textBeforeCursor.charAt(0))) {
                        if (IMELog.isLoggable(Log.DEBUG)) {
                              IMELog.i(false, TAG, "[preBuildWordBeforeCursor] No word component character before cursor, do nothing.");
                        }

                        return FeaturePDSwitch.State.ON;
                  }

                  FeatureTextReselection.Data targetData = mInfo.featureTextReselection.new Data();

                  // The word around the cursor and its lengths before and after the cursor are
                  // filled into targetData; a failure returns before the key queue is touched.
                  if (mInfo.featureTextReselection.getWordBeforeCursor(mHTCIMM, mInfo, mEngine, HTCIMMData.getCursorPos(), targetData ) == false ) {
                        return FeaturePDSwitch.State.ON;
                  }

                  String targetText = targetData.getword();

                  // A word at or above the word-length limit returns OFF, so the key is typed
                  // directly instead.
                  if (targetText.length() >= LatinIMInfo.getMAXWORDSIZE()) {
                        IMELog.i(false, TAG, "[preBuildWordBeforeCursor] Word size will over than the engine's limitation, skip prebuild.");
                        return FeaturePDSwitch.State.OFF;
                   }

              boolean isWasUpper = false ;
              // The key queue is filled before the field is edited. Like the other rebuild loops,
              // it lower-cases each character and flags those that were not lower case.
              for (int i = 0; i < targetText.length(); ++i) {
                  int ch = targetText.codePointAt(i);
                  isWasUpper = false ;

                  if (!Character.isLowerCase( ch ) ) { // upper case letter -> lower case
                      isWasUpper = true;
                      ch = Character.toLowerCase( ch );
                  }

                  mInfo.keyQ.add( ch, isWasUpper );
              }


            // replace the word with composing text
            ic.beginBatchEdit();
            // Deletes the word on both sides of the cursor and reinserts it as composing text in
            // one batch, so 'hel|lo' becomes composing 'hello' with the cursor at its end.
            ic.deleteSurroundingText(
                  targetData.getEditableInfo().getWordLen_befCursor(),
                  targetData.getEditableInfo().getWordLen_aftCursor()
               );
            updateInlineText(targetData.getword(), true);
            ic.endBatchEdit();


            // refresh the context controller with the text before the word
            CharSequence compose_text = mHTCIMM.getTextBeforeCursor(FeatureTextReselection.MAX_LEN_OF_TEXT_BEFORE_CURSOR, 0, 100);
            if (!TextUtils.isEmpty(compose_text)) {
                IMELog.d(TAG, "[preBuildWordBeforeCursor] textBeforeCursor.length() = " + compose_text.length()+ ", mInfo.keyQ.getString().length()=" + mInfo.keyQ.getString().length());
                IMELog.d(TAG, "[preBuildWordBeforeCursor] textBeforeCursor = " + compose_text + ", mInfo.keyQ.getString() = " + mInfo.keyQ.getString());

                // If the text before the cursor is shorter than the composing word, the context is
                // not refreshed, but ON is still returned.
                if (compose_text.length() - mInfo.keyQ.getString().length() < 0) {
                    return FeaturePDSwitch.State.ON;
                }
                compose_text = compose_text.subSequence(0, compose_text.length() - mInfo.keyQ.getString().length());
            }

            mInfo.featureContextController.onStartOfWord(compose_text);


            return FeaturePDSwitch.State.ON;
    }

      /**
       * Commits a typed prediction (the advised word unless the user chose another) and teaches
       * the engine; next-word and reselection lists are only cleared.
       */
      protected void acceptSuggestion() {
            if (mInfo.mPDInfo.isPredictingExclude(PredictionInfo.CandsType.NEXTWORD)
            && mInfo.mPDInfo.isPredictingExclude(PredictionInfo.CandsType.RESELECTION)) {
                 if (!isUserRejectSuggestion()) {
                     mInfo.mPDInfo.setIdxComposText(mInfo.mPDInfo.getIdxIMEAdvised());
                 }
                 updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), false);
                 mEngine.onWordCommit(mInfo.mPDInfo.getComposVendorData());
             }
             clearSuggestion();
      }

      /**
       * Ends composing in the field and tells the trace feature, except while next-word candidates
       * show; the list is cleared in every case.
       */
      protected void finishComposing() {
            if (mInfo.mPDInfo.isPredictingExclude(PredictionInfo.CandsType.NEXTWORD) ) {
                  mHTCIMM.finishComposingText();
                  HTCIMMData.mTrace.onFinishComposing();
            }
            clearSuggestion();
      }

      /**
       * Shows next-word candidates from the engine, with no exact text. The composing, IME-advised
       * and highlighted indexes are -1, so nothing is composed or highlighted until the user picks
       * one, and isUserRejectSuggestion reads false.
       */
      LatinTPEngine.PDState updateSuggestion_NWPD(Result re) {

            if (mInfo.getPredictMode() != LatinIMInfo.PredictMode.NORMAL) {
                IMELog.w(false, TAG, "[updateSuggestion_NWPD] IM is not in normal mode : mPdMode"
                      + mInfo.getPredictMode());
                new Exception().printStackTrace();
                return LatinTPEngine.PDState.INVALID_PD_MODE;
            }

            if (re == null ) {
                IMELog.w(false, TAG, "[updateSuggestion_NWPD] Null result");
            }

            mInfo.mPDInfo.clear();

            if (re!=null && re.hasNext()) {

                int i=0;
                while (re.hasNext() && mInfo.mPDInfo.candidateCount() < 30) {
                    DictionaryItem dictItem = re.next();

                    boolean isSCWord = (dictItem.getTag() & 0x4000) == 0x4000;
                    boolean isAbbrWord = (dictItem.getUITag() & 1) == 1;

                    int penalty = (!isSCWord && !isAbbrWord) ? (dictItem.toString()
                          .length() - dictItem.getEvidenceCount()) : 0;
                    mInfo.mPDInfo.addCandidate(PredictionInfo.CandsType.NEXTWORD, mInfo.getShiftMode(), dictItem, penalty, isSCWord, isAbbrWord);

                    if (IMELog.isLoggable(Log.VERBOSE)) mEngine.dumpDicItem(dictItem, i);

                    ++i;
                }

                mInfo.mPDInfo.setIdxComposText(         -1 );
                mInfo.mPDInfo.setIdxEngAdvised(0);
                mInfo.mPDInfo.setIdxIMEAdvised(         -1  );
                mInfo.mPDInfo.setIdxWCLActived(         -1  );
                mOnNonWordHintListener.process("", -1);
                mHTCIMM.setWCLText(mInfo.mPDInfo.getCandidateAllTrad(),mInfo.mPDInfo.getIdxWCLActived(),0);

            } else {
                mOnNonWordHintListener.process("", -1);
                mHTCIMM.setWCLText("",0,0);
            }

            if (IMELog.isLoggable(1)) {
                mInfo.mPDInfo.dump();
            }

            mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;

            return LatinTPEngine.PDState.OK;
    }


      /**
       * Gives the orientation letter used in curve-data file names: 'p' for portrait, 'l' for
       * landscape only when the language has an advanced dictionary, and 'p' with a warning for
       * any other orientation value.
       */
      private String getCurveDataOrientation(int ldbid){

            String s = null;

            switch(HTCIMMData.mOrientation){
            case 1: // portrait
                  s = "p";
                  break;
            case 2: // landscape
                  s = LatinTPEngineInfo.isAdvancedDictionary(LDBInfo.getLanguageName(ldbid), mHTCIMM) ? "l" : "p";
                  break;
            default:
                  IMELog.w(TAG, "[getCurveDataOrientation] HTCIMMData.mOrientation = " + HTCIMMData.mOrientation + " is undefined! Portrait type instead.");
                  s = "p";
            }

            return s;
      }

      /**
       * Gives the keyboard-type part of curve file names from the QWERTY keyboard type: 1 azerty,
       * 2 qwertz, anything else qwerty.
       */
      private static String getCurveDataKBType(HTCIMEService imeService) {
            String kbType;

            switch ( EZSIPView.getQWERTYKeyboardType( imeService ) ) {
                case 1:  kbType = "azerty";  break;
                case 2:  kbType = "qwertz";  break;
                default: kbType = "qwerty";
            }

            return kbType;
      }


      // re-selection, also called pre-reselection

      private boolean reselectionPD_Start(int kt_FNValue) {

            // Starts only when the recomposing features are on. Queued refreshes are dropped first
            // so they cannot run after this selection. A word that cannot be reselected stops any
            // running reselection and returns false.
            boolean isStart = false;

            if (LatinIMInfo.isReCompsingFeaturesSwitchON()) {

                  mH_RS.removeMessagesReselection();

                  if ( reselectWord(kt_FNValue) == false)
                  {
                        reselectionPD_Stop();
                  } else {
                        isStart = true;
                  }
            }

            return isStart;
      }

      /**
       * Queues a deferred refresh through mH_RS and returns true only while reselection is
       * showing; otherwise nothing happens.
       */
      private boolean reselectionPD_Refresh(int cursor_action) {
            boolean isUpdated = false;

            if (mInfo.mPDInfo.isPredicting(PredictionInfo.CandsType.RESELECTION) ) {
                  mH_RS.featureRefreshReselectionLater(cursor_action);
                  isUpdated = true;
            }

            return isUpdated;
      }

      /**
       * Refreshes at once; used after typing inside a reselection. A failure ends reselection.
       */
      final boolean reselectionPD_RefreshInner(int cursor_action) {
            boolean isUpdated = false;

            if (reselectWord(cursor_action) == false) {
                reselectionPD_Stop();
            } else {
                isUpdated = true;
            }

            return isUpdated;
      }

      /**
       * Returns false and does nothing unless reselection is showing. Otherwise it clears
       * suggestions, drops queued refreshes and resets the reselection data.
       */
      final boolean reselectionPD_Stop() {

            boolean isFinished = false;
            if (mInfo.mPDInfo.isPredicting(PredictionInfo.CandsType.RESELECTION) ) {
                  isFinished = true;
                  clearSuggestion();
                  mH_RS.removeMessagesReselection();
                  mInfo.featureTextReselection.reset();
            }

            return isFinished;
      }

      /**
       * Asks FeatureTextReselection for the word at kt_FNValue, rebuilds the key queue from it,
       * and predicts a reselection list with the exact word composing. Only words longer than the
       * limit are skipped: with 63, a 64-character word returns false and a 63-character word is
       * used.
       */
      private boolean reselectWord(int kt_FNValue) {
            boolean isValid = false;

            if (mInfo.featureTextReselection.update( mHTCIMM, mInfo, mEngine, kt_FNValue) == false) {
                  IMELog.w(false, TAG, "[reselectWord] There is no valid word, do nothing.");

            } else {

                  String target_text = mInfo.featureTextReselection.getData().getword();

                  if (target_text.length() > LatinIMInfo.getMAXWORDSIZE()) {
                        IMELog.i(false, TAG, "[reselectWord] Word size will over than the engine's limitation, skip reselection.");

                  } else {

                        mInfo.keyQ.clear();

                        boolean isWasUpper = false;
                        for (int i = 0; i < target_text.length(); ++i) {
                              int codePoint = target_text.codePointAt(i);
                              isWasUpper = false;

                              if (!Character.isLowerCase( codePoint ) ) { // upper case letter -> lower case
                                    isWasUpper = true;
                                    codePoint = Character.toLowerCase( codePoint );
                              }

                              mInfo.keyQ.add( codePoint, isWasUpper );
                        }

                        mEngine.predict(mInfo.keyQ);
                        updateSuggestionRS(mEngine.getPredictionResult(), mInfo.getExactWordPosInWCL());

                        isValid = true;
                  }
            }

            return isValid;
      }

    /**
     * Moves through the list and its buttons with DPAD keys. The trackball event is dispatched
     * with the current focus first, then focus is normalised for the WCL mode; mode 4 returns
     * right there.
     */
    void moveWCLWord(boolean bRightDirection) {

        if (mHTCIMM.mHTCIMMView.getWCLMode() == 5) {
            return;
        }

        int current_cursor = mInfo.mPDInfo.getIdxWCLActived();
        mHTCIMM.mHTCIMMView.dispatchTrackballevent(mWCLSELECTION, 2);
        switch (mHTCIMM.mHTCIMMView.getWCLMode()) {
        case 1:
            if (HTCIMMData.WCLSELECTION.CLOSE_BUTTON == mWCLSELECTION || HTCIMMData.WCLSELECTION.ADD_WORD_BUTTON == mWCLSELECTION) {
                mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;
            }
            break;

        case 3:
            if (mWCLSELECTION == HTCIMMData.WCLSELECTION.DROP_DOWN_BUTTON)
                mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;
            break;

        case 4:
            mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;
            return;

        case 5:
            mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;
            break;

        default:
            break;
        }

        switch (mWCLSELECTION) {
        case WORDS:
            // In the words area, bRightDirection steps the highlight down to a minimum of 0 and
            // the other direction steps it up. Stepping to imSelectIdxLimit keeps the last word
            // and moves focus to a button: add-word or drop-down in mode 1, depending on whether
            // the word is a non-word, and close in mode 3.
            if (bRightDirection) {
                if (current_cursor > 0) {
                    --current_cursor;
                }

            } else {
                ++current_cursor;
                if (current_cursor >= mIMData.imSelectIdxLimit) {
                    current_cursor--;

                    // move the focus to the buttons after the last word
                    if (1 == mHTCIMM.mHTCIMMView.getWCLMode()) {
                        if (mInfo.isWCLActivedWordANonWord()) {
                            this.mWCLSELECTION = HTCIMMData.WCLSELECTION.WCL_ADDWORD_BTN;
                            mHTCIMM.mHTCIMMView.setWCLButtonFocus(false, false, false, true);

                        } else {
                            this.mWCLSELECTION = HTCIMMData.WCLSELECTION.DROP_DOWN_BUTTON;
                            mHTCIMM.mHTCIMMView.setWCLButtonFocus(true, false, false, false);
                        }

                    } else if (3 == mHTCIMM.mHTCIMMView.getWCLMode()) {
                        mWCLSELECTION = HTCIMMData.WCLSELECTION.CLOSE_BUTTON;
                        mHTCIMM.mHTCIMMView.setWCLButtonFocus(false, false, true, false);
                    }
                }
            }

            break;

        // From a button, the direction that leads back to the words clears all button focus; from
        // the add-word button, the other direction moves to the close button.
        case DROP_DOWN_BUTTON:
            if ( bRightDirection ) {
                mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;
                mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false, false);
            }
            break;
        case ADD_WORD_BUTTON:
            if ( bRightDirection ) {
                mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;
                mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false, false);
            } else {
                mWCLSELECTION = HTCIMMData.WCLSELECTION.CLOSE_BUTTON;
                mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,true, false);
            }
            break;

        case CLOSE_BUTTON:
            if ( bRightDirection ) {
                mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;
                mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false, false);
            }

            break;

        case WCL_ADDWORD_BTN:
            if ( bRightDirection ) {
                mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;
                mHTCIMM.mHTCIMMView.setWCLButtonFocus(false,false,false, false);
            }
            break;

        default:
            break;
        }

        // Even when focus moved to a button, the highlight and composing word end on
        // current_cursor, drawn with the selection colours.
        mInfo.mPDInfo.setIdxWCLActived(current_cursor);
        mInfo.mPDInfo.setIdxComposText(current_cursor);
        mOnNonWordHintListener.process(mInfo.mPDInfo.getComposText(), mInfo.mPDInfo.getIdxWCLActived());
        mInfo.setSpanBGColor(mInfo.SELECTION_SPAN);
        mInfo.setSpanFGColor(mInfo.FG_SELECTION_SPAN);
        updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), true);
        mHTCIMM.setWCLSelByIndex(mInfo.mPDInfo.getIdxWCLActived());
    }

    /**
     * Selects a candidate by index, as FN_SETWCLINDEX does. It is ignored in WCL mode 5, with
     * fewer than two candidates, or for a negative index. Highlight and composing text move
     * together with selection colours, and button focus is cleared.
     */
    void moveWCLWord(int idx) {
        if (mHTCIMM.mHTCIMMView.getWCLMode() == 5
                    || mInfo.mPDInfo.candidateCount() <= 1
                    || idx < 0
                    || idx > mInfo.mPDInfo.candidateCount()) {

                return;
            }
        mInfo.mPDInfo.setIdxWCLActived(idx);
        mInfo.mPDInfo.setIdxComposText(idx);
        mOnNonWordHintListener.process(mInfo.mPDInfo.getComposText(), mInfo.mPDInfo.getIdxWCLActived());
        mInfo.setSpanBGColor( mInfo.SELECTION_SPAN );
        mInfo.setSpanFGColor(mInfo.FG_SELECTION_SPAN );
        updateInlineText(mInfo.mPDInfo.getCandidateInfo(mInfo.mPDInfo.getIdxComposText()), true);
        mHTCIMM.setWCLSelByIndex(mInfo.mPDInfo.getIdxWCLActived());
        mWCLSELECTION = HTCIMMData.WCLSELECTION.WORDS;
        mHTCIMM.mHTCIMMView.setWCLButtonFocus(false, false, false, false);
    }


      // Test interface
      @Override
      public String getTestData(LatinIM.TestCase tc)
    {
            String re = null;
        // AUTO_CORRECTION gives the IME-advised candidate, and AUTO_COMPLETE adds the candidate
        // after it, separated by a tab; other cases return null.
        switch (tc)
        {
        case AUTO_CORRECTION:
              re = mInfo.mPDInfo.getCandidate(mInfo.mPDInfo.getIdxIMEAdvised());
            break;

        case AUTO_COMPLETE:
              re = mInfo.mPDInfo.getCandidate(mInfo.mPDInfo.getIdxIMEAdvised())
                    + "\t" + mInfo.mPDInfo.getCandidate(mInfo.mPDInfo.getIdxIMEAdvised()+1);
            break;

        default:
            break;
        }

            return re;
    }
}
