package com.htc.sense.ime;

/**
 * Each constant is the ID of a boolean resource, read through Resources at runtime. The actual
 * true or false value can differ with device configuration, while this ID stays fixed for the
 * build.
 */
public final class R$bool {

    public static final int Feature_AutoSwitchSpellingCheck = 2131623937;
    public static final int Feature_DAM_Enable = 2131623938;
    public static final int Feature_FixedWCL_Landscape = 2131623939;
    public static final int Feature_HTC_FHD_L = 2131623940;
    public static final int Feature_HWKB_ChineseSupport = 2131623941;
    public static final int Feature_HWR_FullScreenExpand = 2131623942;
    public static final int Feature_HWR_LandHalfScreenSupport = 2131623943;
    public static final int Feature_HWR_Runtime_NWP = 2131623944;
    public static final int Feature_LessWordAccuracyImprove = 2131623945;
    public static final int Feature_Memory_Optimize = 2131623946;
    public static final int Feature_QwertyKdbReady = 2131623947;
    public static final int Feature_RegionalCorrection_CJ = 2131623948;
    public static final int Feature_Smiley_Enable = 2131623949;
    public static final int Feature_Tablet = 2131623950;
    public static final int Feature_TopLabelHoldOnSHIFT = 2131623951;
    public static final int Feature_UserProfilingLog = 2131623952;
    public static final int Feature_XT9ACmodule = 2131623953;
    public static final int ime_is_default = 2131623954;
    /**
     * This ID is lower than the Feature_ entries even though it comes after them alphabetically.
     * Do not count on the IDs being in order by name.
     */
    public static final int listview_separate_section = 2131623936;
}
