package com.htc.sense.ime;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceActivity;
import com.htc.sense.ime.settings.KeyboardSettings;
import com.htc.sense.ime.util.SIPUtils;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The Chinese output and fuzzy Pinyin chosen in the settings reach the Pinyin keyboard's engine. */
@RunWith(RobolectricTestRunner.class)
public class ChineseSettingsTest {
    @Test
    public void simplified_output_and_fuzzy_z_zh_let_zongguo_offer_zhongguo() {
        Context context = RuntimeEnvironment.getApplication();
        // The English pack too, since Latin is in the switch list beside Pinyin.
        ImeDriver.installEnglishLanguagePack(context);
        ImeDriver.installLanguagePack(context, "pinyin");
        // the user opens the keyboard's settings (which load the phone's first-run settings),
        // turns Pinyin on beside Latin and chooses it: the settings then show the Chinese row
        ShadowBuild.setManufacturer("HTC");
        // The manufacturer is set before the settings activity is built, so it is in place when
        // the settings start.
        KeyboardSettings main = Robolectric.buildActivity(KeyboardSettings.class).setup().get();
        // commit writes the preferences synchronously, so they are stored before the settings are
        // started again.
        SIPUtils.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.keyboard_sipswitch_settings_sips), "Latin|PinYin")
                .putString(context.getString(R.string.keyboard_sipswitch_settings_sips_def), "PinYin")
                .commit();
        // The settings are started again so that they read the new switch list and show the
        // Chinese row.
        main = (KeyboardSettings) SettingsScreensTest.start(main.getIntent());
        PreferenceActivity chinese = SettingsScreensTest.open(main, "Chinese input");
        SettingsScreensTest.click(SettingsScreensTest.open(chinese, "Chinese output"), "Simplified Chinese");
        // fuzzy Pinyin is offered with simplified output: on the Chinese screen shown again, z = zh
        chinese = SettingsScreensTest.start(chinese.getIntent());
        // This choice is what the typing below depends on.
        SettingsScreensTest.click(SettingsScreensTest.open(chinese, "Fuzzy Pinyin"), "z = zh");

        ImeDriver d = new ImeDriver();
        // "zongguo" lacks the h of zhongguo, so 中国 can appear only through z = zh.
        d.type("zongguo");
        List<String> words = d.candidates();
        assertTrue(words.toString(), words.contains("中国"));
    }
}
