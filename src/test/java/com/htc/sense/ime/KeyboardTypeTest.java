/*
 * Opens the keyboards and languages list the way the keyboard menu does, picks English and chooses
 * the last of the four keyboard types its dialog offers. Only after that choice does it build the
 * driver, whose constructor creates the service and shows its first keyboard, and then it checks
 * that this keyboard is the 12-key pad.
 */
package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import com.htc.sense.ime.ezsip.Port12KeySIPView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/** A language's keyboard type, chosen in the keyboards and languages list. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTypeTest {
    @Test
    public void choosing_the_phone_keypad_for_english_makes_the_next_keyboard_the_12_key_pad() {
        Context context = RuntimeEnvironment.getApplication();
        ImeDriver.installEnglishLanguagePack(context);
        ShadowBuild.setManufacturer("HTC");
        // the keyboard menu's settings button (SwitcherMenu) opens the list
        PreferenceActivity list = SettingsScreensTest.start(new Intent()
                .setClassName("com.htc.sense.ime", "com.htc.sense.ime.settings.KeyboardSettingsODSwitchList")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("fromMenu", true));
        SettingsScreensTest.click(list, "English");
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // Item 3 is the fourth and last type. If the count were not four, that index would point
        // at a different type.
        assertEquals(4, types.getListView().getCount());
        Shadows.shadowOf(types).clickOnItem(3);

        ImeDriver d = new ImeDriver();
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof Port12KeySIPView);
    }
}
