package com.htc.lib1.cc.widget;

/**
 * Interface definition for a callback to be invoked when the date is changed.
 */
public interface DateChangeListener {
    
    /**
     * Called when the date has changed.
     *
     * @param htcdatepicker The date picker that changed.
     * @param year the updated year
     * @param monthOfYear the updated month
     * @param dayOfMonth the updated day
     */
    void onDateChanged(HtcDatePicker htcdatepicker, int year, int monthOfYear, int dayOfMonth);
    
}
