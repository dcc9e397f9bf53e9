/*
 * Checks that a string, a boolean and a string array, looked up by their R ids, resolve to the
 * expected values in the application's packed resources.
 */
package com.htc.sense.ime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.res.Resources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void hand_kept_ids_reach_the_packed_resources() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        assertEquals("com.htc.sense.ime/.HTCIMEService", context.getString(R.string.HTC_IME_ID));
        // Resolved with no qualifiers set, the tablet source flag reads false.
        assertFalse(res.getBoolean(R.bool.config_feature_tablet_source));
        // assertArrayEquals compares element by element, so the order of the two entries matters.
        assertArrayEquals(new String[] {"Portrait", "Landscape"}, res.getStringArray(R.array.damORIENT));
    }
}
