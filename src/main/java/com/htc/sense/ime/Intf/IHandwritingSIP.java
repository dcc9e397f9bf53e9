/*
 * Handwriting panel hooks: attach a PPStrokeView, reset it, and set the panel's width and height.
 */
package com.htc.sense.ime.Intf;

import com.htc.sense.ime.ezsip.handwriting.PPStrokeView;

public interface IHandwritingSIP {
    void resetStrokeView();

    void setPanelResolution(int width, int height);

    void setStrokeView(PPStrokeView strokeView);
}
