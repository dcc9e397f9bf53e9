package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import com.htc.sense.ime.PPIME.PPInputMethod;
import com.htc.sense.ime.ezsip.handwriting.HandwriteHighPSIP;
import com.htc.sense.ime.ezsip.handwriting.PPStrokeView;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Job 6: handwriting, reached through the keyboard switcher, recognised by PPInputMethod. */
@RunWith(RobolectricTestRunner.class)
public class HandwritingTest {
    private ImeDriver d;

    /** The platform destroys the keyboard service when it unbinds it: the next start begins anew. */
    @After
    public void unbind() {
        if (d != null) d.ime.onDestroy();
    }

    @Test
    public void a_stroke_across_then_one_down_gives_shi() {
        // the keyboards the user ticked in the switcher's settings: Latin and handwriting
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(app);
        SPUtils.spPut(sp, app.getResources(), R.string.keyboard_sipswitch_settings_sips, 3);
        d = new ImeDriver();
        // the language key: the next keyboard of the switch list, handwriting, with its writing
        // panel above the keys
        d.touch(-16);
        d.layout();
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof HandwriteHighPSIP);
        assertTrue(String.valueOf(HTCIMMData.mCurrIM), HTCIMMData.mCurrIM instanceof PPInputMethod);

        PPStrokeView pad = ReflectionHelpers.getField(HTCIMMData.mCurrSIP, "mStrokeView");
        int w = pad.getWidth(), h = pad.getHeight();
        stroke(pad, w * 0.3f, h * 0.4f, w * 0.7f, h * 0.4f);
        stroke(pad, w * 0.5f, h * 0.2f, w * 0.5f, h * 0.8f);
        // the recogniser's wait for more strokes
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        List<String> words = d.candidates();
        assertEquals(words.toString(), "十", words.get(0));
        assertEquals("十", d.text());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(d.field.getText()));

        d.pick(0);
        assertEquals("十", d.text());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(d.field.getText()));
    }

    /** One stroke written with a finger, in ten moves. */
    static void stroke(View pad, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
