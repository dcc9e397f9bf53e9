package com.htc.sense.ime.stubs;

import com.daltedex.smartinput.engine5.DictionaryItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for libdaltedex_pte_oem, the phone's native prediction engine, used only under
 * Robolectric: the native methods of engine5's DictionaryItem. A candidate's display evidence is
 * the part of its spelling that the typed keys cover, one piece per syllable, as
 * ShadowEngine5Result filled it in.
 */
@Implements(DictionaryItem.class)
public class ShadowEngine5DictionaryItem {

    @RealObject
    private DictionaryItem mReal;

    private CharSequence[] mEvidence = new CharSequence[0];

    void setEvidence(CharSequence[] evidence) {
        mEvidence = evidence;
    }

    @Implementation
    protected CharSequence[] getDisplayEvidence() {
        return mEvidence.clone();
    }

    @Implementation
    protected void close() {
        ReflectionHelpers.setField(mReal, "mNativeData", 0);
    }
}
