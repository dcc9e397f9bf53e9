package com.talvatix.BaseInputMethod.dictionaries;

import android.content.Context;

/**
 * Package that supplies extra resources, identified by a unique id and ordered by its sort index.
 */
public interface AddOn {
    /** Value indicating a missing or invalid resource id. */
    public static final int INVALID_RES_ID = 0;

    /** Returns the unique ID for this add-on. */
    abstract public String getId();

    /** Returns a context to be used to access resources in the package. */
    abstract public Context getPackageContext();

    /** Returns the name of this add-on. */
    abstract public String getName();

    /**
     * Returns the resource ID of this add-on's name, or INVALID_RES_ID if
     * there is none.
     */
    abstract public int getNameResId();

    /** Returns the description of this add-on. */
    abstract public String getDescription();

    /** Returns the sort index of this add-on. */
    abstract public int getSortIndex();

}
