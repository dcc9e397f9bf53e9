package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import com.htc.sense.ime.ezsip.trace.TraceConfig;
import com.htc.sense.ime.settings.GridPreference;
import com.htc.sense.ime.settings.KeyboardSettingsAdvancedSettings;
import com.htc.sense.ime.settings.KeyboardSettingsTraceKeyboard;
import com.htc.sense.ime.util.SIPUtils;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The trace keyboard's settings screen, whose rows set what the trace reads. */
@RunWith(RobolectricTestRunner.class)
public class TraceSettingsTest {
    @Test
    public void settings_screen_rows_change_what_the_trace_reads() {
        KeyboardSettingsTraceKeyboard s =
                Robolectric.buildActivity(KeyboardSettingsTraceKeyboard.class).setup().get();
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(s);
        TraceConfig config = TraceConfig.getInstance();
        // Reads the preferences into the shared config. It is called again further down so the
        // changed rows are picked up.
        config.load(s.getResources(), sp);
        // The values from before the change are kept, to compare with after.
        int colour = ReflectionHelpers.getField(config, "mStrokeColor");
        float width = ReflectionHelpers.getField(config, "mStrokeWidth");

        // the colour row opens its swatches; the user touches "Green"
        GridPreference colourRow = ReflectionHelpers.getField(s, "mStrokeColorPref");
        PreferenceScreen screen = s.getPreferenceScreen();
        ListAdapter rows = s.getListView().getAdapter();
        // Opens the colour row's dialog the way a user touch does, at the row's position in the
        // list.
        screen.onItemClick(s.getListView(), null, indexOf(rows, colourRow), 0);
        ShadowLooper.idleMainLooper();
        ViewGroup grid = colourRow.getDialog().findViewById(R.id.grid_view);
        // The grid's children follow the order of the entry values, so the index of "Green" there
        // is its swatch.
        grid.getChildAt(Arrays.asList(colourRow.getEntryValues()).indexOf("Green")).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Green", colourRow.getSummary());

        // the width and speed rows submit their seek bars
        s.onProgressSubmitted(ReflectionHelpers.getField(s, "mStrokeWidthPref"), 2);
        // Speed step 5 is expected to give a commit wait of 5 interval units.
        s.onProgressSubmitted(ReflectionHelpers.getField(s, "mAutoCommitSpeedPref"), 5);

        config.load(s.getResources(), sp);
        // Only checks that the colour changed; the colour value itself is not compared.
        assertNotEquals(colour, (int) ReflectionHelpers.getField(config, "mStrokeColor"));
        assertEquals(width * 2 / 5, (float) ReflectionHelpers.getField(config, "mStrokeWidth"), 0.01f);
        assertEquals(5 * TraceConfig.INTERVAL_UNIT, (int) ReflectionHelpers.getField(config, "mAutoCommitWaitTime"));
    }

    /** After "Dark Gray" (the 9th swatch) on the pop-up colour grid, touching a trace colour (8 swatches) stores it, no crash. */
    @Test
    public void touching_a_trace_colour_after_the_last_pop_up_colour_stores_it() {
        // Runs first, so the trace grid is used after the pop-up grid's ninth and last swatch
        // (index 8) was picked, while the trace grid has only 8 swatches.
        pickLastPopUpColour();

        KeyboardSettingsTraceKeyboard s =
                Robolectric.buildActivity(KeyboardSettingsTraceKeyboard.class).setup().get();
        GridPreference colourRow = ReflectionHelpers.getField(s, "mStrokeColorPref");
        open(s, colourRow).getChildAt(Arrays.asList(colourRow.getEntryValues()).indexOf("Green")).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Green", colourRow.getSummary());
        // The row stores the entry value itself under its key.
        assertEquals("Green", SIPUtils.getDefaultSharedPreferences(s).getString(colourRow.getKey(), null));
    }

    /** After "Dark Gray" on the pop-up colour grid, the trace colour grid closed with back reopens, no crash. */
    @Test
    public void trace_colour_grid_reopens_after_the_last_pop_up_colour() {
        pickLastPopUpColour();

        KeyboardSettingsTraceKeyboard s =
                Robolectric.buildActivity(KeyboardSettingsTraceKeyboard.class).setup().get();
        GridPreference colourRow = ReflectionHelpers.getField(s, "mStrokeColorPref");
        open(s, colourRow);
        // Back closes the dialog without a pick; the reopen below must still show a working grid.
        colourRow.getDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        ViewGroup grid = open(s, colourRow);
        grid.getChildAt(Arrays.asList(colourRow.getEntryValues()).indexOf("Green")).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Green", SIPUtils.getDefaultSharedPreferences(s).getString(colourRow.getKey(), null));
    }

    /** "Dark Gray", the 9th and last swatch of the pop-up colour grid, picked on the Advanced screen. */
    private static void pickLastPopUpColour() {
        KeyboardSettingsAdvancedSettings a =
                Robolectric.buildActivity(KeyboardSettingsAdvancedSettings.class).setup().get();
        GridPreference popupRow = ReflectionHelpers.getField(a, "mStrokeColorPref");
        // Child 8 is the ninth swatch; the assert below checks that it is "Dark Gray".
        open(a, popupRow).getChildAt(8).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Dark Gray", popupRow.getSummary());
    }

    /** Touches the row of a colour grid on its screen; returns the grid of swatches of its dialog. */
    private static ViewGroup open(PreferenceActivity screen, GridPreference row) {
        screen.getPreferenceScreen().onItemClick(
                screen.getListView(), null, indexOf(screen.getListView().getAdapter(), row), 0);
        ShadowLooper.idleMainLooper();
        return row.getDialog().findViewById(R.id.grid_view);
    }

    private static int indexOf(ListAdapter rows, Object row) {
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are compared by identity, since the adapter's items are the preference objects
            // themselves.
            if (rows.getItem(i) == row) return i;
        }
        // A row missing from the screen fails here, rather than clicking a wrong position.
        throw new IllegalArgumentException("no row " + row);
    }
}
