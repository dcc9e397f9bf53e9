/*
 * A popup content layout that, after each draw of itself and its children, marks the owning
 * AccentWindow as changed and notifies that window's observers.
 */
package com.htc.sense.ime.ezsip;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;

class AccentContentView extends LinearLayout
{
    final AccentWindow accentWindow;

    AccentContentView(AccentWindow accentWindow, Context paramContext)
    {
        super(paramContext);
        this.accentWindow = accentWindow;
    }

    public void draw(Canvas paramCanvas)
    {
        super.draw(paramCanvas);
        this.accentWindow.setChanged();
        this.accentWindow.notifyObservers();
    }
}
