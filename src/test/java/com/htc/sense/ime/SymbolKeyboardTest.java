package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.ezsip.PortQwertySIPView;
import com.htc.sense.ime.ezsip.symsip.EmojiPortSIPView;
import com.htc.sense.ime.ezsip.symsip.PortQweSymSIPView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The symbol and emoji keyboards, reached from the portrait QWERTY keyboard and left again. */
@RunWith(RobolectricTestRunner.class)
public class SymbolKeyboardTest {
    @Test
    public void symbols_on_two_pages_and_an_emoji_then_back_to_abc() {
        ImeDriver d = new ImeDriver();
        d.type("a");
        // the ?123 key is the smiley/symbol key: a tap opens the symbols
        d.touch(Keyboard.KEYCODE_SMILEY_N_SYM);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof PortQweSymSIPView);
        d.type("1");
        d.touch(Keyboard.KEYCODE_PAGE);
        d.touch('1'); // the same key types its second code on page 2
        // press, not touch: the symbol keyboard switches away on the key's down, and the up must
        // still go to this view.
        press(d, Keyboard.KEYCODE_ABC_SIP, 50);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof PortQwertySIPView);
        d.type("b");
        // The '1' key types "1" on page 1 and "!" on page 2.
        assertEquals("a1!b", d.text());

        // a long press opens the emoji keyboard and its panel
        press(d, Keyboard.KEYCODE_SMILEY_N_SYM, 1000);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof EmojiPortSIPView);
        assertTrue(d.ime.mHTCIMMView.isEmojiPopupShown());
        touchFirstEmoji(d);
        // The emoji is one code point, written as two UTF-16 units.
        assertEquals("a1!b\uD83D\uDE00", d.text());
        press(d, Keyboard.KEYCODE_ABC_SIP, 50);
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof PortQwertySIPView);
        d.type("c");
        assertEquals("a1!b\uD83D\uDE00c", d.text());
    }

    /**
     * A finger held on a key for the given time; the whole touch goes to the keyboard that it went
     * down on, as on the phone (the symbol keyboard switches away on the key's down).
     */
    static void press(ImeDriver d, int code, long millis) {
        d.layout();
        KeyboardView kv = d.keyboardView();
        for (Keyboard.Key key : kv.getKeyboard().getKeys()) {
            // Keys with no codes are skipped; the first key whose first code matches is used.
            if (key.codes != null && key.codes.length > 0 && key.codes[0] == code) {
                // The middle of the key, e.g. a key at x 0 with width 40 gives x 20.
                float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
                long t = SystemClock.uptimeMillis();
                kv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // The looper runs through the hold time, so anything set to fire while the finger
                // is down fires.
                ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
                kv.onTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x, y, 0));
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return;
            }
        }
        // Raised when the keyboard shown has no such key.
        throw new IllegalArgumentException("no key with code " + code);
    }

    /** Touches the first emoji on the emoji panel's page that shows. */
    static void touchFirstEmoji(ImeDriver d) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Object window = ReflectionHelpers.getField(d.ime.mHTCIMMView, "mEmojiWindow");
        ViewPager pager = ReflectionHelpers.getField(window, "mViewPager");
        GridView grid = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager keeps neighbouring pages too; the one showing is the one whose left edge
            // is at the pager's scroll.
            if (page.getLeft() == pager.getScrollX()) grid = (GridView) ((ViewGroup) page).getChildAt(0);
        }
        // Exactly one page is expected to match; with none, grid stays null.
        TextView emoji = (TextView) grid.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // (1, 1) is inside the view, near its top-left corner.
        emoji.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        emoji.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
