package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.htc.sense.ime.ezsip.PortQwertySIPView;
import com.htc.sense.ime.settings.KeyboardSettings;
import com.htc.sense.ime.util.SIPUtils;
import com.talvatix.BaseInputMethod.MNKeyboard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Vietnamese Telex and VNI through TalvatixIME, reached with the language key. */
@RunWith(RobolectricTestRunner.class)
public class VietnameseTest {
    private ImeDriver d;

    @After
    public void unbind() {
        if (d != null) d.ime.onDestroy();
    }

    @Test
    public void telex_and_vni_compose_viet() {
        startOnTelex();
        // prediction reads past the typed letters' missing accents
        d.type("nha");
        assertTrue(d.candidates().toString(), d.candidates().contains("nhà"));
        d.type(" vieet");
        assertTrue(d.candidates().toString(), d.candidates().contains("việt"));
        d.type("j ");
        assertEquals("nhà việt ", d.text()); // space takes the first word offered

        IndicTest.languageKey(d);
        assertEquals("Vietnamese VNI", ((MNKeyboard) d.keyboardView().getKeyboard()).getName());
        d.type("vie6t5 ");
        assertEquals("nhà việt việt ", d.text());

        // VNI's five rows, the bottom one with space and the language key, fit in its view
        IndicTest.languageKey(d);
        assertTrue(String.valueOf(d.keyboardView()), d.keyboardView() instanceof PortQwertySIPView);
    }

    @Test
    public void telex_tone_on_quye_lands_on_the_marked_e() {
        startOnTelex();
        // the user sees "quyền", the tone on the ê, not on the y ("quỳên")
        d.type("quyeenf");
        assertEquals("quyền", d.text());
    }

    @Test
    public void telex_tone_after_gi_lands_on_the_next_vowel() {
        startOnTelex();
        // "giò", not "gìo": the i of gi is part of the consonant, unless it is the only vowel
        d.type("giof gif");
        assertEquals("giò gì", d.text());
    }

    /** The phone with its English and Vietnamese language packs (no Indic one), on Telex. */
    private void startOnTelex() {
        Context context = RuntimeEnvironment.getApplication();
        SIPUtils.clearSPCache(); // the preferences of this test's application, not an earlier one's
        ImeDriver.installEnglishLanguagePack(context);
        ImeDriver.installLanguagePack(context, "mvie");
        ShadowBuild.setManufacturer("HTC");
        Robolectric.buildActivity(KeyboardSettings.class).setup();
        SIPUtils.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.keyboard_sipswitch_settings_sips), "Latin|Indic")
                .putString(context.getString(R.string.keyboard_sipswitch_settings_talvatix_langs), "VietTel|VietVni")
                .commit();
        d = new ImeDriver();

        IndicTest.languageKey(d);
        assertEquals("Vietnamese Telex", ((MNKeyboard) d.keyboardView().getKeyboard()).getName());
    }
}
