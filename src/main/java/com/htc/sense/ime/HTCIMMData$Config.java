package com.htc.sense.ime;

/**
 * All flags are read once when the class loads.
 */
public class HTCIMMData$Config {
	public static final boolean IS_DEBUG_VERSION = false;
    public static final boolean IS_TESTKEY_ROM = NonAndroidSDK$AILSystemProperties.get("ro.build.tags", "")
            .equals("test-keys");
    public static final boolean IS_HTC_ROM = NonAndroidSDK$AILSystemProperties.get("ro.product.brand", "")
            .equalsIgnoreCase("HTC");
    public static final boolean IS_HTC_DEBUG = (NonAndroidSDK$HtcAdded.Htc_DEBUG_flag)
            ? true : false;

}
