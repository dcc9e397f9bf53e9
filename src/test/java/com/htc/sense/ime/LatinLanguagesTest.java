/*
 * Checks that with two languages ticked in the saved language list, one touch of the language key
 * moves the keyboard from language 0 to language 1, and that the candidates then include a French
 * word for a French prefix.
 */
package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Latin languages: the language key switches to a second language, which offers its own words. */
@RunWith(RobolectricTestRunner.class)
public class LatinLanguagesTest {
    @Test
    public void language_key_switches_to_french_and_its_words() {
        // English and French ticked in the language list
        Context app = RuntimeEnvironment.getApplication();
        // The ticked languages are stored as a bit mask with one bit per language, so bits 0 and 1
        // together give the value 3.
        SPUtils.spPut(SIPUtils.getDefaultSharedPreferences(app), app.getResources(),
                R.string.keyboard_sipswitch_settings_eime_langs, (1L << 0) | (1L << 1));
        ImeDriver d = new ImeDriver();
        assertEquals(0, HTCIMMData.mLanguage);
        d.touch(Keyboard.KEYCODE_GLOBAL_LANG_SWITCH);
        // Runs the main looper's queued work before the current language is read back.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, HTCIMMData.mLanguage);
        d.type("bonjo");
        assertTrue(d.candidates().toString(), d.candidates().contains("bonjour"));
    }
}
