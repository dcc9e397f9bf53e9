package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import com.htc.sense.ime.ezsip.symsip.VoicePortSIPView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/**
 * Job 9: the voice key asks the user's agreement, opens the voice keyboard and its panel, and the
 * device's speech recognizer's text lands in the field.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
    @Test
    public void voice_key_then_agreement_then_recognized_text_in_the_field() throws Exception {
        // the phone's voice dictation app, which turns the keyboard's voice key on
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.htc.android.voicedictation";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        ImeDriver d = new ImeDriver();
        d.type("a ");
        assertTrue(HTCIMMData.mIsVoiceInputEnable);

        // what the keyboard's voice key (-23) calls: the user agreement dialog comes first
        d.ime.invokeVoiceInput();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AlertDialog agree = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(agree.isShowing());
        agree.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof VoicePortSIPView);

        // the voice keyboard starts listening when it is drawn
        d.png("voice-input.png");
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        ShadowSpeechRecognizer device = Shadow.extract(recognizer);
        device.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("hello world")));
        device.triggerOnResults(results);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("a hello world ", d.text());
    }
}
