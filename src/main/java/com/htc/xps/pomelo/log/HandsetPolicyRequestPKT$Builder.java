package com.htc.xps.pomelo.log;

import com.squareup.wire.Message$Builder;

/**
 * Mutable builder; every field starts null and build() hands it to the message unchanged.
 */
public final class HandsetPolicyRequestPKT$Builder extends Message$Builder<HandsetPolicyRequestPKT> {
    public DeviceInfo device_info;
    public Long last_update;
    public String version;

    public HandsetPolicyRequestPKT$Builder() {
    }

    public HandsetPolicyRequestPKT$Builder(HandsetPolicyRequestPKT message) {
        super(message);
        // A null message is accepted and leaves all three fields null.
        if (message != null) {
            this.version = message.version;
            this.device_info = message.device_info;
            this.last_update = message.last_update;
        }
    }

    public HandsetPolicyRequestPKT$Builder version(String version) {
        this.version = version;
        return this;
    }

    public HandsetPolicyRequestPKT$Builder device_info(DeviceInfo deviceInfo) {
        this.device_info = deviceInfo;
        return this;
    }

    /**
     * No range check: any Long, including null or a negative value, is stored.
     */
    public HandsetPolicyRequestPKT$Builder last_update(Long lastUpdate) {
        this.last_update = lastUpdate;
        return this;
    }

    @Override
    public final HandsetPolicyRequestPKT build() {
        return new HandsetPolicyRequestPKT(this);
    }
}
