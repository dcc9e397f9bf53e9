/*
 * Drives the keyboard service through ImeDriver by touching keys and candidate-bar entries, and
 * reads the field's text after each step. The first test is a single sequence in which each
 * assertion depends on the text left by the step before it. The second test opens and closes the
 * full candidate list from the bar's button.
 */
package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.htc.sense.ime.ezsip.Keyboard;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Latin typing on the portrait QWERTY keyboard, through the service as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class LatinTypingTest {
    private ImeDriver d;

    @After
    public void unbind() {
        if (d != null) d.ime.onDestroy();
    }

    @Test
    public void portrait_qwerty_types_offers_words_picks_shifts_and_deletes() {
        d = new ImeDriver();
        // Delete on an empty field must leave the field empty.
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
        // Shift capitalizes the next letter typed, so h arrives as H.
        d.touch(Keyboard.KEYCODE_SHIFT);
        d.type("h");
        assertEquals("hello worldH", d.text());
        d.touch(Keyboard.KEYCODE_DELETE);
        assertEquals("hello world", d.text());
    }

    @Test
    public void drop_down_button_opens_the_full_list_which_commits_a_word_or_closes() {
        d = new ImeDriver();
        d.type("shi");
        // The first three candidates for shi are fixed, and the typed string itself comes first.
        assertEquals(Arrays.asList("shi", "who", "which"), d.candidates().subList(0, 3));
        d.touchBarButton();
        List<String> words = d.listWords();
        assertEquals(Arrays.asList("shi", "who", "which"), words.subList(0, 3));
        assertTrue(words.toString(), words.size() > 3);
        // A second touch closes the list: fullList() returns null and the composed text stays as
        // it was typed.
        d.touchBarButton();
        assertEquals(null, d.fullList());
        assertEquals("shi", d.text());

        // Reopens the list and picks its last entry, which replaces shi in the field and closes
        // the list.
        d.touchBarButton();
        String word = words.get(words.size() - 1);
        d.pickInList(words.size() - 1);
        assertEquals(null, d.fullList());
        assertEquals(word, d.text());
    }
}
