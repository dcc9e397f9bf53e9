package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.htc.sense.ime.ezsip.PortQwertySIPView;
import com.htc.sense.ime.ezsip.cpsip.CJPQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.CPPort1220KSymSIPView;
import com.htc.sense.ime.ezsip.cpsip.CPPortQweSymSIPView;
import com.htc.sense.ime.ezsip.cpsip.PYP12SIP;
import com.htc.sense.ime.ezsip.cpsip.PYPQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.StrokePQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.ZYPQwertySIP;
import com.htc.sense.ime.util.SIPUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Zhuyin, Cangjie, Stroke and 12-key Pinyin through TouchPalIME, each reached with the
 * language key from the switch list the user ticked, each typing a character and opening the
 * Chinese symbol keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ChineseTest {
    private ImeDriver d;

    @After
    public void unbind() {
        // Destroying the service lets the next test's driver start a fresh one.
        if (d != null) d.ime.onDestroy();
    }

    /** The phone with its Chinese language packs, the keyboards ticked; the start shows Latin. */
    private void start(String keyboardTypes) {
        Context context = RuntimeEnvironment.getApplication();
        SIPUtils.clearSPCache(); // the preferences of this test's application, not an earlier one's
        ImeDriver.installLanguagePack(context, "pinyin");
        ImeDriver.installLanguagePack(context, "tchi");
        SIPUtils.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.keyboard_sipswitch_settings_sips),
                        "Latin|ZuhYin|CangJie|PinYin|Stroke")
                .putString(context.getString(R.string.pref_keyboard_type_setting_key), keyboardTypes)
                .commit();
        d = new ImeDriver();
    }

    /** The language key, to the next keyboard of the switch list. */
    private void next(Class<?> expected) {
        // -16 is the language key. The looper is run so that any posted switching finishes before
        // the check.
        d.touch(-16);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), expected.isInstance(HTCIMMData.mCurrSIP));
    }

    private void pick(String word) {
        List<String> words = d.candidates();
        assertTrue(words.toString(), words.contains(word));
        d.pick(words.indexOf(word));
    }

    /** The symbol key opens the Chinese symbols. */
    private void symbols(Class<?> expected) {
        d.touch(-30); // the symbol key (-30 while the smiley key is on)
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), expected.isInstance(HTCIMMData.mCurrSIP));
    }

    /** Full width, then the full-width comma. */
    private void fullWidthComma(String before) {
        d.touch(-55);
        // 65292 is U+FF0C, the full-width comma the assertion expects.
        d.touch(65292);
        assertEquals(before + "，", d.text());
    }

    @Test
    public void zhuyin_keys_commit_a_character() {
        start("");
        // The switch list runs Latin, ZuhYin, CangJie, PinYin, Stroke, so one press from Latin
        // gives Zhuyin.
        next(ZYPQwertySIP.class);
        d.touch(206); // ㄋ
        d.touch(234); // ㄧ
        d.touch(239); // ˇ
        pick("你");
        assertEquals("你", d.text());
        symbols(CPPortQweSymSIPView.class);
        fullWidthComma("你");
    }

    @Test
    public void cangjie_radicals_commit_a_character() {
        start("");
        next(ZYPQwertySIP.class);
        next(CJPQwertySIP.class);
        d.type("onf"); // 人弓火
        pick("你");
        assertEquals("你", d.text());
        symbols(CPPortQweSymSIPView.class);
        fullWidthComma("你");
    }

    @Test
    public void strokes_commit_a_character() {
        start("");
        next(ZYPQwertySIP.class);
        next(CJPQwertySIP.class);
        next(PYPQwertySIP.class);
        next(StrokePQwertySIP.class);
        d.type("12"); // ㇐㇑
        pick("十");
        assertEquals("十", d.text());
        symbols(CPPortQweSymSIPView.class);
        fullWidthComma("十");
    }

    @Test
    public void language_key_long_press_lists_the_keyboards_on_zhuyin_and_pinyin() {
        start("");
        next(ZYPQwertySIP.class);
        d.languageList("拼音");
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof PYPQwertySIP);
        d.languageList("English");
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof PortQwertySIPView);
    }

    @Test
    public void pinyin_12key_pad_offers_words() {
        // With "PinYin-phone" the Pinyin place in the switch list is the 12-key pad, where the
        // tests given "" get the QWERTY PYPQwertySIP.
        start("PinYin-phone");
        next(ZYPQwertySIP.class);
        next(CJPQwertySIP.class);
        next(PYP12SIP.class);
        // Phone keypad letters: p 7, e 3, n 6, g 4, y 9, o 6, u 8.
        d.type("7364968"); // pengyou
        pick("朋友");
        assertEquals("朋友", d.text());
        symbols(CPPort1220KSymSIPView.class);
        d.touch(-61); // the punctuation page
        fullWidthComma("朋友");
    }
}
