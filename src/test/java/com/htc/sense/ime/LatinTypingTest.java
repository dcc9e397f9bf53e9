package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.htc.sense.ime.ezsip.Keyboard;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: Latin typing on the portrait QWERTY keyboard, through the service as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class LatinTypingTest {
    @Test
    public void portrait_qwerty_types_offers_words_picks_shifts_and_deletes() {
        ImeDriver d = new ImeDriver();
        d.touch(Keyboard.KEYCODE_DELETE);
        assertEquals("", d.text());

        d.type("hel");
        assertEquals("hel", d.text());
        List<String> words = d.candidates();
        assertTrue(words.toString(), words.contains("hello") && words.contains("help"));
        d.pick(words.indexOf("hello"));
        assertEquals("hello", d.text());

        d.type(" world");
        assertEquals("hello world", d.text());
        d.touch(Keyboard.KEYCODE_SHIFT);
        d.type("h");
        assertEquals("hello worldH", d.text());
        d.touch(Keyboard.KEYCODE_DELETE);
        assertEquals("hello world", d.text());
    }
}
