/*
 * Stand-in for the phone maker's usage-log client library (its server configuration), which the
 * phone carried and no registry serves. The log and policy server addresses are settings of this
 * machine: the shared preferences "pomelo_config" (keys "log_server", "policy_server",
 * "use_pomelo_max"); without them the hosts are null and LogLib sends nothing.
 */
package com.htc.studio.pomelo.clientlib;

import android.content.Context;
import android.content.SharedPreferences;

public class PomeloConfig {
    public static final String PREFS = "pomelo_config";

    private final SharedPreferences mPrefs;
    private Boolean mDefaultUsePomeloMax = Boolean.FALSE;

    public PomeloConfig(Context context, boolean isEngineerROM) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getLogServerHost() {
        return mPrefs.getString("log_server", null);
    }

    public String getPolicyServerHost() {
        return mPrefs.getString("policy_server", null);
    }

    public Boolean getIsUsePomeloMaxLogServer() {
        return mPrefs.getBoolean("use_pomelo_max", mDefaultUsePomeloMax);
    }

    public void setDefaultUsePomeloMax(Boolean bDefaultUsePomeloMax) {
        mDefaultUsePomeloMax = bDefaultUsePomeloMax;
    }
}
