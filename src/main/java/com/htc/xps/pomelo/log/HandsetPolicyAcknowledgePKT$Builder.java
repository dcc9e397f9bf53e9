package com.htc.xps.pomelo.log;

import com.squareup.wire.Message$Builder;

import java.util.List;

/**
 * Mutable builder; scalar fields left unset reach the built message as null, not as
 * DEFAULT_VERSION.
 */
public final class HandsetPolicyAcknowledgePKT$Builder extends Message$Builder<HandsetPolicyAcknowledgePKT> {
    public List<HandsetPolicyAcknowledgeItem> ack;
    public DeviceInfo device_info;
    public String version;

    public HandsetPolicyAcknowledgePKT$Builder() {
    }

    public HandsetPolicyAcknowledgePKT$Builder(HandsetPolicyAcknowledgePKT message) {
        super(message);
        // A null message is accepted and leaves every field null.
        if (message != null) {
            this.version = message.version;
            this.device_info = message.device_info;
            this.ack = HandsetPolicyAcknowledgePKT.copyOf(message.ack);
        }
    }

    public HandsetPolicyAcknowledgePKT$Builder version(String version) {
        this.version = version;
        return this;
    }

    public HandsetPolicyAcknowledgePKT$Builder device_info(DeviceInfo deviceInfo) {
        this.device_info = deviceInfo;
        return this;
    }

    /**
     * Only the list setter passes its argument through checkForNulls; the scalar setters store
     * what they get.
     */
    public HandsetPolicyAcknowledgePKT$Builder ack(List<HandsetPolicyAcknowledgeItem> list) {
        this.ack = checkForNulls(list);
        return this;
    }

    @Override
    public final HandsetPolicyAcknowledgePKT build() {
        return new HandsetPolicyAcknowledgePKT(this);
    }
}
