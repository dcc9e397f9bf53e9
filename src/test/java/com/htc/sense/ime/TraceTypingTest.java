package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.ezsip.trace.TraceConfig;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Trace (swipe) typing on the portrait QWERTY keyboard, with the trace setting on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TraceTypingTest {
    @Test
    public void swipes_type_words_draw_the_trace_and_a_short_swipe_types_its_letter() {
        // Must run before the driver is built, so the keyboard starts with trace on.
        ImeDriver.traceKeyboardOn();
        ImeDriver d = new ImeDriver();
        d.swipe("work");
        assertEquals("work", d.text());
        // the stroke is drawn over the keys in the trace colour, here midway from o back to r
        KeyboardView kv = d.keyboardView();
        // NATIVE graphics mode makes draw produce real pixels; the pixel check relies on it.
        Bitmap bmp = Bitmap.createBitmap(kv.getWidth(), kv.getHeight(), Bitmap.Config.ARGB_8888);
        kv.draw(new Canvas(bmp));
        Keyboard.Key o = key(kv, 'o'), r = key(kv, 'r');
        int colour = ReflectionHelpers.getField(TraceConfig.getInstance(), "mStrokeColor");
        assertEquals(Integer.toHexString(colour), Integer.toHexString(
                bmp.getPixel((o.x + o.width / 2 + r.x + r.width / 2) / 2, o.y + o.height / 2)));
        d.layout(); // the candidate bar shows the words a moment later
        assertEquals("work", d.candidates().get(0));

        d.swipe("the");
        assertEquals("work the", d.text());
        // A swipe over a single key types just that letter, and the bar offers only it.
        d.swipe("q");
        assertEquals("work the q", d.text());
        d.layout();
        assertEquals(Collections.singletonList("q"), d.candidates());
    }

    private static Keyboard.Key key(KeyboardView kv, char c) {
        for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
            if (k.codes[0] == c) return k;
        }
        throw new IllegalArgumentException("no key " + c);
    }
}
