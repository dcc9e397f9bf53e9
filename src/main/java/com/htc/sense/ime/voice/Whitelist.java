/*
 * Holds a list of condition Bundles and reports whether a field's Bundle satisfies at least one of
 * them. A condition is satisfied when every key it holds has an equal string value in the field's
 * Bundle; addApp adds conditions that test only "packageName".
 */
package com.htc.sense.ime.voice;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Whitelist {

    private List<Bundle>mConditions;
    
    public Whitelist() {
        mConditions = new ArrayList<Bundle>();
    }

    /**
     * Keeps the given list itself, so addApp appends to the caller's list.
     */
    public Whitelist(List<Bundle>conditions) {
        mConditions = conditions;
    }
    
    public void addApp(String packageName) {
        Bundle condition = new Bundle();
        condition.putString("packageName", packageName);
        mConditions.add(condition);
    }
    
    /**
     * Returns at the first satisfied condition; an empty list gives false, and an empty condition
     * Bundle matches any field.
     */
    public boolean matches(FieldContext fieldContext) {
        for (Bundle condition : mConditions) {
            if (matches(condition, fieldContext.getBundle()))
                return true;
        }
        return false;
    }
    
    /**
     * Checks if all values stored in conditionValuePairs exist in the conditions bundle and match.
     */
    private boolean matches(Bundle conditionValuePairs, Bundle conditions) {
        // A key missing from the field's Bundle reads as null, which does not equal a non-null
        // condition value.
        for (String key : conditionValuePairs.keySet()) {
            String condition1 = conditionValuePairs.getString(key);
            String condition2 = conditions.getString(key);
            if ( !(condition1.equals(condition2)) )
                return false;
        }
        return true;
    }

}
