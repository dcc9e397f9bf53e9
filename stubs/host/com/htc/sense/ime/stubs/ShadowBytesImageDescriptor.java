package com.htc.sense.ime.stubs;

import com.daltedex.smartinput.engine5.BytesImageDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for libdaltedex_pte_oem, the phone's native prediction engine, used only under
 * Robolectric: the native methods of engine5's BytesImageDescriptor. The image is the bytes
 * given, of the image type given (3 is a user image); getData gives it back with the words a
 * dictionary added to it (see Engine5Image).
 */
@Implements(BytesImageDescriptor.class)
public class ShadowBytesImageDescriptor {

    @RealObject
    private BytesImageDescriptor mReal;

    @Implementation
    protected void jniConstruct(byte[] data, int offset) {
        Engine5Image image = Engine5Image.open(offset, data.clone(), null);
        ReflectionHelpers.setField(mReal, "mNativeDesc", image.handle);
    }

    @Implementation
    protected byte[] getData() {
        int handle = ReflectionHelpers.getField(mReal, "mNativeDesc");
        Engine5Image image = Engine5Image.get(handle);
        if (image == null) {
            throw new IllegalStateException("BytesImageDescriptor closed");
        }
        return image.data();
    }

    @Implementation
    protected void close() {
        int handle = ReflectionHelpers.getField(mReal, "mNativeDesc");
        Engine5Image.close(handle);
        ReflectionHelpers.setField(mReal, "mNativeDesc", 0);
        ReflectionHelpers.setField(mReal, "mNativeData", 0);
    }
}
