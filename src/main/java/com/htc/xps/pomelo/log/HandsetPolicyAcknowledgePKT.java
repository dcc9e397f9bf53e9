/*
 * Models a Wire protobuf message carrying a version string, device information and a repeated list
 * of acknowledgement items. Callers fill a Builder and call build(), which runs the
 * package-private constructor. That constructor assigns the fields through the public constructor
 * and then registers the builder with the Message base. equals and hashCode both walk version,
 * device_info and ack in that order, and hashCode caches its result in the inherited hashCode
 * field.
 */
package com.htc.xps.pomelo.log;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class HandsetPolicyAcknowledgePKT extends Message {
    /**
     * The constructors here do not apply these defaults, so a field left unset on the Builder
     * stays null in the message.
     */
    public static final List<HandsetPolicyAcknowledgeItem> DEFAULT_ACK = Collections.emptyList();
    public static final String DEFAULT_VERSION = "1.0";
    /**
     * Tag numbers are the protobuf field numbers on the wire, so changing one breaks decoding of
     * data encoded under the old number.
     */
    @ProtoField(label = Message.Label.REPEATED, tag = 11, messageType = HandsetPolicyAcknowledgeItem.class)
    public final List<HandsetPolicyAcknowledgeItem> ack;
    @ProtoField(tag = 2)
    public final DeviceInfo device_info;
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String version;

    HandsetPolicyAcknowledgePKT(Builder builder) {
        this(builder.version, builder.device_info, builder.ack);
        setBuilder(builder);
    }

    public HandsetPolicyAcknowledgePKT(String version, DeviceInfo deviceInfo, List<HandsetPolicyAcknowledgeItem> list) {
        this.version = version;
        this.device_info = deviceInfo;
        this.ack = immutableCopyOf(list);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal;
        boolean result = true;
        if (obj == this) {
            equal = true;
        } else if (!(obj instanceof HandsetPolicyAcknowledgePKT)) {
            equal = false;
        } else {
            HandsetPolicyAcknowledgePKT other = (HandsetPolicyAcknowledgePKT) obj;
            equal = equals(this.version, other.version) && equals(this.device_info, other.device_info) && equals(this.ack, other.ack);
        }
        if (!equal) {
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Zero means not yet computed, so a message whose hash works out to zero is recomputed on
        // every call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int deviceInfoHash;
        // A null ack contributes 1, the same as an empty list, whose hashCode is 1 under the List
        // contract.
        int ackHash = 1;
        if (this.version != null) {
            result = this.version.hashCode();
        } else {
            result = 0;
        }
        if (this.device_info != null) {
            deviceInfoHash = this.device_info.hashCode();
        } else {
            deviceInfoHash = 0;
        }
        // The total is (h(version)*37 + h(device_info))*37 + h(ack). For example, version "1.0"
        // (hash 48563), no device info and an empty ack give (48563*37)*37 + 1 = 66482748.
        result = (result * 37 + deviceInfoHash) * 37;
        if (this.ack != null) {
            ackHash = this.ack.hashCode();
        }
        ackHash += result;
        this.hashCode = ackHash;
        return ackHash;
    }

    public final static class Builder extends Message.Builder<HandsetPolicyAcknowledgePKT> {
        public List<HandsetPolicyAcknowledgeItem> ack;
        public DeviceInfo device_info;
        public String version;

        public Builder() {
        }

        public Builder(HandsetPolicyAcknowledgePKT message) {
            super(message);
            if (message != null) {
                this.version = message.version;
                this.device_info = message.device_info;
                this.ack = HandsetPolicyAcknowledgePKT.copyOf(message.ack);
            }
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder device_info(DeviceInfo deviceInfo) {
            this.device_info = deviceInfo;
            return this;
        }

        public Builder ack(List<HandsetPolicyAcknowledgeItem> list) {
            this.ack = checkForNulls(list);
            return this;
        }

        @Override
        public final HandsetPolicyAcknowledgePKT build() {
            return new HandsetPolicyAcknowledgePKT(this);
        }
    }
}
