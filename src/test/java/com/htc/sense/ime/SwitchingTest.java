package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.input.InputManager;
import android.os.Binder;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.htc.sense.ime.PPIME.PPInputMethod;
import com.htc.sense.ime.TPIME.TouchPalIME;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.LandQwertySIPView;
import com.htc.sense.ime.ezsip.PortQwertySIPView;
import com.htc.sense.ime.ezsip.QwertyHWKBView;
import com.htc.sense.ime.ezsip.cpsip.PYLQwertySIP;
import com.htc.sense.ime.ezsip.cpsip.PYPQwertySIP;
import com.htc.sense.ime.ezsip.handwriting.HandwriteHighPSIP;
import com.htc.sense.ime.latinim.TP.LatinTPIME;
import com.htc.sense.ime.settings.IMECheckboxPreference;
import com.htc.sense.ime.settings.KeyboardSettings;
import com.htc.sense.ime.switcher.SIPSwitcherMapInfo;
import com.htc.sense.ime.util.SIPUtils;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The language key switches keyboard, its long press lists the keyboards, the first-run
 * switcher menu; a hardware keyboard's key events type text, Ctrl+Space switches its keyboard;
 * the phone's locale changed while the keyboard runs; another maker's phone gets another keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchingTest {
    private ImeDriver d;

    /** Each test starts the phone's process afresh: no preferences kept from the one before. */
    @Before
    public void freshPreferences() {
        SIPUtils.clearSPCache();
    }

    @After
    public void unbind() {
        if (d != null) d.ime.onDestroy();
    }

    @Test
    public void language_key_cycles_through_the_switch_list() {
        // the keyboards the user ticked in the switcher's settings: Latin, handwriting and Pinyin
        switchList("Latin|Handwriting|PinYin");
        d = new ImeDriver();
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof PortQwertySIPView);
        d.touch(-16);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof HandwriteHighPSIP);
        assertTrue(String.valueOf(HTCIMMData.mCurrIM), HTCIMMData.mCurrIM instanceof PPInputMethod);
        d.touch(-16);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof PYPQwertySIP);
        assertTrue(String.valueOf(HTCIMMData.mCurrIM), HTCIMMData.mCurrIM instanceof TouchPalIME);
        d.touch(-16);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof PortQwertySIPView);
        assertTrue(String.valueOf(HTCIMMData.mCurrIM), HTCIMMData.mCurrIM instanceof LatinTPIME);
    }

    @Test
    public void long_press_on_the_language_key_lists_the_switch_list_and_switches_to_the_pick() {
        // English on the phone pad, whose language key shows while the list holds more than one
        switchList("Latin|Handwriting|PinYin");
        Context app = RuntimeEnvironment.getApplication();
        String english = SIPSwitcherMapInfo.getSIPSwitcherMapInfo(app).getCIDForIMMID(0, 0);
        IMECheckboxPreference.saveKeyboardPreference(app, english, "phone");
        d = new ImeDriver();
        // the popup over the key: the current keyboard first, then the others of the switch list;
        // the finger slides along it to Pinyin and lifts there
        assertEquals(3, d.languageList("拼音"));
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof PYPQwertySIP);
    }

    @Test
    public void symbols_and_back_in_a_field_that_takes_no_text_give_the_users_own_keyboard_on_its_next_start() {
        switchList("Latin|Handwriting|PinYin");
        d = new ImeDriver();
        d.touch(-16);
        d.touch(-16); // the user's keyboard: Pinyin
        NumberPadTest.chooseInputType(d, "Email address"); // English, for the address
        // the screen's type field set to 0: the field takes no text, and English stays on it
        EditText type = (EditText) d.activity.findViewById(R.id.field1);
        type.requestFocus();
        type.append("0");
        d.field.requestFocus();
        restartInput();
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof PortQwertySIPView);
        // the symbols and back to the letters refresh the keyboard: the field's next start gives Pinyin
        d.touch(Keyboard.KEYCODE_SMILEY_N_SYM);
        d.touch(Keyboard.KEYCODE_ABC_SIP);
        restartInput();
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof PYPQwertySIP);
    }

    @Test
    public void first_run_switcher_menu_keeps_the_ticked_keyboards_and_switches_to_one() {
        // the phone's setup is done: the keyboard's first showing asks which keyboards to keep
        Context app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), "setup_wizard_has_run", 1);
        switchList("Latin|Handwriting|PinYin");
        d = new ImeDriver();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ListView rows = (ListView) Shadows.shadowOf(menu).getView();
        rows.layout(0, 0, 320, 400);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) names.add(rows.getItemAtPosition(i) + (rows.isItemChecked(i) ? "+" : ""));
        // Pinyin comes in its two keyboard types, the QWERTY one ticked
        assertEquals("[English+, 拼音 QWERTY+, 拼音 Phone keypad, 手寫+]", names.toString());
        // the user keeps Pinyin alone: English and handwriting unticked, then done
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        menu.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof PYPQwertySIP);
        // English stays in the switch list (the switcher keeps a Latin keyboard), handwriting goes
        assertEquals("Latin|PinYin|", SIPUtils.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.keyboard_sipswitch_settings_sips), null));
    }

    @Test
    public void hardware_keyboard_keys_type_into_the_field() {
        slideOutKeyboard();
        d = new ImeDriver();
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof QwertyHWKBView);

        press(0, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_Y,
                KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_U);
        // the Latin engine composes the word being typed and offers its words
        assertEquals("hi you", d.text());
        assertEquals(3, BaseInputConnection.getComposingSpanStart(d.field.getText()));
        assertTrue(d.candidates().toString(), d.candidates().contains("your"));
        // the engine leaves delete to the field
        press(0, KeyEvent.KEYCODE_DEL);
        assertEquals("hi yo", d.text());
    }

    @Test
    public void hidden_once_on_the_hardware_keyboard_then_slid_in_the_keyboard_stays_on_the_next_input() {
        slideOutKeyboard();
        d = new ImeDriver();
        // the platform hides the keyboard while the hardware keyboard is out, then it is slid in
        d.ime.hideWindow();
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        res.updateConfiguration(config, res.getDisplayMetrics());
        d.ime.onConfigurationChanged(config);
        // the user taps the field again: input starts on it and the on-screen keyboard shows
        EditorInfo ei = new EditorInfo();
        ((InputMethod) d.ime.onCreateInputMethodInterface()).restartInput(d.field.onCreateInputConnection(ei), ei);
        d.ime.showWindow(true);
        d.type("hi");
        assertEquals("hi", d.text());
        // the field's input starts again (its type picked on the screen): the keyboard stays and types
        NumberPadTest.chooseInputType(d, "Email address");
        assertTrue("the keyboard hid itself", d.ime.isInputViewShown());
        d.touch('@');
        assertEquals("hi@", d.text());
    }

    @Test
    @Config(qualifiers = "zh-rCN-land")
    public void hardware_keyboard_types_pinyin_and_ctrl_space_switches_keyboard() {
        // the hardware keyboard's settings: Latin and Pinyin, Pinyin first
        Context app = RuntimeEnvironment.getApplication();
        ImeDriver.installLanguagePack(app, "pinyin");
        SIPUtils.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.hwkb_switch_sips), 0x11)
                .putInt(app.getString(R.string.hwkb_switch_sips_def), 0x10)
                .putLong(app.getString(R.string.hwkb_switch_langs), 1L)
                .putLong(app.getString(R.string.hwkb_switch_langs_def), 1L)
                .putInt(app.getString(R.string.hwkb_switch_cangjie), 1)
                .commit();
        slideOutKeyboard();
        attachExternalKeyboard();
        d = new ImeDriver();
        assertTrue(String.valueOf(HTCIMMData.mCurrHWKB.getEZSIP()), HTCIMMData.mCurrHWKB.getEZSIP() instanceof PYLQwertySIP);

        press(0, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_X,
                KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_E);
        assertTrue(d.candidates().toString(), d.candidates().contains("谢谢"));
        press(0, KeyEvent.KEYCODE_SPACE);
        assertEquals("谢谢", d.text());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(d.field.getText()));

        // Ctrl+Space on the plugged-in keyboard: from Chinese to English
        press(KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON, KeyEvent.KEYCODE_SPACE);
        assertTrue(String.valueOf(HTCIMMData.mCurrHWKB.getEZSIP()), HTCIMMData.mCurrHWKB.getEZSIP() instanceof LandQwertySIPView);
        assertTrue(String.valueOf(HTCIMMData.mCurrIM), HTCIMMData.mCurrIM instanceof LatinTPIME);
        assertEquals("谢谢", d.text());
    }

    @Test
    public void phone_locale_changed_while_running_is_kept_and_french_gives_the_french_keyboard() {
        d = new ImeDriver();
        Context app = RuntimeEnvironment.getApplication();
        // the phone's locale changed to German, the running keyboard handed the new configuration:
        // the keyboard keeps German as its default language, in the preference it reads back
        RuntimeEnvironment.setQualifiers("de-rDE");
        d.ime.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals("2", SIPUtils.getDefaultSharedPreferences(app).getString(app.getString(R.string.language_name), null));
        // then to French, flagged by the phone as a language change: input starts again in French
        RuntimeEnvironment.setQualifiers("fr-rFR");
        Settings.System.putInt(app.getContentResolver(), "LocaleChange", 1);
        d.ime.onConfigurationChanged(app.getResources().getConfiguration());
        EditorInfo ei = new EditorInfo();
        ((InputMethod) d.ime.onCreateInputMethodInterface()).restartInput(d.field.onCreateInputConnection(ei), ei);
        assertEquals(1, HTCIMMData.mLanguage);
        d.type("bonjo");
        assertTrue(d.candidates().toString(), d.candidates().contains("bonjour"));
    }

    @Test
    public void on_another_makers_phone_the_message_shows_and_another_keyboard_takes_over() {
        d = new ImeDriver();
        // the platform's operations for the keyboard: they record the keyboard it switches to
        List<String> switched = new ArrayList<>();
        Object ops = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IInputMethodPrivilegedOperations.class}, (proxy, m, args) -> {
                    if (m.getName().equals("setInputMethod")) switched.add((String) args[0]);
                    for (Object a : args == null ? new Object[0] : args) {
                        if (a instanceof CompletableFuture) ((CompletableFuture<Object>) a).complete(Boolean.TRUE);
                    }
                    return null;
                });
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(d.ime, "mPrivOps"), "set",
                ReflectionHelpers.ClassParameter.from(IInputMethodPrivilegedOperations.class, ops));
        // another keyboard enabled after this one, on a phone of another maker
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Arrays.asList(
                        new InputMethodInfo("com.htc.sense.ime", HTCIMEService.class.getName(), "Keyboard", null),
                        new InputMethodInfo("com.example.other", "com.example.other.Other", "Other", null)));
        ShadowBuild.setManufacturer("Other");
        d.ime.hideWindow();
        ((InputMethod) d.ime.onCreateInputMethodInterface()).showSoftInputWithToken(0, null, new Binder(), null);
        String message = app.getString(R.string.str_app_not_compatible);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals("[com.example.other/.Other]", switched.toString());
        assertFalse(d.ime.isInputViewShown());

        // the settings screen shows the message and closes on OK
        KeyboardSettings settings = Robolectric.buildActivity(KeyboardSettings.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.isFinishing());
    }

    /** The switcher's settings: the keyboards the user ticked, with the phone's first-run settings. */
    private static void switchList(String sips) {
        Context app = RuntimeEnvironment.getApplication();
        ImeDriver.installEnglishLanguagePack(app);
        ImeDriver.installLanguagePack(app, "pinyin");
        ShadowBuild.setManufacturer("HTC");
        Robolectric.buildActivity(KeyboardSettings.class).setup();
        SIPUtils.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.keyboard_sipswitch_settings_sips), sips).commit();
    }

    /** Input starts again on the field; the platform names the app on its editor info. */
    private void restartInput() {
        EditorInfo ei = new EditorInfo();
        ei.packageName = d.activity.getPackageName();
        ((InputMethod) d.ime.onCreateInputMethodInterface()).restartInput(d.field.onCreateInputConnection(ei), ei);
        d.layout();
    }

    /** A keyboard plugged into the phone, listed after the phone's own keys. */
    private static void attachExternalKeyboard() {
        InputManager im = (InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE);
        for (int id = 1; id <= 2; id++) {
            Shadows.shadowOf(im).addInputDevice(new InputDevice.Builder().setId(id).setName("keyboard " + id)
                    .setSources(InputDevice.SOURCE_KEYBOARD).setKeyboardType(id == 1
                            ? InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC : InputDevice.KEYBOARD_TYPE_ALPHABETIC).build());
        }
    }

    /** The phone's keyboard slid out: a QWERTY keyboard, not hidden. */
    private static void slideOutKeyboard() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.keyboard = Configuration.KEYBOARD_QWERTY;
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Each key down and up, as the platform delivers a hardware keyboard's events: to the input
     * method first, and those it leaves unhandled on to the focused window. The meta state holds
     * the modifier keys held down with them.
     */
    private void press(int metaState, int... keyCodes) {
        for (int code : keyCodes) {
            long t = SystemClock.uptimeMillis();
            KeyEvent down = new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0, metaState);
            if (!d.ime.onKeyDown(code, down)) d.activity.dispatchKeyEvent(down);
            KeyEvent up = new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0, metaState);
            if (!d.ime.onKeyUp(code, up)) d.activity.dispatchKeyEvent(up);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
