package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import com.htc.sense.ime.ezsip.PortQwertySIPView;
import com.htc.sense.ime.ezsip.symsip.VoicePortSIPView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The QWERTY keyboard's voice key asks the user's agreement, opens the voice keyboard and
 * its panel, the device's speech recognizer's text lands in the field, and the panel's buttons
 * delete, listen again and go back to the keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
    private ImeDriver d;

    @After
    public void unbind() {
        if (d != null) d.ime.onDestroy();
    }

    @Test
    public void voice_key_then_agreement_then_recognized_text_and_the_panel_buttons() throws Exception {
        // The voice key is on only when this package is installed, so this must run before the
        // driver is built.
        installDictationApp();
        d = new ImeDriver();
        d.type("a ");
        assertTrue(HTCIMMData.mIsVoiceInputEnable);

        // the voice key (-23) beside the language key: the user agreement dialog comes first
        d.touch(-23);
        AlertDialog agree = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(agree.isShowing());
        agree.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The switch to the voice keyboard is posted; 100 ms of idling lets it run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof VoicePortSIPView);
        // A width above zero shows that the voice keyboard was laid out.
        assertTrue(d.keyboardView().getKeyboard().getKeys().get(0).width > 0); // its one key, space

        // the voice keyboard starts listening when it is drawn
        d.png("voice-input.png");
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        ShadowSpeechRecognizer device = Shadow.extract(recognizer);
        // The shadow calls the recognizer's callbacks as the device would: ready, then results.
        device.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("good morning")));
        device.triggerOnResults(results);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The result is committed after the earlier "a " with a trailing space.
        assertEquals("a good morning ", d.text());

        // the panel's buttons: delete, the mic (a new listening session), back to the keyboard
        Object voice = d.ime.getVoiceInput();
        View panel = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(voice, "mRecognitionView"), "getView");
        tap(panel.findViewById(R.id.backspace));
        // One delete removes the trailing space.
        assertEquals("a good morning", d.text());
        tap(panel.findViewById(R.id.mic));
        // The mic builds a new recognizer instead of reusing the old one.
        assertNotSame(recognizer, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(1, (int) ReflectionHelpers.getField(voice, "mState")); // listening
        tap(panel.findViewById(R.id.back_to_keyboard));
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof PortQwertySIPView);
    }

    /** The user cancels after speaking and taps the mic again at once: the new dictation lands in the field. */
    @Test
    public void dictation_started_again_soon_after_a_cancel_still_lands_in_the_field() throws Exception {
        installDictationApp();
        d = new ImeDriver();
        d.type("a ");
        d.touch(-23);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        d.png("voice-input.png"); // the voice keyboard starts listening when it is drawn

        // the user speaks; at the end of speech the recognizer is working on it
        ShadowSpeechRecognizer device = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        device.triggerOnReadyForSpeech(new Bundle());
        // Speech has ended but no result came yet, so that session is still working.
        device.triggerOnEndOfSpeech();

        // the user cancels with the panel's delete, and taps the mic for a new session at once
        Object voice = d.ime.getVoiceInput();
        View panel = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(voice, "mRecognitionView"), "getView");
        tap(panel.findViewById(R.id.backspace));
        // Only the space after "a" is deleted; no recognized text was committed yet.
        assertEquals("a", d.text());
        tap(panel.findViewById(R.id.mic));
        ShadowSpeechRecognizer again = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertNotSame(device, again);

        // more than two seconds later the new session still listens (a closed recognizer never
        // reports its words; the stand-in would), and its words come back
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertFalse("the new session's recognizer was closed", again.isDestroyed());
        assertEquals(1, (int) ReflectionHelpers.getField(voice, "mState")); // listening
        again.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("good morning")));
        again.triggerOnResults(results);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The delete took the space, so the words join "a" directly: "a" + "good morning ".
        assertEquals("agood morning ", d.text());
    }

    /** The phone's voice dictation app, which turns the keyboard's voice key on. */
    private static void installDictationApp() {
        PackageInfo pi = new PackageInfo();
        // The package the keyboard checks for to turn its voice key on.
        pi.packageName = "com.htc.android.voicedictation";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A press at (1,1) inside the view, released 50 ms later; the idle after it lets the
        // posted click run.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
