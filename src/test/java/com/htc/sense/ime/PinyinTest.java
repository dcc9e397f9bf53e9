package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.htc.sense.ime.ezsip.cpsip.PYPQwertySIP;
import com.htc.sense.ime.settings.KeyboardSettings;
import com.htc.sense.ime.util.SIPUtils;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Pinyin on the portrait QWERTY Pinyin keyboard, chosen in the keyboard switcher's settings. */
@RunWith(RobolectricTestRunner.class)
public class PinyinTest {
    /**
     * Set by startOnPinyin so that unbind can destroy the service.
     */
    private ImeDriver d;

    @After
    public void unbind() {
        if (d != null) d.ime.onDestroy();
    }

    @Test
    public void pinyin_keys_offer_words_and_picking_commits_one() {
        startOnPinyin(false);
        assertTrue(String.valueOf(d.keyboardView()), d.keyboardView() instanceof PYPQwertySIP);

        d.type("nihao");
        List<String> words = d.candidates();
        // On failure, the message shows the candidate list.
        assertTrue(words.toString(), words.contains("你好"));
        d.pick(words.indexOf("你好"));
        assertEquals("你好", d.text());

        // space with nothing composed types one space; with a word composed it commits the first
        // candidate and one space
        d.type(" nihao ");
        // The first "你好" comes from the pick. The leading space adds one space; "nihao " adds "你好"
        // and one space.
        assertEquals("你好 你好 ", d.text());

        // the phone's Chinese output is Traditional: single characters too
        d.type("zhe");
        assertTrue(d.candidates().toString(), d.candidates().contains("這"));
    }

    @Test
    public void bilingual_space_commits_chinese_phrase_with_one_space() {
        startOnPinyin(true); // with bilingual (Chinese and English) input on

        // space commits 你好 and types one space: the Latin-word space is not added to a Chinese phrase
        d.type("nihao ");
        // Exactly one space follows the phrase.
        assertEquals("你好 ", d.text());
    }

    /**
     * The phone with its English and Pinyin language packs; the user opens the keyboard's settings
     * (which load the phone's first-run settings), turns Pinyin on in the keyboard switcher beside
     * Latin, chooses it, and sets bilingual input.
     */
    private void startOnPinyin(boolean bilingual) {
        Context context = RuntimeEnvironment.getApplication();
        SIPUtils.clearSPCache(); // the preferences of this test's application, not an earlier one's
        ImeDriver.installEnglishLanguagePack(context);
        ImeDriver.installLanguagePack(context, "pinyin");
        // Set before the settings screen starts, so its first-run load runs as it does on the
        // phone.
        ShadowBuild.setManufacturer("HTC");
        // Runs before the edit below, which then writes the switcher's keyboards over the
        // first-run settings it loaded.
        Robolectric.buildActivity(KeyboardSettings.class).setup();
        // commit() writes at once, so the service started next reads these values. The sips value
        // lists the switchable keyboards separated by "|"; sips_def names the one to start on.
        SIPUtils.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.keyboard_sipswitch_settings_sips), "Latin|PinYin")
                .putString(context.getString(R.string.keyboard_sipswitch_settings_sips_def), "PinYin")
                .putBoolean(context.getString(R.string.cp_language_switch), bilingual)
                .commit();
        // Built last, so the service starts on Pinyin with bilingual set as given.
        d = new ImeDriver();
    }
}
