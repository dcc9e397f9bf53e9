package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.inputmethod.BaseInputConnection;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.Port12KeySIPView;
import com.htc.sense.ime.settings.IMECheckboxPreference;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Latin on the 12-key phone pad, chosen as English's keyboard type in the settings. */
@RunWith(RobolectricTestRunner.class)
public class PhonePadTest {
    @Test
    public void phone_pad_predicts_words_from_the_digit_keys_and_multitaps() {
        // the user's choice in the settings' language list: English on the phone pad
        Context app = RuntimeEnvironment.getApplication();
        // English's id in the switcher's map. It is saved with "phone" before the service starts,
        // so the service opens on the 12-key pad.
        String english = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(app).getCIDForIMMID(0, 0);
        IMECheckboxPreference.saveKeyboardPreference(app, english, "phone");

        ImeDriver d = new ImeDriver();
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof Port12KeySIPView);

        // 4 3 5 5 6 is "hello" on the phone pad: h=4, e=3, l=5, l=5, o=6.
        for (char digit : "43556".toCharArray()) d.touch(padKey(d, digit).codes[0]);
        List<String> words = d.candidates();
        assertTrue(words.toString(), words.contains("hello"));
        d.pick(words.indexOf("hello"));
        assertEquals("hello", d.text());
        // -1 means no composing span is left, so the pick committed the word.
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(d.field.getText()));

        // the prediction key turns multi-tap on: 4 4 types the second letter of "ghi"
        d.touch(-8);
        d.touch(padKey(d, '4').codes[0]);
        d.touch(padKey(d, '4').codes[0]);
        assertEquals("helloh", d.text());
    }

    /** The pad key of a digit (its xt9idx is the digit's char). */
    private static Keyboard.Key padKey(ImeDriver d, char digit) {
        for (Keyboard.Key key : d.keyboardView().getKeyboard().getKeys()) {
            // mXT9IdxMap holds the digit's char code. For example, '4' is 52.
            if (key.mXT9IdxMap == digit) return key;
        }
        // Fails plainly when the pad has no key for the digit.
        throw new IllegalArgumentException("no pad key " + digit);
    }
}
