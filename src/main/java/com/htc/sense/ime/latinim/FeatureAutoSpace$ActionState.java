package com.htc.sense.ime.latinim;

public enum FeatureAutoSpace$ActionState
{
    /**
     * Set to DISABLE on finish, STANDBY on start, and WCL_COMMIT on a commit.
     */
    DISABLE, STANDBY, WCL_COMMIT
}
