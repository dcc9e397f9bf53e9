package com.htc.sense.ime;

import android.util.Log;
import android.view.inputmethod.InputConnection;

import com.htc.sense.ime.util.IMELog;

/**
 * Process-wide singleton; while caching is on, up to 128 characters on each side of the cursor are
 * fetched once and served from memory.
 */
class HTCIMEService$InputConnectionWrapper {
    private static final int CHARACTERS_N = 128;
    private static HTCIMEService$InputConnectionWrapper sICInstance = null;
    private CharSequence mBeforeCursor = null;
    private CharSequence mAfterCursor = null;
    private boolean mCacheState = false;

    private HTCIMEService$InputConnectionWrapper() {
    }

    static HTCIMEService$InputConnectionWrapper getInstance() {
        if (sICInstance == null) {
            sICInstance = new HTCIMEService$InputConnectionWrapper();
        }
        return sICInstance;
    }

    /**
     * Starting a cache drops any earlier text so the next read is fresh.
     */
    final void startCache() {
        mCacheState = true;
        mBeforeCursor = null;
        mAfterCursor = null;
    }

    final void stopCache() {
        mCacheState = false;
        mBeforeCursor = null;
        mAfterCursor = null;
    }
    final void clearCache() {
        if (IMELog.isLoggable(Log.VERBOSE)) {
            IMELog.d(false, "HTCIMEService", "Clear IC cache!");
        }
        mBeforeCursor = null;
        mAfterCursor = null;
    }

    final CharSequence getTextBeforeCursor(int n, int flags) {
        CharSequence beforeCursorRet = null;
        // Any failure, including a null connection, is caught below and yields null.
        final InputConnection ic = HTCIMEService.peekInstance().getCurrentInputConnection();
        try {
            if (mCacheState) {
                if (mBeforeCursor == null) {
                    // The cached fetch ignores the caller's flags and always asks for styled text.
                    mBeforeCursor = ic.getTextBeforeCursor(CHARACTERS_N, InputConnection.GET_TEXT_WITH_STYLES);
                    if (IMELog.isLoggable(Log.VERBOSE)) {
                        IMELog.d(true, "HTCIMEService", "[getTextBeforeCursor] ic.getTextBeforeCursor(128, 1)", ", beforeCursor=" + mBeforeCursor.toString(), null);
                    }
                }
                if (IMELog.isLoggable(Log.VERBOSE)) {
                    IMELog.d(false, "HTCIMEService", "[getTextBeforeCursor] Hit cache!!!");
                }
                // Returns the last n characters: with 128 cached and n = 5, the slice is 123 to
                // 128. When n is at least the length, the whole cache is returned.
                if (n < mBeforeCursor.length()) {
                    final int ln = mBeforeCursor.length();
                    beforeCursorRet = mBeforeCursor.subSequence(ln - n, ln);
                } else {
                    beforeCursorRet = mBeforeCursor;
                }
            } else {
                beforeCursorRet = ic.getTextBeforeCursor(n, flags);
            }
        } catch (Exception e) {
            Log.w("HTCIMEService", "[getTextBeforeCursor] ic = " + ic + " error = " + e);
            beforeCursorRet = null;
        }
        return beforeCursorRet;
    }

    final CharSequence getTextAfterCursor(int n, int flags) {
        CharSequence afterCursorRet = null;
        final InputConnection ic = HTCIMEService.peekInstance().getCurrentInputConnection();
        try {
            if (mCacheState) {
                if (mAfterCursor == null) {
                    mAfterCursor = ic.getTextAfterCursor(CHARACTERS_N, InputConnection.GET_TEXT_WITH_STYLES);
                    if (IMELog.isLoggable(Log.VERBOSE)) {
                        IMELog.d(true, "HTCIMEService", "[getTextAfterCursor] ic.getTextAfterCursor(128, 1)", ", afterCursor=" + mAfterCursor.toString(), null);
                    }
                }
                if (IMELog.isLoggable(Log.VERBOSE)) {
                    IMELog.d(false, "HTCIMEService", "[getTextAfterCursor] Hit cache!!!");
                }
                if (n < mAfterCursor.length()) {
                    // Returns the first n characters right after the cursor.
                    afterCursorRet = mAfterCursor.subSequence(0, n);
                } else {
                    afterCursorRet = mAfterCursor;
                }
            } else {
                afterCursorRet = ic.getTextAfterCursor(n, flags);
            }
        } catch (Exception e) {
            Log.w("HTCIMEService", "[getTextAfterCusror] ic = " + ic + " error = " + e);
            afterCursorRet = null;
        }
        return afterCursorRet;
    }
}
