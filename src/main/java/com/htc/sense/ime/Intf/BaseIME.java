/*
 * Each subclass gets its own HTCIMData, and clearWclRef only nulls the full candidate array
 * reference.
 */
package com.htc.sense.ime.Intf;

public abstract class BaseIME {
    public HTCIMData mIMData;

    public BaseIME() {
        this.mIMData = new HTCIMData();
    }

    public void clearWclRef()
    {
        this.mIMData.refFullWclCand = null;
    }
}
