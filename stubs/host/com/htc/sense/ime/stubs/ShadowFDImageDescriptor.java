package com.htc.sense.ime.stubs;

import com.daltedex.smartinput.engine5.FDImageDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for libdaltedex_pte_oem, the phone's native prediction engine, used only under
 * Robolectric: the native methods of engine5's FDImageDescriptor. The image is the size bytes
 * read from the descriptor's current position (see Engine5Image for what a dictionary finds in
 * it); the descriptor itself is left open for its owner.
 */
@Implements(FDImageDescriptor.class)
public class ShadowFDImageDescriptor {

    @RealObject
    private FDImageDescriptor mReal;

    @Implementation
    protected void jniConstruct(FileDescriptor dupFD, int size, int flag) {
        byte[] data = new byte[Math.max(size, 0)];
        try {
            FileInputStream in = new FileInputStream(dupFD);
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read image descriptor", e);
        }
        Engine5Image image = Engine5Image.open(flag, data, null);
        ReflectionHelpers.setField(mReal, "mNativeDesc", image.handle);
    }

    @Implementation
    protected void close() {
        int handle = ReflectionHelpers.getField(mReal, "mNativeDesc");
        Engine5Image.close(handle);
        ReflectionHelpers.setField(mReal, "mNativeDesc", 0);
    }
}
