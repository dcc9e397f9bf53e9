/*
 * Applies an input type, given in hex, to a test text field so the IME's behaviour for that type
 * can be checked. The spinner or the first field supplies the hex text, and setInputType parses it
 * and sets it on the result field; focusing the result field re-applies it. Pressing an editor
 * action in the result field while the first field reads "0x081" passes the result field's text to
 * IMETest.verifyPW.
 */
package com.htc.sense.ime.tools;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.htc.sense.ime.R;

import java.util.Locale;

public class InputTypeTest extends Activity implements View.OnFocusChangeListener {
    EditText mInputTypeField = null;
    EditText mResultField = null;
    private TextView mInstruction = null;
    private TextView mErrorLabel = null;
    private static final String PREFIX = "0x";

    /**
     * Hex strings from a resource array, indexed by spinner position. They are assumed to line up
     * with the choices array shown in the spinner.
     */
    String[] mInputTypeValue = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.input_type_main);

        Resources res = getResources();
        mInputTypeValue = res.getStringArray(R.array.inputtype_values);

        mInputTypeField = (EditText)findViewById(R.id.field1);
        mInputTypeField.setOnFocusChangeListener(this);

        mResultField = (EditText)findViewById(R.id.field2);
        mResultField.setOnFocusChangeListener(this);
        mResultField.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Check if typed passwd in password field
                if (mInputTypeField.getText().toString().equals("0x081")) {
                    // The action returns false, so the editor's default handling of the action
                    // still runs after this check.
                    IMETest.verifyPW(mResultField.getText().toString());
                }
                return false;
            }
        });

        mInstruction = (TextView)findViewById(R.id.instruction_text);
        mInstruction.setText(res.getString(R.string.instruction));

        mErrorLabel = (TextView)findViewById(R.id.error_label);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.inputtype_choices, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) findViewById(R.id.inputtype1);
        spinner.setPrompt(res.getString(R.string.input_type_choice_title));
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                final StringBuilder sb = new StringBuilder(PREFIX);
                // A position outside the values array leaves only "0x". setInputType then fails to
                // parse an empty string and shows the error label.
                if (pos >= 0 && pos < mInputTypeValue.length) {
                    sb.append(mInputTypeValue[pos]);
                }
                final String label = sb.toString();
                final int len = label.length();
                mInputTypeField.setText(label);
                mInputTypeField.setSelection(len);
                setInputType();
            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Call and back close the screen, while menu and search are consumed so they have no effect
     * here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the type field clears any earlier entry down to "0x", with the cursor placed
        // after it.
        if (v == mInputTypeField && hasFocus) {
            mInputTypeField.setText(PREFIX);
            mInputTypeField.setSelection(PREFIX.length());
        } else if (v == mResultField && hasFocus) {
            setInputType();
        }
    }

    /**
     * Strips a leading "0x" regardless of case, then parses the rest as hex. "0X21" becomes 33 and
     * is applied to the result field. Parse failures, including an empty remainder, leave the
     * previous input type in place and show the text in the error label.
     */
    final void setInputType() {
        mErrorLabel.setText("");
        if (mInputTypeField != null && mInputTypeField.getText() != null) {
            String str = null;
            try {
                str = mInputTypeField.getText().toString();
                final String lowerCaseStr = str.toLowerCase(Locale.US);
                String hexStr = str;
                if (lowerCaseStr.indexOf(PREFIX) == 0) {
                    hexStr = str.substring(PREFIX.length());
                }
                final int inputType = Integer.parseInt(hexStr, 16);
                mResultField.setInputType(inputType);
            } catch (Exception e) {
                mErrorLabel.setText("Invalid inputType: " + str);
            }
        }
    }
}
