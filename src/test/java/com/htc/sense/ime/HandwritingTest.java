/*
 * Drives the handwriting keyboard and its pattern-word screens through ImeDriver under
 * Robolectric. startHandwriting writes the switch-list preference, creates the driver, presses the
 * language key and lays the keyboard out, so that the writing pad it returns has a real size.
 * stroke turns one straight line into a down, ten moves and an up, advancing the main looper
 * between them so the recogniser sees timed input. The tests check the recognised candidate, the
 * composing span, deletion, and saving, listing, removing and editing pattern words. The driver
 * kept in d is shared with unbind, which destroys its service after each test.
 */
package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.sense.ime.PPIME.PPInputMethod;
import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.KeyboardView;
import com.htc.sense.ime.ezsip.handwriting.HandwriteHighPSIP;
import com.htc.sense.ime.ezsip.handwriting.PPStrokeView;
import com.htc.sense.ime.ui.AddHandwritePatternWord;
import com.htc.sense.ime.ui.HandwritePatternToWord;
import com.htc.sense.ime.ui.PatternStrokeView;
import com.htc.sense.ime.util.SIPUtils;
import com.htc.sense.ime.util.SPUtils;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Handwriting, reached through the keyboard switcher, recognised by PPInputMethod; the
 * handwriting pattern words, opened from its language key.
 */
@RunWith(RobolectricTestRunner.class)
public class HandwritingTest {
    /**
     * Set only by startHandwriting, so it stays null when a test fails before reaching it.
     */
    private ImeDriver d;

    /** The platform destroys the keyboard service when it unbinds it: the next start begins anew. */
    @After
    public void unbind() {
        // The null check covers a test that failed before startHandwriting created the driver.
        if (d != null) d.ime.onDestroy();
    }

    @Test
    public void a_stroke_across_then_one_down_gives_shi() {
        PPStrokeView pad = startHandwriting();
        // Both checks confirm that the language key reached handwriting together with its
        // recogniser, before any stroke is written.
        assertTrue(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof HandwriteHighPSIP);
        assertTrue(String.valueOf(HTCIMMData.mCurrIM), HTCIMMData.mCurrIM instanceof PPInputMethod);

        // Strokes are given as fractions of the pad's size, so they do not depend on the laid-out
        // dimensions: one line across the middle, then one down through it.
        int w = pad.getWidth(), h = pad.getHeight();
        stroke(pad, w * 0.3f, h * 0.4f, w * 0.7f, h * 0.4f);
        stroke(pad, w * 0.5f, h * 0.2f, w * 0.5f, h * 0.8f);
        // the recogniser's wait for more strokes
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        List<String> words = d.candidates();
        assertEquals(words.toString(), "十", words.get(0));
        // The best candidate is already in the field as composing text, and its span starting at 0
        // shows it is not yet committed.
        assertEquals("十", d.text());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(d.field.getText()));

        d.pick(0);
        assertEquals("十", d.text());
        // Picking the candidate commits it: the text stays the same and the composing span is
        // gone.
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(d.field.getText()));

        // the language key leaves handwriting for the next keyboard of the switch list
        d.touch(-16);
        // This only checks that handwriting was left, not which keyboard followed it.
        assertFalse(String.valueOf(HTCIMMData.mCurrSIP), HTCIMMData.mCurrSIP instanceof HandwriteHighPSIP);
    }

    @Test
    public void delete_after_da_and_san_leaves_da() {
        PPStrokeView pad = startHandwriting();
        int w = pad.getWidth(), h = pad.getHeight();
        stroke(pad, w * 0.3f, h * 0.4f, w * 0.7f, h * 0.4f);
        // The second and third strokes slant away from the vertical centre, drawing the two legs
        // under the crossbar.
        stroke(pad, w * 0.5f, h * 0.2f, w * 0.3f, h * 0.8f);
        stroke(pad, w * 0.5f, h * 0.5f, w * 0.7f, h * 0.8f);
        // Waiting here lets the first character finish, so the three lines that follow are
        // recognised as a new character and not added to it.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        for (float y : new float[] {0.3f, 0.5f, 0.7f}) stroke(pad, w * 0.3f, h * y, w * 0.7f, h * y);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("大三", d.text());

        d.touch(8);
        // One touch removes the whole last character, not just its last stroke.
        assertEquals("大", d.text());
    }

    @Test
    public void a_pattern_saved_for_A_is_listed_then_removed() {
        startHandwriting();
        // the language key's long-press list: the switch list, the settings, the pattern words
        KeyboardView kv = d.keyboardView();
        // Every key whose first code is the language key gets a long press: it is held for a
        // second, then slid to the right edge of the keyboard and lifted there, choosing the last
        // item of the popup list.
        for (Keyboard.Key key : kv.getKeyboard().getKeys()) {
            if (key.codes[0] != -16) continue;
            float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
            long t = SystemClock.uptimeMillis();
            kv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            t = SystemClock.uptimeMillis();
            kv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, kv.getWidth() - 1, y, 0));
            kv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, kv.getWidth() - 1, y, 0));
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The pattern list is started from the keyboard service, so its intent is read from the
        // application's shadow and not from an activity's.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<HandwritePatternToWord> screen = Robolectric.buildActivity(HandwritePatternToWord.class, open).setup();
        HandwritePatternToWord list = screen.get();
        ListView rows = list.findViewById(android.R.id.list);
        // The application is new for each test, so the list starts with no patterns.
        assertEquals(0, rows.getAdapter().getCount());

        // the action bar's add button opens the pattern editor
        ViewGroup bar = (ViewGroup) list.getActionBar().getCustomView();
        ((ViewGroup) bar.getChildAt(2)).getChildAt(0).performClick();
        // The editor is started by the list activity, so its intent is read from that activity's
        // shadow.
        Intent add = shadowOf(list).getNextStartedActivity();
        AddHandwritePatternWord editor = Robolectric.buildActivity(AddHandwritePatternWord.class, add).setup().get();
        drawA(editor);
        editor.findViewById(R.id.cw_btn).performClick(); // Done
        assertEquals("Pattern saved", ShadowToast.getTextOfLatestToast());
        // Cycling the list screen back to resumed is what makes it show the newly saved pattern.
        screen.pause().stop().restart().resume();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("A", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text)).getText().toString());

        // a character with no pattern drawn
        editor = Robolectric.buildActivity(AddHandwritePatternWord.class, add).setup().get();
        ((EditText) editor.findViewById(R.id.AddHandwritingPattern_et_input)).setText("B");
        // Only text is given and no strokes are drawn, so the save has to fail.
        editor.findViewById(R.id.cw_btn).performClick();
        assertEquals("Could not save the pattern", ShadowToast.getTextOfLatestToast());

        // The delete mode is a second instance of the list screen, started by the menu item at
        // index 2.
        shadowOf(list).clickMenuItem(2); // Delete: the list again, with check boxes and a footer
        HandwritePatternToWord deleting = Robolectric.buildActivity(HandwritePatternToWord.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView marked = deleting.findViewById(android.R.id.list);
        // Ticks the only row, then confirms with the same button that saves in the editor.
        marked.getAdapter().getView(0, null, marked).findViewById(R.id.checkbox1).performClick();
        deleting.findViewById(R.id.cw_btn).performClick();
        assertEquals("Pattern removed", ShadowToast.getTextOfLatestToast());
        // The first list screen, resumed again, now shows no rows.
        screen.pause().stop().restart().resume();
        assertEquals(0, rows.getAdapter().getCount());
    }

    // a saved pattern opened for editing, left and come back to, then saved: still its 3 strokes
    @Test
    public void a_pattern_edited_across_a_pause_keeps_its_strokes() {
        startHandwriting();
        // Here the list is built directly without an intent, rather than through the language key.
        ActivityController<HandwritePatternToWord> screen = Robolectric.buildActivity(HandwritePatternToWord.class).setup();
        HandwritePatternToWord list = screen.get();
        ViewGroup bar = (ViewGroup) list.getActionBar().getCustomView();
        ((ViewGroup) bar.getChildAt(2)).getChildAt(0).performClick(); // add
        AddHandwritePatternWord editor = Robolectric.buildActivity(AddHandwritePatternWord.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        drawA(editor);
        editor.findViewById(R.id.cw_btn).performClick(); // Done
        screen.pause().stop().restart().resume();

        ListView rows = list.findViewById(android.R.id.list);
        // Clicking the saved row opens the editor on pattern A.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0); // edit A
        Intent edit = shadowOf(list).getNextStartedActivity();
        ActivityController<AddHandwritePatternWord> editing = Robolectric.buildActivity(AddHandwritePatternWord.class, edit).setup();
        // The pause and resume happen before Done, so the save must still hold the strokes that
        // were loaded.
        editing.pause().resume(); // the user leaves the screen and comes back
        editing.get().findViewById(R.id.cw_btn).performClick(); // Done
        assertEquals("Pattern saved", ShadowToast.getTextOfLatestToast());

        // A new editor opened from the same intent loads what was stored; three strokes show that
        // the pause neither lost nor added any.
        editor = Robolectric.buildActivity(AddHandwritePatternWord.class, edit).setup().get();
        PatternStrokeView saved = editor.findViewById(R.id.AddHandwritingPattern_stroke_view);
        assertEquals(3, saved.getGesture().getStrokesCount());
    }

    /**
     * The keyboards the user ticked in the switcher's settings, Latin and handwriting, then the
     * language key: the next keyboard of the switch list, handwriting, with its writing panel
     * above the keys. (The preferences of this test's application: the code caches those of the
     * first one it was given.)
     */
    private PPStrokeView startHandwriting() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = SIPUtils.forceGetLatestSP(app);
        SPUtils.spPut(sp, app.getResources(), R.string.keyboard_sipswitch_settings_sips, 3);
        d = new ImeDriver();
        d.touch(-16);
        // Layout gives the writing pad its width and height, which the callers turn into stroke
        // positions.
        d.layout();
        // The pad is read from the handwriting keyboard's private field through reflection.
        return ReflectionHelpers.getField(HTCIMMData.mCurrSIP, "mStrokeView");
    }

    /** The character "A" typed in the pattern editor, and its pattern drawn: three strokes. */
    private static void drawA(AddHandwritePatternWord editor) {
        ((EditText) editor.findViewById(R.id.AddHandwritingPattern_et_input)).setText("A");
        View pattern = editor.findViewById(R.id.AddHandwritingPattern_stroke_view);
        int w = pattern.getWidth(), h = pattern.getHeight();
        // Two slanted lines from the top centre to the lower corners, then a crossbar between
        // them.
        stroke(pattern, w * 0.5f, h * 0.2f, w * 0.3f, h * 0.8f);
        stroke(pattern, w * 0.5f, h * 0.2f, w * 0.7f, h * 0.8f);
        stroke(pattern, w * 0.35f, h * 0.55f, w * 0.65f, h * 0.55f);
    }

    /** One stroke written with a finger, in ten moves. */
    static void stroke(View pad, float x0, float y0, float x1, float y1) {
        // All events share the down time t, and their event times rise by 10 ms per move, with the
        // up at t + 110.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Idling before each move runs pending work on the main thread and moves the looper's
            // clock forward, so the points arrive spaced in time.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        // Gives the view time to handle the end of the stroke before the next call.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
