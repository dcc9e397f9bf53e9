package com.htc.sense.ime.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the phone's platform, used only under Robolectric: on the phone, the stream that
 * AssetFileDescriptor.createInputStream gives skipped to the asset's start, so its descriptor
 * stood there, and the engines handed that descriptor (FDImageDescriptor, from LatinTPEngine and
 * TouchpalEngine) read the asset from it. Robolectric's Android 15 stream reads at offsets and
 * leaves the descriptor at the start of the package file; this puts it at the asset's start.
 */
@Implements(AssetFileDescriptor.class)
public class ShadowAssetFileDescriptor {

    @RealObject
    private AssetFileDescriptor mReal;

    @Implementation
    protected FileInputStream createInputStream() throws IOException {
        FileInputStream in = reflector(AssetFileDescriptorReflector.class, mReal).createInputStream();
        new FileInputStream(mReal.getFileDescriptor()).getChannel().position(mReal.getStartOffset());
        return in;
    }

    @ForType(AssetFileDescriptor.class)
    interface AssetFileDescriptorReflector {
        @Direct
        FileInputStream createInputStream() throws IOException;
    }
}
