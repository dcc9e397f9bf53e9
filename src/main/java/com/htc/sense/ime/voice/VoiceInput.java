/*
 * Runs speech-to-text inside the input method. It shows a popup over the IME view that holds a
 * RecognitionView, starts an Android SpeechRecognizer aimed at a chosen recognition service, and
 * turns the listener's callbacks into view pages and composing text. mState moves among DEFAULT,
 * LISTENING, ERROR and the WORKING value that onTouch checks, and it decides whether a mic tap
 * starts a new session. While a session runs, a handler checks connectivity every second and turns
 * a lost network into the no-network page. Each cancel or error goes through reset, which stops,
 * cancels, destroys and drops the recognizer, so the next session creates a fresh one.
 */
package com.htc.sense.ime.voice;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.htc.sense.ime.HTCIMEService;
import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.NonAndroidSDK.HtcAlertDialogBuilderWrapper;
import com.htc.sense.ime.NonAndroidSDK.HtcAlertDialogWrapper;
import com.htc.sense.ime.R;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.util.IMELog;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class VoiceInput implements View.OnTouchListener {

    /**
     * Extra key naming the caller; the recognizer intent sets it to "VoiceIME".
     */
    private static final String EXTRA_CALLING_PACKAGE = "calling_package";

    /**
     * Endpointer extra keys; putEndpointerExtra fills each one from a settings value parsed as a
     * long.
     */
    private static final String EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS =
            "android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS";

    private static final String EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS =
            "android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS";

    private static final String EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS =
            "android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS";

    /**
     * Input Intent Constants
     */
    private static final String INPUT_COMPLETE_SILENCE_LENGTH_DEFAULT_VALUE_MILLIS = "2000";

    private static final String TAG = "VoiceInput";

    /**
     * Set by the constructor to the IME service itself; used for resources, system services and
     * creating the recognizer.
     */
    Context mContext;

    private RecognitionListener mRecognitionListener;

    /**
     * Single-thread executor; reset removes every task still queued on it.
     */
    private ScheduledThreadPoolExecutor mExecutor;

    /**
     * Session states held in mState: startListening does nothing while LISTENING, and a mic tap
     * restarts only when the state is neither LISTENING nor WORKING.
     */
    public static final int DEFAULT = 0;

    public static final int LISTENING = 1;

    public static final int WORKING = 2;

    public static final int ERROR = 3;

    /**
     * Popup over the IME view that hosts the recognition view; showDialog builds a new one each
     * time it runs.
     */
    PopupWindow mPopupWindow;

    RecognitionView mRecognitionView;

    /**
     * Created lazily in startListeningAfterInitialization and destroyed and nulled by reset and
     * destroy, so each session gets a new instance.
     */
    SpeechRecognizer mSpeechRecognizer;

    HTCIMEService mIMEService;

    /**
     * Reused buffer for recognized text; onResults clears and refills it and spans it with
     * mTypedSpan before setting it as composing text.
     */
    protected SpannableStringBuilder mSpanSB;

    BackgroundColorSpan mTypedSpan;

    /**
     * True once a result has been placed as composing text; reset then finishes the composing text
     * and clears the flag.
     */
    boolean mRecognized = false;

    int mState = DEFAULT;

    /**
     * Context passed to startListening, kept so that a later mic tap can start listening again.
     */
    private Context mCurContext = null;

    /**
     * Language label shown in the view; setVoiceLang fills it with the English string when it is
     * null, and the language dialog changes it.
     */
    String mCurLang = null;

    /**
     * One-entry list offered by the language switch dialog, refilled each time the dialog is
     * requested.
     */
    final CharSequence[] mSupportedLangAry = new CharSequence[1];

    /**
     * When true, closeDialog switches back to the primary SIP for the current orientation and
     * clears the flag.
     */
    private boolean mUserBackToKeyboard = false;

    /**
     * Built on first use by showVoiceLangSwitchDialog and reused until closeDialog dismisses it
     * and sets it to null.
     */
    private HtcAlertDialogWrapper mVoiceLangSwitchDialog = null;
    
    /* Polls the connection every 1000ms while listening; when it is lost,
     * recognition is cancelled and the no-network page is shown. */
    private final int MSG_CHECK_CONNECTION = 1;
    private Handler mConnectivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_CONNECTION:
                    // A missing connectivity service or a null active network both count as
                    // disconnected.
                    ConnectivityManager cm = (ConnectivityManager) mContext
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
                    boolean isConnected = info == null ? false : info.isConnected();
                    IMELog.i(TAG, "MSG_CHECK_CONNECTION isConnected = " + isConnected);
                    if (!isConnected) {
                        // cancel(false) stops recognition but keeps the popup open, so onError can
                        // show the no-network page in it and set ERROR.
                        cancel(false);
                        onError(SpeechRecognizer.ERROR_NETWORK, false);
                    } else {
                        // Posts the next check, so polling keeps going every second until
                        // stopCheckingInternetConnection removes the message.
                        VoiceInput.this.checkInternetConnection();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The listener keeps a reference back to this object, and the composing-text highlight color
     * comes from the ime_white resource.
     */
    public VoiceInput(HTCIMEService ctx) {
        mIMEService = ctx;
        mContext = mIMEService;
        mRecognitionListener = new IMERecognitionListener(this);
        mExecutor = new ScheduledThreadPoolExecutor(1);
        mSpanSB = new SpannableStringBuilder();
        mTypedSpan = new BackgroundColorSpan(mContext.getResources().getColor(
                R.color.ime_white));
    }

    /**
     * Chooses the recognition service component: the dictation service when
     * HTCIMMData.mIsIFlyExist is set, otherwise a service chosen by an exact match on the Android
     * release string.
     */
    private static Intent makeIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        if (HTCIMMData.mIsIFlyExist) {
            intent = intent.setClassName("com.htc.android.voicedictation",
                    "com.htc.android.voicedictation.IflyVoiceDictationService");
        } else if (Build.VERSION.RELEASE.equals("1.5")) {
            intent = intent.setClassName("com.google.android.voiceservice",
                    "com.google.android.voiceservice.IMERecognitionService");
        } else {
            intent = intent.setClassName("com.google.android.voicesearch",
                    "com.google.android.voicesearch.RecognitionService");
        }
        return intent;
    }

    /**
     * Does nothing while already LISTENING. Otherwise it builds a new RecognitionView, applies the
     * language, shows the popup if none is showing and checks connectivity once. When connected it
     * shows the initializing page and starts the recognizer; when not, it shows the no-network
     * page and starts neither the recognizer nor polling.
     */
    public void startListening(Context context, KeyboardView keyboardView) {
        if (!(mState == LISTENING)) {
            mUserBackToKeyboard = false;
            mRecognitionView = new RecognitionView(mContext, VoiceInput.this);
            mCurContext = context;
            mState = DEFAULT;
            setVoiceLang();
            mState = LISTENING;
            if (mPopupWindow == null || !mPopupWindow.isShowing())
                showDialog(keyboardView);
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
            if (info == null ? false : info.isConnected()) {
                mRecognitionView.showInitializing();
                startListeningAfterInitialization(context);
            } else {
                onError(SpeechRecognizer.ERROR_NETWORK, false);
            }
        }
    }

    /**
     * Keeps the chosen language across sessions and falls back to English only while none has been
     * chosen.
     */
    private void setVoiceLang() {
        if(mCurLang == null)
            mCurLang = mContext.getResources().getString(R.string.sp_english_current_lang);
        if(mRecognitionView != null)
            mRecognitionView.setCurLang(mCurLang);
    }

    /**
     * Builds the recognizer intent from settings and starts listening. Because reset nulls the
     * recognizer, a new one is created here after any cancel or error.
     */
    private void startListeningAfterInitialization(Context context) {
        mState = LISTENING;

        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
            mSpeechRecognizer.setRecognitionListener(mRecognitionListener);
        }
        Intent recognizerIntent = VoiceInput.makeIntent();
        // Passes an empty language model string.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "");
        recognizerIntent.putExtra(EXTRA_CALLING_PACKAGE, "VoiceIME");
        // The maximum number of results comes from a setting that defaults to 1, and onResults
        // uses only the first result.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,
                SettingsUtil.getSettingsInt(mContext.getContentResolver(),
                        "latin_ime_max_voice_results", 1));

        ContentResolver cr = mContext.getContentResolver();
        // Get endpointer params from settings.
        putEndpointerExtra(cr, recognizerIntent, "latin_ime_speech_minimum_length_millis",
                EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, null);
        // Only the complete-silence extra has a default ("2000" ms); the other two are added only
        // when their setting exists and parses.
        putEndpointerExtra(cr, recognizerIntent,
                "latin_ime_speech_input_complete_silence_length_millis",
                EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS,
                INPUT_COMPLETE_SILENCE_LENGTH_DEFAULT_VALUE_MILLIS);
        putEndpointerExtra(cr, recognizerIntent,
                "latin_ime_speech_input_possibly_complete_silence_length_millis",
                EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, null);

        mSpeechRecognizer.startListening(recognizerIntent);
        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.i(false, TAG, "Voice Start");
        }

        // Connectivity polling begins only after the recognizer has been told to start.
        checkInternetConnection();
    }

    /**
     * Gets the value of the provided settings key, attempts to parse it into a long, and if
     * successful, puts the long value as an extra in the provided intent.
     */
    private void putEndpointerExtra(ContentResolver cr, Intent i, String key,
            String extraKey, String defaultValue) {
        // -1 means no extra is added. This covers a missing setting, text that fails to parse
        // (which is logged) and a stored value of -1. For example, "1500" puts 1500L, while "abc"
        // puts nothing.
        long l = -1;
        String s = SettingsUtil.getSettingsString(cr, key, defaultValue);
        if (s != null) {
            try {
                l = Long.parseLong(s);
            } catch (NumberFormatException nfe) {
                Log.e(TAG, "could not parse value for " + key + ": " + s);
            }
        }
        if (l != -1) {
            i.putExtra(extraKey, l);
        }
    }

    /**
     * Maps recognizer error codes to the UI. A network error sets ERROR and shows the no-network
     * page with a text margin of a sixth of the display width (1080 px gives 180). A speech
     * timeout cancels but keeps the popup. No match shows the language failure message. Other
     * codes show nothing and leave mState as it is.
     */
    final void onError(int error, boolean endpointed) {
        String errorMessage = "";
        switch (error) {
            case SpeechRecognizer.ERROR_NETWORK:
                mState = ERROR;
                mRecognitionView.setNoNetWorkTxtMarginLayout(HTCIMMData.mDisplayWidth / 6);
                mRecognitionView.showNoNetworkPage();
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                cancel(false);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                errorMessage += mContext.getString(R.string.htc_voice_input_language_fail_message);
                onError(errorMessage);
                break;
            default:
                break;
        }
    }

    /**
     * Setting ERROR lets a later mic tap in onTouch start a new session.
     */
    private void onError(String errId) {
        mState = ERROR;
        mRecognitionView.showError(errId);
    }

    /**
     * Releases the recognizer and drops the view reference; a later startListening creates both
     * again.
     */
    public void destroy() {

        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }

        mRecognitionView = null;
    }

    /**
     * Sizes the popup to the display width and the IME view height and places it at x 0 and the
     * IME view's y in its window.
     */
    private void showDialog(KeyboardView keyboardView) {
        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setBackgroundDrawable(null);
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setWidth(HTCIMMData.mDisplayWidth);
        mPopupWindow.setHeight(HTCIMMData.mHTCIMMViewHeight);
        // The RecognitionView may have a parent, detach it before setContentView.
        View view = mRecognitionView.getView();
        // A view can have only one parent, so it is detached from any earlier container before it
        // becomes the popup content.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }
        mPopupWindow.setContentView(view);
        int[] location = new int[2];
        mIMEService.mHTCIMMView.getLocationInWindow(location);
        // Any exception thrown while showing the popup is caught and ignored.
        try {
            mPopupWindow.showAtLocation(mIMEService.mHTCIMMView, Gravity.NO_GRAVITY,
                    0, location[1]);
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the popup and the language dialog, nulling the dialog so it is rebuilt next time.
     * It switches the keyboard back if the user asked for that, then lets the view close itself.
     */
    private void closeDialog() {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
        if (mVoiceLangSwitchDialog != null) {
            if (mVoiceLangSwitchDialog.isShowing()) {
                mVoiceLangSwitchDialog.dismiss();
            }
            mVoiceLangSwitchDialog = null;
        }

        if (mUserBackToKeyboard) {
            mUserBackToKeyboard = false;
            if (HTCIMMData.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mIMEService.setSIP(HTCIMMData.mPortPrimarySIP, false);
            } else {
                mIMEService.setSIP(HTCIMMData.mLandPrimarySIP, false);
            }
        }
        if (mRecognitionView != null)
            mRecognitionView.closeDialog();
    }

    /**
     * Full cancel: stops recognition and also closes the popup.
     */
    public void cancel() {
        cancel(true);
    }

    /**
     * Starts voice input anew once the user has agreed to it: a session still open is closed, and
     * the voice SIP (12 in landscape, 24 otherwise) is shown; its keyboard view starts listening
     * when it is drawn.
     */
    public void restartVoiceInput() {
        // Passing these fixed SIP ids with mForceUpdateSIP set makes the IME switch to the voice
        // keyboard even when it is already active.
        cancel();
        HTCIMMData.mForceUpdateSIP = true;
        if (HTCIMMData.mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            mIMEService.setSIP(12, false);
        else
            mIMEService.setSIP(24, false);
    }

    /**
     * The flag must be set before cancel so that closeDialog restores the primary keyboard.
     */
    public void backToKeyboard() {
        mUserBackToKeyboard = true;
        cancel();
    }

    /**
     * With restoreSip true, reset(false) runs and the popup closes; with false, reset(true) runs
     * and the popup stays, as used for errors, language switching and backspace. Both paths stop
     * connectivity polling.
     */
    final void cancel(boolean restoreSip) {
        if (mRecognitionView != null)
            mRecognitionView.setColor_MicBkg(true, false);
        mState = DEFAULT;
        reset(!restoreSip);
        if (restoreSip) {
            closeDialog();
        }
        stopCheckingInternetConnection();
    }

    public boolean getResultFlag() {
        return mRecognized;
    }

    public void clearResultFlag() {
        mRecognized = false;
    }

    /**
     * Puts the session back to idle. The recognizer is stopped, cancelled and destroyed in
     * separate try blocks, so a failure in one step does not skip the rest, and it is always
     * nulled afterwards. Then the view is told to finish, any recognized text is committed, and
     * the listener's flags and pending wait timer are cleared.
     */
    final void reset(boolean finish) {
        mState = DEFAULT;

        for (Runnable runnable : mExecutor.getQueue()) {
            mExecutor.remove(runnable);
        }

        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.i(false, TAG, "Recognizer = " + mSpeechRecognizer);
        }
        if (mSpeechRecognizer != null) {
            try {
                mSpeechRecognizer.stopListening();
                if (IMELog.isLoggable(Log.DEBUG)) {
                    IMELog.i(false, TAG, "SpeechRecognizer.stopListening done");
                }
            } catch (Exception e) {
            }
            try {
                mSpeechRecognizer.cancel();
                if (IMELog.isLoggable(Log.DEBUG)) {
                    IMELog.i(false, TAG, "SpeechRecognizer.cancel done");
                }
            } catch (Exception e) {
            }
            try {
                mSpeechRecognizer.destroy();
                if (IMELog.isLoggable(Log.DEBUG)) {
                    IMELog.i(false, TAG, "SpeechRecognizer.destroy done");
                }
            } catch (Exception e) {
            }
            mSpeechRecognizer = null;
        }
        if (IMELog.isLoggable(Log.DEBUG)) {
            IMELog.i(false, TAG, "cancel recognizer");
        }
        if (mRecognitionView != null) {
            mRecognitionView.finish(finish);
        }

        // Finishing the composing text commits the highlighted result, so later input does not
        // replace it.
        if (mRecognized) {
            if (mIMEService != null)
                mIMEService.finishComposingText();
            mRecognized = false;
        }
        ((IMERecognitionListener) mRecognitionListener).resetStatus();
    }

    /**
     * Fills the one-entry language list and builds the dialog once. Choosing an index inside the
     * list sets mCurLang and shows the tap-to-speak page; the cancel button and a cancel do
     * nothing more.
     */
    private void showVoiceLangSwitchDialog() {
        mSupportedLangAry[0] =
                mContext.getResources().getString(R.string.sp_english_current_lang);
        if (mVoiceLangSwitchDialog == null) {
            mVoiceLangSwitchDialog = new HtcAlertDialogWrapper(new HtcAlertDialogBuilderWrapper(
                    mIMEService, true).setTitle(
                    R.string.htc_voice_input_switch_language_title)
                    .setItems(mSupportedLangAry, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int selectedIdx) {
                                    if ((selectedIdx >= 0) && (selectedIdx < mSupportedLangAry.length)) {
                                        mCurLang = mSupportedLangAry[selectedIdx].toString();
                                        if (mRecognitionView != null) {
                                            mRecognitionView.setCurLang(mCurLang);
                                            mRecognitionView.showTapToSpeakPage();
                                        }
                                    }
                                }
                            })
                    .setNegativeButton(R.string.htc_voice_input_pop_cancel,
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface arg0) {
                        }
                    }).create());
            mVoiceLangSwitchDialog.setAsTopLevel(mIMEService.mHTCIMMView);
        }

        if ((mVoiceLangSwitchDialog != null) && (!mVoiceLangSwitchDialog.isShowing())) {
            mVoiceLangSwitchDialog.show();
        }
    }

    /**
     * ACTION_DOWN only changes the pressed color of the touched control, and ACTION_UP performs
     * its action. It returns true for every event, so each touch is consumed. A null view gives id
     * -1 and falls to default.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = -1;
        if(v != null) {
            id = v.getId();
        }

        int eventType = event.getAction();

        if(eventType == MotionEvent.ACTION_DOWN) {
            switch(id) {
                case R.id.ime_multikey_function_bar_button_voice_input:
                case R.id.mic:
                case R.id.mic_background:
                    mRecognitionView.setColor_MicBkg(false, true);
                    break;
                case R.id.back_to_keyboard:
                    mRecognitionView.setColor_back_to_keyboard(false, true);
                    break;
                case R.id.current_language:
                    mRecognitionView.setColor_curLang(false);
                    break;
                case R.id.backspace:
                    mRecognitionView.setColor_backspace(false, true);
                    break;
                default:
                    break;
            }
        } else if(eventType == MotionEvent.ACTION_UP) {
            switch(id) {
                case R.id.ime_multikey_function_bar_button_voice_input:
                case R.id.mic:
                case R.id.mic_background:
                    // A tap while listening or working is ignored. After an error or cancel it
                    // restarts with the context saved by startListening.
                    if(mState != LISTENING && mState != WORKING) {
                        mRecognitionView.showInitializing();
                        startListeningAfterInitialization(mCurContext);
                    }
                    break;
                case R.id.back_to_keyboard:
                    // Set before cancel so that closeDialog restores the primary keyboard.
                    mUserBackToKeyboard = true;
                    mRecognitionView.setColor_back_to_keyboard(true, true);
                    cancel();
                    break;
                case R.id.current_language:
                    mRecognitionView.setColor_curLang(true);
                    // Stops recognition but keeps the popup, so the language dialog opens over it.
                    cancel(false);
                    showVoiceLangSwitchDialog();
                    break;
                case R.id.backspace:
                    mRecognitionView.setColor_backspace(true, true);
                    // Sends one simulated delete key and then stops listening; the popup stays
                    // open.
                    mIMEService.sendSimKeyEvent(KeyEvent.KEYCODE_DEL);
                    cancel(false);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Handles recognizer callbacks for one session. Its flags record which callbacks have arrived,
     * and two timers guard silence and a missing result. reset calls resetStatus so the flags
     * start clean for each session.
     */
    class IMERecognitionListener implements RecognitionListener {

        final VoiceInput voiceInput;

        Handler mTimerHandler;

        /**
         * Set by mSlientTimer. While it is true, doOnError shows no error page, and onResults
         * commits the result even when it is empty.
         */
        boolean mSlientTimeOut;

        /**
         * Set when mWaitForResultTimer fires; any onError or onResults that arrives afterwards is
         * logged and ignored.
         */
        boolean mWaitForResultTimeOut;

        /**
         * Fixed at 2000 ms, parsed from the default constant and not taken from settings.
         */
        private final int mWaitForResultTimeOutValue;

        private boolean onReadyForSpeech = false;

        boolean onBeginningOfSpeech = false;

        boolean onError = false;

        boolean onResult = false;

        /** timer for checking slient time out. */
        Runnable mSlientTimer = new Runnable() {
            public void run() {
                if (IMELog.isLoggable(Log.DEBUG)) {
                    IMELog.i(TAG, "mSlientTimer start onBeginningOfSpeech = "
                            + onBeginningOfSpeech);
                }
                // Stops the recognizer only if no speech began, and marks the silence timeout so
                // the error that follows is not shown.
                if (!onBeginningOfSpeech) {
                    if (voiceInput.mSpeechRecognizer != null)
                        voiceInput.mSpeechRecognizer.stopListening();
                    mSlientTimeOut = true;
                }
            }
        };

        /** timer for checking wait for result time out. */
        Runnable mWaitForResultTimer = new Runnable() {
            public void run() {
                IMELog.i(TAG, "mWaitForResultTimer start onError=" + onError
                        + " onResult=" + onResult);
                // Runs the delay after onEndOfSpeech. If neither an error nor a result has arrived
                // by then (end at t, nothing by t+2000 ms), it reports no match through doOnError.
                if (!onError && !onResult) {
                    mWaitForResultTimeOut = true;
                    IMELog.w(false, TAG, "mWaitForResultTimer mWaitForResultTimeOut! notify user no match");
                    doOnError(SpeechRecognizer.ERROR_NO_MATCH);
                }
            }
        };

        final ByteArrayOutputStream mWaveBuffer = new ByteArrayOutputStream();

        int mSpeechStart;

        private boolean mEndpointed = false;

        /**
         * A Handler built without a looper binds to the constructing thread's looper, so both
         * timers run on the thread that created VoiceInput.
         */
        IMERecognitionListener(VoiceInput voiceInput) {
            this.voiceInput = voiceInput;
            mWaitForResultTimeOutValue = Integer.parseInt(INPUT_COMPLETE_SILENCE_LENGTH_DEFAULT_VALUE_MILLIS);
            mTimerHandler = new Handler();
            mSlientTimeOut = false;
            mWaitForResultTimeOut = false;
        }

        /**
         * Called from reset; removes the pending wait timer and clears every callback flag and
         * timeout flag.
         */
        public void resetStatus() {
            mTimerHandler.removeCallbacks(mWaitForResultTimer);
            mSlientTimeOut = false;
            mWaitForResultTimeOut = false;
            onReadyForSpeech = false;
            onBeginningOfSpeech = false;
            onError = false;
            onResult = false;
        }

        public void onReadyForSpeech(Bundle noiseParams) {
            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.i(false, TAG, "onReadyForSpeech");
            }
            doReadyForSpeech();
            onReadyForSpeech = true;
        }

        /**
         * Runs only once per session, until onReadyForSpeech is cleared. onBeginningOfSpeech calls
         * it too, so the ready page shows even when the ready callback has not come first.
         */
        private boolean doReadyForSpeech() {
            boolean ret = false;
            if (!onReadyForSpeech) {
                onBeginningOfSpeech = false;
                mSlientTimeOut = false;
                voiceInput.mRecognitionView.showReadyForSpeech();
                ret = true;
            }
            return ret;
        }

        public void onBeginningOfSpeech() {
            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.i(false, TAG, "onBeginningOfSpeech");
            }
            doReadyForSpeech();
            doBeginningOfSpeech();
        }

        /**
         * Once speech begins, both timers are removed, so neither the silence nor the wait timeout
         * can fire for it.
         */
        private void doBeginningOfSpeech() {
            onBeginningOfSpeech = true;
            mTimerHandler.removeCallbacks(mSlientTimer);
            mTimerHandler.removeCallbacks(mWaitForResultTimer);
            voiceInput.mRecognitionView.showBeginningOfSpeech();
        }

        public void onRmsChanged(float rmsdB) {
            voiceInput.mRecognitionView.updateVoiceMeter(rmsdB);
        }

        public void onBufferReceived(byte[] buf) {
        }

        /**
         * Shows the working page and arms the wait-for-result timer.
         */
        public void onEndOfSpeech() {
            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.i(false, TAG, "onEndOfSpeech");
            }
            voiceInput.mRecognitionView.showWorking(mWaveBuffer, mSpeechStart, mWaveBuffer.size());
            mTimerHandler.postDelayed(mWaitForResultTimer, mWaitForResultTimeOutValue);
        }

        public void onError(int error) {
            IMELog.i(TAG, "RecognitionListener:onError errorType = " + error);
            // Set before the check, so a wait timer still pending sees that an error arrived and
            // does not report a second one.
            onError = true;
            if (mWaitForResultTimeOut) {
                IMELog.w(false, TAG, "RecognitionListener:onError " + mWaitForResultTimeOutValue
                        + "ms timeout reached, ingore event!");
            } else {
                doOnError(error);
            }
        }

        /**
         * Clears both timers, stops polling and resets while keeping the popup, then shows the
         * error unless a silence timeout occurred. The error is shown after reset, so the view's
         * finish does not hide it.
         */
        final void doOnError(int error) {
            mTimerHandler.removeCallbacks(mSlientTimer);
            mTimerHandler.removeCallbacks(mWaitForResultTimer);
            voiceInput.stopCheckingInternetConnection();
            voiceInput.mState = ERROR;
            voiceInput.reset(true);
            if (!mSlientTimeOut) {
                voiceInput.onError(error, mEndpointed);
            }

            onReadyForSpeech = false;
        }

        /**
         * Uses the first candidate plus a space as highlighted composing text ("hello" becomes
         * "hello "). An empty or missing result shows the no-match page unless the silence timeout
         * fired.
         */
        public void onResults(Bundle results) {
            IMELog.i(TAG, "RecognitionListener:onResults");
            // Set before the timeout check, so a wait timer still pending sees the result and does
            // not report no match.
            onResult = true;
            if (mWaitForResultTimeOut) {
                IMELog.w(false, TAG, "RecognitionListener:onError " + mWaitForResultTimeOutValue
                        + "ms timeout reached, ingore event!");
            } else {
                onReadyForSpeech = false;
                mTimerHandler.removeCallbacks(mSlientTimer);
                mTimerHandler.removeCallbacks(mWaitForResultTimer);
                voiceInput.stopCheckingInternetConnection();
                List<String> Results = results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                String result = "";
                voiceInput.mState = DEFAULT;
                if (IMELog.isLoggable(Log.DEBUG)) {
                    IMELog.i(TAG, "RecognitionListener:onResults results != null = " + (Results != null) + "]");
                    if (Results != null) {
                        IMELog.i(TAG, "RecognitionListener:onResults results.size() = [" + Results.size() + "]");
                        if (Results.size() > 0) {
                            IMELog.i(TAG, "RecognitionListener:onResults results.get(0) = [" + Results.get(0) + "]");
                        }
                    }
                }
                if (Results != null && Results.size() > 0) {
                    if (Results.get(0) != null && Results.get(0).length() > 0) {
                        result = Results.get(0);
                        result += " ";
                    }
                }
                // After a silence timeout even an empty result takes this branch: empty composing
                // text is set and mRecognized becomes true.
                if (mSlientTimeOut || result.length() > 0) {
                    voiceInput.mSpanSB.clear();
                    voiceInput.mSpanSB.append(result);
                    voiceInput.mSpanSB.setSpan(voiceInput.mTypedSpan, 0, voiceInput.mSpanSB.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    voiceInput.mIMEService.setComposingText(voiceInput.mSpanSB,
                            voiceInput.mSpanSB.length());
                    voiceInput.mRecognized = true;
                    voiceInput.reset(true);
                } else {
                    voiceInput.reset(true);
                    voiceInput.onError(SpeechRecognizer.ERROR_NO_MATCH,
                            mEndpointed);
                }
            }
        }

        public void onPartialResults(Bundle results) {
            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.i(false, TAG, "onPartialResults");
            }
        }

        public void onEvent(int eventType, Bundle params) {
            if (IMELog.isLoggable(Log.DEBUG)) {
                IMELog.i(false, TAG, "onEvent");
            }
        }
    }
    
    /**
     * Replaces any pending check, so at most one check is queued; it fires 1000 ms later.
     */
    final void checkInternetConnection() {
        if (mConnectivityHandler.hasMessages(MSG_CHECK_CONNECTION)) {
            mConnectivityHandler.removeMessages(MSG_CHECK_CONNECTION);
        }
        mConnectivityHandler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, 1000);
    }

    /**
     * Removes the pending check, which also ends the polling loop, since each check posts the next
     * one itself.
     */
    final void stopCheckingInternetConnection() {
        if (mConnectivityHandler.hasMessages(MSG_CHECK_CONNECTION)) {
            mConnectivityHandler.removeMessages(MSG_CHECK_CONNECTION);
        }
    }
}
