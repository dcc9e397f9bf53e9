package com.htc.sense.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.Spinner;

import com.htc.sense.ime.ezsip.Keyboard;
import com.htc.sense.ime.ezsip.phonesip.PortPhoneSIPView;
import com.htc.sense.ime.ezsip.pinsip.PortPINSIPView;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The number (PIN) pad and the phone pad, chosen by the field's input type. */
@RunWith(RobolectricTestRunner.class)
public class NumberPadTest {
    private ImeDriver d;

    /**
     * Picks the input type on the screen's own spinner, then restarts input on the field the way
     * the platform does when a field's type changes.
     */
    static void chooseInputType(ImeDriver d, String choice) {
        Spinner spinner = (Spinner) d.activity.findViewById(R.id.inputtype1);
        // indexOf gives -1 for a choice that is not in the array. So choice must match the array's
        // text exactly.
        int pos = Arrays.asList(d.activity.getResources().getStringArray(R.array.inputtype_choices)).indexOf(choice);
        spinner.setSelection(pos);
        // The spinner's selection handler runs on the main looper. It has to run before the
        // field's new type is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A fresh EditorInfo is filled by the field itself, so the restarted input sees the type
        // just chosen.
        EditorInfo ei = new EditorInfo();
        InputConnection ic = d.field.onCreateInputConnection(ei);
        ((InputMethod) d.ime.onCreateInputMethodInterface()).restartInput(ic, ei);
        // Called after the restart, so the touches below find the new pad's keys.
        d.layout();
    }

    /** The platform destroys the keyboard service when it unbinds it: the next start begins anew. */
    @After
    public void unbind() {
        if (d != null) d.ime.onDestroy();
    }

    @Test
    public void number_field_gets_the_number_pad_and_phone_field_the_phone_pad() {
        d = new ImeDriver();
        // the screen's window has the focus, as on the phone while one types in it: the field
        // then takes the key events the pads send
        d.field.getViewRootImpl().windowFocusChanged(true);
        chooseInputType(d, "Number");
        // 0x02 is InputType.TYPE_CLASS_NUMBER.
        assertEquals(0x02, d.field.getInputType());
        assertTrue(String.valueOf(d.keyboardView()), d.keyboardView() instanceof PortPINSIPView);
        d.type("123");
        assertEquals("123", d.text());
        d.touch(Keyboard.KEYCODE_DELETE);
        assertEquals("12", d.text());

        // Empties the field so the phone pad's text starts from "".
        d.field.setText("");
        chooseInputType(d, "Phone");
        // 0x03 is InputType.TYPE_CLASS_PHONE.
        assertEquals(0x03, d.field.getInputType());
        assertTrue(String.valueOf(d.keyboardView()), d.keyboardView() instanceof PortPhoneSIPView);
        d.type("+12");
        assertEquals("+12", d.text());
        d.touch(Keyboard.KEYCODE_DELETE);
        assertEquals("+1", d.text());
    }
}
