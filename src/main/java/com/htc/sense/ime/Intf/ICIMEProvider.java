/*
 * Contract for engine queries that return Android MatrixCursor rows, plus writes and merges of UDB
 * content keyed by input-method id.
 */
package com.htc.sense.ime.Intf;

import android.database.MatrixCursor;

public interface ICIMEProvider {
    MatrixCursor queryChineseNextPredition(String[] relatedKeyCodes, int letterCount);

    MatrixCursor queryChineseSpelling(String[] spellText, int toneKeyCode);

    MatrixCursor queryEngineVersion();

    MatrixCursor queryUDBTimestamp(int imID);

    void writeUDBString(int imID, String udbContentString);

    void mergeUDBFile(int imID);

}
