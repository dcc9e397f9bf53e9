package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.htc.sense.ime.ui.AddWordDialog;
import com.htc.sense.ime.ui.UDBEditor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A word the list lacks, added from the candidate bar, in the personal dictionary editor. */
@RunWith(RobolectricTestRunner.class)
public class UserWordsTest {
    private ImeDriver d;

    /** The platform destroys the keyboard service when it unbinds it: the next start begins anew. */
    @After
    public void unbind() {
        // d is null when a test failed before creating it.
        if (d != null) d.ime.onDestroy();
    }

    @Test
    public void added_word_is_offered_then_edited_and_deleted_in_the_editor() {
        d = new ImeDriver();
        d.type("zorglub");
        d.pick(0); // commits the typed non-word; the bar offers to add it
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a second tap, not a double tap
        d.pick(0);
        assertEquals("zorglub added to dictionary", ShadowToast.getTextOfLatestToast());
        // The leading space ends "zorglub"; "zorg" is a prefix of the added word.
        d.type(" zorg");
        assertTrue(d.candidates().toString(), d.candidates().contains("zorglub"));

        UDBEditor editor = Robolectric.buildActivity(UDBEditor.class).setup().get();
        ListView list = editor.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("zorglub"), words(list));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // edit it
        // The editor starts the dialog for a result; the test builds the dialog and, below, hands
        // its result back to the editor itself.
        Intent edit = shadowOf(editor).getNextStartedActivityForResult().intent;
        AddWordDialog dialog = Robolectric.buildActivity(AddWordDialog.class, edit).setup().get();
        // The form's children as this test uses them: 1 is the word field, 3 the shortcut field, 4
        // the button bar whose child 1 is OK.
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("zorgblub");
        ((ViewGroup) form.getChildAt(4)).getChildAt(1).performClick(); // OK
        shadowOf(editor).receiveResult(edit, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals(Arrays.asList("zorgblub"), words(list));
        // The word being typed becomes "zorgb", a prefix of the edited word but not of the old
        // one.
        d.type("b");
        assertTrue(d.candidates().toString(), d.candidates().contains("zorgblub"));

        shadowOf(editor).clickMenuItem(2); // Delete: the list again, with check boxes and a footer
        Intent delete = shadowOf(editor).getNextStartedActivity();
        // The editor started again with the delete intent shows the deleting list.
        UDBEditor deleting = Robolectric.buildActivity(UDBEditor.class, delete).setup().get();
        ListView rows = deleting.findViewById(android.R.id.list);
        View row = rows.getAdapter().getView(0, null, rows);
        CompoundButton box = row.findViewById(R.id.wordList_deleteCheckBox);
        TextView footer = deleting.findViewById(R.id.cw_btn);
        rows.performItemClick(row, 0, 0); // touching the row ticks its box, a second touch unticks it
        assertTrue(box.isChecked());
        // The footer counts the ticked rows.
        assertEquals("Delete (1)", footer.getText().toString());
        rows.performItemClick(row, 0, 0);
        assertFalse(box.isChecked());
        assertEquals("Delete (0)", footer.getText().toString());
        // Ticking the box directly also counts; the footer then deletes the ticked word.
        box.performClick();
        footer.performClick();
        assertTrue(words(rows).isEmpty());
        // "zorgbl" still prefixes the deleted word, so the bar no longer offering it shows it is
        // gone.
        d.type("l");
        assertFalse(d.candidates().toString(), d.candidates().contains("zorgblub"));
    }

    // the add-word tip shows again for a second word: no crash, and that word is added too
    @Test
    public void two_words_added_in_a_row_both_show_the_tip() {
        d = new ImeDriver();
        d.type("zorglub");
        d.pick(0); // commits the typed non-word; the bar offers to add it, with its tip
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        d.pick(0);
        assertEquals("zorglub added to dictionary", ShadowToast.getTextOfLatestToast());
        // The leading space ends the first word, so "blorfix" is typed as a word of its own.
        d.type(" blorfix");
        d.pick(0); // the tip again, for the second word
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        d.pick(0);
        assertEquals("blorfix added to dictionary", ShadowToast.getTextOfLatestToast());
        d.type(" blorf");
        assertTrue(d.candidates().toString(), d.candidates().contains("blorfix"));
    }

    // a shortcut typed in the editor's add dialog is kept: the word's row shows "(zb)"
    @Test
    public void word_added_in_the_editor_with_a_shortcut_shows_it() {
        d = new ImeDriver();
        UDBEditor editor = Robolectric.buildActivity(UDBEditor.class).setup().get();
        ListView list = editor.findViewById(android.R.id.list);
        // The first entry has an empty shortcut, so both a plain row and a shortcut row are made.
        for (String[] entry : new String[][] {{"zorglub", ""}, {"zorgblub", "zb"}}) {
            shadowOf(editor).clickMenuItem(1); // Add
            Intent add = shadowOf(editor).getNextStartedActivityForResult().intent;
            AddWordDialog dialog = Robolectric.buildActivity(AddWordDialog.class, add).setup().get();
            ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(1)).setText(entry[0]);
            ((EditText) form.getChildAt(3)).setText(entry[1]); // the shortcut
            ((ViewGroup) form.getChildAt(4)).getChildAt(1).performClick(); // OK
            shadowOf(editor).receiveResult(add, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        }
        // The list shows the words in sorted order: "zorgb" comes before "zorgl".
        assertEquals(Arrays.asList("zorgblub", "zorglub"), words(list));
        // A row built for a word with no shortcut, passed back as the recycled view; the shortcut
        // view must be shown again, not left as the plain row had it.
        View plain = list.getAdapter().getView(1, null, list); // zorglub's row, with no shortcut
        TextView shortcut = list.getAdapter().getView(0, plain, list).findViewById(android.R.id.text2);
        assertEquals("(zb)", shortcut.getText().toString()); // the list reuses that row for zorgblub
        assertEquals(View.VISIBLE, shortcut.getVisibility());
    }

    /** The words the editor's list shows. */
    private static List<String> words(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh view per row with no recycling, so each text comes from its own row.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return out;
    }
}
