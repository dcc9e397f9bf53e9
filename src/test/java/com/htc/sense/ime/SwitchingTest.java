package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.htc.sense.ime.PPIME.PPInputMethod;
import com.htc.sense.ime.ezsip.PortQwertySIPView;
import com.htc.sense.ime.ezsip.QwertyHWKBView;
import com.htc.sense.ime.ezsip.handwriting.HandwriteHighPSIP;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 10: the language key switches keyboard; a hardware keyboard's key events type text. */
@RunWith(RobolectricTestRunner.class)
public class SwitchingTest {
    private ImeDriver d;

    @After
    public void unbind() {
        if (d != null) d.ime.onDestroy();
    }

    @Test
    public void language_key_switches_to_the_next_keyboard_of_the_switch_list() {
        // the keyboards the user ticked in the switcher's settings: Latin and handwriting
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(app);
        SPUtils.spPut(sp, app.getResources(), R.string.keyboard_sipswitch_settings_sips, 3);
        d = new ImeDriver();
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof PortQwertySIPView);
        d.touch(-16);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof HandwriteHighPSIP);
        assertTrue(String.valueOf(HTCIMMData.mCurrIM), HTCIMMData.mCurrIM instanceof PPInputMethod);
    }

    @Test
    public void hardware_keyboard_keys_type_into_the_field() {
        // the phone's keyboard slid out: a QWERTY keyboard, not hidden
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.keyboard = Configuration.KEYBOARD_QWERTY;
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        res.updateConfiguration(config, res.getDisplayMetrics());
        d = new ImeDriver();
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof QwertyHWKBView);

        press(KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_Y,
                KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_U);
        // the Latin engine composes the word being typed and offers its words
        assertEquals("hi you", d.text());
        assertEquals(3, BaseInputConnection.getComposingSpanStart(d.field.getText()));
        assertTrue(d.candidates().toString(), d.candidates().contains("your"));
        // the engine leaves delete to the field
        press(KeyEvent.KEYCODE_DEL);
        assertEquals("hi yo", d.text());
    }

    /**
     * Each key down and up, as the platform delivers a hardware keyboard's events: to the input
     * method first, and those it leaves unhandled on to the focused window.
     */
    private void press(int... keyCodes) {
        for (int code : keyCodes) {
            long t = SystemClock.uptimeMillis();
            KeyEvent down = new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0);
            if (!d.ime.onKeyDown(code, down)) d.activity.dispatchKeyEvent(down);
            KeyEvent up = new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0);
            if (!d.ime.onKeyUp(code, up)) d.activity.dispatchKeyEvent(up);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
