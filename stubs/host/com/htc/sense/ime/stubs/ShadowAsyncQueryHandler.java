package com.htc.sense.ime.stubs;

import android.content.AsyncQueryHandler;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the phone's platform, used only under Robolectric: on the phone, AsyncQueryHandler
 * calls onQueryComplete on its own looper's thread, whichever thread started the query
 * (HtcUserDictionaryManager starts its Google sync query from a worker thread, and the result
 * comes back on the main thread). Robolectric's shadow calls it on the thread that started the
 * query; this hands a query started on another thread to the handler's thread.
 */
@Implements(AsyncQueryHandler.class)
public class ShadowAsyncQueryHandler extends org.robolectric.shadows.ShadowAsyncQueryHandler {

    @RealObject
    private AsyncQueryHandler mReal;

    @Override
    @Implementation
    protected void startQuery(int token, Object cookie, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String orderBy) {
        if (Looper.myLooper() == mReal.getLooper()) {
            super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy);
        } else {
            mReal.post(() -> super.startQuery(token, cookie, uri, projection, selection,
                    selectionArgs, orderBy));
        }
    }
}
