package com.htc.lib1.cc.widget;

/**
 * Interface definition for a callback to be invoked when the checked state of a compound button 
 * changed.
 */
public interface CheckedChangeListener {
    
    /**
     * Called when the checked state of a compound button has changed.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked The new checked state of buttonView.
     */
    void onCheckedChanged(HtcCompoundButton buttonView, boolean isChecked);
}
