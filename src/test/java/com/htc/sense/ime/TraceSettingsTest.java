package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import com.htc.sense.ime.ezsip.trace.TraceConfig;
import com.htc.sense.ime.settings.GridPreference;
import com.htc.sense.ime.settings.KeyboardSettingsTraceKeyboard;
import com.htc.sense.ime.util.SIPUtils;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Job 7: the trace keyboard's settings screen, whose rows set what the trace reads. */
@RunWith(RobolectricTestRunner.class)
public class TraceSettingsTest {
    @Test
    public void settings_screen_rows_change_what_the_trace_reads() {
        KeyboardSettingsTraceKeyboard s =
                Robolectric.buildActivity(KeyboardSettingsTraceKeyboard.class).setup().get();
        SharedPreferences sp = SIPUtils.getDefaultSharedPreferences(s);
        TraceConfig config = TraceConfig.getInstance();
        config.load(s.getResources(), sp);
        int colour = ReflectionHelpers.getField(config, "mStrokeColor");
        float width = ReflectionHelpers.getField(config, "mStrokeWidth");

        // the colour row opens its swatches; the user touches "Green"
        GridPreference colourRow = ReflectionHelpers.getField(s, "mStrokeColorPref");
        PreferenceScreen screen = s.getPreferenceScreen();
        ListAdapter rows = s.getListView().getAdapter();
        screen.onItemClick(s.getListView(), null, indexOf(rows, colourRow), 0);
        ShadowLooper.idleMainLooper();
        ViewGroup grid = colourRow.getDialog().findViewById(R.id.grid_view);
        grid.getChildAt(Arrays.asList(colourRow.getEntryValues()).indexOf("Green")).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Green", colourRow.getSummary());

        // the width and speed rows submit their seek bars
        s.onProgressSubmitted(ReflectionHelpers.getField(s, "mStrokeWidthPref"), 2);
        s.onProgressSubmitted(ReflectionHelpers.getField(s, "mAutoCommitSpeedPref"), 5);

        config.load(s.getResources(), sp);
        assertNotEquals(colour, (int) ReflectionHelpers.getField(config, "mStrokeColor"));
        assertEquals(width * 2 / 5, (float) ReflectionHelpers.getField(config, "mStrokeWidth"), 0.01f);
        assertEquals(5 * TraceConfig.INTERVAL_UNIT, (int) ReflectionHelpers.getField(config, "mAutoCommitWaitTime"));
    }

    private static int indexOf(ListAdapter rows, Object row) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == row) return i;
        }
        throw new IllegalArgumentException("no row " + row);
    }
}
