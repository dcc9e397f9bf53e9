package com.htc.sense.ime.stubs;

import com.daltedex.smartinput.engine5.PathImageDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for libdaltedex_pte_oem, the phone's native prediction engine, used only under
 * Robolectric: the native methods of engine5's PathImageDescriptor. The image is the file at the
 * path, of the image type given; a user image (type 3) writes the words a dictionary adds back
 * into that file (see Engine5Image).
 */
@Implements(PathImageDescriptor.class)
public class ShadowPathImageDescriptor {

    @RealObject
    private PathImageDescriptor mReal;

    @Implementation
    protected void jniCreateNativeDescriptor(String path, int type) {
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't open image " + path, e);
        }
        Engine5Image image = Engine5Image.open(type, data, path);
        ReflectionHelpers.setField(mReal, "mNativeDesc", image.handle);
    }

    @Implementation
    protected void jniReleaseNativeDescriptor() {
        int handle = ReflectionHelpers.getField(mReal, "mNativeDesc");
        Engine5Image.close(handle);
        ReflectionHelpers.setField(mReal, "mNativeDesc", 0);
    }
}
