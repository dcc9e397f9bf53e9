package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import com.htc.sense.ime.settings.KeyboardSettings;
import com.htc.sense.ime.settings.KeyboardSettingsAdvancedSettings;
import com.htc.sense.ime.util.SIPUtils;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

/** Job 14: the keyboard's settings screen, started as the phone starts an input method's settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @Test
    public void main_screen_shows_and_writes_settings_and_opens_advanced() {
        ShadowBuild.setManufacturer("HTC");
        KeyboardSettings s = Robolectric.buildActivity(KeyboardSettings.class).setup().get();
        assertEquals(
                "[Sound feedback, Vibrate on keypress, Arrow keys, Trace keyboard, Personal dictionary, Advanced]",
                titles(s.getListView().getAdapter()).toString());

        // the user ticks "Vibrate on keypress" off; the keyboard reads it under its own key
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(s);
        String vibration = s.getString(R.string.vibration_on_off_name);
        boolean before = sp.getBoolean(vibration, true);
        click(s, "Vibrate on keypress");
        assertNotEquals(before, sp.getBoolean(vibration, true));

        // "Advanced" opens its screen, which builds its own preferences
        click(s, "Advanced");
        Intent next = Shadows.shadowOf(s).getNextStartedActivity();
        assertEquals(KeyboardSettingsAdvancedSettings.class.getName(), next.getComponent().getClassName());
        KeyboardSettingsAdvancedSettings a =
                Robolectric.buildActivity(KeyboardSettingsAdvancedSettings.class, next).setup().get();
        List<String> advanced = titles(a.getListView().getAdapter());
        assertTrue(advanced.toString(), advanced.contains("Calibration tool") && advanced.contains("Next word prediction"));
    }

    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(String.valueOf(((Preference) adapter.getItem(i)).getTitle()));
        }
        return titles;
    }

    /** A touch on the row with this title, as the list hands it to the screen. */
    private static void click(KeyboardSettings s, String title) {
        PreferenceScreen screen = s.getPreferenceScreen();
        ListAdapter adapter = s.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(String.valueOf(((Preference) adapter.getItem(i)).getTitle()))) {
                screen.onItemClick(s.getListView(), null, i, i);
                return;
            }
        }
        throw new IllegalArgumentException("no row " + title);
    }
}
