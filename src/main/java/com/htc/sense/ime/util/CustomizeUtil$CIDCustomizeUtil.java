/*
 * Reads customization data from a content provider: the key is appended to a fixed content URI,
 * and the blob in the "value" column of the first row is unmarshalled through a Parcel into a
 * Bundle. An instance caches that Bundle for its key on the first getIMEDataSet call, while the
 * static getModule queries the provider again on every call. getSingleSet then picks one string
 * out of an optional nested Bundle. Any missing cursor, column, row or failure ends in null rather
 * than an exception.
 */
package com.htc.sense.ime.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

public class CustomizeUtil$CIDCustomizeUtil {
    private final static String KEY_SYSTEM_IME = "system_InputMethod";
    private final static String URI_CUSTOMIZATION = "content://customization_settings/SettingTable/";

    private Bundle mIMEDataSet = null;
    private Context mContext = null;
    private String mTargetKey;

    CustomizeUtil$CIDCustomizeUtil(Context context, String targetKey) {
        mContext = context;
        // A null or empty key falls back to the general input-method key, the same rule the static
        // getIMEDataSet applies.
        if (targetKey == null || "".equalsIgnoreCase(targetKey)) {
            mTargetKey = KEY_SYSTEM_IME;
        } else {
            mTargetKey = targetKey;
        }
    }

    final Bundle getIMEDataSet() {
        // The result is cached only when non-null, so a failed lookup is retried on the next call.
        if (mIMEDataSet == null) {
            mIMEDataSet = getModule(mContext, mTargetKey);
        }
        return mIMEDataSet;
    }

    private static Bundle byteArray2Bundle(byte[] data) {
        Parcel sParcel = Parcel.obtain();
        sParcel.unmarshall(data, 0, data.length);
        // unmarshall leaves the read position at the end of the data, so it must be rewound before
        // the Bundle reads from it.
        sParcel.setDataPosition(0);
        Bundle res = new Bundle();
        res.readFromParcel(sParcel);
        return res;
    }

    public static Bundle getIMEDataSet(Context context, String targetKey) {
        if (context == null)
            return null;

        if (targetKey == null || "".equals(targetKey)) {
            targetKey = KEY_SYSTEM_IME;
        }
        return getModule(context, targetKey);
    }

    public static Bundle getModule(Context context, String targetKey) {
        Bundle ret = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(URI_CUSTOMIZATION + targetKey), null, null, null, null);
            if (cursor == null) {
                return ret;
            }

            int idx = cursor.getColumnIndex("value");
            if(-1 == idx) {
                cursor.close();
                return ret;
            }

            // Only the first row is read; an empty cursor returns null.
            if( cursor.moveToFirst() ) {
                ret = byteArray2Bundle( cursor.getBlob(idx) );
            }
            return ret;
        } catch (Exception e) {
            Log.w("CIDCustomizeUtil","In getModule():", e);
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public static String getSingleSet(Bundle source, String KeyName, String ItemName) {
        String s = null;

        if (source != null) {
            // With a null or empty KeyName the item is read from the top-level Bundle itself.
            if (KeyName != null && !"".equals(KeyName))
                source = source.getBundle(KeyName);
            if (source != null)
                s = source.getString(ItemName);
        }
        return s;
    }

}
