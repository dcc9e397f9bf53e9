/*
 * Stand-in for the phone maker's com.htc.widget.HtcSpecificInputField: the framework's input
 * field that shows an editor (an extract edit text), a character counter and up to two buttons,
 * here a plain LinearLayout holding those platform views.
 */
package com.htc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HtcExtractEditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HtcSpecificInputField extends LinearLayout
{
    /** Mode flag: the editor is supplied by the host instead of the field. */
    protected static final int EDITOR_CUSTOMIZED = 0x1000;

    /** Set by a host (the keyboard) that keeps the field's text apart from the input method. */
    protected boolean mIsUnSyncWithIME = false;

    private int mMode = 0;
    private HtcExtractEditText mMainEditor;
    private TextView mCounter;
    private final Button[] mButtons = new Button[2];

    public HtcSpecificInputField(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        mMainEditor = new HtcExtractEditText(context);
        initialMode(0);
        installEditor();
        installButtonContainer();
    }

    private void initialMode(int mode)
    {
        mMode = mode;
    }

    private void installEditor()
    {
        if (mMainEditor != null && (mMode & EDITOR_CUSTOMIZED) == 0)
            addView(mMainEditor, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mCounter = new TextView(getContext());
        addView(mCounter, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void installButtonContainer()
    {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < mButtons.length; i++) {
            mButtons[i] = new Button(getContext());
            container.addView(mButtons[i]);
        }
        addView(container, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private Button button(int index)
    {
        return (index >= 0 && index < mButtons.length) ? mButtons[index] : null;
    }

    public void setCounterText(String text)
    {
        mCounter.setText(text);
    }

    public void setCounterColor(int color)
    {
        mCounter.setTextColor(color);
    }

    public void setCounterShown(boolean shown)
    {
        mCounter.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setButtonEnable(int index, boolean enable)
    {
        Button b = button(index);
        if (b != null)
            b.setEnabled(enable);
    }

    public void setButtonVisibility(int index, int visibility)
    {
        Button b = button(index);
        if (b != null)
            b.setVisibility(visibility);
    }

    public void setButtonIconDrawable(int index, Drawable icon)
    {
        Button b = button(index);
        if (b != null)
            b.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    /** A lit text button is shown in its activated state. */
    public void setTextButtonLightOn(int index, boolean lightOn)
    {
        Button b = button(index);
        if (b != null)
            b.setActivated(lightOn);
    }

    public void setButtonText(int index, String text)
    {
        Button b = button(index);
        if (b != null)
            b.setText(text);
    }

    public void setButtonContentDescription(int index, String description)
    {
        Button b = button(index);
        if (b != null)
            b.setContentDescription(description);
    }

    /** With the press colour off the button shows its background as it is, pressed or not. */
    public void setButtonPressColorEnable(int index, boolean enable)
    {
        Button b = button(index);
        if (b != null && !enable)
            b.setBackgroundTintList(null);
    }
}
