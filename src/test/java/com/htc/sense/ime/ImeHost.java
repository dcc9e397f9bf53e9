package com.htc.sense.ime;

import android.content.Context;

import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo.LanguageMapInfo;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: mvn -q test -Dtest=ImeHost -Dkeys="hello world". Types the keys on the
 * keyboard the service shows, then prints the field's text and the candidates, and writes a PNG
 * of the input view. -Dland=true starts it with the phone turned (a landscape configuration).
 * -Dlangs="Russian" (CIDs of lang_map_info, e.g. "France,English") ticks those languages in the
 * keyboard's language list and gives the phone the first one's locale.
 * With -Dswipes="work the" the trace setting is on, each word is one swipe over its letters' keys
 * after the keys, and a PNG of the keyboard with the last trace is written too. -Ddropdown=true then
 * touches the candidate bar's drop-down button and prints the full list it opens, which the PNG shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImeHost {
    @Test
    public void run() throws Exception {
        // Set before the driver exists, so the service starts with the landscape configuration.
        if (Boolean.getBoolean("land")) RuntimeEnvironment.setQualifiers("+land");
        String langs = System.getProperty("langs", "");
        if (!langs.isEmpty()) {
            // the languages ticked in the keyboard's language list, and the phone's locale that of
            // the first (on a locale change the keyboard makes that language the current one)
            Context app = RuntimeEnvironment.getApplication();
            long ticked = 0;
            String locale = null;
            // CIDs are split on commas only and matched exactly, so "France, English" looks for "
            // English".
            for (String cid : langs.split(",")) {
                for (LanguageMapInfo info : SIPSwitcherMapInfo.getSIPSwitcherMapInfo(app).getLanguageMapInfo(0)) {
                    if (info.getCID().equals(cid)) {
                        // One bit per IMMID: IMMID 3 sets the value 8. A long holds IDs 0 to 63.
                        ticked |= 1L << info.getIMMID();
                        // Only the first matched CID supplies the locale.
                        locale = locale == null ? info.getLocale() : locale;
                    }
                }
            }
            SPUtils.spPut(SIPUtils.getDefaultSharedPreferences(app), app.getResources(),
                    R.string.keyboard_sipswitch_settings_eime_langs, ticked);
            // At least one CID must match, or locale is still null here. A locale "fr:FR" becomes
            // the qualifier "+fr-rFR".
            RuntimeEnvironment.setQualifiers("+" + locale.replace(":", "-r"));
        }
        String swipes = System.getProperty("swipes", "").trim();
        // The trace setting is written before the driver starts the keyboard.
        if (!swipes.isEmpty()) ImeDriver.traceKeyboardOn();
        ImeDriver d = new ImeDriver();
        d.type(System.getProperty("keys", ""));
        if (!swipes.isEmpty()) {
            // The swipes come after the typed keys, one swipe per whitespace-separated word.
            for (String letters : swipes.split("\\s+")) d.swipe(letters);
            System.out.println("trace png: " + d.keyboardPng("ime-trace.png").getAbsolutePath());
            d.layout();
        }
        if (Boolean.getBoolean("dropdown")) {
            d.touchBarButton();
            System.out.println("full list: " + d.listWords());
        }
        System.out.println("field: " + d.text());
        System.out.println("candidates: " + d.candidates());
        System.out.println("png: " + d.png("ime-input-view.png").getAbsolutePath());
    }
}
