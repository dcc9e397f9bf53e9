/*
 * Models a Wire protobuf request carrying a version string, device information and a 64-bit
 * last-update value. Fields are set on the Builder, and build() runs the package-private
 * constructor, which assigns them through the public constructor and then calls setBuilder. equals
 * compares the three fields and hashCode folds them in the same order, with the hash cached in the
 * inherited hashCode field.
 */
package com.htc.xps.pomelo.log;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class HandsetPolicyRequestPKT extends Message {
    /**
     * The constructors do not substitute either default, so an unset last_update stays null rather
     * than becoming 0.
     */
    public static final Long DEFAULT_LAST_UPDATE = Long.valueOf(0);
    public static final String DEFAULT_VERSION = "1.0";
    @ProtoField(tag = 2)
    public final DeviceInfo device_info;
    @ProtoField(tag = 11, type = Message.Datatype.INT64)
    public final Long last_update;
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String version;

    HandsetPolicyRequestPKT(Builder builder) {
        this(builder.version, builder.device_info, builder.last_update);
        setBuilder(builder);
    }

    public HandsetPolicyRequestPKT(String version, DeviceInfo deviceInfo, Long lastUpdate) {
        this.version = version;
        this.device_info = deviceInfo;
        this.last_update = lastUpdate;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal;
        boolean result = true;
        if (obj == this) {
            equal = true;
        } else if (!(obj instanceof HandsetPolicyRequestPKT)) {
            equal = false;
        } else {
            HandsetPolicyRequestPKT other = (HandsetPolicyRequestPKT) obj;
            equal = equals(this.version, other.version) && equals(this.device_info, other.device_info) && equals(this.last_update, other.last_update);
        }
        if (!equal) {
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        int result = this.hashCode;
        // fieldHash is reused, first for device_info's hash and then for last_update's hash and
        // the final total.
        int fieldHash = 0;
        // Zero marks an uncomputed hash, so a total of zero is never served from the cache.
        if (result != 0) {
            return result;
        }
        int combined = 0;
        if (this.version != null) {
            combined = this.version.hashCode();
        }
        combined *= 37;
        if (this.device_info != null) {
            fieldHash = this.device_info.hashCode();
        }
        combined = (combined + fieldHash) * 37;
        // A null last_update and a value of 0 both contribute 0 here, yet equals still tells them
        // apart, which the hash contract allows. For example, version "1.0", no device info and
        // last_update 0 give (48563*37)*37 + 0 = 66482747.
        fieldHash = this.last_update != null ? this.last_update.hashCode() : 0;
        fieldHash += combined;
        this.hashCode = fieldHash;
        return fieldHash;
    }

    public final static class Builder extends Message.Builder<HandsetPolicyRequestPKT> {
        public DeviceInfo device_info;
        public Long last_update;
        public String version;

        public Builder() {
        }

        public Builder(HandsetPolicyRequestPKT message) {
            super(message);
            if (message != null) {
                this.version = message.version;
                this.device_info = message.device_info;
                this.last_update = message.last_update;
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

        public Builder last_update(Long lastUpdate) {
            this.last_update = lastUpdate;
            return this;
        }

        @Override
        public final HandsetPolicyRequestPKT build() {
            return new HandsetPolicyRequestPKT(this);
        }
    }
}
