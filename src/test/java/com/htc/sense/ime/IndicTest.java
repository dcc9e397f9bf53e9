package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.htc.sense.ime.TalvatixIME.TalvatixIME;
import com.htc.sense.ime.ezsip.PortQwertySIPView;
import com.htc.sense.ime.ezsip.talvatix.PortTalvatixKeyboardView;
import com.htc.sense.ime.settings.KeyboardSettings;
import com.htc.sense.ime.util.SIPUtils;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/** Indic keyboards through TalvatixIME, reached and left with the language key. */
@RunWith(RobolectricTestRunner.class)
public class IndicTest {
    private ImeDriver d;

    @After
    public void unbind() {
        // The service is destroyed after each test, so the next test's driver starts a new one.
        if (d != null) d.ime.onDestroy();
    }

    @Test
    public void language_key_reaches_hindi_and_tamil99_then_english_again() {
        start();
        // From English, the first press reaches Hindi.
        languageKey(d);
        assertTrue(String.valueOf(d.keyboardView()), d.keyboardView() instanceof PortTalvatixKeyboardView);
        assertTrue(String.valueOf(HTCIMMData.mCurrIM), HTCIMMData.mCurrIM instanceof TalvatixIME);
        // Two characters, the consonant and its vowel sign, each typed with the key found by its
        // code or label.
        d.type("कि");
        assertEquals("कि", d.text());
        assertTrue(d.candidates().toString(), d.candidates().contains("किताब"));
        d.type(" ");

        // Tamil99: a vowel typed after a consonant becomes its sign
        languageKey(d);
        // The vowel's own key is typed, and the text shows its sign after the consonant.
        d.type("கஆ");
        // The space typed before the switch separates the two words.
        assertEquals("कि கா", d.text());

        languageKey(d);
        assertTrue(String.valueOf(d.keyboardView()), d.keyboardView() instanceof PortQwertySIPView);
        d.type(" hi");
        assertEquals("कि கா hi", d.text());
    }

    @Test
    public void language_key_long_press_on_hindi_lists_the_keyboards_and_switches_to_english() {
        start();
        languageKey(d);
        // The count it returns is unused; only the switch is checked.
        d.languageList("English");
        assertTrue(String.valueOf(d.keyboardView()), d.keyboardView() instanceof PortQwertySIPView);
    }

    /** The phone with its Indic pack, Hindi and Tamil99 ticked; the start shows English. */
    private void start() {
        Context context = RuntimeEnvironment.getApplication();
        SIPUtils.clearSPCache(); // the preferences of this test's application, not an earlier one's
        // the phone carries its English and Indic language packs
        ImeDriver.installEnglishLanguagePack(context);
        ImeDriver.installLanguagePack(context, "mindic");
        // the user turns Hindi and Tamil99 on in the keyboard switcher beside Latin; the phone's
        // keyboard setting gives both the 12-key type, which shows the same Indic keyboard
        ShadowBuild.setManufacturer("HTC");
        // The settings screen is set up before the preferences below are written.
        Robolectric.buildActivity(KeyboardSettings.class).setup();
        // commit, so the values are stored before the driver is built.
        SIPUtils.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.keyboard_sipswitch_settings_sips), "Latin|Indic")
                .putString(context.getString(R.string.keyboard_sipswitch_settings_talvatix_langs), "Hindi|Tamil99")
                .putString(context.getString(R.string.pref_key_keyboard_setting), "Hindi-phone;Tamil99-phone")
                .commit();
        d = new ImeDriver();
    }

    /** The language key, and the switch it posts to the next keyboard of the switch list. */
    static void languageKey(ImeDriver d) {
        d.touch(-16);
        // The touch idles 100 ms, and the posted switch gets another 200 ms.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

}
