/*
 * Two static helpers that take a TextView; each throws NoClassDefFoundError on every call, so
 * getCursorRectInWindow never returns a Rect.
 */
package android.widget;

import android.graphics.Rect;

public final class InputMethodStateUtil {
        public static void initInputMethodState(TextView obj) {
            throw new NoClassDefFoundError();
        }

        public static Rect getCursorRectInWindow(TextView obj) {
            throw new NoClassDefFoundError();
        }
}
