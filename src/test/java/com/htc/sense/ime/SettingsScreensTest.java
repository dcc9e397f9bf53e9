package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.htc.sense.ime.settings.KeyboardSettings;
import com.htc.sense.ime.settings.KeyboardSettingsAdvancedSettings;
import com.htc.sense.ime.tools.IMETest;
import com.htc.sense.ime.util.AudioService;
import com.htc.sense.ime.util.ConfigData;
import com.htc.sense.ime.util.SIPUtils;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/** The keyboard's settings screen, started as the phone starts an input method's settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @Test
    public void main_screen_shows_and_writes_settings_and_opens_advanced() {
        // The screen is built with the manufacturer set to HTC; the rows asserted below are those
        // it shows then.
        ShadowBuild.setManufacturer("HTC");
        KeyboardSettings s = Robolectric.buildActivity(KeyboardSettings.class).setup().get();
        // The titles are compared as one string, so both order and count matter.
        assertEquals(
                "[Sound feedback, Vibrate on keypress, Arrow keys, Trace keyboard, Personal dictionary, Theme, Advanced]",
                titles(s.getListView().getAdapter()).toString());

        // the user ticks "Vibrate on keypress" off; the keyboard reads it under its own key
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(s);
        String vibration = s.getString(R.string.vibration_on_off_name);
        // Read before the click with a default of true, so the check holds from either starting
        // value.
        boolean before = sp.getBoolean(vibration, true);
        click(s, "Vibrate on keypress");
        // Only asserts that the value flipped, whatever it was.
        assertNotEquals(before, sp.getBoolean(vibration, true));

        // "Advanced" opens its screen, which builds its own preferences
        click(s, "Advanced");
        // The Advanced row starts an activity rather than a nested screen.
        Intent next = Shadows.shadowOf(s).getNextStartedActivity();
        assertEquals(KeyboardSettingsAdvancedSettings.class.getName(), next.getComponent().getClassName());
        KeyboardSettingsAdvancedSettings a =
                Robolectric.buildActivity(KeyboardSettingsAdvancedSettings.class, next).setup().get();
        List<String> advanced = titles(a.getListView().getAdapter());
        // Only two of the advanced rows are checked.
        assertTrue(advanced.toString(), advanced.contains("Calibration tool") && advanced.contains("Next word prediction"));
    }

    /**
     * The theme, hardware keyboard and factory mode screens, each opened the way its caller opens
     * it; each row changes the setting the keyboard reads. (The Chinese screens: ChineseSettingsTest;
     * the keyboards list: KeyboardTypeTest.)
     */
    @Test
    public void each_screen_opens_from_its_caller_and_its_rows_change_the_keyboard_settings() {
        ShadowBuild.setManufacturer("HTC");
        Context context = RuntimeEnvironment.getApplication();
        KeyboardSettings main = Robolectric.buildActivity(KeyboardSettings.class).setup().get();
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(context);
        // The Theme screen has a single row.
        assertEquals("[Keyboard's own colours]", titles(open(main, "Theme").getListView().getAdapter()).toString());

        // the hardware keyboard's switcher opens its settings (SIPSwitcherHWKB.launchSettings)
        PreferenceActivity hwkb = start(new Intent().setClassName("com.htc.sense.ime",
                        "com.htc.sense.ime.settings.KeyboardSettingsHWKBSettings")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("fromMenu", true));
        assertEquals("[Default input language, Keyboards to switch between, Word prediction, Chinese keyboard]",
                titles(hwkb.getListView().getAdapter()).toString());
        click(hwkb, "Keyboards to switch between");
        // The controller is kept so the screen can be paused.
        ActivityController<PreferenceActivity> switched = started(Shadows.shadowOf(hwkb).getNextStartedActivity());
        // Pinyin added to the hardware keyboard's switch list (its bit 4), which its switcher reads
        click(switched.get(), "Pinyin");
        // The switch list is read only after the screen pauses.
        switched.pause();
        // Bit 4 is 16 in the mask.
        assertTrue((sp.getInt(context.getString(R.string.KEY_SIP_SWITCH_CIRCLE_HWKB), 0) & (1 << 4)) != 0);

        // the test tool's "Factory mode" item opens the feature flags; the keyboard reads them
        IMETest tool = Robolectric.buildActivity(IMETest.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Menu.FIRST + 2 is the tool's third menu item.
        Shadows.shadowOf(tool).clickMenuItem(Menu.FIRST + 2);
        PreferenceActivity factory = start(Shadows.shadowOf(tool).getNextStartedActivity());
        // The factory screen shows 14 rows.
        assertEquals(14, factory.getListView().getAdapter().getCount());
        click(factory, context.getString(R.string.feature_tablet));
        // Reloads the feature flags into HTCIMMData before the tablet flag is read.
        new ConfigData().loadFeaturesConfig(context);
        assertTrue(HTCIMMData.sFeature_Tablet);
    }

    /**
     * Key sounds and vibration chosen on the screen hold when the keyboard starts again; the key
     * sounds open as the phone's SoundPool opens them.
     */
    @Test
    public void sound_and_vibration_chosen_on_the_screen_hold_after_the_keyboard_restarts() throws Exception {
        ShadowBuild.setManufacturer("HTC");
        Context context = RuntimeEnvironment.getApplication();
        for (int id : new int[] {R.raw.key_touch_tone_press, R.raw.key_press_spacebar, R.raw.key_press_delete, R.raw.key_press_return}) {
            try (AssetFileDescriptor fd = context.getResources().openRawResourceFd(id)) {
                // Each sound is longer than 44 bytes, the size of a bare WAV header, so it holds
                // audio.
                assertTrue(fd.getLength() > 44);
            }
        }
        // One vibrator shadow serves across both restarts, so its count is checked at each step.
        ShadowVibrator vibrator = Shadows.shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        ImeDriver d = restartedAfterScreen(null, "Loud"); // vibration off
        assertTrue(keySoundPlayed(d));
        // 0 ms means the keypress did not vibrate.
        assertEquals(0, vibrator.getMilliseconds());

        d = restartedAfterScreen(d, "Off"); // vibration on again
        assertFalse(keySoundPlayed(d));
        assertTrue(vibrator.getMilliseconds() > 0);
        // Only the last driver is destroyed here. restartedAfterScreen destroyed the earlier one.
        d.ime.onDestroy();
    }

    /** The screen's sound level chosen and its vibration row touched, then the keyboard started anew, typing "a". */
    private static ImeDriver restartedAfterScreen(ImeDriver running, String sound) {
        ActivityController<KeyboardSettings> screen = Robolectric.buildActivity(KeyboardSettings.class).setup();
        click(screen.get(), "Sound feedback");
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            // Clicks the entry whose text matches. A level not in the list clicks nothing.
            if (sound.equals(String.valueOf(entries.getItemAtPosition(i)))) entries.performItemClick(null, i, i);
        }
        click(screen.get(), "Vibrate on keypress");
        // The screen is taken through to destroy before the keyboard restarts.
        screen.pause().stop().destroy();
        // The running service is destroyed, so the new driver starts again and reads the settings
        // afresh.
        if (running != null) running.ime.onDestroy();
        ImeDriver d = new ImeDriver();
        d.type("a");
        return d;
    }

    private static boolean keySoundPlayed(ImeDriver d) {
        AudioService audio = d.ime.getAudioService();
        // A null audio service means no key sound was played.
        return audio != null && Shadows.shadowOf((SoundPool) ReflectionHelpers.getField(audio, "mSoundPool"))
                .wasResourcePlayed(R.raw.key_touch_tone_press);
    }

    /**
     * Every adapter item must be a Preference, or the cast throws.
     */
    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(String.valueOf(((Preference) adapter.getItem(i)).getTitle()));
        }
        return titles;
    }

    /** A touch on the row with this title, as the list hands it to the screen. */
    static void click(PreferenceActivity s, String title) {
        PreferenceScreen screen = s.getPreferenceScreen();
        ListAdapter adapter = s.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(String.valueOf(((Preference) adapter.getItem(i)).getTitle()))) {
                // The position is passed as the row id too.
                screen.onItemClick(s.getListView(), null, i, i);
                return;
            }
        }
        // Fails plainly for a title that is not in the list.
        throw new IllegalArgumentException("no row " + title);
    }

    /** The screen that a touch on the row with this title starts. */
    static PreferenceActivity open(PreferenceActivity s, String title) {
        click(s, title);
        Intent next = Shadows.shadowOf(s).getNextStartedActivity();
        // Fails plainly when the row opens a dialog or nothing.
        if (next == null) throw new IllegalStateException("row " + title + " starts nothing");
        return start(next);
    }

    static PreferenceActivity start(Intent intent) {
        return started(intent).get();
    }

    /** A settings screen started with this intent, as the phone starts it. */
    @SuppressWarnings("unchecked")
    static ActivityController<PreferenceActivity> started(Intent intent) {
        try {
            // An unchecked cast: a class that is not a PreferenceActivity only fails when it is
            // used.
            Class<PreferenceActivity> c = (Class<PreferenceActivity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup();
        } catch (ClassNotFoundException e) {
            // An unknown class name becomes IllegalArgumentException, with the intent's text as
            // the message.
            throw new IllegalArgumentException(intent.toString());
        }
    }
}
