package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.KeyboardView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The Latin keyboards' keys: the accents a long press offers, the key beside space by field. */
@RunWith(RobolectricTestRunner.class)
public class LatinKeysTest {
    private ImeDriver d;

    @After
    public void unbind() {
        if (d != null) d.ime.onDestroy();
    }

    @Test
    public void long_press_on_e_offers_its_accents_and_the_one_picked_is_typed() {
        d = new ImeDriver();
        KeyboardView kv = d.keyboardView();
        MotionEvent down = holdOnE(kv);
        Object accents = ReflectionHelpers.getField(kv, "mAccentWindow");
        List<String> offered = new ArrayList<>();
        int count = ReflectionHelpers.callInstanceMethod(accents, "getLettersCount");
        for (int i = 0; i < count; i++) {
            offered.add(ReflectionHelpers.callInstanceMethod(accents, "getLetterByIdx",
                    ReflectionHelpers.ClassParameter.from(int.class, i)));
        }
        assertEquals("[é, è, ê, ë]", offered.subList(0, 4).toString());
        // the finger lifts on the first accent, which the window highlights
        kv.onTouchEvent(MotionEvent.obtain(down.getDownTime(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, down.getX(), down.getY(), 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("é", d.text());
    }

    @Test
    @Config(qualifiers = "ar")
    public void right_to_left_long_press_picks_the_accent_under_the_finger() {
        d = new ImeDriver(); // the phone in Arabic, typing on the English keyboard
        assertEquals("English", d.ime.getSIPSwitcher().getCurSIPDisplay());
        KeyboardView kv = d.keyboardView();
        MotionEvent down = holdOnE(kv);
        // the finger slides onto the middle of the first accent's cell, in right-to-left the rightmost
        Object accents = ReflectionHelpers.getField(kv, "mAccentWindow");
        List<?> cells = ReflectionHelpers.getField(accents, "mAccentLetterList");
        View cell = ReflectionHelpers.callInstanceMethod(cells.get(0), "getView");
        int[] at = new int[2], kvAt = new int[2];
        cell.getLocationOnScreen(at);
        kv.getLocationOnScreen(kvAt);
        float x = at[0] - kvAt[0] + cell.getWidth() / 2f, y = down.getY();
        long t = down.getDownTime();
        kv.onTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        kv.onTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("é", d.text());
    }

    @Test
    public void email_field_shows_at_beside_space() {
        d = new ImeDriver();
        NumberPadTest.chooseInputType(d, "Email address");
        d.touch('@');
        assertEquals("@", d.text());
    }

    @Test
    public void shift_touched_before_the_symbols_still_capitalizes_after_coming_back() {
        d = new ImeDriver();
        d.type("a");
        d.touch(Keyboard.KEYCODE_SHIFT);
        // to the symbols (the ?123 key) and back (their ABC key): the shift the user set is kept
        d.touch(Keyboard.KEYCODE_SMILEY_N_SYM);
        SymbolKeyboardTest.press(d, Keyboard.KEYCODE_ABC_SIP, 50);
        d.type("b");
        assertEquals("aB", d.text());
    }

    /** The finger held on the middle of e until its accents show and take moves; returns the press. */
    private static MotionEvent holdOnE(KeyboardView kv) {
        Keyboard.Key e = kv.getKeyboard().getKey('e');
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, e.x + e.width / 2f, e.y + e.height / 2f, 0);
        kv.onTouchEvent(down);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        return down;
    }
}
