/*
 * Robolectric tests that start the diagnostic activities and check what each leaves behind: files
 * under the keyboard's test directory or the app's files, a system setting, and when dialogs
 * close. Every screen is built through Robolectric's activity controller, and the main looper is
 * idled by hand, so posted and delayed work runs only when a test advances the clock. testList()
 * launches the test-list screen, whose options menu items, picked by their Menu.FIRST offsets,
 * start the dump and curve-config actions; the engine test needs the keyboard driver attached to
 * the tool's result box before its start button is pressed.
 */
package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.htc.sense.ime.provider.HTCIMEProviderLatin;
import com.htc.sense.ime.tools.*;
import com.htc.sense.ime.util.FileUtil;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The diagnostic activities under tools/, started as the manifest declares them. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Test
    @SuppressWarnings("unchecked")
    public void every_diagnostic_activity_starts() {
        Class<?>[] tools = {Calibration.class, EngineTest.class, FileProcessor.class, First_Auto_Comp_Word_Test.class,
                Font_Display_Activity.class, ShowTellHTCLog.class, Touch_Input_Scoring_Index.class, providerTester.class};
        // setup() runs the activity through create, start and resume, so a non-null decor view
        // shows that each tool reached its window without throwing; the unchecked cast is what the
        // suppression on the method is for.
        for (Class<?> c : tools)
            assertNotNull(c.getSimpleName(), Robolectric.buildActivity((Class<Activity>) c).setup().get().getWindow().getDecorView());
        // the scoring screen opens the chart of one score; the test list starts from the launcher
        Intent chart = new Intent().putExtra("item_key", 1).putExtra("text", "Accuracy");
        assertNotNull(Robolectric.buildActivity(Touch_Input_Scoring_Statistic_Activity.class, chart).setup().get());
        assertNotNull(testList().getListAdapter());
    }

    @Test
    public void engine_test_lists_the_words_the_latin_dictionary_lacks() throws Exception {
        // the phone's part: the latin provider, and the platform permission the keyboard's broadcasts need
        Robolectric.buildContentProvider(HTCIMEProviderLatin.class).create("htc_ime_latin");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.htc.permission.APP_PLATFORM");
        ImeDriver d = new ImeDriver();
        // Three words go in, and the assertion below expects only the unknown one back, so the two
        // dictionary words must be filtered out.
        Files.write(Paths.get(FileUtil.getStorageIMETestDirCreate(), "EngineDataInput.txt"), List.of("hello", "zorglub", "world"));
        EngineTest screen = Robolectric.buildActivity(EngineTest.class).setup().get();
        // the keyboard comes up on the screen's result box, the tool's own field type
        EditText box = (EditText) screen.findViewById(R.id.txt_result);
        EditorInfo ei = new EditorInfo();
        ((InputMethod) d.ime.onCreateInputMethodInterface()).restartInput(box.onCreateInputConnection(ei), ei);
        // Lays out the keyboard after the restart, so it has a size before the run starts typing
        // through it.
        d.layout();
        screen.findViewById(R.id.btn_start_vendor_dictionary).performClick();
        // One second of looper time lets the work the button posted finish before the output file
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The output file is compared line by line as a whole, so any extra line, even an empty
        // one, fails the test.
        assertEquals(List.of("zorglub"), Files.readAllLines(Paths.get(FileUtil.getStorageIMETestDir(), "EngineDataOutput.txt")));
    }

    @Test
    public void scoring_screen_sets_the_log_timing_that_the_log_screen_shows() {
        Touch_Input_Scoring_Index index = Robolectric.buildActivity(Touch_Input_Scoring_Index.class).setup().get();
        ((EditText) index.findViewById(R.id.config_log_timing_text)).setText("5");
        index.findViewById(R.id.config_log_timing_submit_reset).performClick();
        // The default 0 makes a setting that was never written fail the check instead of throwing.
        assertEquals(5, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), "scoring_timing", 0));
        ShowTellHTCLog log = Robolectric.buildActivity(ShowTellHTCLog.class).setup().get();
        String shown = ((EditText) ((ViewGroup) log.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.startsWith("Scoring Timming = 5\n"));
    }

    @Test
    public void curve_config_for_thai_landscape_is_written_from_the_thai_keyboard() throws Exception {
        IMETest list = testList();
        Shadows.shadowOf(list).clickMenuItem(Menu.FIRST + 110); // Gen TP curve config
        // Both sets must carry the same first key, so a tool that wrote only one of them fails on
        // the other file.
        for (String set : new String[] {"BuildInROM_CurveConfig", "GooglePlay_CurveConfig"}) {
            String[] lines = new String(Files.readAllBytes(new File(list.getFileStreamPath(set), "thai_l_config").toPath())).split("\n");
            // line 1 is the label list, line 3 the block header; the first key line follows
            assertEquals(set, "\u0e20", lines[3].split("\t")[0]);
        }
    }

    @Test
    public void dumping_ime_data_again_within_a_second_keeps_the_new_dialog_up_its_full_second() {
        IMETest list = testList();
        for (int run = 0; run < 2; run++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the second starts half a second after the first ends
            Shadows.shadowOf(list).clickMenuItem(Menu.FIRST + 109); // Dump IME data
            ShadowLooper.idleMainLooper();
            // the dump's thread ends by making the dialog cancelable, a second before it closes
            long end = System.currentTimeMillis() + 60000;
            // Bounded by a minute of wall-clock time, so a dump that never turns cancelable falls
            // through to the checks below instead of looping forever.
            while (!Shadows.shadowOf(ShadowDialog.getLatestDialog()).isCancelable() && System.currentTimeMillis() < end)
                ShadowLooper.idleMainLooper();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the second dialog turned cancelable at time T, the first run's close came at most
        // 500 ms before it, by T + 500; at T + 600 that close has passed, and the second dialog
        // must still show.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // past the time the first run's dialog closed
        assertTrue("the second dump's dialog closed by the first's", dialog.isShowing());
        // Now at T + 1100, past the full second after T, the second dialog must be gone.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dictionary_run_dialog_closes_on_its_finish_after_leaving_and_returning() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions("com.htc.permission.APP_PLATFORM");
        ActivityController<EngineTest> screen = Robolectric.buildActivity(EngineTest.class).setup();
        screen.get().findViewById(R.id.btn_start_vendor_dictionary).performClick();
        // Kept before the lifecycle round trip, so the check below is on the dialog the click
        // opened, not on one shown again on resume.
        Dialog wait = ShadowDialog.getLatestDialog();
        screen.pause().stop().restart().start().resume(); // away and back before the run ends
        // the keyboard's finish broadcast
        app.sendBroadcast(new Intent("FINISH_VENDOR_QC_DICTIONARY"));
        // Runs the receiver the broadcast reached, which must dismiss the dialog even after the
        // screen was stopped and restarted.
        ShadowLooper.idleMainLooper();
        assertFalse(wait.isShowing());
    }

    /** The test list, started from the launcher. */
    private static IMETest testList() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(IMETest.class, launch).setup().get();
    }
}
