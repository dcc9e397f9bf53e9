/*
 * A check box whose change callback is given in the library's own listener type, with this button
 * passed as the source of each change.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * A two-state button (check box) that reports its changes to a CheckedChangeListener.
 */
public class HtcCompoundButton extends CheckBox {

    public HtcCompoundButton(Context context) {
        super(context);
    }

    public HtcCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null listener clears any platform listener set before. Any other listener is wrapped in a
     * platform OnCheckedChangeListener that hands on the new state with this HtcCompoundButton as
     * the source.
     */
    public void setOnCheckedChangeListener(final CheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener == null ? null : new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(HtcCompoundButton.this, isChecked);
            }
        });
    }
}
