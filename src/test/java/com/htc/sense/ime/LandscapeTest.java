/*
 * Drives the keyboard service in a landscape configuration through ImeDriver and checks which
 * keyboard shows after each step by the class of HTCIMMData.mCurrSIP. The keyboards are the
 * landscape qwerty, its symbol and emoji keyboards reached from the smiley-and-symbol key, and
 * landscape handwriting reached with the language key, code -16. Each test sets its qualifiers and
 * preferences before building the driver, because the driver's constructor creates the service and
 * shows its keyboard. The field's text is checked at each stage.
 */
package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.LandQwertySIPView;
import com.htc.sense.ime.ezsip.handwriting.HandwriteLSIP;
import com.htc.sense.ime.ezsip.symsip.EmojiLandSIPView;
import com.htc.sense.ime.ezsip.symsip.LandQweSymSIPView;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Latin typing with the phone turned: the landscape keyboards the service shows, and the way between them. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeTest {
    private ImeDriver d;

    /** The platform destroys the keyboard service when it unbinds it: the next start begins anew. */
    @After
    public void unbind() {
        // d stays null when a test fails before building its driver, and then there is no service
        // to destroy.
        if (d != null) d.ime.onDestroy();
    }

    @Test
    public void landscape_qwerty_types_picks_and_reaches_symbols_emoji_and_handwriting() {
        // the platform hands the service a landscape configuration; the switch list holds Latin
        // and handwriting
        RuntimeEnvironment.setQualifiers("+land");
        Context app = RuntimeEnvironment.getApplication();
        // Written before the driver is built, so the value is already in place when the service is
        // created and shown.
        SPUtils.spPut(SIPUtils.forceGetLatestSP(app), app.getResources(),
                R.string.keyboard_sipswitch_settings_sips, 3);
        d = new ImeDriver();
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof LandQwertySIPView);

        d.type("good nigh");
        List<String> words = d.candidates();
        assertTrue(words.toString(), words.contains("night"));
        // The index comes from candidates(), which reads the same bar that pick touches, so it
        // lands on the word at that place.
        d.pick(words.indexOf("night"));
        assertEquals("good night", d.text());

        d.touch(Keyboard.KEYCODE_SMILEY_N_SYM);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof LandQweSymSIPView);
        d.type("1");
        SymbolKeyboardTest.press(d, Keyboard.KEYCODE_ABC_SIP, 50);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof LandQwertySIPView);
        assertEquals("good night1", d.text());
        // Pressed through press with 1000 instead of a plain touch, the same key ends on the emoji
        // keyboard rather than the symbol one.
        SymbolKeyboardTest.press(d, Keyboard.KEYCODE_SMILEY_N_SYM, 1000);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof EmojiLandSIPView);
        SymbolKeyboardTest.touchFirstEmoji(d);
        assertEquals("good night1\uD83D\uDE00", d.text());
        SymbolKeyboardTest.press(d, Keyboard.KEYCODE_ABC_SIP, 50);

        d.touch(-16);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof HandwriteLSIP);
        // the landscape handwriting keyboard's delete, through its landscape key map
        d.touch(8);
        // One delete removes the whole emoji, both chars of its pair, and leaves the digit.
        assertEquals("good night1", d.text());
        d.touch(-16);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof LandQwertySIPView);
    }

    @Test
    public void landscape_url_field_reaches_the_letters_and_back() {
        RuntimeEnvironment.setQualifiers("+land");
        d = new ImeDriver();
        NumberPadTest.chooseInputType(d, "URI");
        // 0x11 is the text class combined with the URI variation, as the chosen input type sets
        // it.
        assertEquals(0x11, d.field.getInputType());
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof LandQwertySIPView);
        d.type("www.example");
        d.touch(Keyboard.KEYCODE_SMILEY_N_SYM);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof LandQweSymSIPView);
        SymbolKeyboardTest.press(d, Keyboard.KEYCODE_ABC_SIP, 50);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof LandQwertySIPView);
        d.type(".com");
        assertEquals("www.example.com", d.text());
    }
}
