package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.htc.sense.ime.ezsip.cpsip.PYPQwertySIP;
import com.htc.sense.ime.settings.KeyboardSettings;
import com.htc.sense.ime.util.SIPUtils;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** Job 5: Pinyin on the portrait QWERTY Pinyin keyboard, chosen in the keyboard switcher's settings. */
@RunWith(RobolectricTestRunner.class)
public class PinyinTest {
    @Test
    public void pinyin_keys_offer_words_and_picking_commits_one() {
        Context context = RuntimeEnvironment.getApplication();
        // the phone carries its English and Pinyin language packs
        ImeDriver.installEnglishLanguagePack(context);
        installPinyinLanguagePack(context);
        // the user opens the keyboard's settings (which load the phone's first-run settings),
        // turns Pinyin on in the keyboard switcher beside Latin, and chooses it
        ShadowBuild.setManufacturer("HTC");
        Robolectric.buildActivity(KeyboardSettings.class).setup();
        SIPUtils.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.keyboard_sipswitch_settings_sips), "Latin|PinYin")
                .putString(context.getString(R.string.keyboard_sipswitch_settings_sips_def), "PinYin")
                .commit();
        ImeDriver d = new ImeDriver();
        assertTrue(String.valueOf(d.keyboardView()), d.keyboardView() instanceof PYPQwertySIP);

        d.type("nihao");
        List<String> words = d.candidates();
        assertTrue(words.toString(), words.contains("你好"));
        d.pick(words.indexOf("你好"));
        assertEquals("你好", d.text());
    }

    /** The phone's Pinyin language pack (stubs/langpack/pinyin, packed by aapt into target/). */
    static void installPinyinLanguagePack(Context context) {
        String pkg = "com.htc.sense.ime.langpack.pinyin";
        String apk = new File("target/langpack-pinyin.apk").getAbsolutePath();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = apk;
        pi.applicationInfo.publicSourceDir = apk;
        Shadows.shadowOf(context.getPackageManager()).installPackage(pi);
        AssetManager assets = ReflectionHelpers.callConstructor(AssetManager.class);
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, apk));
        Resources res = context.getResources();
        ShadowPackageManager.resources.put(pkg,
                new Resources(assets, res.getDisplayMetrics(), res.getConfiguration()));
    }
}
