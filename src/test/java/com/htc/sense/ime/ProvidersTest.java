/*
 * Reaches the program's four content providers through a ContentResolver, by the authorities they
 * are created under, and checks the rows they return. The first test covers the synced user
 * dictionary, Latin spell check with user-added words, the hardware keyboard map, and handwriting
 * recognition. The second test starts the keyboard service and reads back its status and key
 * positions. The column helper turns each cursor into one column's string values and closes it.
 */
package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.htc.sense.ime.provider.HTCCIMEProvider;
import com.htc.sense.ime.provider.HTCIMEProvider;
import com.htc.sense.ime.provider.HTCIMEProviderLatin;
import com.htc.sense.ime.provider.HTCPPIMEProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content providers, as another app reaches them through their authorities. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * Every URI goes through the application's own resolver, which is where the providers built
     * below are registered.
     */
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void providers_spell_check_keep_words_map_keys_and_read_handwriting() {
        ImeDriver.installEnglishLanguagePack(RuntimeEnvironment.getApplication());
        // Each provider is registered under the authority that the URIs below use.
        Robolectric.buildContentProvider(HTCIMEProvider.class).create("htc_ime");
        Robolectric.buildContentProvider(HTCIMEProviderLatin.class).create("htc_ime_latin");
        Robolectric.buildContentProvider(HTCCIMEProvider.class).create("htc_cime");
        Robolectric.buildContentProvider(HTCPPIMEProvider.class).create("htc_ppime");

        // the user dictionary kept for syncing
        Uri udb = Uri.parse("content://htc_ime/sync_htc_user_dictionary");
        ContentValues word = new ContentValues();
        word.put("word", "zorglub");
        // The insert returns the table URI itself, and the delete by word reports one row, so the
        // dictionary ends the way it began.
        assertEquals(udb, cr.insert(udb, word));
        assertEquals(List.of("zorglub"), column(cr.query(udb, null, null, null, null), "word"));
        assertEquals(1, cr.delete(udb, "word=?", new String[] {"zorglub"}));

        // spell check with the English language pack, and words added to it
        Uri spell = Uri.parse("content://htc_ime_latin/sc_general");
        // The word to check goes in the selection arguments. The first CORRECT_WORD row is Y for a
        // known word, or N followed by suggestions.
        assertEquals(List.of("Y"), column(cr.query(spell, null, null, new String[] {"hello"}, null), "CORRECT_WORD"));
        List<String> helo = column(cr.query(spell, null, null, new String[] {"helo"}, null), "CORRECT_WORD");
        assertEquals("N", helo.get(0));
        assertTrue(helo.toString(), helo.contains("help"));
        Uri userWords = Uri.parse("content://htc_ime_latin/sc_google_user_dictionary_to_spell");
        // The same values, now with a frequency, add zorglub as a user word, and the query for
        // zorglu then lists it as the only suggestion.
        word.put("frequency", 250);
        assertEquals(userWords, cr.insert(userWords, word));
        assertEquals(List.of("N", "zorglub"), column(cr.query(spell, null, null, new String[] {"zorglu"}, null), "CORRECT_WORD"));
        // The delete takes the word, an empty middle value and the frequency as its arguments;
        // afterwards zorglub itself checks as N.
        assertEquals(1, cr.delete(userWords, null, new String[] {"zorglub", "", "250"}));
        assertEquals(List.of("N"), column(cr.query(spell, null, null, new String[] {"zorglub"}, null), "CORRECT_WORD"));

        // the hardware keyboard's keys in the Russian layout
        List<String> rus = column(cr.query(Uri.parse("content://htc_cime/hwkb_layout_mapping/rus"), null, null, null, null), "CORR_UCODE");
        assertEquals(36, rus.size());
        assertEquals("ф", rus.get(0));

        // one stroke down, written on a 480x800 pad, read as letters
        cr.query(Uri.parse("content://htc_ppime/set_touch_zone_size"), new String[] {"480,800"}, null, null, null);
        // The points are x,y pairs that trace a vertical line at x 100 from y 100 to y 300, inside
        // the 480x800 pad set above.
        String[] stroke = {"100,100", "100,150", "100,200", "100,250", "100,300", "-1,-1"};
        List<String> letters = column(cr.query(Uri.parse("content://htc_ppime/get_suggestion_by_trace"), stroke, null, null, null), "COLUMN_SUGGESTION");
        assertEquals("l", letters.get(0));
        // Sent last, after the suggestions have been read.
        cr.query(Uri.parse("content://htc_ppime/finish"), null, null, null, null);
    }

    @Test
    public void ime_provider_reports_the_keyboard_shown() {
        ImeDriver d = new ImeDriver();
        // The provider is created after ImeDriver has started the service, so the status query
        // finds the keyboard already shown.
        Robolectric.buildContentProvider(HTCIMEProvider.class).create("htc_ime");
        Cursor status = cr.query(Uri.parse("content://htc_ime/sip_status"), null, null, null, null);
        assertTrue(status.moveToFirst());
        assertEquals("SHOW", status.getString(status.getColumnIndexOrThrow("SIP_SHOW_HIDE")));
        assertEquals("SIP_PORT_QWERTY_US", status.getString(status.getColumnIndexOrThrow("SIP_NAME")));
        status.close();
        List<String> keys = column(cr.query(Uri.parse("content://htc_ime/key_center_pos"), null, null, null, null), "KEYCODE");
        assertEquals("113", keys.get(0)); // q, top left
        // key_center_pos returns one row per key of the keyboard now shown, so the number of rows
        // equals the size of that keyboard's key list.
        assertEquals(d.keyboardView().getKeyboard().getKeys().size(), keys.size());
    }

    /**
     * Reads one named column from each row as a string, in cursor order, and closes the cursor.
     * getColumnIndexOrThrow fails the test if the column is absent, and an empty cursor gives an
     * empty list.
     */
    private static List<String> column(Cursor c, String name) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(name)));
        c.close();
        return values;
    }
}
