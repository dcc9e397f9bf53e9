package com.htc.sense.ime.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.ResourcesImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscResourcesImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the phone's platform, used only under Robolectric: on the phone, a resource looked
 * up by name may be written as a reference, "@type/name" (the keyboard layouts' popupCharacters
 * name their strings so, and ezsip/Keyboard looks them up with getIdentifier); the platform skips
 * the '@'. Robolectric's lookup does not, and finds nothing; this skips it before looking up.
 */
@Implements(value = ResourcesImpl.class, isInAndroidSdk = false)
public class ShadowResourceNames extends ShadowArscResourcesImpl {

    @RealObject
    private ResourcesImpl mReal;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        return reflector(ResourcesImplReflector.class, mReal).getIdentifier(
                name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
    }

    @ForType(ResourcesImpl.class)
    interface ResourcesImplReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
