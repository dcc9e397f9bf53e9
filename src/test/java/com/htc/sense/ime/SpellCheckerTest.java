/*
 * Binds the spell checker service as a text services client does and opens an English session,
 * after the English language pack is installed and this keyboard is made the default input method.
 * The listener and session callbacks store their results in fields. The assertions read those
 * fields right after each request, so they need each answer delivered before the request returns.
 */
package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.service.textservice.SpellCheckerService;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;

import com.android.internal.textservice.ISpellCheckerService;
import com.android.internal.textservice.ISpellCheckerServiceCallback;
import com.android.internal.textservice.ISpellCheckerSession;
import com.android.internal.textservice.ISpellCheckerSessionListener;
import com.htc.sense.ime.spellcheck.HTCSpellCheckerService;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The spell checker service other apps bind, answering from the Latin engine's word list. */
@RunWith(RobolectricTestRunner.class)
public class SpellCheckerTest {
    /**
     * Per-word results from the listener's onGetSuggestions, read after onGetSuggestionsMultiple.
     */
    private SuggestionsInfo[] words;
    /**
     * Per-sentence results from onGetSentenceSuggestionsMultiple.
     */
    private SentenceSuggestionsInfo[] sentences;
    /**
     * Null until onSessionCreated runs, and every request below goes through it.
     */
    private ISpellCheckerSession session;

    @Test
    public void misspelled_english_word_gets_suggestions_and_a_correct_word_is_in_the_dictionary() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the phone's part: the English language pack, and this keyboard as the default input method
        ImeDriver.installEnglishLanguagePack(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.htc.sense.ime/.HTCIMEService");
        // a text services client binds the service and asks for an English session
        ISpellCheckerService binder = ISpellCheckerService.Stub.asInterface(Robolectric
                .buildService(HTCSpellCheckerService.class, new Intent(SpellCheckerService.SERVICE_INTERFACE))
                .create().bind().get().onBind(new Intent(SpellCheckerService.SERVICE_INTERFACE)));
        binder.getISpellCheckerSession("en", new ISpellCheckerSessionListener.Stub() {
            @Override public void onGetSuggestions(SuggestionsInfo[] results) { words = results; }
            @Override public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) { sentences = results; }
        }, new Bundle(), SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO, new ISpellCheckerServiceCallback.Stub() {
            @Override public void onSessionCreated(ISpellCheckerSession created) { session = created; }
        });

        // Two words, at most 5 suggestions each. The misspelled "hrllo" should be flagged as a
        // typo and offered "hello". The correct "world" carries only the in-dictionary attribute
        // and no suggestions.
        session.onGetSuggestionsMultiple(new TextInfo[] {new TextInfo("hrllo"), new TextInfo("world")}, 5, false);
        assertTrue((words[0].getSuggestionsAttributes() & SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO) != 0);
        assertTrue(suggestions(words[0]).toString(), suggestions(words[0]).contains("hello"));
        assertEquals(SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY, words[1].getSuggestionsAttributes());
        assertEquals(0, words[1].getSuggestionsCount());

        // The sentence splits into three words. The third, "hrllo", starts at offset 7 ("we " is 3
        // characters and "say " is 4) and is 5 long, so index 2 holds its suggestions.
        session.onGetSentenceSuggestionsMultiple(new TextInfo[] {new TextInfo("we say hrllo")}, 5);
        SentenceSuggestionsInfo sentence = sentences[0];
        assertEquals(3, sentence.getSuggestionsCount());
        assertEquals(7, sentence.getOffsetAt(2));
        assertEquals(5, sentence.getLengthAt(2));
        assertTrue(suggestions(sentence.getSuggestionsInfoAt(2)).contains("hello"));
    }

    /**
     * Copies the suggestion strings in order; the list is empty when the count is 0, as for an
     * in-dictionary word.
     */
    private static List<String> suggestions(SuggestionsInfo info) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < info.getSuggestionsCount(); i++) out.add(info.getSuggestionAt(i));
        return out;
    }
}
