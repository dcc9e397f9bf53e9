/*
 * Checks that a check box built on the program's generic preference classes stores its state in
 * the app's default shared preferences. It also checks that a new box with the same key, added
 * after the first is removed, starts out checked because of the stored value.
 */
package com.htc.sense.ime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NonAndroidSDKTest {
    /** A settings screen built the way the program's screens are: a GenericPreferenceActivity. */
    public static class Screen extends NonAndroidSDK.GenericPreferenceActivity {
    }

    /**
     * Builds a box that is not yet attached, with false as the value to use while nothing is
     * stored under its key.
     */
    private static NonAndroidSDK.GenericCheckBoxPreference box(Screen screen, String key) {
        NonAndroidSDK.GenericCheckBoxPreference box = new NonAndroidSDK.GenericCheckBoxPreference(screen);
        box.setKey(key);
        box.setDefaultValue(false);
        return box;
    }

    @Test
    public void checked_box_persists_in_default_preferences_and_a_new_box_reads_it_back() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // The activity needs a root preference screen before any preference can be added to it.
        screen.setPreferenceScreen(screen.getPreferenceManager().createPreferenceScreen(screen));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        NonAndroidSDK.GenericCheckBoxPreference first = box(screen, "pref_test_box");
        screen.addGenericPreference(first);
        assertFalse(first.isChecked());
        first.setChecked(true);
        assertTrue(sp.getBoolean("pref_test_box", false));

        // Returns true here because a preference with that key was found and removed.
        assertTrue(screen.removePreferenceByKey("pref_test_box"));
        NonAndroidSDK.GenericCheckBoxPreference second = box(screen, "pref_test_box");
        screen.addGenericPreference(second);
        // The second box's default is also false, so its checked state can only come from the
        // stored true.
        assertTrue(second.isChecked());
    }
}
