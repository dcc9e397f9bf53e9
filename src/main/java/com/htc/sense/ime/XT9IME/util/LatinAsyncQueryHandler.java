/*
 * Receives the result of the user-dictionary query that XT9UDBHandler starts. A non-null cursor
 * starts an AsyncAddWordTask with the handler's current word list, context and preferences. A null
 * cursor only clears sQueryIsRunning, so a later XT9UDBHandler construction can start the query
 * again.
 */
package com.htc.sense.ime.XT9IME.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.htc.sense.ime.util.IMELog;

class LatinAsyncQueryHandler extends AsyncQueryHandler {

    final XT9UDBHandler mHandler;

    public LatinAsyncQueryHandler(XT9UDBHandler handler, ContentResolver cr) {
        super(cr);
        mHandler = handler;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        if (cursor == null) {
            IMELog.w(XT9UDBHandler.TAG, "cursor is null!");
            XT9UDBHandler.sQueryIsRunning = false;
        } else {
            String wordsStringToGetWriteIntoLatin = mHandler.getWordAll();
            new AsyncAddWordTask(mHandler, token, cursor, wordsStringToGetWriteIntoLatin, mHandler.mAPPContext,
                    mHandler.mSharePref).start();
        }

    }
}
